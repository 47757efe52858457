package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;

/**
 * Pulses a view between transparent and opaque until cleared. Both start and stop do nothing while
 * AppState.animation is 0.
 */
public class FadeAnimationHelper {
	Animation animation;

	public FadeAnimationHelper() {
		animation = new AlphaAnimation(0, 1);
		animation.setDuration(700);
		animation.setStartOffset(20);
		// With REVERSE and INFINITE it fades in for 700 ms, fades out for 700 ms, and repeats
		// until clearAnimation.
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);

	}
	public void startFade(View view){
		if (AppState.animation == 0) return;
		view.startAnimation(animation);
	}
	public void stopFade(View view){
		if (AppState.animation == 0) return;
		view.clearAnimation();
	}
}
