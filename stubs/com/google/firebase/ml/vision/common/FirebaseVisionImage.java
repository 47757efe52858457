// Stand-in for firebase-ml-vision's FirebaseVisionImage (not served by the registry): an image from a
// Bitmap or from NV21/YV12 preview bytes (the luminance plane is read) turned upright by the
// metadata's rotation. Only the members Activity_Scanner and the stand-in detector and text
// recognizer call.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

public class FirebaseVisionImage {
    private Bitmap bitmap;
    private byte[] bytes;
    private FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage() {
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        FirebaseVisionImage image = new FirebaseVisionImage();
        image.bitmap = bitmap;
        return image;
    }

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        FirebaseVisionImage image = new FirebaseVisionImage();
        image.bytes = bytes;
        image.metadata = metadata;
        return image;
    }

    /** The upright image; raw bytes become a grey image of their luminance plane. */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            int w = metadata.width, h = metadata.height, turns = metadata.rotation & 3;
            boolean swap = turns == 1 || turns == 3;
            int ow = swap ? h : w, oh = swap ? w : h;
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int lum = bytes[y * w + x] & 0xff;
                    int ox, oy;
                    switch (turns) {
                        case 1: ox = h - 1 - y; oy = x; break;
                        case 2: ox = w - 1 - x; oy = h - 1 - y; break;
                        case 3: ox = y; oy = w - 1 - x; break;
                        default: ox = x; oy = y;
                    }
                    pixels[oy * ow + ox] = 0xff000000 | (lum << 16) | (lum << 8) | lum;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, ow, oh, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
