/*
 * Shows the photo files of the current record as thumbnails in a RecyclerView and forwards taps to
 * a listener the activity registers. Loading replaces the photo list in the activity's shared
 * state with a repository query and refreshes the whole list; counting and binding then read that
 * same shared list. Each bind loads the file's thumbnail before showing it.
 */
package app.avr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrFile;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    Activity_AVR_Details  activity;
    /**
     * Receives the tapped file path and position; isLongClick tells a long press from a plain tap.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(String path, int position, boolean isLongClick);
    }

    OnPhotoClickListener listener;
    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }


    public PhotoListAdapter(Activity_AVR_Details activity) {
        this.activity = activity;
        setHasStableIds(true);
        // Loads at construction, so the shared photo list is filled before the adapter is first
        // attached.
        loadPhotos();
    }

    public void loadPhotos() {
        // Overwrites the shared list with a fresh query for this record's id, so any earlier
        // in-memory changes to it are replaced; notifyDataSetChanged then rebinds every row.
        activity.avr.state.photos = new OctopusRepository(activity).getAvrFiles(activity.avr.state.avrId, "0");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return activity.avr.state.photos == null ? 0 : activity.avr.state.photos.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they shift when photos are added or removed before a given one.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void notifyPhotoClicked(String path, int position, boolean isLongClick) {
        // With no listener set, clicks are dropped without any effect.
        if (listener != null) listener.onPhotoClick(path, position, isLongClick) ;
    }


    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        final AvrFile avrFile = activity.avr.state.photos.get(position);

        holder.bind(avrFile);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPhotoClicked(avrFile.filePath, position, false);
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                notifyPhotoClicked(avrFile.filePath, position, true);
                // Returning true consumes the long press, so the plain click handler does not also
                // fire for it.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo, parent, false);
        return new PhotoViewHolder(v);
    }


    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public PhotoViewHolder(View v) {
            super(v);

            imageView = v.findViewById(R.id.photo);
        }

        private void bind(AvrFile photo) {
            // loadThumbnail is called on each bind, before the thumbnail field is read into the
            // image view.
            photo.loadThumbnail();
            imageView.setImageBitmap(photo.thumbnail);
        }
    }


}
