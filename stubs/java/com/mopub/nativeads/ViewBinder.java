// Stand-in for MoPub's ViewBinder: its builder takes the layout and view ids of a native ad layout; nothing reads them back.
package com.mopub.nativeads;

public class ViewBinder {
    private ViewBinder() {
    }

    public static final class Builder {
        public Builder(int layoutId) {
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
