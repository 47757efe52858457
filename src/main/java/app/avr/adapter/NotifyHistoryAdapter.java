/*
 * Lists notification records with title, text and formatted time, taken from a public items list
 * that the caller sets. items starts null, so no rows appear until the list is assigned and the
 * adapter notified. Ids and view types equal positions, so each position has its own holder type.
 */
package app.avr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.NotifyRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.List;

public class NotifyHistoryAdapter extends RecyclerView.Adapter<NotifyHistoryAdapter.NotifyHistoryViewHolder> {

    /**
     * Assigned by the caller and read directly on every count and bind.
     */
    public List<NotifyRecord> items;


    public NotifyHistoryAdapter() {
        super();
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class NotifyHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView,messageView,dateView;




        public NotifyHistoryViewHolder(View itemView) {
            super(itemView);

            // Title goes to R.id.text, message to listitem_file_size and date to textView32 inside
            // list_item_notify_hist.
            titleView = itemView.findViewById(R.id.text);
            messageView=itemView.findViewById(R.id.listitem_file_size);
            dateView=itemView.findViewById(R.id.textView32);

            // All three views are scaled only when useTextScaler is exactly 1.
            if(TextScaler.useTextScaler==1) {
                TextScaler.applyTextViewScale(titleView,true);
                TextScaler.applyTextViewScale(messageView,true);
                TextScaler.applyTextViewScale(dateView,true);
            }
        }

        private void bindItem(NotifyRecord notifyRecord) {
            titleView.setText(notifyRecord.title);
            messageView.setText(notifyRecord.text);
            // The raw time is turned into display text by AppState.formatTimestamp, with false as
            // its second argument.
            dateView.setText(AppState.formatTimestamp(notifyRecord.time,false));
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(NotifyHistoryViewHolder holder, final int position) {
        final NotifyRecord notifyHistoryRecord = items.get(position);
        holder.bindItem(notifyHistoryRecord);
    }

    @Override
    public NotifyHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = inflater.inflate(R.layout.list_item_notify_hist, parent, false);

        return new NotifyHistoryViewHolder(contentView);
    }
}
