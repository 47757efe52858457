/*
 * Checks whether the device clock has been changed by comparing the wall clock with a time rebuilt
 * from a stored boot offset plus the elapsed-since-boot counter. The constructor takes
 * System.currentTimeMillis and SystemClock.elapsedRealtime once and loads bootTime from shared
 * preferences. After syncBootTime stores the offset of a reference timestamp, getCurrentTime
 * rebuilds that reference for later instances. verifyTime logs a difference of more than ten
 * minutes, and checkTimeTampering compares the elapsed counter with the value saved at the last
 * sync and keeps a block flag. All stored values live in the "com.syvidor.kotzulla.octopus"
 * preferences under boottime, elapsedtime and elapsedblock.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;

import app.auth.Base64Util;

import org.json.JSONObject;

public class TimeChecker {

    private Context context;
    /**
     * The wall-clock time when this object was created; verifyTime compares against it.
     */
    private long createTime = 0;
    /**
     * Elapsed time since boot when this object was created; every later calculation uses this
     * snapshot, not a fresh reading.
     */
    private long elapsedAtStart = 0;
    /**
     * Reference time minus elapsed time, saved by syncBootTime; it stays 0 until a sync has
     * happened.
     */
    public long bootTime =0;
    /**
     * Stays 0 until checkTimeTampering loads the elapsed value saved at the last sync.
     */
    public long lastElapsed = 0;

    public TimeChecker(Context context) {
        this.context = context;
        this.createTime = System.currentTimeMillis();
        this.elapsedAtStart = SystemClock.elapsedRealtime();
        this.bootTime = loadBootTime();
    }

//    ###################################
//            PRIVATE METHOD
//    ===================================
    private String buildLogJson(long interval, String log_code,String type){
        JSONObject jsonObj = new JSONObject();
        try {
            // Empty type or log_code strings are left out of the JSON instead of being written as
            // empty values.
            if(!type.equals("")) jsonObj.put("type",type);
            if(!log_code.equals("")) jsonObj.put("avr_id",log_code);
            jsonObj.put("ct",createTime);
            jsonObj.put("td",interval);
            jsonObj.put("et",elapsedAtStart);
            jsonObj.put("rt",getCurrentTime());
        }catch (Exception e){
            // If building the JSON fails, a plain colon-separated string with the interval,
            // creation time and rebuilt time is returned instead.
            return "#BootTD:"+interval+":"+createTime+":"+getCurrentTime();
        }

        return jsonObj.toString();
    }
    private void saveElapsedTime(long value){
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("elapsedtime",value);
        // Saving a new elapsed value also clears the block flag, so a sync ends a tampering block.
        editor.putBoolean("elapsedblock",false);
        editor.apply();
    }
    private void saveBootTime(long bootTime){
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("boottime",bootTime);
        // Updates the field as well, so this instance uses the new offset at once while the
        // preference is written in the background.
        this.bootTime = bootTime;
        editor.apply();
    }
    private long getCurrentTime() {
        // With bootTime 1,000,000 and elapsedAtStart 50,000, the result is 1,050,000; with no
        // stored sync it is just the elapsed snapshot.
        long currBootTime = bootTime+this.elapsedAtStart;
        long currTime = currBootTime;
        return currTime;
    }
    public boolean hasElapsedDrift() {
        // Before checkTimeTampering runs, lastElapsed is 0, so any elapsed value above
        // AppState.refreshIntervalMs counts as drift.
        boolean drift = (Math.abs(this.lastElapsed-this.elapsedAtStart)>AppState.refreshIntervalMs)?true:false;
        return drift;
    }
    public boolean checkTimeTampering(){
        lastElapsed = this.loadElapsedTime();
        boolean hasTamer = false;
        // The elapsed counter restarts at boot, so a value lower than the one saved at the last
        // sync means a reboot since then.
        if(this.isElapsedBlocked() || this.elapsedAtStart<lastElapsed){
            hasTamer = true;
            if(this.elapsedAtStart<lastElapsed){
                // The block is stored, so later instances report tampering until syncBootTime
                // saves a new elapsed value.
                this.setElapsedBlocked(true);
            }
        }

        return hasTamer;
    }
    public long loadBootTime(){
        SharedPreferences pref = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        return pref.getLong("boottime", 0);
    }
    public long getCreateTime() {
        return this.createTime;
    }

    public boolean isElapsedBlocked(){
        SharedPreferences pref = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        return pref.getBoolean("elapsedblock", false);
    }
    public long loadElapsedTime(){
        SharedPreferences pref = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        return pref.getLong("elapsedtime", 0);
    }

    public long validateAndGetTime(boolean strong, String log_code, String type){
        // The result of verifyTime is not used here; in strong mode its only effect is the log
        // entry when the check fails.
        if(strong == true){
            this.verifyTime(log_code, type);
        }
        return getCurrentTime();
    }

    public boolean verifyTime(String log_code, String type){
        boolean isValid = true;
        long realTime = getCurrentTime();
        // If the wall clock reads 5,700,001 and the rebuilt time is 5,000,000, the difference is
        // 700,001 ms, which is over 600,000, so the check fails and logs.
        long timeDelta = Math.abs(this.createTime - realTime);
        // more than ten minutes between wall clock and boot-based time
        if(timeDelta>600000L){
            isValid = false;
            String message =Base64Util.decodeBase64(this.context.getString(R.string.ft));
            // The decoded message is followed by the JSON details in parentheses, then logged with
            // type 2.
            message += "("+buildLogJson(timeDelta,log_code,type)+")";
           new MessageLog(context,message,2);
        }

        return isValid;
    }
    public void setElapsedBlocked(boolean isBlocked){
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("elapsedblock",isBlocked);
        editor.apply();
    }
    /**
     * The argument is treated as an absolute time: with 2,000,000 passed and elapsedAtStart
     * 300,000, the boot offset becomes 1,700,000.
     */
    public void syncBootTime(long elapsedTime){
        long loadedBootTime = this.loadBootTime();
        long newBootTime = elapsedTime - this.elapsedAtStart;
        // The elapsed snapshot is saved on every sync, which also clears the block flag.
        this.saveElapsedTime(this.elapsedAtStart);
        // The offset is rewritten only when it moved by more than 100 ms, so small jitter between
        // syncs leaves the stored value alone.
        if(Math.abs(loadedBootTime-newBootTime)>100){
            this.saveBootTime(newBootTime);
        }
    }
}
