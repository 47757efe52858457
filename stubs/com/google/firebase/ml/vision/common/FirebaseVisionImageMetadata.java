// Stand-in for firebase-ml-vision's FirebaseVisionImageMetadata (not served by the registry): size,
// format and rotation of raw preview bytes. Only the members Activity_Scanner calls.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    int width;
    int height;
    int format;
    /** 0..3: quarter turns clockwise that make the image upright. */
    int rotation;

    public static class Builder {
        private final FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata();

        public Builder setWidth(int width) {
            metadata.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            metadata.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            metadata.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            metadata.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return metadata;
        }
    }
}
