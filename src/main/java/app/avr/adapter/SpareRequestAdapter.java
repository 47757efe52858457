/*
 * Shows stored spare requests as rows with article, code and an editable quantity, and writes
 * quantity edits and deletes back to storage. loadRequests replaces the requests list with a fresh
 * query and redraws every row, and a delete goes through the same reload instead of removing one
 * item. Each bind detaches the previous quantity watcher, fills the row, then attaches a new
 * watcher tied to the request at that position.
 */
package app.avr.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ArticleEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the spare requests stored for AppState.username. The list is loaded on construction and
 * reloaded after each delete.
 */
public class SpareRequestAdapter extends RecyclerView.Adapter<SpareRequestAdapter.SpareRequestHolder> {
    /**
     * Replaced, not edited, by loadRequests. A null result counts as zero rows.
     */
    public List<ArticleEntry> requests = new ArrayList<>();
    Context context;

    public SpareRequestAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
        loadRequests();
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids, so an id belongs to a place in the list, not to a request.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is never reused at another position.
        return position;
    }

    @NonNull
    @Override
    public SpareRequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spares_request,parent,false);
        return new SpareRequestHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(SpareRequestHolder holder, int position) {
        final ArticleEntry request = requests.get(position);
        // The watcher of an earlier bind is taken off first, so it saves no later row's quantity.
        holder.qtyEdit.removeTextChangedListener(holder.qtyWatcher);
        // The stored quantity is shown while no watcher is attached, so filling the field saves
        // nothing.
        holder.bind(request);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes, then requeries and redraws all rows.
                request.delete(context);
                loadRequests();
            }
        });
        holder.qtyEdit.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and exactly "0" are not saved, so the last stored quantity stays.
                // "00" does parse to 0 and is saved. Text that is not a whole number within int
                // range is not saved either.
                if (!holder.qtyEdit.getText().toString().equals("") &&
                        !holder.qtyEdit.getText().toString().equals("0")) {
                    try {
                        request.setQty(Integer.parseInt(holder.qtyEdit.getText().toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Reached only after a successful parse; for example, "12" sets 12 and saves
                    // it.
                    request.update(context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return requests == null ? 0 : requests.size();
    }

    public class SpareRequestHolder extends RecyclerView.ViewHolder{
        private TextView artText, codeText;
        private EditText qtyEdit;
        /**
         * Kept so the next bind can detach the watcher it attached.
         */
        private TextWatcher qtyWatcher;
        private ImageView deleteButton;

        public SpareRequestHolder(View v) {
            super(v);
            deleteButton = (ImageView) v.findViewById(R.id.file_delete);
            artText = (TextView) v.findViewById(R.id.textSRArt);
            codeText = (TextView) v.findViewById(R.id.textSR1C);
            qtyEdit = (EditText) v.findViewById(R.id.editSRQty);
            applyFontStyle();
        }

        private void applyFontStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(artText,true);
            TextScaler.applyTextViewScale(codeText,true);
            TextScaler.applyEditTextScale(qtyEdit,true);
        }

        private void bind(ArticleEntry request) {
            artText.setText(request.getArt());
            codeText.setText(request.getCode());
            // The quantity is shown as plain decimal digits, so the watcher's parse reads back the
            // same number.
            qtyEdit.setText(String.valueOf(request.getQty()));
        }
    }

    public void loadRequests(){
        // Queries for AppState.username as it is at call time, so a change of user shows only
        // after another call.
        requests = new OctopusRepository(context).getSpareRequests(AppState.username);
        notifyDataSetChanged();
    }
}
