/** Stand-in for the vivo ad SDK's AdParams: settings for one ad request. */
package com.vivo.mobilead.unified.base;

public class AdParams {

    private final String positionId;
    private final int videoPolicy;
    private final int nativeExpressWidth;

    private AdParams(Builder builder) {
        this.positionId = builder.positionId;
        this.videoPolicy = builder.videoPolicy;
        this.nativeExpressWidth = builder.nativeExpressWidth;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getVideoPolicy() {
        return videoPolicy;
    }

    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    public static class Builder {
        private final String positionId;
        private int videoPolicy;
        private int nativeExpressWidth;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setVideoPolicy(int videoPolicy) {
            this.videoPolicy = videoPolicy;
            return this;
        }

        public Builder setNativeExpressWidth(int width) {
            this.nativeExpressWidth = width;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
