/*
 * Displays service records from an AvrHistoryFragment's history list, one row of seven text fields
 * per record. The adapter keeps no copy of the list: item count and binding read fragment.history
 * each time. After changing or replacing that list, the fragment must notify the adapter. Ids and
 * view types both equal the position.
 */
package app.avr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.AvrHistoryFragment;

public class HistoryFragmentAdapter extends RecyclerView.Adapter<HistoryFragmentAdapter.HistoryViewHolder>
{

    /**
     * Must be non-null, since getItemCount dereferences it on the first layout.
     */
    AvrHistoryFragment fragment;

    public HistoryFragmentAdapter(AvrHistoryFragment fragment)
    {
        super();
            this.fragment=fragment;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A distinct view type per position means holders are never shared between positions.
        return position;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView;
        TextView servCodeView,
                dateTimeFinishView,
                ceNameView,
                workTypeCodeView,
                problemDescView,
                workDescView;

        /**
         * Looks up the seven views in list_item_history and scales them once, at creation.
         */
        public HistoryViewHolder(View itemView)
        {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
            servCodeView=itemView.findViewById(R.id.history_Serv_Code);
            dateTimeFinishView=itemView.findViewById(R.id.history_Date_Time_Finish);
            ceNameView=itemView.findViewById(R.id.history_CE_Name);
            workTypeCodeView=itemView.findViewById(R.id.history_Work_Type_Code);
            problemDescView=itemView.findViewById(R.id.history_Problem_Desc);
            workDescView=itemView.findViewById(R.id.history_Work_Desc);
            applyFontStyle();
        }

        private void applyFontStyle()
        {
            // Only 0 skips scaling; any other value, for example 2, scales all seven views.
            if(TextScaler.useTextScaler==0) return;
            TextScaler.applyTextViewScale(textView,true);
            TextScaler.applyTextViewScale(servCodeView,true);
            TextScaler.applyTextViewScale(dateTimeFinishView,true);
            TextScaler.applyTextViewScale(ceNameView,true);
            TextScaler.applyTextViewScale(workTypeCodeView,true);
            TextScaler.applyTextViewScale(problemDescView,true);
            TextScaler.applyTextViewScale(workDescView,true);
        }

        private void bindItem(ServiceRecord record)
        {
            // The generic text view shows avrNo; each remaining field goes to the view named for
            // it.
            textView.setText(record.avrNo);
            servCodeView.setText(record.servCode);
            dateTimeFinishView.setText(record.finishTime);
            ceNameView.setText(record.ceName);
            workTypeCodeView.setText(record.workTypeCode);
            problemDescView.setText(record.problemDesc);
            workDescView.setText(record.workDesc);
        }
    }


    @Override
    public int getItemCount()
    {
        // A null history gives an empty list instead of a failure.
        return fragment.history == null ? 0 : fragment.history.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so get stays in range as long
        // as history has not changed since the last notify.
        final ServiceRecord record = fragment.history.get(position);
        holder.bindItem(record);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = inflater.inflate(R.layout.list_item_history, parent, false);

        return new HistoryViewHolder(contentView);
    }
}
