/*
 * Shows a list of TagRecord entries, each row with a tag, tag description, description and
 * optionally the client. A tap on a row reports that row's tag text to a listener. The public tags
 * list starts empty; the caller fills or replaces it and must notify the adapter itself.
 */
package app.avr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TagRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.ArrayList;
import java.util.List;

public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.HashtagViewHolder> {
    public List<TagRecord> tags;
    public interface HashtagClickListener {
        public void onTagSelected(String tag);
    }
    public HashtagClickListener listener;
    /**
     * Read on every bind; only when true is the client text set and its view made visible.
     */
    public boolean showClient = false;

    @Override
    public HashtagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_hashtags_add, parent, false);
        return new HashtagViewHolder(itemView);
    }

    public HashtagAdapter() {
        tags = new ArrayList<>();
        listener = null;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return tags == null ? 0 : tags.size();
    }

    public void setListener(HashtagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps each holder tied to one position.
        return position;
    }

    @Override
    public void onBindViewHolder(final HashtagViewHolder holder, int position) {
        final TagRecord item = tags.get(position);
        // The handler reads the tag from the view at click time, which holds item.tag as set by
        // bindItem below.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap does nothing.
                if (listener != null)
                    listener.onTagSelected(holder.tagView.getText().toString());
            }
        });
        holder.bindItem(item);
    }

    public class HashtagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagView;
        private TextView tagDescriptionView;
        private TextView descriptionView;
        private TextView clientView;

        public HashtagViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tag);
            tagDescriptionView = itemView.findViewById(R.id.tagdescr);
            descriptionView = itemView.findViewById(R.id.descr);
            clientView = itemView.findViewById(R.id.client);
            applyTextStyle();
        }

        private void applyTextStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(tagView, true);
            TextScaler.applyTextViewScale(tagDescriptionView, true);
            TextScaler.applyTextViewScale(descriptionView, true);
            TextScaler.applyTextViewScale(clientView, true);
        }

        private void bindItem(TagRecord item) {
            tagView.setText(item.tag);
            tagDescriptionView.setText(item.tagDescr);
            descriptionView.setText(item.descr);
            // When false, the client view is neither filled nor changed, so it keeps whatever
            // visibility it already had.
            if (showClient) {
                clientView.setText(item.client);
                clientView.setVisibility(View.VISIBLE);
            }
        }
    }
}
