/*
 * Serializable data bean holding a list of entries, each with text fields, image addresses and two
 * counters. Counters default to 5 for show and 2 for click, and getImg1280 falls back to fimage
 * when its own value is missing.
 */
package com.ly.adly.bean;

import java.io.Serializable;
import java.util.List;

public class Config_vivoBean implements Serializable {
    /**
     * Fixed so that adding fields keeps the serialized form compatible; changing it makes earlier
     * serialized data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1;
    /**
     * Null until setList is called; getList returns the same list, not a copy.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "Config_vivoBean{" +
                "list=" + list +
                '}';
    }

    public static class ListBean implements Serializable {
        /**
         * Versioned separately from the outer class; the same compatibility rule applies.
         */
        private static final long serialVersionUID = 2;
        private String title;
        private String market;
        private String slogan;
        private String pkgName;
        private String icon;
        private String fimage;
        private String img1280;
        /**
         * These defaults hold for instances made by the constructor; Java deserialization restores
         * the stored values instead.
         */
        private int show = 5;
        private int click = 2;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public String getSlogan() {
            return slogan;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getFimage() {
            return fimage;
        }

        public void setFimage(String fimage) {
            this.fimage = fimage;
        }

        /**
         * Null or empty img1280 yields fimage, e.g. img1280 "" with fimage "a.png" gives "a.png";
         * the result is null when both are null. toString still reports the raw img1280.
         */
        public String getImg1280() {
            if (img1280 == null || "".equals(img1280)) {
                return fimage;
            }

            return img1280;
        }

        public void setImg1280(String img1280) {
            this.img1280 = img1280;
        }

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public int getClick() {
            return click;
        }

        public void setClick(int click) {
            this.click = click;
        }

        @Override
        public String toString() {
            return "ListBean{" +
                    "title='" + title + '\'' +
                    ", market='" + market + '\'' +
                    ", slogan='" + slogan + '\'' +
                    ", pkgName='" + pkgName + '\'' +
                    ", icon='" + icon + '\'' +
                    ", fimage='" + fimage + '\'' +
                    ", img1280='" + img1280 + '\'' +
                    ", show=" + show +
                    ", click=" + click +
                    '}';
        }
    }
}
