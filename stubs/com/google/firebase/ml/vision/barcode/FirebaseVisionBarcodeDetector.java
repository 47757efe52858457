// Stand-in for firebase-ml-vision's FirebaseVisionBarcodeDetector (not served by the registry): reads
// the barcodes in an image for real with zxing core, on the calling thread, and hands them back as a
// finished Play Services Task (its listeners then run on the main thread). Only the members
// Activity_Scanner calls.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class FirebaseVisionBarcodeDetector {
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /** options null (or no formats) looks for every format. */
    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        if (options != null && options.formats != 0) {
            EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            for (int i = 0; i < FORMATS.length; i++) {
                if ((options.formats & (1 << i)) != 0) formats.add(FORMATS[i]);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        try {
            Bitmap bitmap = image.getBitmap();
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
            Result[] results;
            try {
                results = new GenericMultipleBarcodeReader(reader).decodeMultiple(binary, hints);
            } catch (NotFoundException e) {
                results = new Result[0];
            }
            for (Result result : results) {
                barcodes.add(new FirebaseVisionBarcode(result.getText(), bounds(result.getResultPoints())));
            }
            return Tasks.forResult(barcodes);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static Rect bounds(ResultPoint[] points) {
        Rect rect = null;
        if (points != null) {
            for (ResultPoint p : points) {
                if (p == null) continue;
                int x = (int) p.getX(), y = (int) p.getY();
                if (rect == null) rect = new Rect(x, y, x, y);
                else rect.union(x, y);
            }
        }
        return rect != null ? rect : new Rect();
    }
}
