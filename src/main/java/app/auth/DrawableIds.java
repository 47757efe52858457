package app.auth;

import com.syvidor.kotzulla.octopus.R;

/** Drawables of the PIN dialog. */
public final class DrawableIds {
    public static final int passwordDialogFullScreenBG = R.drawable.password_dialog_bg;
}
