/*
 * Imports picked images into an OCTOPUS folder in app-specific external storage, and rewrites
 * photo files upright, optionally watermarked, with an optional copy into the public DCIM folder
 * that is then registered in MediaStore. importFile copies a file URI straight from disk and any
 * other URI through the content resolver, and reports the outcome in a CopyResult.
 * fixOrientationAndSave decodes, rotates, watermarks and saves through the private bitmap helpers.
 * Methods that query providers or storage read the shared context field, which the no-argument
 * constructor leaves null.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class ImageFileHelper {
    /**
     * Public and mutable; only the one-argument constructor sets it.
     */
    public Context context = null;

    public ImageFileHelper() {
    }

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /**
     * Outcome of importFile. path is the copy in the app folder, name is the source's own file
     * name, lastModified is the source time or 0 when it is unknown, and failed is true when the
     * copy threw.
     */
    public static class CopyResult {
        public boolean failed = false;
        public String path;
        public String name;
        public long lastModified;
    }

    /**
     * Registers the given path in external MediaStore images as a JPEG, with the taken time set to
     * the app's current timestamp. fixOrientationAndSave calls it only after the file has been
     * written.
     */
    private void addToGallery(String path) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATE_TAKEN, AppState.getCurrentTimestamp(context));
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.ImageColumns.DATA, path);
        ContentResolver cr = context.getContentResolver();
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    /**
     * Returns true on failure and false on success, and importFile stores this directly as
     * CopyResult.failed. Any exception, including a null stream from the resolver, ends in true.
     */
    private boolean copyUriToFile(Uri src, File target) {
        try (InputStream in = context.getContentResolver().openInputStream(src);
             FileOutputStream out = new FileOutputStream(target)) {
            // Copies in 1 KB chunks until read signals the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            return false;
        } catch (Exception x) {
            return true;
        }
    }

    /**
     * Uses the same true-on-failure result as copyUriToFile, for a source on the local file
     * system.
     */
    private boolean copyFile(File src, File target) {
        try (InputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            return false;
        } catch (Exception x) {
            return true;
        }
    }

    /**
     * A 90 or 270 degree turn swaps width and height. Filtering smooths the rotated pixels.
     */
    private static Bitmap rotateBitmap(Bitmap src, float angle) {
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Stretches bm to exactly width by height, scaling each axis separately, so the aspect ratio
     * is not kept: a 100x50 source into 200x200 gets scaleX 2 and scaleY 4.
     */
    private Bitmap scaleBitmap(Bitmap bm, int width, int height) {
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Matrix canvasMatrix = new Matrix();
        float scaleX = (float) width / bm.getWidth();
        float scaleY = (float) height / bm.getHeight();
        canvasMatrix.setScale(scaleX, scaleY);
        canvas.drawBitmap(bm, canvasMatrix, new Paint());
        return mutableBitmap;
    }

    /**
     * The result has big's size and config. small is drawn over big at the top-left, stretched to
     * big's size first when needUpscaling is set and at its own size otherwise. Any exception
     * gives null.
     */
    public Bitmap mergeBitmaps(Bitmap big, Bitmap small, boolean needUpscaling) {
        try {
            Bitmap resizedSmall = small;
            Bitmap resizedBitmap = Bitmap.createBitmap(big.getWidth(), big.getHeight(), big.getConfig());
            if(needUpscaling) resizedSmall = scaleBitmap(small, big.getWidth(), big.getHeight());
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.drawBitmap(big, new Matrix(), null);
            canvas.drawBitmap(resizedSmall, new Matrix(), null);
            return resizedBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads DISPLAY_NAME from the provider; if the query throws, the name stays "nar.err". With
     * excludePrefix false, the name becomes prefix, underscore, current timestamp and the
     * lowercased extension, so "IMG_1.JPG" with prefix "photo" gives "photo_<timestamp>.jpg".
     */
    public String getFileName(Uri uri, boolean excludePrefix, String prefix) {
        String fileName = "nar.err";
        try (Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null)) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            fileName = returnCursor.getString(nameIndex);
        } catch (Exception ignored) {
        }
        if (!excludePrefix) {
            String ext = "";
            try {
                // For a name with no dot, lastIndexOf returns -1 and substring throws, which
                // leaves the extension empty.
                ext = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
            } catch (Exception ignored) {}
            fileName = prefix + "_" + AppState.getCurrentTimestamp(context) + ext;
        }
        return fileName;
    }

    /**
     * Names the file the same way as getFileName, but from a path string. With excludePrefix it
     * returns the part after the last slash, or the whole path when there is no slash.
     */
    public String buildFileName(String path, boolean excludePrefix, String prefix) {
        String ext = "";
        try {
            ext = path.substring(path.lastIndexOf(".")).toLowerCase();
        } catch (Exception ignored) {}
        return excludePrefix ? path.substring(path.lastIndexOf("/") + 1) : prefix + "_" + AppState.getCurrentTimestamp(context) + ext;
    }

    /**
     * Returns the document's last-modified column, or 0 when there is no row, the SDK is below
     * KitKat, or the lookup throws.
     */
    public long getLastModified(Uri uri) {
        long lastModified = 0;
        try (Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (returnCursor.moveToFirst() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                int columnIndex = returnCursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                lastModified = returnCursor.getLong(columnIndex);
            }
        } catch (Exception e) {
            ;
        }
        return lastModified;
    }

    /**
     * Only the 90/180/270 EXIF values rotate; other values keep the decoded pixels. Pixels are
     * stored upright because compress writes no EXIF. The file is overwritten at JPEG quality 50;
     * a file that does not decode as an image is left as it is.
     * Only doSaveToGallery adds the watermark. The DCIM copy depends on the saveImageToGallery
     * setting alone, and its failures are ignored.
     */
    public void fixOrientationAndSave(String filePath, boolean doSaveToGallery) {
        Bitmap outputBitmap;
        try {
            ExifInterface ei = new ExifInterface(filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotationAngle;
            outputBitmap = BitmapFactory.decodeFile(filePath);
            if (outputBitmap == null) return;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    outputBitmap = rotateBitmap(outputBitmap, rotationAngle);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    outputBitmap = rotateBitmap(outputBitmap, rotationAngle);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    outputBitmap = rotateBitmap(outputBitmap, rotationAngle);
                    break;
            }
            if(doSaveToGallery) {
                // The watermark lines, from the top, are the app name, the current user name and
                // the formatted current time.
                outputBitmap = addWatermark(outputBitmap, new String[]{
                        "Octopus",
                        AppState.username,
                        AppState.formatCurrentTime(false, context)
                });
                saveBitmap(outputBitmap, filePath, true);
                if (context != null && new AppSettings(context).saveImageToGallery) {
                    try {
                        // Keeps only the file name, so the DCIM copy has the same name as the
                        // source and overwrites any DCIM file of that name.
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        fileName = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName;
                        saveBitmap(outputBitmap, fileName, true);
                        // The file is registered only after the DCIM copy is written. An exception
                        // in either step silently skips the rest.
                        addToGallery(fileName);
                    } catch (Exception e) {
                    }
                }
            } else {
                saveBitmap(outputBitmap,filePath, true);
                if (context != null && new AppSettings(context).saveImageToGallery) {
                    try {
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        fileName = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName;
                        saveBitmap(outputBitmap, fileName, true);
                        addToGallery(fileName);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (IOException e) {
            // Reached when ExifInterface cannot read the file; nothing has been written at that
            // point.
            e.printStackTrace();
        }
    }

    /**
     * Overwrites path with a JPEG, at quality 50 when jpgQuality50 is true and 100 otherwise.
     * Returns the absolute path, or an empty string when the file cannot be opened or written.
     */
    public String saveBitmap(Bitmap outputBitmap, String path, boolean jpgQuality50) {
        File file = new File(path);
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            if(jpgQuality50) {
                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            } else {
                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            }
            outStream.flush();
            outStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Resolves fileName inside the OCTOPUS folder, creating that one folder level when it is
     * absent. With save set, an empty file is created if none exists. The path is returned either
     * way, or null when creation throws.
     */
    public String getOutputFile(String fileName, boolean save) {
        File dir = new File(context.getExternalFilesDir("OCTOPUS"), "");
        if (!(dir.exists())) {
            dir.mkdir();
        }
        try {
            File file = new File(dir, fileName);
            if (save) file.createNewFile();
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when the file was deleted or never existed, and false only when delete reports
     * failure. An exception also leaves true.
     */
    public boolean deleteFile(String fileName) {
        boolean deleted = true;
        try {
            File f = new File(fileName);
            if (f.exists()) {
                deleted = f.delete();
            }
        } catch (Exception e) {
        }
        return deleted;
    }

    /**
     * Draws the lines in white at the top-left, over a translucent black box, on a mutable copy,
     * so the passed bitmap itself is not changed.
     */
    public Bitmap addWatermark(Bitmap src, String[] watermark) {
        src = src.copy(Bitmap.Config.ARGB_8888, true);

        Bitmap mutableBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        // Text size is 2% of the height. A 2000-pixel-high image gives 40, so lines step by 45
        // after the 5-pixel bump below, and three lines have baselines at 45, 90 and 135.
        int textSize = mutableBitmap.getHeight() * 2 / 100;
        Canvas canvasToDrawWatermark = new Canvas(mutableBitmap);
        canvasToDrawWatermark.drawBitmap(src, 0, 0, null);

        Paint boxPaint = new Paint();
        boxPaint.setColor(Color.BLACK);
        // Alpha 170 out of 255 keeps the box partly see-through.
        boxPaint.setAlpha(170);

        Paint paintForWatermark = new Paint();
        Paint.FontMetrics fm = new Paint.FontMetrics();
        paintForWatermark.getFontMetrics(fm);
        paintForWatermark.setColor(Color.WHITE);
        paintForWatermark.setTextSize(textSize);
        paintForWatermark.setAntiAlias(true);
        float startY = textSize;
        //calc box size
        textSize += 5;
        float endY = textSize; //margin top
        float width = 0;
        for (String line : watermark) {
            // For three lines endY becomes 45 plus 3 times 45, which is 180. The box then ends at
            // 180 minus 90% of the original 40, which is 144.
            endY += textSize; //letters hight
            // Width follows the widest line plus 5 pixels, and the box adds another 2% of that on
            // the right.
            if (paintForWatermark.measureText(line) > width) width = paintForWatermark.measureText(line) + 5;
        }
        //draw box
        canvasToDrawWatermark.drawRect(2, fm.top, width + 2 * width / 100,
                endY - (startY * 90 / 100), boxPaint);

        startY = textSize;
        for (String line : watermark) {
            canvasToDrawWatermark.drawText(line, 5, startY, paintForWatermark);
            startY = startY + textSize;
        }
        return mutableBitmap;
    }

    /**
     * Decodes with a sample size of 3, so the result is smaller than the file in each dimension.
     * It is null if the file does not decode.
     */
    public Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 3;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The authority must match a FileProvider the app registers, and the file must lie under one
     * of that provider's configured paths, or getUriForFile throws IllegalArgumentException.
     */
    public Uri getFileUri(String filePath) {
        File fs = new File(filePath);
        return FileProvider.getUriForFile(context, "com.syvidor.kotzulla.octopus.fileprovider", fs);
    }

    public CopyResult importFile(Uri uri, String newImagePrefix) {
        File fs = new File(context.getExternalFilesDir("OCTOPUS"), "");
        if (!(fs.exists())) {
            fs.mkdir();
        }
        CopyResult result = new CopyResult();
        File toFile;
        File fromFile;
        // Only the triple-slash form of a file URI takes this branch.
        if (uri.toString().startsWith("file:///")) {
            toFile = new File(fs, buildFileName(uri.toString(), false, newImagePrefix));
            // URI.create turns the string back into a java.net.URI so that File can open the local
            // path.
            fromFile = new File(URI.create(uri.toString()));
            result.failed = copyFile(fromFile, toFile);
            result.path = toFile.getPath();
            result.name = buildFileName(uri.toString(), true, newImagePrefix);
            result.lastModified = 0;
            try {
                // File.lastModified gives milliseconds since the epoch, or 0 when the file is
                // missing.
                result.lastModified = fromFile.lastModified();
            } catch (Exception ignored) {
            }
        } else {
            toFile = new File(fs, getFileName(uri, false, newImagePrefix));
            result.failed = copyUriToFile(uri, toFile);
            result.path = toFile.getPath();
            result.name = getFileName(uri, true, newImagePrefix);
            result.lastModified = 0;
            try {
                result.lastModified = getLastModified(uri);
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
