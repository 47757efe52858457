/*
 * Wraps the status text and progress bar found by id in the activity's current layout, so it must
 * be constructed after that layout is set. Both views start hidden, and callers then toggle the
 * bar and set the text.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvidor.kotzulla.octopus.R;

public class ProgressStatusView {
    ProgressBar progressBar;
    TextView statusText;
    Activity activity;

    public ProgressStatusView(Activity activity){
       this.activity = activity;
        statusText = activity.findViewById(R.id.csb_text);
        statusText.setText("");
        statusText.setVisibility(View.GONE);
        progressBar = activity.findViewById(R.id.csb_progress);
        progressBar.setVisibility(View.GONE);
    }
    public void setProgressVisibility(int visibility){
        progressBar.setVisibility(visibility);
    }
    public void setStatusText(String text){
        // An empty string makes the text INVISIBLE so it keeps its space, while the constructor
        // uses GONE. text must not be null, since equals is called on it.
        if (text.equals("")){
            statusText.setVisibility(View.INVISIBLE);
        }else{
            statusText.setVisibility(View.VISIBLE);
        }
        statusText.setText(text);

    }

}
