/*
 * Builds a short text message from a completed AvrRecord or from log values and sends it as a
 * single SMS to the recipient given at construction. prepareAvrMessage or prepareLogMessage builds
 * a semicolon-separated body starting with "c:", and prepareMessage compresses it with TextCodec
 * and puts an MD5 hash in front. sendPreparedSms must run after one of them, since it sends
 * whatever smsText holds.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrRecord;

import app.auth.TextCodec;

public class SmsSender {

//    ###################################
//            FIELDS
//    ===================================

    private Context context;
    /**
     * The four public fields are empty or 0 until a prepare method runs, and each prepare
     * overwrites them.
     */
    public String smsText = "";
    public String encodedHash = "";
    public String message = "";
    public int messageLength = 0;

    /**
     * A blank recipient stops sendPreparedSms from sending.
     */
    private String recipient = "";

    /*Sending message like:
    c:AVRid;time1;time2;time3;time4;code
     */
//    #########################################################
//                CONSTRUCTOR
//    =========================================================

    public SmsSender(final Context context, final String receiver) {
        this.context = context;
        this.recipient = receiver;
    }

//    ###################################
//            PUBLIC METHOD
//    ===================================

    public void prepareMessage(String avrMessage) {
        // smsText holds the whole outgoing text, "<hash>:<compressed body>".
        // messageLength is its length and decides whether sendPreparedSms will send.
        TextCodec encoder = new TextCodec();
        this.message = encoder.compress(avrMessage);
        // The hash is taken over the compressed body, not the original text, so a receiver checks
        // it after splitting on the first colon.
        this.encodedHash = encoder.hash(this.message, "MD5");
        this.smsText = this.encodedHash + ":" + this.message;
        this.messageLength = this.smsText.length();
    }

    public boolean prepareAvrMessage(String avrId) {
        boolean sended = false;

        OctopusRepository octopusRepository = new OctopusRepository(this.context);
        AvrRecord avrRecord = octopusRepository.getAvrDone(avrId);
        // An empty avrId on the returned record counts as not found; nothing is prepared and false
        // is returned.
        if (!avrRecord.avrId.equals("")) {
            String messageToSend = "c:" + avrRecord.avrId + ";" + avrRecord.tripToTime + ";" +
                    avrRecord.arriveTime + ";" + avrRecord.startTime + ";" + avrRecord.finishTime + ";" +
                    avrRecord.completeCode;
            prepareMessage(messageToSend);
            sended = true;
        }

        return sended;
    }

    public boolean prepareLogMessage(
            String logCode,
            long startTime,
            long arriveTime,
            long startReportTime,
            long stopReportTime,
            String logMessage) {

        boolean sended = false;
                // Uses the same field order as prepareAvrMessage, with logCode in the id slot and logMessage
                // in the code slot. Always returns true.
                String messageToSend = "c:" + logCode + ";"
                        + startTime + ";"
                        + arriveTime + ";"
                        + startReportTime + ";"
                        + stopReportTime + ";"
                        + logMessage;
                prepareMessage(messageToSend);
                sended = true;

        return sended;
    }

    public boolean sendPreparedSms() {
        boolean sended = false;
        // Only texts of up to 159 characters are sent; a longer text, or a call made before any
        // prepare, returns false without sending.
        if ("".equals(this.recipient) || "".equals(this.smsText) || this.messageLength >= 160) {
            return sended;
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            // Both PendingIntents use request code 0, and their different actions keep them apart;
            // send and delivery results arrive as SMS_SEND and SMS_DELIVERED broadcasts.
            PendingIntent sendPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SEND"), 0);
            PendingIntent deliverIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);
            smsManager.sendTextMessage(this.recipient, null, smsText, sendPendingIntent, deliverIntent);
            // True only means the text was handed to SmsManager; whether it was sent or delivered
            // is reported later through the broadcasts.
            sended = true;
            return sended;
        }
    }
}
