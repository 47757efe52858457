/*
 * Builds a toast from a custom layout with an optional header, an optional body and an icon,
 * styled by one of five variants. The constructor inflates and fills the layout and sets position,
 * duration and a header colour that does not depend on the theme. Each show* variant sets the icon
 * (unless iconHidden is true) and the background. It then calls show only when showNow is true, so
 * a caller can pass false, change the duration and call show later.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.kotzulla.octopus.R;

public class CustomToast {
    private boolean iconHidden = false;
    private Toast toast;
    private Context context;
    private View v;
    private TextView header_text;
    private TextView body_text;
    private ImageView iImg;

    public CustomToast(final Activity act, String header, String txt){
        context = act.getApplicationContext();
        LayoutInflater inflater = act.getLayoutInflater();
        v = inflater.inflate(R.layout.custom_toast, (ViewGroup) act.findViewById(R.id.toast_layout_root));
        header_text = v.findViewById(R.id.header);
        body_text = v.findViewById(R.id.text);
        iImg = v.findViewById(R.id.image);
        // Only the empty string hides the header; a null header leaves the view visible with no
        // text.
        if (!"".equals(header)) {
            header_text.setText(header);
        } else {
            header_text.setVisibility(View.GONE);
        }
        if (!"".equals(txt)) {
            body_text.setText(txt);
        } else {
            body_text.setVisibility(View.GONE);
        }
        toast = new Toast(act);
        // Anchored to the bottom edge and lifted 100 pixels above it.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        // The default header colour is the dark accent in every theme; showWarning replaces it.
        setHeaderColor(TextScaler.getAccentDarkColor(context));
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public void showDanger(boolean showNow){
        if (!iconHidden){
            iImg.setImageResource(R.drawable.ic_cancel_black_24dp);
        }
        v.setBackgroundResource(R.drawable.toast_danger);
        if (showNow) show();
    }

    public void setDuration(int duration){
        toast.setDuration(duration);
    }
    public void setHeaderColor(int color){
        header_text.setTextColor(color);
    }

    public void showInfo(boolean showNow){
        if (!iconHidden){
            iImg.setImageResource(R.drawable.ic_book_black_24dp);
         }
        v.setBackgroundResource(R.drawable.toast_info);
        if (showNow) show();
    }

    public void showPrimary(boolean showNow){
        if (!iconHidden){
            iImg.setImageResource(R.drawable.ic_info_outline_black_24dp);
        }
        v.setBackgroundResource(R.drawable.toast_primary);
        if (showNow) show();
    }

    public void showSuccess(boolean showNow){
        if (!iconHidden){
            iImg.setImageResource(R.drawable.ic_thumb_up_black_24dp);
        }
        v.setBackgroundResource(R.drawable.toast_success);
        if (showNow) show();
    }

	public void showWarning(boolean showNow) {
		if (!iconHidden) {
			iImg.setImageResource(R.drawable.ic_warning_black_24dp);
		}
		v.setBackgroundResource(R.drawable.toast_warning);
        // Warning is the only variant that recolours the header and tints the icon. Both changes
        // stay on this instance if another variant is called on it later.
        setHeaderColor(TextScaler.getRedYadovitiyColor(context));
        iImg.setColorFilter(TextScaler.getRedYadovitiyColor(context));
		if (showNow) show();
	}
    public void show(){
        // The view is attached at show time, so styling applied by a variant before this call
        // appears in the toast.
        toast.setView(v);
        toast.show();
    }

}
