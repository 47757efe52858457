/*
 * Lists the files attached to the open AVR from the activity's state.files, each row showing the
 * original file name and the size. The constructor loads the list at once. A delete click removes
 * that file through AvrFile.delete and then reloads the whole list from the repository. In
 * read-only mode, binding greys the delete icon and two side icons and sets no click handlers.
 */
package app.avr.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrFile;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

/**
 * Shows activity.avr.state.files. They are fetched with the fixed second argument "1" when the
 * adapter is built and again after each delete.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    Activity_AVR_Details activity;
    /**
     * Checked on every bind, so it can be set after construction and affects the rows bound from
     * then on.
     */
    public boolean readOnly = false;

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.list_item_file, parent, false);
        return new FileViewHolder(itemView);
    }

    /**
     * Replaces the activity's list and redraws every row.
     */
    public void reloadFiles() {
        activity.avr.state.files = new OctopusRepository(activity).getAvrFiles(activity.avr.state.avrId, "1");
        notifyDataSetChanged();
    }

    public FileAdapter(Activity_AVR_Details activity) {
        this.activity = activity;
        setHasStableIds(true);
        reloadFiles();
    }

    @Override
    public int getItemCount() {
        // A null result from the repository counts as zero rows.
        return activity.avr.state.files == null ? 0 : activity.avr.state.files.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows move down after a delete.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder only ever serves one position.
        return position;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        holder.bindItem(activity.avr.state.files.get(position));
        // Read-only rows get no click handlers at all, so the greyed delete icon does nothing.
        if (readOnly)
            return;
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; reloadFiles then redraws every row,
                // so the handlers are bound again with the current positions.
                activity.avr.state.files.get(position).delete(activity);
                reloadFiles();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView deleteButton;
        public TextView sizeView;
        public ImageView sideIcon1;
        public ImageView sideIcon2;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text);
            deleteButton = (ImageView) itemView.findViewById(R.id.file_delete);
            sizeView = (TextView) itemView.findViewById(R.id.listitem_file_size);
            applyTextStyle();
        }

        private void applyTextStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(nameView, true);
            TextScaler.applyTextViewScale(sizeView, true);
        }

        private void bindItem(AvrFile item) {
            nameView.setText(item.originalFileName);
            sizeView.setText(item.fileSize);
            if (readOnly) {
                // The side icons are only looked up in read-only mode, so sideIcon1 and sideIcon2
                // stay null otherwise.
                sideIcon1 = itemView.findViewById(R.id.imageView41);
                sideIcon2 = itemView.findViewById(R.id.imageView42);
                deleteButton.setColorFilter(Color.GRAY);
                sideIcon1.setColorFilter(Color.GRAY);
                sideIcon2.setColorFilter(Color.GRAY);
            }
        }

    }
}
