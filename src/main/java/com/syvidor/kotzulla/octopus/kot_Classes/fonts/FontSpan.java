package com.syvidor.kotzulla.octopus.kot_Classes.fonts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text in the given typeface at the given size (px).
 */
public class FontSpan extends TypefaceSpan {

    private final Typeface typeface;
    private final float size;

    public FontSpan(String family, Typeface typeface, float size) {
        super(family);
        this.typeface = typeface;
        this.size = size;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
        if (size > 0) paint.setTextSize(size);
    }
}
