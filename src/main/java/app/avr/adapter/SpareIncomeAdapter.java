/*
 * Lists spare parts in one of three modes chosen by the constructor: an AVR's editable incoming
 * spares, the support screen's pick list, or a list handed in. Only the AVR constructor clears
 * isSupportMode, so the list-based mode keeps it true and shares the support mode's add layout and
 * holder setup. In the AVR mode the rows live in avrActivity.avr.state.spareIncomes, which
 * reloadSpares refills from the database. Edits to serial, quality and the two davalec levels are
 * saved through the spare's update as they happen. The two spinners chain: a level-1 pick sets the
 * row's selectedTypeId, which loads the level-2 entries from the repository.
 */
package app.avr.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spare_Income;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.ArrayList;
import java.util.List;

public class SpareIncomeAdapter extends RecyclerView.Adapter<SpareIncomeAdapter.SpareIncomeHolder> {
    private Activity_Support_Spare_Income supportActivity;
    private Activity_AVR_Details avrActivity;
    /**
     * False only in the AVR mode. The holder constructor and bind use it to decide whether the
     * editable views exist.
     */
    private boolean isSupportMode = true;
    /**
     * Also read when a holder is created, not just on bind, so it must be set before rows are
     * first laid out. Holders made earlier keep their ungreyed images.
     */
    public boolean isReadOnly = false;
    public List<SparePartSerial> spareList;
    /**
     * Level-1 choices. Only the AVR constructor fills this, and only when the AVR has a davalec.
     * Otherwise it stays empty, the type spinner has no entries, and findTypeIdByName returns an
     * empty string.
     */
    private List<DictionaryEntry> incomeTypes = new ArrayList<>();
    /**
     * Level-2 choices, shared by all holders. Each populateSubTypeSpinner call replaces it, so the
     * size check in bind sees whatever list the last row loaded.
     */
    private List<DictionaryEntry> subTypes = new ArrayList<>();
    private View inflatedView;
    /**
     * Set only by the list constructor. It makes the handed-in list the data and, with
     * isSupportMode still true, selects the add layout.
     */
    private boolean isAddList = false;

    public SpareIncomeAdapter(Activity_AVR_Details activity) {
        this.avrActivity = activity;
        setHasStableIds(true);
        isSupportMode = false;
        // The davalec's refId is the parent key whose child entries become the level-1 choices.
        if (avrActivity.avr.state.davalec!=null) {
            incomeTypes = avrActivity.database.getDavalciByParent(String.valueOf(avrActivity.avr.state.davalec.refId));
        }
        // The rows are loaded from the database right away, so the list is in place before the
        // adapter is attached.
        reloadSpares();
    }

    public SpareIncomeAdapter(Activity_Support_Spare_Income activity) {
        this.supportActivity = activity;
        setHasStableIds(true);
    }

    public SpareIncomeAdapter(List<SparePartSerial> spares) {
        this.isAddList = true;
        this.spareList = spares;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids, so an id stays with a place in the list, not with a spare.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused at another position.
        // The bind comments below rely on this.
        return position;
    }

    /**
     * Keeps the entries' order, so a name's index here is the same entry's index in the source
     * list. The spinners turn a stored name into a selection this way.
     */
    private List<String> toNameList(List<DictionaryEntry> entries){
        List<String>names = new ArrayList<>();
        for (DictionaryEntry entry : entries) {
            names.add(entry.fullName);
        }
        return names;
    }

    /**
     * Linear search that returns the refId, as a string, of the first level-1 entry whose fullName
     * matches. For example, an entry with refId 12 gives "12". With no match or an empty list it
     * returns an empty string.
     */
    private String findTypeIdByName(String name) {
        for (DictionaryEntry entry : incomeTypes) {
            if (entry.fullName.equals(name)) {
                return String.valueOf(entry.refId);
            }
        }
        return "";
    }

    @NonNull
    @Override
    public SpareIncomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The editable layout is used only in the AVR mode. The other two modes share the add
        // layout, matching the holder constructor, which looks up only the common views for them.
        if (!(isSupportMode || isAddList)) {
            // Editable list layout
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spare_income_editable, parent, false);
        } else {
            // Add list layout
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spare_income_add, parent, false);
        }
        return new SpareIncomeHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(SpareIncomeHolder holder, int position) {
        // Add mode: a click returns the selected spare
        if (isSupportMode || isAddList) {
            // List mode reads the handed-in list; support mode reads the activity's spares at bind
            // time.
            SparePartSerial spare = isAddList ? spareList.get(position) : supportActivity.spares.get(position);
            holder.bind(spare);
            // Only the support screen acts on a click, getting the spare's rowId back. In list
            // mode the listener is set but the click does nothing.
            if (!isReadOnly) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isAddList)
                            supportActivity.returnSelectedId(spare.rowId);
                    }
                });
            }
        } else {
            // Row data comes from the AVR state list, which reloadSpares replaces wholesale.
            final SparePartSerial spare = avrActivity.avr.state.spareIncomes.get(position);
            // The serial watcher of an earlier bind is taken off first, so it saves no other spare.
            holder.serialEdit.removeTextChangedListener(holder.serialWatcher);
            // bind fills the serial field while no watcher is attached, so showing the stored
            // serial writes nothing back.
            holder.bind(spare);
            // Editable mode: attach edit listeners
            if (!isReadOnly) {
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes through the activity, then requeries every row. The whole list
                        // is redrawn rather than one item removed.
                        spare.delete(avrActivity);
                        reloadSpares();
                    }
                });
                // Rows marked "NS" get neither a no-serial action nor a serial watcher, and bind
                // has already disabled their field and hidden that button.
                if (!"NS".equals(spare.serialNumber)) {
                    holder.noSerialButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spare.setSerialNumber("NA");
                            // Setting the text also fires this row's serial watcher, which saves
                            // the same "NA" once more.
                            holder.serialEdit.setText("NA");
                            spare.update(avrActivity);
                        }
                    });
                    holder.serialEdit.addTextChangedListener(holder.serialWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Saves on every change: the whole field text becomes the serial and
                            // the record is updated.
                            spare.setSerialNumber(holder.serialEdit.getText().toString());
                            spare.update(avrActivity);
                        }
                    });
                }
                // Toggles the quality and saves it together with the serial currently typed, then
                // repaints. The quality label below does the same, so either one can be tapped.
                holder.qualityIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spare.toggleQuality();
                        spare.setSerialNumber(holder.serialEdit.getText().toString());
                        spare.update(avrActivity);
                        holder.applyQuality(spare);
                    }
                });
                holder.qualityText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spare.toggleQuality();
                        spare.setSerialNumber(holder.serialEdit.getText().toString());
                        spare.update(avrActivity);
                        holder.applyQuality(spare);
                    }
                });
            }
            // Set even in read-only mode. The selection bind makes also arrives here once the
            // spinner lays out. That sets selectedTypeId and loads this row's level-2 list.
            // davalLvl1 changes only in memory here; it is saved when a level-2 pick calls update.
            holder.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    holder.selectedTypeId = findTypeIdByName(parent.getItemAtPosition(pos).toString());
                    spare.davalLvl1 = holder.typeSpinner.getItemAtPosition(pos).toString();
                    holder.populateSubTypeSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            holder.subTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The level-2 name is stored, buildDavalka combines the levels, and the record
                    // is saved.
                    spare.davalLvl2 = holder.subTypeSpinner.getItemAtPosition(pos).toString();
                    spare.buildDavalka();
                    spare.update(avrActivity);
                    // In read-only mode the spinners are disabled only here, after a level-2
                    // selection is reported. Until then they stay enabled.
                    if (isReadOnly) {
                        holder.typeSpinner.setEnabled(false);
                        holder.subTypeSpinner.setEnabled(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Each mode counts its own source, and a null source counts as zero rows.
        if (isAddList) {
            return spareList != null ? spareList.size() : 0;
        }
        if (isSupportMode)
            return supportActivity.spares != null ? supportActivity.spares.size() : 0;
        else
            return avrActivity.avr.state.spareIncomes != null ? avrActivity.avr.state.spareIncomes.size() : 0;
    }

    public class SpareIncomeHolder extends RecyclerView.ViewHolder {
        TextView nameText, artText, codeText, davalRootText, qualityText;
        ImageView deleteButton, qualityIcon;
        ImageButton noSerialButton;
        Spinner typeSpinner, subTypeSpinner;
        EditText serialEdit;
        /**
         * The watcher attached on the last editable bind, kept so the next bind can detach it.
         */
        TextWatcher serialWatcher;
        View sectionView;
        /**
         * The spare from the last bind; the spinner fillers read its stored level names.
         */
        SparePartSerial spare;
        /**
         * Level-1 refId from the last type selection. It stays empty until the type spinner
         * reports a selection, and any level-2 lookup before then uses an empty parent key.
         */
        String selectedTypeId ="";

        public SpareIncomeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textSpareIncomeName);
            artText = (TextView) itemView.findViewById(R.id.textSpareIncomeArt);
            codeText = (TextView) itemView.findViewById(R.id.textSpareIncomeCode);
            deleteButton = (ImageView) itemView.findViewById(R.id.file_delete);
            // The editable views exist only in the AVR layout. In the other modes they stay null,
            // which is why applyFontStyle checks each view.
            if (!isSupportMode) {
                sectionView = itemView.findViewById(R.id.dalaci_section);
                davalRootText = itemView.findViewById(R.id.textSpareIncome_tvdavalec);
                typeSpinner = (Spinner) itemView.findViewById(R.id.spinner_lvl1);
                subTypeSpinner = (Spinner) itemView.findViewById(R.id.spinner_lvl2);
                serialEdit = (EditText) itemView.findViewById(R.id.textSpareIncome_et_sn);
                qualityIcon = (ImageView) itemView.findViewById(R.id.textSpareIncomeQuality);
                noSerialButton = (ImageButton) itemView.findViewById(R.id.no_serial);
                qualityText = (TextView) itemView.findViewById(R.id.quality_text);
                // Greys the delete icon and six layout images once, at creation. bind does not
                // repeat this.
                if (isReadOnly) {
                    serialEdit.setEnabled(false);
                    qualityIcon.setEnabled(false);
                    deleteButton.setColorFilter(Color.GRAY);
                    ImageView imageView35 = (ImageView) itemView.findViewById(R.id.imageView35);
                    ImageView imageView37 = (ImageView) itemView.findViewById(R.id.imageView37);
                    ImageView imageView36 = (ImageView) itemView.findViewById(R.id.imageView36);
                    ImageView imageView38 = (ImageView) itemView.findViewById(R.id.imageView38);
                    ImageView imageView39 = (ImageView) itemView.findViewById(R.id.imageView39);
                    ImageView imageView40 = (ImageView) itemView.findViewById(R.id.imageView40);
                    imageView35.setColorFilter(Color.GRAY);
                    imageView36.setColorFilter(Color.GRAY);
                    imageView37.setColorFilter(Color.GRAY);
                    imageView38.setColorFilter(Color.GRAY);
                    imageView39.setColorFilter(Color.GRAY);
                    imageView40.setColorFilter(Color.GRAY);
                }
            }
            applyFontStyle();
        }

        /**
         * Each view is checked for null because the support and list modes never look up the
         * editable ones.
         */
        private void applyFontStyle() {
            if (TextScaler.useTextScaler == 0)
                return;
            if (nameText != null)
                TextScaler.applyTextViewScale(nameText, true);
            if (davalRootText != null)
                TextScaler.applyTextViewScale(davalRootText, true);
            if (artText != null)
                TextScaler.applyTextViewScale(artText, true);
            if (qualityText != null)
                TextScaler.applyTextViewScale(qualityText, true);
            if (codeText != null)
                TextScaler.applyTextViewScale(codeText, true);
            if (serialEdit != null)
                TextScaler.applyEditTextScale(serialEdit, true);
        }

        public void bind(SparePartSerial spare) {
            this.spare = spare;
            nameText.setText(spare.sparePartName);
            artText.setText(spare.sparePartNo);
            codeText.setText(spare.crossNo1c);
            if (!isSupportMode) {
                serialEdit.setText(spare.serialNumber);
                // A holder keeps its position, but after a delete another spare stands there, so
                // the lock is undone for a spare with a serial.
                if ("NS".equals(spare.serialNumber)) {
                    serialEdit.setEnabled(false);
                    noSerialButton.setVisibility(View.INVISIBLE);
                } else {
                    serialEdit.setEnabled(!isReadOnly);
                    noSerialButton.setVisibility(View.VISIBLE);
                }
                // The davalec section is shown only for a non-empty davalRoot on a row whose
                // serial is not "NS", and hidden otherwise. davalRoot must not be null.
                if (!spare.davalRoot.equals("") && !"NS".equals(spare.serialNumber)) {
                    sectionView.setVisibility(View.VISIBLE);
                    davalRootText.setText(spare.davalRoot);
                    // Fills level 1 from incomeTypes and selects the stored davalLvl1 when found.
                    populateTypeSpinner();
                    // Fills level 2 at once only when some row has already loaded a non-empty
                    // level-2 list. Otherwise it waits for the type spinner's report.
                    if (subTypes.size() > 0)
                        populateSubTypeSpinner();
                } else {
                    sectionView.setVisibility(View.GONE);
                }
                // Runs for every editable row, including "NS" rows and rows with the section
                // hidden.
                applyQuality(spare);
            }
        }

        public void populateTypeSpinner() {
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                    avrActivity,
                    android.R.layout.simple_spinner_item,
                    toNameList(incomeTypes)
            );
            typeAdapter.setDropDownViewResource(R.layout.custom_spinner);
            typeSpinner.setAdapter(typeAdapter);
            // indexOf gives -1 for a name not in the list, such as an unset davalLvl1. The spinner
            // then keeps its first item, which its listener reports and sets as davalLvl1.
            int idx = toNameList(incomeTypes).indexOf(spare.davalLvl1);
            if (idx > -1) {
                typeSpinner.setSelection(idx);
            }
        }

        public void populateSubTypeSpinner() {
            // Each call builds a repository on the details activity, queries by this row's
            // selectedTypeId and replaces the shared subTypes list.
            subTypes  = new OctopusRepository(avrActivity).getDavalciByParent(selectedTypeId);
            ArrayAdapter<String> subTypeAdapter = new ArrayAdapter<>(
                    avrActivity,
                    android.R.layout.simple_spinner_item,
                    toNameList(subTypes)
            );
            subTypeAdapter.setDropDownViewResource(R.layout.custom_spinner);
            subTypeSpinner.setAdapter(subTypeAdapter);
            int idx = toNameList(subTypes).indexOf(spare.davalLvl2);
            if (idx > -1) {
                subTypeSpinner.setSelection(idx);
            }
        }

        public void applyQuality(SparePartSerial spare) {
            int colorRes;
            // Only the exact string "Bad" gives the red thumbs-down; every other value shows GOOD
            // in green. quality must not be null.
            if (spare.quality.equals("Bad")) {
                qualityText.setText("BAD");
                colorRes = R.color.colorRed;
                qualityText.setTextColor(avrActivity.getResources().getColor(R.color.colorRed));
                qualityIcon.setImageResource(R.drawable.ic_thumb_down_black_24dp);
            } else {
                qualityText.setText("GOOD");
                qualityIcon.setImageResource(R.drawable.ic_thumb_up_black_24dp);
                colorRes = R.color.colorGreeen;
                qualityText.setTextColor(avrActivity.getResources().getColor(R.color.colorGreeen));
            }
            // The icon gets the same colour as the text.
            qualityIcon.setColorFilter(avrActivity.getResources().getColor(colorRes));
        }
    }

    /**
     * For the AVR mode only, since it reads avrActivity, which the other constructors leave null.
     * It replaces the state list with the used spare incomes for the AVR's id and redraws every
     * row.
     */
    public void reloadSpares() {
        avrActivity.avr.state.spareIncomes = avrActivity.database.getUsedSpareIncomes(avrActivity.avr.avr.avrId);
        notifyDataSetChanged();
    }
}
