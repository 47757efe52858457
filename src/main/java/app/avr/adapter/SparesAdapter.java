/*
 * In mode 0 each used-spare row moves units between count and qtySpare with its minus and plus
 * buttons, writes the new count to the database, and can confirm, reject or tap its storage view,
 * which rebuilds the spare's income serials through applyChange. These click handlers change
 * details.avr.state.usedSpares in place, the same list the activity holds and onBind reads by
 * position, then refresh the list. Picker rows report the clicked spare's key to the support
 * activity, and expandable rows toggle a selected flag that shows a sub view. Each holder looks up
 * and fills views according to a layout kind given when it is created.
 */
package app.avr.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spare_Income;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spares;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.IncomeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;

import app.auth.ClipboardCopier;

import java.util.List;

/**
 * Adapter for spare parts in one of three modes, set by the constructor used. Mode picks both the
 * row layout and the list source: details.avr.state.usedSpares for mode 0, items otherwise. It
 * listens for page selection so one row can be redrawn.
 */
public class SparesAdapter extends RecyclerView.Adapter<SparesAdapter.SpareViewHolder> implements Activity_AVR_Details.SpareChangeListener {
    /**
     * Rows for modes 1 and 2; getItemCount treats null as an empty list.
     */
    public List<SparePart> items;
    private Context context;
    /**
     * Set only by the mode 0 constructor; the mode 1 and mode 2 branches of onBindViewHolder never
     * use it.
     */
    private Activity_AVR_Details details = null;
    /**
     * Set only by the mode 1 constructor, and used to hand back the key of the clicked spare.
     */
    private Activity_Support_Spares supportActivity = null;
    // 0: spares used in an AVR, 1: picker for the support screen, 2: expandable list
    private int mode = 1;
    /**
     * Read when a holder is built and each time a row is bound, so changing it later affects only
     * holders and binds that come after.
     */
    public boolean readOnly = false;

    public SparesAdapter(Context context, List<SparePart> items) {
        this.items = items;
        this.context = context;
        // Mode 2 has no activity reference, so its rows can only toggle selection and copy
        // serials.
        mode = 2;
        setHasStableIds(true);
    }

    /**
     * Mode 0 loads the spares used in this AVR into details.avr.state.usedSpares and reads rows
     * from there. items stays null in this mode.
     */
    public SparesAdapter(Activity_AVR_Details details) {
        this.details = details;
        this.context = details.appContext;
        // The list is loaded once here; later edits change it in place and onBindViewHolder reads
        // it back by position.
        details.avr.state.usedSpares = new OctopusRepository(details).getUsedSpares(details.avr.avr.avrId);
        mode = 0;
        // Registers this adapter so the details activity can ask for one row to be redrawn through
        // onSpareChanged.
        details.setSpareChangeListener(this);
        setHasStableIds(true);
    }

    /**
     * This constructor keeps mode at its default of 1, where a row click reports the spare's key
     * to the support activity.
     */
    public SparesAdapter(Activity_Support_Spares supportActivity, List<SparePart> items) {
        this.items = items;
        this.supportActivity = supportActivity;
        this.context = supportActivity.getApplicationContext();
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the spare in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder is reused only at the position it was made
        // for; this value is not the holder's own viewType field.
        return position;
    }

    @NonNull
    @Override
    public SpareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Mode 0 builds holders of layout kind 1 and mode 2 of kind 2; mode 1 uses the short
        // constructor, whose viewType stays 0, so bind fills only the shared views.
        if (mode == 0) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spare_calc, parent, false);
            return new SpareViewHolder(listItem, 1);
        } if (mode == 2) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spare_advanced, parent, false);
            return new SpareViewHolder(listItem, 2);
        } else {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spare_add, parent, false);
            return new SpareViewHolder(listItem);
        }
    }

    @Override
    public void onSpareChanged(int position) {
        // Called by the details activity through the listener set in the mode 0 constructor; only
        // that row is rebound.
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final SpareViewHolder holder, final int position) {
        final SparePart spare;

        if (mode == 1) {
            spare = items.get(position);
            // Read-only picker rows get no click listener.
            if (!readOnly) {
                holder.itemView.setOnClickListener(v -> {
                    supportActivity.returnSelectedKid(spare.key);
                });
            }
        } else if (mode == 2) {
            spare = items.get(position);
            if (!readOnly) {
                holder.itemView.setOnClickListener(v -> {
                    // Flipping the selected flag and rebinding the row shows or hides its sub view
                    // and swaps the arrow icon.
                    spare.setSelected(!spare.isSelected());
                    notifyItemChanged(position);
                });
                holder.serialNumber.setOnClickListener(v -> {
                    // Tapping the serial copies its displayed text through ClipboardCopier.
                    new ClipboardCopier(context, holder.serialNumber.getText().toString(), true);
                });
            }
        } else {
            spare = details.avr.state.usedSpares.get(position);
            // The plus button is gray whenever count is 0 or less, matching the early return in
            // its click handler; otherwise it takes the accent color unless the list is read-only.
            if (details.avr.state.usedSpares.get(position).count <= 0) {
                holder.plusButton.setColorFilter(Color.GRAY);
            }
            else if (!readOnly)
                holder.plusButton.setColorFilter(TextScaler.getAccentColor(context));
            
            // With qtySpare at 1 the next minus press removes the row, so the button shows a
            // delete icon instead of a minus.
            if (spare.qtySpare == 1) {
                holder.minusButton.setImageResource(R.drawable.ic_delete_forever_black_24dp);
            }
            else holder.minusButton.setImageResource(R.drawable.ic_remove_circle_black_24dp);

            if (!readOnly) {

                holder.storageView.setOnClickListener(v -> {
                    // A row whose incomed is above 0 is marked 2 and saved before rebuilding; with
                    // incomed 0 it stays 0, so applyChange gives serial-less copies the text NS.
                    if (spare.incomed > 0) {
                        spare.incomed = 2;
                        spare.update(details.appContext);
                    }
                    applyChange(spare, true);
                    holder.confirmRow.setVisibility(View.GONE);
                });

                holder.rejectButton.setOnClickListener(v -> {
                    // incomed is set to 3 before applyChange runs, so serial-less copies built
                    // there get an empty serial rather than NS, and the income list reloads with
                    // setResult false.
                    spare.incomed = 3;
                    spare.update(details.appContext);
                    holder.confirmRow.setVisibility(View.GONE);
                    applyChange(spare, false);
                });

                holder.confirmButton.setOnClickListener(v -> {
                    // Confirming marks the row 2 and rebuilds its serials with setResult true; the
                    // confirm row is hidden at once, and bind shows it again only while incomed is
                    // 1.
                    spare.incomed = 2;
                    spare.update(details.appContext);
                    holder.confirmRow.setVisibility(View.GONE);
                    applyChange(spare, true);
                });


                // The position goes into pendingEntry so the income screen's result can be matched
                // to this row. finishOnLeave is cleared so the details screen survives the switch.
                holder.incomeButton.setOnClickListener(v -> {
                    details.pendingEntry = new IncomeEntry(spare, position);
                    details.finishOnLeave = false;
                    details.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    Intent intent = new Intent(details.appContext, Activity_Support_Spare_Income.class);
                    intent.putExtra("swap", "");
                    details.startActivityForResult(intent, details.incomeRequestCode);
                });


                holder.minusButton.setOnClickListener(v -> {
                    // Any exception stops the handler where it is thrown and is dropped without a
                    // message.
                    try {
                        // Each press moves one unit from qtySpare to count, for example count 0
                        // and qtySpare 2 become 1 and 1, and the new count goes to the Qty_Spare
                        // column of the CEstock row with this spare's GUID_No.
                        details.avr.state.usedSpares.get(position).count++;
                        details.avr.state.usedSpares.get(position).qtySpare--;

                        ContentValues values = new ContentValues();
                        values.put("Qty_Spare", details.avr.state.usedSpares.get(position).count);
                        details.writer.updateRows("CEstock", "GUID_No", details.avr.state.usedSpares.get(position).guidNo, values);
                        details.avr.state.usedSpares.get(position).update(details);

                        // When qtySpare reaches 0 the spare is deleted along with its income
                        // records (the swapped ones when incomed is 4), and the row leaves the
                        // shared list before the work state is sent and incomes reload.
                        if (details.avr.state.usedSpares.get(position).qtySpare <= 0) {
                            details.avr.state.usedSpares.get(position).delete(details);
                            if (details.avr.state.usedSpares.get(position).incomed == 4) {
                                details.writer.deleteSwappedIncomes(details.avr.state.usedSpares.get(position).key, details.avr.avr.avrId, true);
                            } else {
                                details.writer.deleteUsedSpareIncome(details.avr.avr.avrId, spare.guidNo);
                            }
                            details.avr.state.usedSpares.remove(position);
                            details.sendWorkState();
                            details.reloadSpareIncome(2, false);
                        } else if (details.avr.state.usedSpares.get(position) != null) {
                            if (details.avr.state.usedSpares.get(position).incomed > 1 && details.avr.state.usedSpares.get(position).incomed != 4) {
                                applyChange(details.avr.state.usedSpares.get(position), false);
                            } else if (details.avr.state.usedSpares.get(position).incomed == 4) {
                                details.writer.deleteSwappedIncomes(details.avr.state.usedSpares.get(position).key, details.avr.avr.avrId, false);
                                details.reloadSpareIncome(2, false);
                            }
                        }
                        // The full refresh rebinds every row, so the positions captured by the
                        // click handlers match the list again after a removal.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                });

                // The guard keeps the used count from going below 0. For example, used 1 and spare 2
                // become 0 and 3.
                holder.plusButton.setOnClickListener(v -> {
                    try {
                        if (details.avr.state.usedSpares.get(position).count <= 0) return;
                        details.avr.state.usedSpares.get(position).count--;
                        details.avr.state.usedSpares.get(position).qtySpare++;
                        ContentValues values = new ContentValues();
                        values.put("Qty_Spare", details.avr.state.usedSpares.get(position).count);
                        new OctopusWriter(details.appContext).updateRows("CEstock", "GUID_No", details.avr.state.usedSpares.get(position).guidNo, values);
                        details.avr.state.usedSpares.get(position).update(details);
                        // Afterwards incomed above 1 other than 4 rebuilds the serials for the
                        // larger qtySpare, and incomed 4 resets the swapped incomes and reloads
                        // the income list.
                        if (details.avr.state.usedSpares.get(position).incomed > 1 && details.avr.state.usedSpares.get(position).incomed != 4) {
                            applyChange(details.avr.state.usedSpares.get(position), false);
                        } else if (details.avr.state.usedSpares.get(position).incomed == 4) {
                            details.writer.resetSwappedIncomes(details.avr.state.usedSpares.get(position).key, details.avr.avr.avrId);
                            details.reloadSpareIncome(2, false);

                        }
                        notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                });
            }
        }
        // bind runs in all three modes, after the mode's listeners are set.
        holder.bind(spare);
    }

    private void applyChange(SparePart spare, boolean setResult) {
        // Income records for this spare's GUID in the AVR are cleared first, so the loop rebuilds
        // them from scratch rather than adding to old ones.
        new OctopusWriter(details).deleteUsedSpareIncome(details.avr.avr.avrId, spare.guidNo);
        // One serial is saved per unit of qtySpare, so qtySpare 3 gives three records and 0 leaves
        // none.
        for (int i = 0; i < spare.qtySpare; i++) {
            SparePartSerial serial = new SparePartSerial(spare);
            serial.avrId = details.avr.avr.avrId;
            serial.client = details.avr.avr.clientName;
            if (spare.goodSerial == 0) {
                // Spares without a good serial get NS while incomed is 0 and an empty serial
                // otherwise; spares with one take the full name of davalec when it is set.
                serial.setSerialNumber(spare.incomed == 0 ? "NS" : "");
            } else {
                if (details.avr.state.davalec != null)
                    serial.davalRoot = details.avr.state.davalec.fullName;
            }
            serial.save(details);
        }
        // The income list is reloaded once, after all serials are saved, with setResult passed
        // through.
        details.reloadSpareIncome(2, setResult);
    }

    @Override
    public int getItemCount() {
        // Modes 1 and 2 count items and mode 0 counts the shared used-spares list; a null list in
        // either case gives 0 rows.
        if (mode > 0) {
            return (items != null) ? items.size() : 0;
        }
        return (details.avr.state.usedSpares != null) ? details.avr.state.usedSpares.size() : 0;
    }


    public class SpareViewHolder extends RecyclerView.ViewHolder {
        private TextView ownerName, spareName, spareNumber, serialNumber;
        public TextView qtyText;
        public TextView newQtyText;
        public ImageButton minusButton, plusButton;
        /**
         * Layout kind from onCreateViewHolder, not the adapter view type: 0 for picker rows, 1 for
         * used-spare rows, 2 for expandable rows.
         */
        private int viewType = 0;
        private View storageView;
        private View confirmRow;
        private Button confirmButton;
        private Button rejectButton;
        private Button incomeButton;
        private TextView reworkStatus;
        private TextView groupNumber;
        private TextView groupName;
        private TextView qualityStatus;
        private TextView crossNumber;
        private ImageView expanderIcon;
        private View subItemView;

        /**
         * Picker rows find only the five shared views, leaving the count buttons, confirm row and
         * expandable views null.
         */
        public SpareViewHolder(@NonNull View itemView) {
            super(itemView);
            ownerName = itemView.findViewById(R.id.Owner_Name);
            spareName = itemView.findViewById(R.id.Spare_Part_Name);
            spareNumber = itemView.findViewById(R.id.Spare_Part_No);
            qtyText = itemView.findViewById(R.id.editJSQty);
            serialNumber = itemView.findViewById(R.id.txStorageSerial_No);
            applyStyle();
        }

        public SpareViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            viewType = type;
            storageView = itemView.findViewById(R.id.storage_View_income);
            minusButton = itemView.findViewById(R.id.ibSpare_Qty_Sub_btn);
            plusButton = itemView.findViewById(R.id.ibSpare_Qty_Add_btn);
            newQtyText = itemView.findViewById(R.id.tvSpare_Qty_new);
            ownerName = itemView.findViewById(R.id.Owner_Name);
            spareName = itemView.findViewById(R.id.Spare_Part_Name);
            spareNumber = itemView.findViewById(R.id.Spare_Part_No);
            qtyText = itemView.findViewById(R.id.editJSQty);
            serialNumber = itemView.findViewById(R.id.txStorageSerial_No);
            confirmRow = itemView.findViewById(R.id.constraintLayout);
            confirmButton = itemView.findViewById(R.id.button6);
            rejectButton = itemView.findViewById(R.id.button7);
            incomeButton = itemView.findViewById(R.id.button10);

            // Only the expandable layout looks up the sub item views; kind 1 leaves them null.
            if (viewType == 2) {
                expanderIcon = itemView.findViewById(R.id.itemExpander_act_spareitem);
                subItemView = itemView.findViewById(R.id.sub_item_spare_simple);
                reworkStatus = itemView.findViewById(R.id.Rework_Status);
                qualityStatus = itemView.findViewById(R.id.quality_status);
                crossNumber = itemView.findViewById(R.id.Cross_No_1C);
                groupNumber = itemView.findViewById(R.id.Group_Part_No);
                groupName = itemView.findViewById(R.id.Group_Part_Name);
            }

            // readOnly is read here, when the holder is built, so holders made before it was set
            // keep their normal colors.
            if (readOnly) {
                minusButton.setColorFilter(Color.GRAY);
                plusButton.setColorFilter(Color.GRAY);
                serialNumber.setTextColor(Color.GRAY);
                ownerName.setTextColor(Color.GRAY);
                spareNumber.setTextColor(Color.GRAY);
            }
            applyStyle();
        }

        private void applyStyle() {
            if (TextScaler.useTextScaler == 0) return;
            // Each view is checked for null because the picker constructor and kind 1 leave
            // different sets of views unset.
            if (newQtyText != null) TextScaler.applyTextViewScale(newQtyText, true);
            if (qtyText != null) TextScaler.applyTextViewScale(qtyText, true);
            if (spareNumber != null) TextScaler.applyTextViewScale(spareNumber, true);
            if (spareName != null) TextScaler.applyTextViewScale(spareName, true);
            if (ownerName != null) TextScaler.applyTextViewScale(ownerName, true);
            if (reworkStatus != null) TextScaler.applyTextViewScale(reworkStatus, true);
            if (qualityStatus != null) TextScaler.applyTextViewScale(qualityStatus, true);
            if (crossNumber != null) TextScaler.applyTextViewScale(crossNumber, true);
            if (serialNumber != null) TextScaler.applyTextViewScale(serialNumber, true);
            if (groupNumber != null) TextScaler.applyTextViewScale(groupNumber, true);
            if (groupName != null) TextScaler.applyTextViewScale(groupName, true);
        }

        private void bind(SparePart spare) {
            boolean isSelected = spare.isSelected();
            // An empty owner name falls back to getCrossNo1c.
            if (!spare.getOwnerName().equals(""))
                ownerName.setText(spare.getOwnerName());
            else ownerName.setText(spare.getCrossNo1c());
            spareName.setText(spare.getSparePartName());
            spareNumber.setText(spare.getSparePartNo());
            qtyText.setText(spare.getQtyString());
            if (!spare.serialNumber.equals("")) {
                serialNumber.setVisibility(View.VISIBLE);
                serialNumber.setText(spare.serialNumber);
            } else {
                serialNumber.setVisibility(View.GONE);
            }
            if (viewType == 1) {
                // Used-spare rows show count in qtyText, overwriting the quantity string set
                // above, and put that string in newQtyText instead.
                qtyText.setText(String.valueOf(spare.count));
                newQtyText.setText(spare.getQtyString());
                serialNumber.setText(spare.serialNumber);
                // The confirm and reject buttons appear only while incomed is 1.
                if (spare.incomed == 1) {
                    confirmRow.setVisibility(View.VISIBLE);
                } else {
                    confirmRow.setVisibility(View.GONE);
                }
            } else if (viewType == 2) {
                // Expansion follows the selected flag that the row click toggles.
                subItemView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                if (!spare.serialNumber.equals("")) {
                    serialNumber.setText(spare.serialNumber);
                    serialNumber.setVisibility(View.VISIBLE);
                }
                expanderIcon.setImageResource(isSelected ? R.drawable.ic_arrow_drop_up_black_24dp : R.drawable.ic_arrow_drop_down_black_24dp);
                reworkStatus.setText(spare.reworkStatus);
                groupNumber.setText(spare.groupPartNo);
                groupName.setText(spare.groupPartName);
                qualityStatus.setText(spare.qualityStatus);
                crossNumber.setText(spare.crossNo1c);
                // Quality Bad gives a gray background and anything else white, each in its light
                // variant when resolveThemeMode returns 0 and its dark variant otherwise.
                itemView.findViewById(R.id.main_layout).setBackgroundResource(spare.qualityStatus.equals("Bad") ?
                        TextScaler.resolveThemeMode(context, AppState.theme) == 0 ?
                                R.drawable.background_item_rounded_gray_light :
                                R.drawable.background_item_rounded_gray_dark :
                        TextScaler.resolveThemeMode(context, AppState.theme) == 0 ?
                                R.drawable.background_item_rounded_white_light :
                                R.drawable.background_item_rounded_white_dark);
            }
        }
    }
}
