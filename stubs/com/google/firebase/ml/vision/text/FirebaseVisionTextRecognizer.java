// Stand-in for firebase-ml-vision's on-device FirebaseVisionTextRecognizer (not served by the
// registry): reads the text in an image for real with Tesseract (tess4j over Debian's libtesseract,
// English and Russian), on the calling thread, and hands it back as a finished Play Services Task
// (its listeners then run on the main thread). Only the members Activity_Scanner calls.
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;

public class FirebaseVisionTextRecognizer {
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        try {
            Bitmap bitmap = image.getBitmap();
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            picture.setRGB(0, 0, w, h, pixels, 0, w);
            Tesseract tesseract = new Tesseract();
            tesseract.setDatapath("/usr/share/tesseract-ocr/5/tessdata");
            tesseract.setLanguage("eng+rus");
            // Tesseract ends each line with a newline; ML Kit's text has none at its end
            return Tasks.forResult(new FirebaseVisionText(tesseract.doOCR(picture).trim()));
        } catch (TesseractException e) {
            return Tasks.forException(e);
        }
    }
}
