/*
 * Counts clicks on a view and fires hooks around a fixed threshold. Subclasses override the
 * optional hooks they need and must supply onThresholdReached.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

import android.view.View;

public abstract class ClickCountListener implements View.OnClickListener {
    private int clickCount = 0;
    private int threshold;
    private boolean resetOnExceed = false;

    public ClickCountListener(int threshold, boolean resetOnExceed) {
        this.threshold = threshold;
        this.resetOnExceed = resetOnExceed;
    }

    public void onEachClick(View v) {}
    public void onThresholdExceeded() {}
    public void onRepeat(View v) {}
    public abstract void onThresholdReached();

    @Override
    public final void onClick(View v) {
        onEachClick(v);
        clickCount++;
        // With threshold 3 and reset on, clicks 1 and 2 fire nothing, click 3 fires reached, and
        // click 4 fires exceeded, resets and repeats, so the next reached comes on click 7.
        // Without reset, every click past 3 fires exceeded.
        if (clickCount == threshold) onThresholdReached();
        if (clickCount > threshold) {
            onThresholdExceeded();
            if (resetOnExceed) {
                clickCount = 0;
                onRepeat(v);
            }
        }
    }
}
