/** Stand-in for the vivo ad SDK's AdParams: settings for one ad request. */
package com.vivo.mobilead.unified.base;

public class AdParams {

    private final String positionId;
    private final int nativeExpressWidth;

    private AdParams(Builder builder) {
        this.positionId = builder.positionId;
        this.nativeExpressWidth = builder.nativeExpressWidth;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    public static class Builder {
        private final String positionId;
        private int nativeExpressWidth;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        /** The ad's video policy; the placeholder plays no video. */
        public Builder setVideoPolicy(int videoPolicy) {
            // The argument is dropped and never stored in this stub, unlike the vivo SDK, where it
            // sets how the ad's video plays.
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
