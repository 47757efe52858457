// Stand-in for firebase-ml-vision's FirebaseVisionBarcodeDetectorOptions (not served by the
// registry): the formats a detector looks for, as ML Kit's format bits (1 CODE_128, 2 CODE_39,
// 4 CODE_93, 8 CODABAR, 16 DATA_MATRIX, 32 EAN_13, 64 EAN_8, 128 ITF, 256 QR_CODE, 512 UPC_A,
// 1024 UPC_E, 2048 PDF417, 4096 AZTEC). Only the members Activity_Scanner calls.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {
    int formats;

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) formats |= f;
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions();
            options.formats = formats;
            return options;
        }
    }
}
