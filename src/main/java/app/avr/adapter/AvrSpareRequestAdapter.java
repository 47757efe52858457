/*
 * Shows the spare requests of one AVR as rows with article and code text, an editable quantity and
 * a delete icon, reading each row by position from details.avr.state.spareRequests. reloadRequests
 * fills that list from details.database by the AVR's id and redraws everything; the constructor
 * calls it, and so does each delete. Quantity edits are parsed and saved through
 * ArticleEntry.update as the user types.
 */
package app.avr.adapter;

import android.graphics.Color;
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
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ArticleEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

/**
 * Lists the spare requests of the open AVR, kept in details.avr.state.spareRequests.
 */
public class AvrSpareRequestAdapter extends RecyclerView.Adapter<AvrSpareRequestAdapter.RequestViewHolder> {
    Activity_AVR_Details details;
    public boolean readOnly = false;

    public AvrSpareRequestAdapter(Activity_AVR_Details details) {
        this.details = details;
        // Stable ids are row positions, so an id names a slot rather than a particular request.
        setHasStableIds(true);
        reloadRequests();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was built for.
        return position;
    }

    @NonNull
    @Override
    public RequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spares_request, parent, false);
        return new RequestViewHolder(listItem);
    }
    @Override
    public void onBindViewHolder(@NonNull RequestViewHolder holder, int position) {
        // Reads straight from the shared list, so reloadRequests must have filled it before any
        // bind.
        final ArticleEntry request = details.avr.state.spareRequests.get(position);
        // The watcher of an earlier bind is taken off first, so it saves no later row's quantity.
        holder.qtyInput.removeTextChangedListener(holder.qtyWatcher);
        // bind sets the quantity text before the new watcher is attached, so showing a row does
        // not write its quantity back.
        holder.bind(request);
        holder.deleteButton.setOnClickListener(v -> {
            // The entry deletes itself, then the whole list is read again from the database and
            // redrawn.
            request.delete(details);
            reloadRequests();
        });
        holder.qtyInput.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field or a bare 0 leaves the stored quantity as it was; any other int,
                // for example 12, goes to setQty and is saved.
                if (holder.qtyInput.getText().toString().equals("") || holder.qtyInput.getText().toString().equals("0")) {
                    return;
                }
                // Text that is not an int, such as 2147483648 or a lone "-", is not saved.
                try {
                    request.setQty(Integer.parseInt(holder.qtyInput.getText().toString()));
                } catch (NumberFormatException e) {
                    return;
                }
                // Each accepted change triggers its own update, so typing 12 saves 1 and then 12.
                request.update(details);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    public int getItemCount() {
        // A list that has not been loaded yet counts as zero rows.
        return (details.avr.state.spareRequests != null) ? details.avr.state.spareRequests.size() : 0;
    }

    public void reloadRequests() {
        // The fetched list replaces the one held by the activity, so other code reading
        // details.avr.state.spareRequests sees the same entries the rows edit.
        details.avr.state.spareRequests = details.database.getSpareRequests(details.avr.avr.avrId);
        notifyDataSetChanged();
    }


    public class RequestViewHolder extends RecyclerView.ViewHolder {
        private ImageView deleteButton;
        private TextView artNumberView;
        private TextView crossNumberView;
        private EditText qtyInput;
        private TextWatcher qtyWatcher;

        public RequestViewHolder(@NonNull View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.file_delete);
            artNumberView = itemView.findViewById(R.id.textSRArt);
            crossNumberView = itemView.findViewById(R.id.textSR1C);
            qtyInput = itemView.findViewById(R.id.editSRQty);
            applyStyle();
        }

        private void applyStyle() {
            // When TextScaler.useTextScaler is 0, scaling is skipped and the layout's own text
            // sizes stay.
            if (TextScaler.useTextScaler == 0) return;
            TextScaler.applyTextViewScale(artNumberView, true);
            TextScaler.applyTextViewScale(crossNumberView, true);
            TextScaler.applyEditTextScale(qtyInput, true);
        }

        private void bind(ArticleEntry request) {
            artNumberView.setText(request.getArt());
            crossNumberView.setText(request.getCode());
            qtyInput.setText(String.valueOf(request.getQty()));
            // When readOnly is set the delete icon is tinted gray; the flag is read on each bind.
            if (readOnly)
                deleteButton.setColorFilter(Color.GRAY);
        }
    }
}
