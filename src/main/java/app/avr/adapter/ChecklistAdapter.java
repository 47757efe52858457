/*
 * Loads the checklist rows stored for one AVR id from the avr_checklist table. Each row shows a
 * name, a description, a no/yes radio pair and a comment field. Edits go straight into the
 * ChecklistEntry objects in items: the radio buttons set value 1 (no) or 2 (yes), and the comment
 * watcher copies the text on every change. Nothing here writes them back to the database. The
 * constructor fills the list once, and loadChecklist can refill it; with readOnly the inputs are
 * disabled and greyed.
 */
package app.avr.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistViewHolder> {
    /**
     * Public and changed in place by the row handlers, so a caller can read the answers from these
     * entries.
     */
    public List<ChecklistEntry> items;
    private Context context;
    private String avrId;
    /**
     * Set only through the constructor; each bind reads it to decide whether to disable the row's
     * inputs.
     */
    private boolean readOnly = false;

    public ChecklistAdapter(Context context, String avrId, boolean readOnly) {
        items = new ArrayList<ChecklistEntry>();
        setHasStableIds(true);
        this.context = context;
        this.avrId = avrId;
        this.readOnly = readOnly;
        loadChecklist();
    }

    @Override
    public ChecklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.list_item_checkitem, parent, false);
        return new ChecklistViewHolder(itemView);
    }

    /**
     * Items are cleared first, so a second call replaces the list rather than appending; it does
     * not notify the adapter, so a caller reloading later must do that.
     */
    public void loadChecklist() {
        items.clear();
        // A new helper and connection are opened for this read; the cursor and database are both
        // closed at the end.
        OctopusDatabase dbHelper = new OctopusDatabase(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM avr_checklist WHERE avr_id=?", new String[]{avrId}, null);
        // With no matching rows, items stays empty.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    ChecklistEntry entry = new ChecklistEntry(cursor);
                    // An entry whose item is still null after load is left out of the list,
                    // because bindItem reads item.name and item.descr.
                    entry.load(context);
                    if (entry.item != null)
                        items.add(entry);
                     else {
                        // Such an entry is marked with value 1 and the comment "Descriptor not
                        // found" on the object, but it is not added to items.
                        entry.setValue(1);
                        entry.setComment("Descriptor not found");
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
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
    public void onBindViewHolder(final ChecklistViewHolder holder, int position) {
        // entry is captured by the handlers below, so they write to the entry of this bind only.
        final ChecklistEntry entry = items.get(position);
        // The comment watcher of an earlier bind is taken off first, so it writes no other entry.
        holder.commentField.removeTextChangedListener(holder.commentWatcher);
        // The stored comment is set while no watcher is attached, so loading it does not write it
        // back into the entry.
        holder.bindItem(entry);

        holder.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are set by hand so that exactly one is checked; value 1 stands for
                // no.
                holder.noButton.setChecked(true);
                holder.yesButton.setChecked(false);
                entry.setValue(1);
            }
        });

        holder.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.noButton.setChecked(false);
                holder.yesButton.setChecked(true);
                // Value 2 stands for yes.
                entry.setValue(2);
            }
        });

        // The watcher is kept on the holder so that the next bind can detach it before rebinding.
        holder.commentField.addTextChangedListener(holder.commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is copied on each change, so the entry holds the latest
                // comment after every keystroke.
                entry.setComment(holder.commentField.getText().toString());
            }
        });

    }

    public class ChecklistViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView descriptionView;
        RadioButton noButton;
        RadioButton yesButton;
        EditText commentField;
        /**
         * The watcher attached by the latest bind, or null before the first bind.
         */
        TextWatcher commentWatcher;

        public ChecklistViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.checkitem_name);
            descriptionView = itemView.findViewById(R.id.checkitem_descr);
            noButton = itemView.findViewById(R.id.checkitem_rb_no);
            yesButton = itemView.findViewById(R.id.checkitem_rb_yes);
            commentField = itemView.findViewById(R.id.checkitem_comment);
            applyTextStyle();
        }

        private void applyTextStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(nameView, true);
            TextScaler.applyTextViewScale(descriptionView, true);
            TextScaler.applyRadioButtonScale(noButton, true);
            TextScaler.applyRadioButtonScale(yesButton, true);
            TextScaler.applyEditTextScale(commentField, true);
        }

        private void bindItem(ChecklistEntry item) {
            nameView.setText(item.item.name);
            descriptionView.setText(item.item.descr);
            commentField.setText(item.comment);
            // Value 1 checks no, value 2 checks yes, and any other value, for example 0, leaves
            // both unchecked.
            if (item.value == 1) {
                noButton.setChecked(true);
                yesButton.setChecked(false);
            } else
            if (item.value == 2) {
                noButton.setChecked(false);
                yesButton.setChecked(true);
            } else {
                noButton.setChecked(false);
                yesButton.setChecked(false);
            }
            // readOnly cannot change after construction, so nothing here needs to turn the inputs
            // back on.
            if (readOnly) {
                noButton.setEnabled(false);
                yesButton.setEnabled(false);
                commentField.setEnabled(false);
                // These two icons are looked up on each read-only bind rather than held in the
                // holder.
                ImageView image1 = (ImageView) itemView.findViewById(R.id.imageView42);
                image1.setColorFilter(Color.GRAY);
                ImageView image2 = (ImageView) itemView.findViewById(R.id.imageView58);
                image2.setColorFilter(Color.GRAY);
                noButton.setBackgroundResource(R.drawable.background_item_rounded_white_light);
                yesButton.setBackgroundResource(R.drawable.background_item_rounded_white_light);
            }
        }
    }
}
