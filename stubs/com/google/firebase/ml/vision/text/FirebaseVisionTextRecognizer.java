// Stand-in for firebase-ml-vision's on-device FirebaseVisionTextRecognizer (not served by the
// registry): a plain stand-in with no OCR model, so it finds no text (an empty result). Only the
// members Activity_Scanner calls.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

public class FirebaseVisionTextRecognizer {
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.forResult(new FirebaseVisionText(""));
    }
}
