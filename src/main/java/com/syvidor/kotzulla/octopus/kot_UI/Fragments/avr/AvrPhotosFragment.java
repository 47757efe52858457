/*
 * Runs the photos and files tab of the AVR details screen: a file list, a three-column photo grid,
 * and buttons that start the camera or the system content picker. Every launch goes through the
 * activity's startActivityForResult with the activity's request codes. The activity then reports
 * progress back through the ResultListener onResult, which switches buttons, progress bars and
 * labels and reloads the adapters. Before a launch the fragment locks orientation and clears
 * activity.finishOnLeave. A read-only AVR gets hidden buttons and grey icons.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.snackbar.Snackbar;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Photoview;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_PhotoviewAdvanced;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.FileAdapter;
import app.avr.adapter.PhotoListAdapter;

import java.util.List;

public class AvrPhotosFragment extends Fragment implements Activity_AVR_Details.ResultListener {
    private View rootView;
    private Activity_AVR_Details activity;
    private PhotoListAdapter photoAdapter;
    private FileAdapter fileAdapter;
    private ImageButton addPhotoButton;
    private ImageView fileIcon;
    private TextView fileLabel;
    private ImageView photoIcon;
    private TextView photoLabel;
    private ProgressBar photoProgress;
    private ImageButton addFileButton;
    private ProgressBar fileProgress;

    /**
     * Needs rootView already inflated; the two section icons are looked up elsewhere, not here.
     */
    private void bindViews() {
        photoProgress = rootView.findViewById(R.id.progressBar3);
        fileProgress = rootView.findViewById(R.id.progressBar4);
        fileLabel = rootView.findViewById(R.id.textView27);
        photoLabel = rootView.findViewById(R.id.textView14);
        // applyTextScale reads both labels, so they must be bound before this call.
        applyTextScale();
        addPhotoButton = rootView.findViewById(R.id.bt_tab_details_add_photo);
        addFileButton = rootView.findViewById(R.id.bt_tab_details_add_file);
    }

    /**
     * Both listeners lock orientation before starting an external activity so the screen does not
     * rotate while it is away; they are attached only when the AVR is not completed.
     */
    private void setupButtons() {
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sdkVersion = Build.VERSION.SDK_INT;
                // SCREEN_ORIENTATION_LOCKED exists from API 18, so older devices launch without
                // the lock.
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }

                new Telemetry(activity.appContext, 16, null, null, false);
                // Cleared before leaving for the camera. AvrHistoryFragment's onResume sets it back to
                // true.
                activity.finishOnLeave = false;
                ImageFileHelper fileHelper = new ImageFileHelper(activity);
                // The path is kept on the activity so its result handling can find the file after
                // the camera returns; the name is the AVR id, an underscore and the current
                // timestamp, e.g. id "A7" and timestamp 123 give "A7_123.jpg".
                activity.photoPath = fileHelper.getOutputFile(
                        activity.avr.avr.avrId + "_" + String.valueOf(AppState.getCurrentTimestamp(activity.appContext)) + ".jpg",
                        true
                );

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Older Android versions need explicit URI grants for every camera app
                if (sdkVersion <= Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resolvedIntentActivities = activity.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Each package that can handle the capture intent gets read and write access
                    // to the same file URI.
                    for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                        String packageName = resolvedIntentInfo.activityInfo.packageName;
                        activity.grantUriPermission(
                                packageName,
                                fileHelper.getFileUri(activity.photoPath),
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );
                    }
                }
                // EXTRA_OUTPUT is the camera's target URI extra, so the picture is written to the file
                // named above.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileHelper.getFileUri(activity.photoPath));
                // The result goes to the activity under cameraRequestCode, not to this fragment.
                activity.startActivityForResult(intent, activity.cameraRequestCode);
            }
        });

        addFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Telemetry(activity.appContext, 19, null, null, false);
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }

                activity.finishOnLeave = false;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // EXTRA_ALLOW_MULTIPLE also needs API 18. Older pickers return a
                // single item.
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                intent.setType("*/*");

                // An exception from the launch, such as no app able to handle ACTION_GET_CONTENT,
                // is swallowed and the user sees nothing.
                try {
                    activity.startActivityForResult(intent, activity.galleryRequestCode);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void applyTextScale() {
        // Scaling is applied only when TextScaler.useTextScaler is nonzero; both labels must
        // already be bound.
        if (TextScaler.useTextScaler != 0) {
            TextScaler.applyTextViewScale(fileLabel, false);
            TextScaler.applyTextViewScale(photoLabel, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Must run after fileAdapter is created, since it sets readOnly on it. For a read-only AVR it
     * hides both add buttons and greys both icons; photoIcon is bound only here.
     */
    public void applyAccessRestrictions() {
        if (activity.isReadOnly()) {
            addPhotoButton.setVisibility(View.INVISIBLE);
            addFileButton.setVisibility(View.INVISIBLE);
            fileAdapter.readOnly = true;
            photoIcon = rootView.findViewById(R.id.imageView29);
            fileIcon = rootView.findViewById(R.id.imageView30);
            photoIcon.setColorFilter(Color.GRAY);
            fileIcon.setColorFilter(Color.GRAY);
        }
    }

    /**
     * Codes: 1 means photo done, 11 photo processing, 2 files done, 22 files processing, 0 resets
     * both sections. Only 0 and 44 reach the final loadPhotos. Code 1 reloads photos itself and
     * returns.
     */
    @Override
    public void onResult(int result) {
        // 44 only refreshes the photo list
        if (result != 44) {
            // Any exception in the status branches ends the call with no list reload.
            try {
                if (result == 1) {
                    // Code 1 restores both add buttons, resets the photo label and hides both
                    // progress bars, whichever section started the work.
                    addFileButton.setVisibility(View.VISIBLE);
                    addPhotoButton.setVisibility(View.VISIBLE);
                    photoLabel.setTextColor(TextScaler.getDefaultTextColor(activity.appContext));
                    photoLabel.setText("Добавить фото к активности");
                    photoProgress.setVisibility(View.GONE);
                    fileProgress.setVisibility(View.GONE);
                    photoAdapter.loadPhotos();
                    return;
                }
                if (result == 11) {
                    // Code 11 hides both add buttons so no second launch can start while a photo
                    // is processed.
                    addFileButton.setVisibility(View.INVISIBLE);
                    addPhotoButton.setVisibility(View.INVISIBLE);
                    photoProgress.setVisibility(View.VISIBLE);
                    photoLabel.setTextColor(Color.RED);
                    photoLabel.setAlpha(1.0f);
                    photoLabel.setText("Обработка фото, подождите...");
                    return;
                }
                // Code 2 mirrors code 1 for the file section and reloads the file list instead of
                // the photos.
                if (result == 2) {
                    addFileButton.setVisibility(View.VISIBLE);
                    addPhotoButton.setVisibility(View.VISIBLE);
                    fileLabel.setTextColor(TextScaler.getDefaultTextColor(activity.appContext));
                    fileLabel.setText("Добавить файл к АВР");
                    fileProgress.setVisibility(View.GONE);
                    photoProgress.setVisibility(View.GONE);
                    fileAdapter.reloadFiles();
                    return;
                }
                // Code 22 mirrors code 11 for the file section and shows the file progress bar.
                if (result == 22) {
                    addFileButton.setVisibility(View.INVISIBLE);
                    addPhotoButton.setVisibility(View.INVISIBLE);
                    fileProgress.setVisibility(View.VISIBLE);
                    fileLabel.setTextColor(Color.RED);
                    fileLabel.setAlpha(1.0f);
                    fileLabel.setText("Обработка файлов, подождите...");
                    return;
                }
                // Any other code, e.g. 5, returns with nothing changed.
                if (result != 0) {
                    return;
                }
            } catch (Exception ignored) {
                return;
            }
            // Only code 0 reaches here: it resets both sections and reloads files, then falls
            // through to the photo reload below.
            addFileButton.setVisibility(View.VISIBLE);
            addPhotoButton.setVisibility(View.VISIBLE);
            photoLabel.setTextColor(TextScaler.getDefaultTextColor(activity.appContext));
            photoLabel.setText("Добавить фото к активности");
            fileLabel.setTextColor(TextScaler.getDefaultTextColor(activity.appContext));
            fileLabel.setText("Добавить файл к АВР");
            fileProgress.setVisibility(View.GONE);
            photoProgress.setVisibility(View.GONE);
            fileAdapter.reloadFiles();
        }
        photoAdapter.loadPhotos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_avr_passwords_photos, container, false);
        activity = (Activity_AVR_Details) getActivity();
        // bindViews must come before setupButtons, because the listeners are attached to the
        // buttons it finds.
        bindViews();
        // A completed AVR gets no click listeners on the add buttons.
        if (activity.avr.state.completed != 1) {
            setupButtons();
        }
        fileIcon = rootView.findViewById(R.id.imageView30);
        fileAdapter = new FileAdapter(activity);
        RecyclerView fileRecycler = rootView.findViewById(R.id.recview_act_file);
        ((SimpleItemAnimator) fileRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        fileRecycler.setLayoutManager(TextScaler.createLayoutManager(false));
        fileRecycler.setAdapter(fileAdapter);
        fileRecycler.setItemViewCacheSize(20);
        fileRecycler.setDrawingCacheEnabled(true);
        fileRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        photoAdapter = new PhotoListAdapter(activity);
        RecyclerView photoRecycler = rootView.findViewById(R.id.recview_act_photo);
        ((SimpleItemAnimator) photoRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // The photo grid shows three photos per row.
        photoRecycler.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3));
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.setItemViewCacheSize(20);
        photoRecycler.setDrawingCacheEnabled(true);
        photoRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        photoAdapter.setListener(new PhotoListAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(String filePath, int photoId, boolean isMenu) {
                // A plain tap opens a viewer; a menu request asks for delete confirmation, and for
                // a read-only AVR it does nothing.
                if (!isMenu) {
                    // Cleared as before the camera and picker launches, since the viewer is also
                    // an external activity.
                    activity.finishOnLeave = false;
                    Intent intent;
                    // Opens the editable viewer unless read-only. Both viewers get the path and id
                    // and return under photoViewRequestCode.
                    if (!activity.isReadOnly()) {
                        intent = new Intent(activity, Activity_Support_PhotoviewAdvanced.class);
                    } else {
                        intent = new Intent(activity, Activity_Support_Photoview.class);
                    }
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("id", photoId);
                    activity.startActivityForResult(intent, activity.photoViewRequestCode);
                } else if (!activity.isReadOnly()) {
                    // The delete happens only if the user taps the "ДА" action before the long
                    // snackbar closes; the snackbar is anchored to the mainlyaout view.
                    Snackbar snackbar = Snackbar.make(
                            rootView.findViewById(R.id.mainlyaout),
                            "Вы точно хотите удалить фото?",
                            Snackbar.LENGTH_LONG
                    );
                    snackbar.setBackgroundTint(TextScaler.getPrimaryDarkColor(activity.appContext));
                    snackbar.setAction("ДА", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // photoId is used directly as the index into
                            // activity.avr.state.photos (the photo list).
                            activity.avr.state.photos.get(photoId).delete(activity.appContext);
                            // The grid is reloaded at once so the deleted photo leaves the list.
                            photoAdapter.loadPhotos();
                        }
                    });
                    snackbar.show();
                }
            }
        });

        // Runs after fileAdapter is assigned, since the read-only case writes to it.
        applyAccessRestrictions();
        activity.skipAutoFinish = true;
        // Registered last, once the views and both adapters exist, because onResult uses all of
        // them.
        activity.setResultListener(this);
        return rootView;
    }
}
