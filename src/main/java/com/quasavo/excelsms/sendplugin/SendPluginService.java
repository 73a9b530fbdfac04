/*
 * An Android service that hands out a Binder implementing IBinarySendMessage so a bound client can
 * ask it to send text messages. Each send splits the text with SmsManager.divideMessage and builds
 * one broadcast PendingIntent per part for the sent report. The delivery variants also build one
 * delivery PendingIntent per part, and both lists go to sendMultipartTextMessage. The sim variants
 * send through the SmsManager for the given subscription id; the others use the default one. All
 * report intents draw their request codes from one shared counter.
 */
package com.quasavo.excelsms.sendplugin;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Apart from the request-code counter, nothing here keeps state between calls.
 */
public class SendPluginService extends Service {

    public class RequirePermissionException extends Exception {
    }

    // One request code per report intent, so that no intent cancels the one before it.
    private final AtomicInteger requestCodes = new AtomicInteger();

    /**
     * Calls from other processes run on binder threads, so several sends can overlap; the
     * AtomicInteger keeps their request codes distinct.
     */
    private final IBinarySendMessage.Stub sendBinder = new IBinarySendMessage.Stub() {
        @Override
        public boolean sendMultipartTextMessage(String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) {

            SmsManager smsMgr = SmsManager.getDefault();
            // sendMultipartTextMessage pairs parts and intents by index, so the loop builds
            // exactly one sent intent per part. A message that splits into 3 parts gets 3 intents
            // with request codes n, n+1 and n+2.
            ArrayList<String> messageParts = smsMgr.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();

            for (int m = 0; m < messageParts.size(); m++) {
                // Every part's broadcast carries the whole message and the caller's numbers, not a
                // part index, so a receiver gets identical extras once per part.
                Intent statusReportIntent = new Intent(statusReportAction);
                statusReportIntent.putExtra("messageNo", messageNo);
                statusReportIntent.putExtra("contactNo", contactNo);
                statusReportIntent.putExtra("phoneNumber", destinationAddress);
                statusReportIntent.putExtra("message", message);

                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that has the same action
                // and request code. FLAG_MUTABLE lets the system fill in extras when it fires the
                // broadcast.
                PendingIntent sentIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCodes.getAndIncrement(), statusReportIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                sentIntents.add(sentIntent);
            }

            smsMgr.sendMultipartTextMessage(destinationAddress, scAddress, messageParts, sentIntents, null);
            // Returns true once the parts are handed to SmsManager; whether they were sent only
            // shows up later in the report broadcasts.
            return true;
        }

        @Override
        public boolean sendMultipartTextMessageAndReceiveDelivery(String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) {
            SmsManager smsMgr = SmsManager.getDefault();
            ArrayList<String> messageParts = smsMgr.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();

            // Delivery reports use a second action built by prefixing the status action, so "SENT"
            // becomes "DELIVER_SENT" and a receiver can tell the two kinds apart.
            String deliveryAction = "DELIVER_" + statusReportAction;
            for (int m = 0; m < messageParts.size(); m++) {
                Intent statusReportIntent = new Intent(statusReportAction);
                statusReportIntent.putExtra("messageNo", messageNo);
                statusReportIntent.putExtra("contactNo", contactNo);
                statusReportIntent.putExtra("phoneNumber", destinationAddress);
                statusReportIntent.putExtra("message", message);
                PendingIntent sentIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCodes.getAndIncrement(), statusReportIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                sentIntents.add(sentIntent);

                // The delivery intent carries only messageNo and contactNo. Each part uses two
                // request codes, so for 2 parts the counter advances by 4.
                Intent deliveryReportIntent = new Intent(deliveryAction);
                deliveryReportIntent.putExtra("messageNo", messageNo);
                deliveryReportIntent.putExtra("contactNo", contactNo);
                PendingIntent deliveryIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCodes.getAndIncrement(), deliveryReportIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                deliveryIntents.add(deliveryIntent);
            }
            smsMgr.sendMultipartTextMessage(destinationAddress, scAddress, messageParts, sentIntents, deliveryIntents);

            return true;
        }

        @Override
        public boolean checkPermission() {
            // Below API 23 (M) the check passes without a runtime query; from M on it reports
            // whether this package currently holds SEND_SMS.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean simSendMultipartTextMessage(int subscriptionId, String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) {

            SmsManager smsMgr = SmsManager.getDefault();
            // Parts are split with the default SmsManager; only the send below goes through the
            // chosen subscription.
            ArrayList<String> messageParts = smsMgr.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();

            for (int m = 0; m < messageParts.size(); m++) {
                Intent statusReportIntent = new Intent(statusReportAction);
                statusReportIntent.putExtra("messageNo", messageNo);
                statusReportIntent.putExtra("contactNo", contactNo);
                statusReportIntent.putExtra("phoneNumber", destinationAddress);
                statusReportIntent.putExtra("message", message);

                PendingIntent sentIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCodes.getAndIncrement(), statusReportIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                sentIntents.add(sentIntent);
            }

            // getSmsManagerForSubscriptionId selects which SIM's SmsManager sends the parts.
            SmsManager sm = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
            sm.sendMultipartTextMessage(destinationAddress, scAddress, messageParts, sentIntents, null);
            return true;
        }

        @Override
        public boolean simSendMultipartTextMessageAndReceiveDelivery(int subscriptionId, String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) {
            SmsManager smsMgr = SmsManager.getDefault();
            ArrayList<String> messageParts = smsMgr.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();

            // Same report layout as the non-sim delivery send; only the SmsManager that sends
            // differs.
            String deliveryAction = "DELIVER_" + statusReportAction;
            for (int m = 0; m < messageParts.size(); m++) {
                Intent statusReportIntent = new Intent(statusReportAction);
                statusReportIntent.putExtra("messageNo", messageNo);
                statusReportIntent.putExtra("contactNo", contactNo);
                statusReportIntent.putExtra("phoneNumber", destinationAddress);
                statusReportIntent.putExtra("message", message);
                PendingIntent sentIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCodes.getAndIncrement(), statusReportIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                sentIntents.add(sentIntent);

                Intent deliveryReportIntent = new Intent(deliveryAction);
                deliveryReportIntent.putExtra("messageNo", messageNo);
                deliveryReportIntent.putExtra("contactNo", contactNo);
                PendingIntent deliveryIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCodes.getAndIncrement(), deliveryReportIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                deliveryIntents.add(deliveryIntent);
            }
            SmsManager sm = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
            sm.sendMultipartTextMessage(destinationAddress, scAddress, messageParts, sentIntents, deliveryIntents);

            return true;
        }
    };

    /**
     * Only defers to Service; the sends are reached through binding, not through start commands.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives this same binder instance, so all calls share one requestCodes
        // counter.
        return sendBinder;
    }
}
