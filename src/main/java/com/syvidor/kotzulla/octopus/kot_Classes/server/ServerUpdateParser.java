/*
 * Checks a server JSON response and applies the instructions it carries to local storage and
 * settings. All the work runs inside the constructor: it stores the context and raw text, then
 * calls verify, and applyUpdate runs only if verify succeeds, so applyUpdate always gets a
 * decompressed payload. applyUpdate handles optional keys in a fixed order: table clears, stock
 * lists, AVR inserts and removals, reference tables, then settings and versions, with a full wipe
 * last. Callers read isValid, settings and versionInfo once the object is built. A JSON error
 * stops the rest of the keys, but the keys already handled stay applied.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.Context;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DataSyncWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrTripRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistCode;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.OperationLog;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceTicket;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TagRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TypedText;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.DeviceInfo;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.VersionStore;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_ContinousLocationUpdater;

import app.auth.Base64Util;
import app.auth.TextCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUpdateParser {

    private String rawJson;
    /**
     * Stays false until the hash check passes, and nothing after verify changes it.
     */
    private boolean valid=false;
    /**
     * Holds the decompressed data; it stays null when verification fails.
     */
    public String payload;
    private Context context;
    /**
     * Stays null unless the payload has a "vers" key.
     */
    public VersionStore versionInfo =null;
    /**
     * applyUpdate first loads this from stored preferences and replaces it only when the payload
     * has "settings".
     */
    public AppSettings settings =null;
    /**
     * No separate call is needed to process the response, because building the object verifies and
     * applies it.
     */
    public ServerUpdateParser(String received, Context c){
        context=c;
        rawJson=received;
        if(verify()){applyUpdate();}

    }
    // Checks the MD5 hash of the "data" field and unpacks it into payload
    private boolean verify(){
        String returnResult="0";
        try {
            JSONObject jsonObj = new JSONObject(rawJson);
            // This early return skips the error broadcast at the end, so a response without
            // "result" fails silently.
            if(!jsonObj.has("result")) return false;
            returnResult=jsonObj.getString("result");
            // Only "1" and "0" are accepted, and both lead on to the hash check. Any other value
            // also returns before the broadcast.
            if(!(returnResult.equals("1") || returnResult.equals("0"))){valid=false;return valid;}
            String hash = jsonObj.getString("hash");
            TextCodec codec = new TextCodec();
            // The hash is computed over the still-compressed "data" text, so a mismatch rejects it
            // before any decompression.
            if (hash.equals(codec.hash(jsonObj.getString("data"), "MD5"))) {
                AccountSettings settings = new AccountSettings(context);
                payload=codec.decompress(jsonObj.getString("data"));
                // Records usage as the byte length of the compressed text and of the decompressed
                // payload, both using the platform default charset.
                settings.addDataUsage(jsonObj.getString("data").getBytes().length,payload.getBytes().length);
                valid=true;
            } else valid=false;

        }  catch (JSONException e) {valid=false;}

        // Only a hash mismatch or a JSON error gets here with valid false; the two early returns
        // above never reach this broadcast.
        if(!valid)new BroadcastSender(context).sendWidgetAction("error");

        return valid;
    }
    private void applyUpdate(){
        // Loaded before the payload is parsed, so every showUpdateDetails check below uses the
        // stored preferences, not any "settings" in this payload.
        settings=new AppSettings(context);
        try {
            JSONObject jsonObj = new JSONObject(payload);
            // One writer instance serves every table operation in this update.
            DataSyncWriter helper = new DataSyncWriter(context);
            if (jsonObj.has("user")) {
                // The instance is built only for its constructor's work with the user value and
                // then discarded.
                new AccountSettings(context,jsonObj.getString("user"));
            }
            // A JSON null comes back from getString as the text "null", so that text counts as
            // absent here and in the checks below.
            if(jsonObj.has("servertime") && !jsonObj.getString("servertime").equals("null")){
                // A servertime that is not a number is swallowed, so a bad time value never blocks
                // the rest of the update.
                try{
                    long time = Long.parseLong(jsonObj.getString("servertime"));
                    new TimeChecker(context).syncBootTime(time);
                } catch (Exception e) {
                }
            }
            if (jsonObj.has("clear") && !jsonObj.getString("clear").equals("null")) {
                // getString returns the array's JSON text, which is parsed again. The same pattern
                // is used for every list key below.
                JSONArray jlist = new JSONArray(jsonObj.getString("clear"));
                if(jlist.length() > 0){
                    for(int i=0;i<jlist.length();i++){
                        // Names not matched here are ignored. Each known name maps to one local
                        // table or one clear action.
                        switch (jlist.getString(i)) {
                            case "locations":
                                helper.clearTable("user_locations");
                                break;
                            case "locationsv2":
                                helper.clearTable("user_locations_data");
                                break;
                            case "pidata":
                                helper.clearTable("pi_data");
                                break;
                            case "scandata":
                                helper.clearTable("scanned_data");
                                break;
                            case "telemetry":
                                helper.clearTable("telemetry");
                                break;
                            case "wms":
                                helper.clearTable("wrong_message");
                                break;
                            case "logs":
                                helper.clearTable("user_logs");
                                break;
                            case "gobacks":
                                helper.clearGoBack();
                                break;
                            case "avrtrafficqueueclear":
                                new OctopusWriter(context).removeTrafficClears(null);
                                break;
                        }
                    }
                }
            }
            AppSettings currentSettings = new AppSettings(context);
            // The flag is reset before the message is logged, so one transition produces one log
            // entry.
            if(currentSettings.serverBecomeOnline){
                currentSettings.setServerBecomeOnline(false);
                new MessageLog(context, Base64Util.decodeBase64(context.getString(R.string.sbo)), 6);
            }
            if (jsonObj.has("CEstore")) {
                // The table is cleared whenever the key is present, so a JSON null "CEstore"
                // leaves CE stock empty.
                helper.clearTable("CEstock");
                if (!jsonObj.getString("CEstore").equals("null")) {
                    JSONArray jlist = new JSONArray(jsonObj.getString("CEstore"));
                    List<SparePart> items = new ArrayList<>();
                    for (int i = 0; i < jlist.length(); i++) items.add(new SparePart(jlist.getJSONObject(i)));
                    helper.insertStockItems(items);
                    // Quantities are synced only after CE stock is reloaded; the UT branch below
                    // has no such step.
                    helper.syncCeStockQuantities();
                }
            }
            if (jsonObj.has("UTstore")) {
                // Same as the CE branch: the key alone empties UT stock, and a null value leaves
                // it empty.
                helper.clearTable("UTstock");
                if (!jsonObj.getString("UTstore").equals("null")) {
                    JSONArray jlist = new JSONArray(jsonObj.getString("UTstore"));
                    List<SparePart> items = new ArrayList<>();
                    for (int i = 0; i < jlist.length(); i++) items.add(new SparePart(jlist.getJSONObject(i)));
                    helper.insertStockItems(items);
                }
            }
            if(jsonObj.has("clearAVR")){
                // Runs before the "avr" key is handled, so tickets sent in the same response are
                // inserted after the clear and survive it.
                new OctopusWriter(context).clearAvrData();
                new MessageLog(context,"REMOTE: Remote AVR clear", 5);
            }
            if(jsonObj.has("avr") && !jsonObj.getString("avr").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("avr"));
                List<ServiceTicket> items = new ArrayList<ServiceTicket>();
                for(int i=0;i<jlist.length();i++)items.add(new ServiceTicket(jlist.getJSONObject(i)));
                helper.insertActiveAvrs(items);
            }
            if(jsonObj.has("recs") && !jsonObj.getString("recs").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("recs"));
                List<OperationLog> items = new ArrayList<OperationLog>();
                for(int i=0;i<jlist.length();i++)items.add(new OperationLog(jlist.getJSONObject(i)));
                // The returned identifiers are used only to build the notification text below.
                List<String> AVRs = helper.insertAvrRecords(items);
                if(settings.showUpdateDetails && AVRs.size()>0){
                    StringBuilder avrs = new StringBuilder();
                    for(String b:AVRs){
                        avrs.append(b).append(", ");
                    }
                    // Removes the last comma and leaves the trailing space. Example: ["A","B"]
                    // builds "A, B, " of length 6, index 4 is the comma, and the result is "A, B
                    // ".
                    avrs.deleteCharAt(avrs.length()-2);
                    new BroadcastSender(context).sendFcmMessage(19,"octopus #\u041d\u043e\u0432\u044b\u0435 \u043a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0438 \u043a \u0410\u0412\u0420",avrs.toString());
                }
            }
            if(jsonObj.has("history") && !jsonObj.getString("history").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("history"));
                List<ServiceRecord> items = new ArrayList<ServiceRecord>();
                for(int i=0;i<jlist.length();i++)items.add(new ServiceRecord(jlist.getJSONObject(i)));
                helper.insertAvrHistory(items);
            }
            if(jsonObj.has("doned") && !jsonObj.getString("doned").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("doned"));
                // An empty array skips removeAvrs completely.
                List<String> avrs = new ArrayList<String>();
                if(jlist.length()>0){
                    for(int i=0;i<jlist.length();i++)avrs.add(jlist.getString(i));
                    helper.removeAvrs(avrs);
                }
            }
            if(jsonObj.has("completed") && !jsonObj.getString("completed").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("completed"));
                if(jlist.length()>0){
                    // Each identifier is marked on its own instead of being passed as one list.
                    for(int i=0;i<jlist.length();i++)helper.markAvrRemoved(jlist.getString(i));
                }
            }
            if(jsonObj.has("avraddlocs") && !jsonObj.getString("avraddlocs").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("avraddlocs"));
                List<String> avrs = new ArrayList<String>();
                if(jlist.length()>0){
                    for(int i=0;i<jlist.length();i++)avrs.add(jlist.getString(i));
                    // Passes the listed identifiers to markLocationsSent; an empty array does
                    // nothing.
                    helper.markLocationsSent(avrs);
                }
            }

            if(jsonObj.has("rejected") && !jsonObj.getString("rejected").equals("null")){
                // A fresh settings read supplies rejectType, while the field loaded at the start
                // still controls showUpdateDetails.
                AppSettings settingsReject = new AppSettings(context);
                JSONArray jlist = new JSONArray(jsonObj.getString("rejected"));
                List<String> avrs = new ArrayList<>();
                if(jlist.length()>0){
                    for(int i=0;i<jlist.length();i++){
                        if(settings.showUpdateDetails){
                            // The notification shows only the part before the first "_" (for
                            // "123_4" it shows "123"), but rejectAvr gets the full string.
                            avrs.add(DeviceInfo.getSplitPart(jlist.getString(i),"_",0));
                        }
                        helper.rejectAvr(jlist.getString(i), settingsReject.rejectType);
                    }
                    if(settings.showUpdateDetails && avrs.size()>0){
                        StringBuilder avrbuilder = new StringBuilder();
                        for(String b:avrs){
                            avrbuilder.append(b).append(", ");
                        }
                        avrbuilder.deleteCharAt(avrbuilder.length()-2);
                        new BroadcastSender(context).sendFcmMessage(18,"octopus #\u041e\u0442\u043c\u0435\u043d\u0435\u043d\u044b\u0410\u0412\u0420",avrbuilder.toString());
                    }
                    // The location service is reconciled only when at least one rejection was
                    // handled.
                    new com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController(context).reconcileService();
                }
            }
            if(jsonObj.has("codebooks") && !jsonObj.getString("codebooks").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("codebooks"));
                List<CodeEntry> items = new ArrayList<CodeEntry>();
                for(int i=0;i<jlist.length();i++)items.add(new CodeEntry(jlist.getJSONObject(i)));
                // Each object in "codebooks" is turned into a CodeEntry and the whole list is
                // inserted in one call.
                helper.insertCodes(items);
            }

            if(jsonObj.has("serialcontrol")){
                // Unlike "codebooks", a JSON null here clears the table, while an array is
                // inserted.
                if(!jsonObj.getString("serialcontrol").equals("null")){
                    JSONArray jlist = new JSONArray(jsonObj.getString("serialcontrol"));
                    List<SparePartSerial> items = new ArrayList<SparePartSerial>();
                    for(int i=0;i<jlist.length();i++)items.add(new SparePartSerial(jlist.getJSONObject(i)));
                    helper.insertSerialControlSpareIncomes(items);
                } else {
                    helper.clearTable("serial_control_spare_income");
                }

            }
            if(jsonObj.has("davalci")){
                if(!jsonObj.getString("davalci").equals("null")){
                    JSONArray jlist = new JSONArray(jsonObj.getString("davalci"));
                    List<DictionaryEntry> items = new ArrayList<DictionaryEntry>();
                    for(int i=0;i<jlist.length();i++)items.add(new DictionaryEntry(jlist.getJSONObject(i)));
                    helper.insertDavalci(items);
                } else {
                    helper.clearTable("davalci");
                }

            }
            if(jsonObj.has("tss") && !jsonObj.getString("tss").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("tss"));
                List<String> items = new ArrayList<>();
                // Only the "name" field of each object is kept; an object without it throws and
                // ends the update.
                for(int i=0;i<jlist.length();i++)items.add(jlist.getJSONObject(i).getString("name"));
                helper.insertTss(items);
            }
            if(jsonObj.has("check_items")){
                // A JSON null clears checklist_items, and an array is passed to
                // insertChecklistItems.
                if(!jsonObj.getString("check_items").equals("null")){
                    JSONArray jlist = new JSONArray(jsonObj.getString("check_items"));
                    List<ChecklistEntry.ChecklistItem> items = new ArrayList<>();
                    for(int i=0;i<jlist.length();i++)items.add(new ChecklistEntry.ChecklistItem(jlist.getJSONObject(i)));
                    helper.insertChecklistItems(items);
                } else {
                    helper.clearTable("checklist_items");
                }

            }
            if(jsonObj.has("check_codes")){
                // A JSON null clears checklist_codes, and an array is passed to
                // insertChecklistCodes.
                if(!jsonObj.getString("check_codes").equals("null")){
                    JSONArray jlist = new JSONArray(jsonObj.getString("check_codes"));
                    List<ChecklistCode> items = new ArrayList<>();
                    for(int i=0;i<jlist.length();i++)items.add(new ChecklistCode(jlist.getJSONObject(i)));
                    helper.insertChecklistCodes(items);
                } else {
                    helper.clearTable("checklist_codes");
                }
            }
            if(jsonObj.has("dictionary")){
                if(!jsonObj.getString("dictionary").equals("null")){
                    JSONArray jlist = new JSONArray(jsonObj.getString("dictionary"));
                    // An empty array leaves the dictionary unchanged, while a JSON null clears it.
                    if(jlist.length()>0){
                        List<String> items = new ArrayList<>();
                        for(int i=0;i<jlist.length();i++)items.add(jlist.getString(i));
                        helper.insertDictionary(items);
                    }
                } else {
                    helper.clearTable("dictionary");
                }

            }
            if(jsonObj.has("suspectapp")){
                if(!jsonObj.getString("suspectapp").equals("null")){
                    JSONArray jlist = new JSONArray(jsonObj.getString("suspectapp"));
                    List<String> items = new ArrayList<>();
                    // As with the dictionary, an empty array does nothing and a JSON null clears
                    // suspect_app.
                    if(jlist.length()>0){
                        for(int i=0;i<jlist.length();i++)items.add(jlist.getString(i));
                        helper.insertSuspectApps(items);
                    }
                } else {
                    helper.clearTable("suspect_app");
                }

            }
            // This key has no clearing branch: null or empty leaves the existing entries as they
            // are.
            if(jsonObj.has("glum") && !jsonObj.getString("glum").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("glum"));
                if(jlist.length()>0){
                    List<TypedText> items = new ArrayList<>();
                    for(int i=0;i<jlist.length();i++)items.add(new TypedText(jlist.getJSONObject(i)));
                    helper.insertGlumDict(items);
                }
            }
            if(jsonObj.has("hashtags")){
                // A JSON null clears books_hashtags, and an array is passed to
                // insertBooksHashtags.
                if(!jsonObj.getString("hashtags").equals("null")){
                    JSONArray jlist = new JSONArray(jsonObj.getString("hashtags"));
                    List<TagRecord> items = new ArrayList<>();
                    for(int i=0;i<jlist.length();i++)items.add(new TagRecord(jlist.getJSONObject(i)));
                    helper.insertBooksHashtags(items);
                } else {
                    helper.clearTable("books_hashtags");
                }
            }
            if(jsonObj.has("avr_traffic") && !jsonObj.getString("avr_traffic").equals("null")){
                JSONArray jlist = new JSONArray(jsonObj.getString("avr_traffic"));
                List<AvrTripRecord> trips = new ArrayList<>();
                for(int i=0;i<jlist.length();i++){
                    trips.add(new AvrTripRecord(jlist.getJSONObject(i)));
                }
                // All trip records are parsed first and then passed together in one
                // restoreTripControl call.
                helper.restoreTripControl(trips);
            }

            if(jsonObj.has("clearDB")){
                // Deletes inactive AVRs, logs the remote action and sets the account's
                // need-to-update flag.
                new OctopusWriter(context).deleteInactiveAvrs();
                new MessageLog(context,"REMOTE: Remote DB clear", 5);
                new AccountSettings(context).setNeedToUpdate(true);
            }

            // Replaced only after all the notification checks above, so new settings affect
            // callers reading the field and later runs, not this update.
            if(jsonObj.has("settings")) settings = new AppSettings(jsonObj.getString("settings"),context);
            if (jsonObj.has("vers")) {
                versionInfo = new VersionStore(jsonObj.getString("vers"),context);
                // versionInfo is exposed to callers even when parsing failed, but it is saved only
                // on success.
                if(!versionInfo.parseFailed) versionInfo.saveVersions();
            }

            if (jsonObj.has("wipeDB")) {
                // Handled last, so it also erases data written earlier in this same response,
                // including versions saved just above.
                helper.clearTables();
                new VersionStore(context).clearVersions();
                AccountSettings st =new AccountSettings(context);
                st.resetDictionary();
                st.setNeedToUpdate(true);
                new MessageLog(context,"REMOTE: Remote DB WIPE", 5);
            }

        }
        catch (JSONException e) {
            // Any JSON error ends processing at the failing key; earlier writes are kept, and
            // valid stays true.
            new BroadcastSender(context).sendWidgetAction("error");
            new MessageLog(context,"mainupdateparser: "+e.toString(), true);
        }
    }
    /**
     * Reports only the result of verify; an error inside applyUpdate does not change it.
     */
    public boolean isValid(){return valid;}
}
