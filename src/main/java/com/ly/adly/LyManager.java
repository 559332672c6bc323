/*
 * Keeps one shared LyManager plus a static Activity and a static map from key to container class
 * name, which the first init fills with class names that resolve. The load methods build a
 * Container by reflection with the tag as sole constructor argument, record it in the loading list
 * and start its load against the stored activity, so init must come first. Containers that finish
 * loading join the shown list, through the listener in the three-argument load or through
 * ContainerAbs.callLoadSuccess. show, onShowed, close and destroy find containers by tag equality,
 * and each load first destroys earlier containers under the same tag.
 */
package com.ly.adly;

import android.app.Activity;
import android.view.ViewGroup;

import com.ly.adly.common.Container;
import com.ly.adly.common.LoadListener;
import com.ly.common.utils.ReflexUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LyManager {

    /**
     * Static, so every caller shares it; set by each init and cleared by destroyAll.
     */
    private static Activity activity;
    /**
     * Holds only keys whose class resolved when registered.
     */
    private static Map<String, String> mapClass = new ConcurrentHashMap<>();

    private LyManager() {

    }

    /**
     * Fills only an empty map, so repeated init calls skip the class checks; after clearMapClass
     * the next init fills it again.
     */
    private static void putClass() {
        if (mapClass != null && mapClass.size() <= 0) {
            checkClass("my", "com.ly.adly.onepic.OnePic1280x720ContainerImpl");
        }
    }

    private static void checkClass(String key, String path) {
        if (ReflexUtils.getClass(path) != null) {
            mapClass.put(key, path);
        }
    }

    /**
     * The instance is created when this holder is first used, on the first init; every init
     * returns it but replaces the static activity.
     */
    private static class LyManagerFactory {
        public static LyManager instance = new LyManager();
    }

    public static LyManager init(Activity newActivity) {
        activity = newActivity;
        putClass();
        return LyManagerFactory.instance;
    }

    /**
     * list_container holds loaded containers; list_container_load holds every container a load
     * constructed. Copy-on-write lists let loops survive adds and removes made during iteration.
     */
    private CopyOnWriteArrayList<Container> list_container = new CopyOnWriteArrayList<Container>();
    private CopyOnWriteArrayList<Container> list_container_load = new CopyOnWriteArrayList<Container>();

    public void addContainer(Container container) {
        list_container.add(container);
    }

    public void removeContainer(Container container) {
        list_container.remove(container);
    }

    /**
     * Acts on the first match only; a null tag matches nothing because equals(null) is false.
     */
    public void show(Object tag) {
        for (Container container : list_container) {
            if (container.getTag().equals(tag)) {
                container.show();
                return;
            }
        }
    }

    public void onShowed(Object tag) {
        for (Container container : list_container) {
            if (container.getTag().equals(tag)) {
                container.onShowed();
                return;
            }
        }
    }

    public void close(Object tag) {
        for (Container container : list_container) {
            if (container.getTag().equals(tag)) {
                container.close();
                return;
            }
        }
    }

    /**
     * Containers stay registered after closing, so show can attach them again.
     */
    public void closeAll() {
        for (Container container : list_container) {
            container.close();
        }
    }

    /**
     * Until init refills the map, load by key returns null and the three-argument load returns
     * null.
     */
    public void clearMapClass() {
        if (mapClass == null) {
            return;
        }
        mapClass.clear();
    }

    public void destroy(Object tag) {
        // Removing while iterating is allowed because the CopyOnWriteArrayList iterator walks a
        // snapshot. A load under the tag, done or not, is released too.
        for (Container container : list_container_load) {
            if (container.getTag().equals(tag)) {
                container.destroy();
                list_container_load.remove(container);
            }
        }
        // Only the first matching container in the shown list is destroyed and removed.
        for (Container container : list_container) {
            if (container.getTag().equals(tag)) {
                container.destroy();
                list_container.remove(container);
                return;
            }
        }
    }

    /**
     * A container in both lists is destroyed twice; ContainerAbs.destroy returns early once its UI
     * is gone.
     */
    public void destroyAllContainer() {
        removeContainerLoad();
        for (Container container : list_container) {
            container.destroy();
        }
        list_container.clear();
    }

    /**
     * The class map survives, so a later init keeps the registered keys.
     */
    public void destroyAll() {
        destroyAllContainer();
        activity = null;
    }

    /**
     * lyClass is ignored.
     */
    public Container load(String lyClass, Object tag, String lyKey,
                          float relativeTop, float scale,
                          LoadListener loadListener) {
        return load(tag, lyKey, relativeTop, scale, loadListener);
    }

    /**
     * e.g. lyKey "my" constructs the class registered under "my". The container stays in the
     * loading list; it enters the shown list only if it registers itself, as callLoadSuccess does.
     * Null is also returned when the reflective construction yields null.
     */
    public Container load(Object tag, String lyKey,
                          float relativeTop, float scale,
                          LoadListener loadListener) {
        destroy(tag);

        // An unregistered lyKey yields null without constructing anything.
        if (mapClass.get(lyKey) == null) {
            return null;
        }

        final Container container = (Container) ReflexUtils
                .invokeConstructor(mapClass.get(lyKey), new Class[]{Object.class},
                        new Object[]{tag});
        if (container != null) {
            list_container_load.add(container);
            container.load(activity, relativeTop, scale, loadListener);
        }

        return container;
    }

    public Container load(Object tag,
                          float relativeTop, float scale) {
        destroy(tag);

        // Tries keys in the map's iteration order and returns the first container that could be
        // constructed; on success the listener registers and shows it, on failure it is destroyed
        // but left in the loading list.
        for (String key : mapClass.keySet()) {
            final Container container = (Container) ReflexUtils
                    .invokeConstructor(mapClass.get(key), new Class[]{Object.class},
                            new Object[]{tag});
            if (container != null) {
                list_container_load.add(container);
                container.load(activity, relativeTop, scale, new LoadListener() {
                    @Override
                    public void onLoadSuccess(ViewGroup view) {
                        list_container.add(container);

                        container.show();
                    }

                    @Override
                    public void onLoadFailed(int code, String err) {
                        container.destroy();
                    }
                });

                return container;
            }
        }

        return null;
    }

    private void removeContainerLoad() {
        for (Container container : list_container_load) {
            container.destroy();
        }
        list_container_load.clear();
    }

}
