/*
 * Lists work-type codes in one of three modes: the AVR's own work types, removable by button or
 * swipe; a support list whose row click returns a code; and a picker over a given list with no
 * click action. Only the AVR constructor clears isAddMode, so both list-based modes use the add
 * layout and read workTypes. The AVR mode reads avrActivity.avr.state.workTypes directly. Removing
 * an entry deletes it from storage and drops it from the state list. It then prunes the AVR's
 * checklist against the remaining types and notifies the activity and the RecyclerView.
 */
package app.avr.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_WorkCodesList;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistManager;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.List;

public class WorkTypeAdapter extends RecyclerView.Adapter<WorkTypeAdapter.WorkTypeHolder> {
    /**
     * Data for the two list-based modes only; the AVR mode ignores it.
     */
    public List<CodeEntry> workTypes=null;
    Activity_AVR_Details avrActivity = null;
    Activity_Support_WorkCodesList workCodesActivity = null;
    /**
     * Starts true and is cleared only by the AVR constructor.
     */
    private boolean isAddMode = true;
    SwipeCallback swipeCallback = null;
    public boolean isReadOnly = false;
    /**
     * Suppresses the row click. With isAddMode still true, the picker shares the add layout.
     */
    private boolean isPicker=false;

    public WorkTypeAdapter(Activity_AVR_Details activity) {
        avrActivity = activity;
        isAddMode = false;
        setHasStableIds(true);
    }

    public WorkTypeAdapter(List<CodeEntry> workTypes, Activity_Support_WorkCodesList activity) {
        this.workTypes = workTypes;
        this.workCodesActivity = activity;
        setHasStableIds(true);
    }

    public WorkTypeAdapter(List<CodeEntry> workTypes, boolean picker) {
        this.workTypes = workTypes;
        this.isPicker = picker;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public WorkTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflatedView;
        if (!isAddMode) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_worktypes,parent,false);
        } else {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_worktypes_add,parent,false);
        }
        return new WorkTypeHolder(inflatedView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows in every mode.
        if (isAddMode || isPicker) {
            return workTypes != null ? workTypes.size() : 0;
        } else {
            return avrActivity.avr.state.workTypes != null? avrActivity.avr.state.workTypes.size() : 0;
        }
    }
    /**
     * For the AVR mode only. The steps keep an order: the entry is taken before removal so its
     * code reaches pruneChecklist. The list drops it before notifyItemRemoved, so the RecyclerView
     * sees the new count. pruneChecklist gets the list that no longer holds the entry.
     */
    private void removeWorkType(int position) {
        CodeEntry workType = avrActivity.avr.state.workTypes.get(position);
        // Deletes the stored row from the "used_jobtypecodes" table through the activity.
        avrActivity.avr.state.workTypes.get(position).deleteEntry(avrActivity, "used_jobtypecodes");
        avrActivity.avr.state.workTypes.remove(position);
        new ChecklistManager(avrActivity.appContext).pruneChecklist(workType.code, avrActivity.avr.avr.avrId, avrActivity.avr.state.workTypes);
        avrActivity.notifyUpdate();
        notifyItemRemoved(position);
        avrActivity.sendWorkState();
    }

    public void attachSwipeToDelete(RecyclerView recyclerView) {
        // Read-only lists get no swipe handler.
        if (isReadOnly) {
            return;
        }
        // Must run before the adapter is set on a RecyclerView, because setHasStableIds throws
        // once the adapter has observers. This also drops the position-based ids for swipeable
        // lists.
        setHasStableIds(false);
        swipeCallback = new SwipeCallback() {
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder holder) {
                // The row is taken from the holder's adapter position at the moment of the swipe.
                removeWorkType(holder.getAdapterPosition());
            }
        };

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(WorkTypeHolder holder, final int position) {
        CodeEntry workType;
        if (isAddMode) {
            workType = workTypes.get(position);
            // Only the support list reacts to a click, passing the row's code back to its
            // activity.
            if (!isReadOnly && !isPicker) {
                final CodeEntry item = workType;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        workCodesActivity.returnSelectedCode(item.getCode());
                    }
                });
            }
        } else {
            workType = avrActivity.avr.state.workTypes.get(position);
            if (!isReadOnly) {
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's current position, as rows below a removed one move up;
                        // none while the row itself is on its way out.
                        int current = holder.getAdapterPosition();
                        if (current != RecyclerView.NO_POSITION) removeWorkType(current);
                    }
                });
            }
        }
        holder.bind(workType);
    }

    public class WorkTypeHolder extends RecyclerView.ViewHolder{
        private TextView ownerText, descriptionText, codeText;
        private ImageView deleteButton;

        public WorkTypeHolder(View v) {
            super(v);
            deleteButton = (ImageView) v.findViewById(R.id.file_delete);
            ownerText = (TextView) v.findViewById(R.id.Owner_Name);
            descriptionText = (TextView) v.findViewById(R.id.textWorkTypeDecription);
            codeText = (TextView) v.findViewById(R.id.WTCode);
            applyFontStyle();
        }

        private void applyFontStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(ownerText,true);
            TextScaler.applyTextViewScale(descriptionText,true);
            TextScaler.applyTextViewScale(codeText,true);
        }

        private void bind(CodeEntry entry) {
            ownerText.setText(entry.getValueCode());
            descriptionText.setText(entry.getText());
            codeText.setText(entry.getCode());
            // Read-only rows grey the delete icon, and onBindViewHolder gives them no delete
            // listener.
            if (isReadOnly) {
                deleteButton.setColorFilter(Color.GRAY);
            }
        }
    }
}
