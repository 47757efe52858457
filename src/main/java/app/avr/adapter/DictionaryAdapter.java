/*
 * Shows dictionary words in a RecyclerView, each row holding the word text and a delete icon.
 * Tapping the text calls copyToClipboard on the word. Tapping delete removes the word from items,
 * calls deleteWord, then redraws the whole list. The adapter reads the public items list directly,
 * so callers may replace it, and a null list shows no rows.
 */
package app.avr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryWord;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.ArrayList;
import java.util.List;

public class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.DictionaryViewHolder> {

    public List<DictionaryWord> items=new ArrayList<>();


    public DictionaryAdapter(Context context) {
        super();

        // Ids are positions, so an id follows the row slot, not the word in it.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is reused only at the position
        // it was created for.
        return position;
    }

    public class DictionaryViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView deleteButton;

        public DictionaryViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            // Scaling happens once, when the holder is created, and only when useTextScaler is
            // exactly 1.
            if(TextScaler.useTextScaler==1) TextScaler.applyTextViewScale(textView,true);
        }

        private void bindItem(DictionaryWord dictionaryWord) {
            textView.setText(dictionaryWord.text);
        }
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(DictionaryViewHolder holder, final int position) {
        final DictionaryWord dictionaryWord = items.get(position);
        holder.bindItem(dictionaryWord);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dictionaryWord.copyToClipboard();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value from the last bind. notifyDataSetChanged rebinds every
                // row, so the listeners pick up shifted positions. For example, deleting row 0 of
                // 3 leaves 2 rows, and the former row 1 is rebound as position 0.
                items.remove(position);
                dictionaryWord.deleteWord();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public DictionaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = inflater.inflate(R.layout.list_item_dictionary, parent, false);

        return new DictionaryViewHolder(contentView);
    }
}
