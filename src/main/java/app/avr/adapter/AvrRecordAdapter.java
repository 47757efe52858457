/*
 * Shows the operation log entries held in the details activity's shared state as rows, each with
 * operation name, formatted time and record text. The adapter reads activity.avr.state.entries
 * directly on every count and bind, so the activity must change that list and then notify the
 * adapter. Binding fills the row holder and picks a background from the received flag and the
 * theme mode. For rows with text, it also adds a row tap that toggles the entry's short-text flag
 * and a text tap that copies the text to the clipboard with a toast.
 */
package app.avr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.ClipboardCopier;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.OperationLog;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

public class AvrRecordAdapter extends RecyclerView.Adapter<AvrRecordAdapter.RecordViewHolder> {
    /**
     * Owner of the shared entry list; its appContext is also kept in context for the theme lookup
     * during binding.
     */
    Activity_AVR_Details activity;
    Context context;

    public AvrRecordAdapter(Activity_AVR_Details activity) {
        this.activity = activity;
        context = activity.appContext;
        setHasStableIds(true);

    }

    @Override
    public int getItemCount() {
        // A null entry list is shown as an empty list rather than failing.
        return activity.avr.state.entries == null ? 0 : activity.avr.state.entries.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so an entry's ID changes if entries are inserted or removed before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder created for one position is only
        // rebound to that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        final OperationLog log = activity.avr.state.entries.get(position);

        holder.bind(log);

        // Rows whose bound text is empty get no listeners, so they neither expand nor copy.
        if (!holder.text.getText().equals("")) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is stored on the entry, not the holder, so it survives rebinding;
                    // notifyItemChanged reruns bind, which redraws the sub item and arrow from the
                    // new flag.
                    log.setRecTextShort(!log.isRecTextShort());

                    notifyItemChanged(position);
                }
            });

            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = holder.text.getText().toString();

                    // Copies exactly what the row displays, which bind set from getRecText.
                    new ClipboardCopier(activity.appContext, text, false);
                    CustomToast customToast = new CustomToast(activity, "Записи", "Скопировано в буфер обмена:\n" + text);
                    customToast.showSuccess(true);

                }
            });
        }
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_avr_record, parent, false);
        return new RecordViewHolder(v);
    }


    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private View background;
        private View subItem;
        private TextView name;
        private TextView time;
        public TextView text;
        private ImageView expander;

        public RecordViewHolder(View v) {
            super(v);

            expander = v.findViewById(R.id.itemExpander_act_additional);
            name = v.findViewById(R.id.text_item_act_additional_name);
            subItem = v.findViewById(R.id.sub_item_act_additional);
            time = v.findViewById(R.id.text_item_act_additional_time);
            text = v.findViewById(R.id.sub_text_item_act_additional_text);
            background = v.findViewById(R.id.background_item_act_additional_name);

            applyTextStyle();
        }

        private void applyTextStyle() {
            // Scaling applies only when the global switch is nonzero; otherwise the layout's own
            // text sizes stay.
            if (TextScaler.useTextScaler == 0) return;

            TextScaler.applyTextViewScale(name, true);
            TextScaler.applyTextViewScale(time, true);
            TextScaler.applyTextViewScale(text, true);
        }

        private void bind(final OperationLog r) {
            // A true flag shows the sub item with the up arrow; false hides it and shows the down
            // arrow.
            boolean shortText = r.isRecTextShort();

            subItem.setVisibility(shortText ? View.VISIBLE : View.GONE);
            expander.setImageResource(shortText ? R.drawable.ic_arrow_drop_up_black_24dp : R.drawable.ic_arrow_drop_down_black_24dp);

            name.setText(r.getOperName());
            time.setText(AppState.formatTimestamp(r.dateTime, false));
            text.setText(r.getRecText());

            int backgroundRes;
            // 0 selects the light variant of the background
            int mode = TextScaler.resolveThemeMode(context, AppState.theme);

            // A received value of exactly "1" gives the green background and any other string
            // gives white, each in a light or dark variant.
            if (r.received.equals("1")) {
                backgroundRes = mode == 0 ?
                        R.drawable.background_item_rounded_green_light : R.drawable.background_item_rounded_green_dark;
            } else {
                backgroundRes = mode == 0 ?
                        R.drawable.background_item_rounded_white_light : R.drawable.background_item_rounded_white_dark;
            }

            background.setBackgroundResource(backgroundRes);

            // An entry with empty text loses its expander arrow, in step with onBindViewHolder
            // attaching no click handlers for such rows.
            if (r.getRecText().equals("")) {
                expander.setVisibility(View.GONE);
            }
        }
    }
}
