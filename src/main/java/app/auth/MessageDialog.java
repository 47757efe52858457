package app.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;

/**
 * A message box. Set positiveText, negativeText, iconRes and iconTint before show(). Each button
 * closes the box and then calls onPositive or onNegative; override them for the actions.
 */
public class MessageDialog {

    public String positiveText = "OK";
    public String negativeText = "";
    /** 0 for no icon. */
    public int iconRes = 0;
    /** 0 leaves the icon's own colour. */
    public int iconTint = 0;

    private final Context context;
    private final String message;
    private final boolean isHtml;
    private final int buttons;
    private AlertDialog dialog;

    /**
     * isHtml: message is HTML markup. buttons: 1 shows the negative button beside the positive
     * one, 0 only the positive one.
     */
    public MessageDialog(Context context, String message, boolean isHtml, int buttons) {
        this.context = context;
        this.message = message;
        this.isHtml = isHtml;
        this.buttons = buttons;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(isHtml ? Html.fromHtml(message) : message);
        builder.setCancelable(false);
        if (iconRes != 0) {
            Drawable icon = context.getResources().getDrawable(iconRes).mutate();
            if (iconTint != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) icon.setTint(iconTint);
            builder.setIcon(icon);
        }
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onPositive();
            }
        });
        if (buttons == 1)
            builder.setNegativeButton(negativeText.equals("") ? "Отмена" : negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onNegative();
                }
            });
        dialog = builder.create();
        dialog.show();
    }

    public void onPositive() {
    }

    /** Overrides call super first; the box is already closed. */
    public void onNegative() {
        dismissDialog();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
