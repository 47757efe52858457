/*
 * Shows the activity's avrEntries as rows of seven text fields, one row for each ServiceRecord.
 * The adapter keeps no copy of that list. Every count and bind reads the activity's list as it is
 * at that moment, so a change shows only after the RecyclerView is notified. Each holder looks up
 * its text views and scales them once when it is created, and bind then fills them from the
 * record.
 */
package app.avr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_History;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    /**
     * Read through on every call. A null list gives a count of zero, so onBindViewHolder is never
     * reached while it is null.
     */
    Activity_AVR_History historyActivity;

    public HistoryAdapter(Activity_AVR_History activity) {
        this.historyActivity = activity;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history,parent,false);
        return new HistoryHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, final int position) {
        holder.bind(historyActivity.avrEntries.get(position));
    }

    @Override
    public int getItemCount() {
        return historyActivity.avrEntries == null ? 0 : historyActivity.avrEntries.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id belongs to a place in the list and not to a
        // record: position 3 has id 3 whatever record stands there.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder made for one position is never recycled
        // for another.
        return position;
    }

    public class HistoryHolder extends RecyclerView.ViewHolder{
        TextView ceNameText, workDescText, problemText, workTypeCodeText, titleText, servCodeText , finishDateText;

        public HistoryHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.text);
            servCodeText = (TextView) v.findViewById(R.id.history_Serv_Code);
            finishDateText = (TextView) v.findViewById(R.id.history_Date_Time_Finish);
            ceNameText = (TextView) v.findViewById(R.id.history_CE_Name);
            workTypeCodeText = (TextView) v.findViewById(R.id.history_Work_Type_Code);
            problemText = (TextView) v.findViewById(R.id.history_Problem_Desc);
            workDescText = (TextView) v.findViewById(R.id.history_Work_Desc);
            applyFontStyle();
        }

        /**
         * Scaling happens once per holder at creation, not on each bind. With useTextScaler at 0
         * the layout's sizes stay.
         */
        private void applyFontStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            TextScaler.applyTextViewScale(titleText,true);
            TextScaler.applyTextViewScale(servCodeText,true);
            TextScaler.applyTextViewScale(finishDateText,true);
            TextScaler.applyTextViewScale(ceNameText,true);
            TextScaler.applyTextViewScale(workTypeCodeText,true);
            TextScaler.applyTextViewScale(problemText,true);
            TextScaler.applyTextViewScale(workDescText,true);
        }

        /**
         * Values go to setText as stored, with no formatting.
         */
        private void bind(ServiceRecord avr) {
            titleText.setText(avr.avrNo);
            servCodeText.setText(avr.servCode);
            finishDateText.setText(avr.finishTime);
            ceNameText.setText(avr.ceName);
            workTypeCodeText.setText(avr.workTypeCode);
            problemText.setText(avr.problemDesc);
            workDescText.setText(avr.workDesc);
        }
    }
}
