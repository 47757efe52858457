/*
 * Lists the extra location points of the AVR open in Activity_AVR_Details. It reads and replaces
 * the activity's state.addedLocations list rather than keeping a list of its own. refreshPoints
 * reloads that list from OctopusRepository by the AVR id and redraws all rows. setListener stores
 * the callback and also runs the first load, so no points appear until it is called. A delete
 * click removes one unsent point, reloads, and then notifies the listener.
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
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrLocation;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

/**
 * Works directly on activity.avr.state.addedLocations and keeps no copy, so a reload replaces that
 * field in the activity.
 */
public class AddPointAdapter  extends RecyclerView.Adapter<AddPointAdapter.AddPointViewHolder> {

    Activity_AVR_Details activity;
    /**
     * Read in the holder constructor to grey the icons, so it must be set before rows are created;
     * bindItem also reads it on every bind to hide the delete icon.
     */
    public boolean readOnly = false;
    public interface PointChangeListener {
        public void onDataChanged();
    }

    /**
     * Null until setListener is called; the delete handler checks for null before calling it.
     */
    private PointChangeListener listener = null;

    @Override
    public AddPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_avr_add_point, parent, false);
        return new AddPointViewHolder(itemView);
    }

    public void refreshPoints() {
        // getItemCount and onBindViewHolder read this field afresh each time, so the new list
        // takes effect with the full redraw below.
        activity.avr.state.addedLocations = new OctopusRepository(activity).getAddLocations(activity.avr.state.avrId);
        notifyDataSetChanged();
    }

    public void setListener(PointChangeListener listener) {
        this.listener = listener;
        refreshPoints();
    }

    public AddPointAdapter(Activity_AVR_Details activity) {
        this.activity = activity;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first load, counts as zero rows.
        return activity.avr.state.addedLocations == null ? 0 : activity.avr.state.addedLocations.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so after a delete the ids of the rows that follow
        // move down by one.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(final AddPointViewHolder holder, int position) {
        final AvrLocation point = activity.avr.state.addedLocations.get(position);
        holder.bindItem(point);
        // Only unsent points (sended 0) get a click handler; bindItem hides the delete icon of
        // sent points.
        if (point.sended == 0) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The point is deleted before the reload, so the reloaded list no longer holds
                    // it when the listener is told.
                    point.delete();
                    refreshPoints();
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                }
            });
        }
    }

    public class AddPointViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView locationView;
        ImageView deleteButton;
        ImageView gpsIcon;
        ImageView timeIcon;
        ImageView mapIcon;


        public AddPointViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
            timeView = itemView.findViewById(R.id.listitem_file_size);
            locationView = itemView.findViewById(R.id.add_point_location_text);
            deleteButton = itemView.findViewById(R.id.add_point_delete);
            gpsIcon = itemView.findViewById(R.id.imageView42);
            timeIcon = itemView.findViewById(R.id.imageView41);
            mapIcon = itemView.findViewById(R.id.imageView80);
            applyTextStyle();
            // readOnly is read once here, when the holder is built, so setting it later does not
            // grey the icons of holders already made.
            if (readOnly) {
                gpsIcon.setColorFilter(Color.GRAY);
                timeIcon.setColorFilter(Color.GRAY);
                mapIcon.setColorFilter(Color.GRAY);
            }
        }

        private void applyTextStyle() {
            // Scaling is skipped while TextScaler.useTextScaler is 0.
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(titleView, true);
            TextScaler.applyTextViewScale(timeView, true);
            TextScaler.applyTextViewScale(locationView, true);
        }

        private void bindItem(AvrLocation item) {
            titleView.setText(item.description);
            timeView.setText(AppState.formatTimestamp(item.time,  false));
            // An empty address or the value "-1" shows only the location; otherwise address A and
            // location L show as "A (L)".
            if (item.address.equals("") || item.address.equals("-1"))
                locationView.setText(item.location);
            else
                locationView.setText( item.address + " (" + item.location + ")");
            // The icon is set visible again in the other case, so a reused holder does not keep a
            // hidden state from an earlier bind.
            if (item.sended == 1 || readOnly)
                deleteButton.setVisibility(View.GONE);
            else
                deleteButton.setVisibility(View.VISIBLE);
        }

    }
}
