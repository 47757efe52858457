/*
 * Shows the cause codes held in the activity's state.causeCodes list, one row per CodeEntry with
 * its value code, note, text and code. Rows can be removed with the delete icon or, after
 * attachSwipeToDelete, by swiping. Both paths go through removeCauseCode. In read-only mode
 * neither path is set up, and the delete icon is greyed.
 */
package app.avr.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

/**
 * Shows activity.avr.state.causeCodes. A removal deletes the entry from "used_cause_codes",
 * drops it from the list, redraws, then sends the work state.
 */
public class CauseCodeAdapter extends RecyclerView.Adapter<CauseCodeAdapter.CauseCodeViewHolder> {

    Activity_AVR_Details activity;
    /**
     * The swipe callback; stays null in read-only mode or until attachSwipeToDelete runs.
     */
    SwipeCallback listener = null;
    public boolean readOnly = false;

    public CauseCodeAdapter(Activity_AVR_Details activity) {
        this.activity = activity;
        setHasStableIds(true);
    }

    @Override
    public CauseCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.list_item_causecode_common, parent, false);
        return new CauseCodeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return activity.avr.state.causeCodes == null ? 0 : activity.avr.state.causeCodes.size();
    }

    /**
     * readOnly must already be set; in read-only mode this returns before any swipe handling is
     * attached.
     */
    public void attachSwipeToDelete(RecyclerView recyclerView) {
        if (readOnly)
            return;
        // setHasStableIds throws once the adapter has observers, so this must run before the
        // adapter is set on a RecyclerView.
        setHasStableIds(false);
        listener = new SwipeCallback() {
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder item) {
                // getAdapterPosition gives the row's position at the time of the swipe.
                removeCauseCode(item.getAdapterPosition());
            }
        };
        new ItemTouchHelper(listener).attachToRecyclerView(recyclerView);
    }

    /**
     * With three codes, removing position 1 leaves two, and the former position 2 is shown at
     * position 1 after the redraw.
     */
    private void removeCauseCode(int position) {
        activity.avr.state.causeCodes.get(position).deleteEntry(activity, "used_cause_codes");
        activity.avr.state.causeCodes.remove(position);
        notifyDataSetChanged();
        activity.sendWorkState();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift down after each removal.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means holders are never shared between positions.
        return position;
    }

    @Override
    public void onBindViewHolder(CauseCodeViewHolder holder, final int position) {
        holder.bindItem(activity.avr.state.causeCodes.get(position));
        // No click handler is set in read-only mode, so the greyed icon does nothing.
        if (! readOnly)
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this row was last bound; each removal
                    // redraws all rows, which binds them again with their new positions.
                    removeCauseCode(position);
                }
            });
    }

    public class CauseCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView ownerName;
        private TextView noteView;
        private TextView reasonView;
        private TextView codeView;
        private ImageView deleteButton;

        public CauseCodeViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.file_delete);
            ownerName = itemView.findViewById(R.id.Owner_Name);
            noteView = itemView.findViewById(R.id.textSR1C);
            reasonView = itemView.findViewById(R.id.textReasonDecription);
            codeView = itemView.findViewById(R.id.textView58);
            applyTextStyle();
        }

        private void applyTextStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(ownerName, true);
            TextScaler.applyTextViewScale(noteView, true);
            TextScaler.applyTextViewScale(reasonView, true);
            TextScaler.applyTextViewScale(codeView, true);
        }

        private void bindItem(CodeEntry item) {
            // Shows the entry's value code.
            ownerName.setText(item.getValueCode());
            noteView.setText(item.getNote());
            reasonView.setText(item.getText());
            codeView.setText(item.getCode());
            // This only greys the icon; withholding the click handler is done in onBindViewHolder.
            if (readOnly) {
                deleteButton.setColorFilter(Color.GRAY);
            }
        }

    }
}
