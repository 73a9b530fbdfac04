/*
 * Drives SendPluginService from outside. bind() starts it under Robolectric, wraps its binder in a
 * foreign Binder and gets an IBinarySendMessage Proxy, so every test call is marshalled through
 * Parcels into the Stub. Each send test sends two messages in a row, with message numbers 7 and
 * then 8. It then checks, through the SmsManager shadow, that the first message's parts and report
 * intents kept their own extras. The subscription tests also check that the default manager was
 * left unused.
 */
package com.quasavo.excelsms.sendplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.util.ReflectionHelpers;

/** Calls the plug-in as the SMS app does: bound by its component, every call across Proxy and Stub. */
@RunWith(RobolectricTestRunner.class)
public class SendPluginServiceTest {
    private static final ComponentName COMPONENT = new ComponentName(
            "com.quasavo.excelsms.sendplugin", "com.quasavo.excelsms.sendplugin.SendPluginService");
    private static final String NUMBER = "+15550100";
    private static final String ACTION = "com.quasavo.excelsms.SENT";
    /**
     * A zeroed char array of 400 turned into 400 copies of 'x'; the tests expect the service to
     * split it into three parts.
     */
    private static final String TEXT = new String(new char[400]).replace('\0', 'x');
    private static final int SUBSCRIPTION = 2;

    private IBinder remote;
    private IBinarySendMessage client;

    @Before
    public void bind() {
        // The host's SMS service: Robolectric registers none on SDK 35.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        Intent intent = new Intent().setComponent(COMPONENT);
        // onBind gets the same intent, so the service returns the binder it would hand a bound
        // client.
        IBinder service = Robolectric.buildService(SendPluginService.class, intent).create().get().onBind(intent);
        // A binder of another process: not local, so asInterface hands back a Proxy.
        remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards each transaction unchanged, so the Stub still reads the descriptor and
                // arguments the Proxy wrote.
                return service.transact(code, data, reply, flags);
            }
        };
        client = IBinarySendMessage.Stub.asInterface(remote);
    }

    @Test
    public void clientBindsTheExportedServiceAndGetsItsInterface() throws RemoteException {
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(new Intent().setComponent(COMPONENT), 0);
        assertTrue(resolved.serviceInfo.exported);
        assertNotSame(remote, client);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The Stub answers INTERFACE_TRANSACTION itself with its descriptor string, which AIDL
        // sets to the interface's full class name.
        assertTrue(remote.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals(IBinarySendMessage.class.getName(), reply.readString());
    }

    @Test
    public void checkPermissionFollowsTheSendSmsGrant() throws RemoteException {
        // A fresh Robolectric application holds no runtime grants, so the first call reports false
        // and only the SEND_SMS grant turns the answer true.
        assertFalse(client.checkPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
        assertTrue(client.checkPermission());
    }

    @Test
    public void sendMultipartTextMessageSendsEachPartWithASentReport() throws RemoteException {
        assertTrue(client.sendMultipartTextMessage(NUMBER, null, TEXT, ACTION, 7, 3));
        // Captured before the second send, because the shadow keeps only the last params. The send
        // with message number 8 must not alter the first message's intents, which assertSent
        // checks for number 7.
        TextMultipartParams first = lastSent(SmsManager.getDefault());
        assertTrue(client.sendMultipartTextMessage(NUMBER, null, TEXT, ACTION, 8, 3));
        assertSent(first, false);
    }

    @Test
    public void sendMultipartTextMessageAndReceiveDeliveryAlsoAsksForDeliveryReports() throws RemoteException {
        assertTrue(client.sendMultipartTextMessageAndReceiveDelivery(NUMBER, null, TEXT, ACTION, 7, 3));
        TextMultipartParams first = lastSent(SmsManager.getDefault());
        assertTrue(client.sendMultipartTextMessageAndReceiveDelivery(NUMBER, null, TEXT, ACTION, 8, 3));
        assertSent(first, true);
    }

    @Test
    public void simSendMultipartTextMessageSendsThroughTheSubscription() throws RemoteException {
        assertTrue(client.simSendMultipartTextMessage(SUBSCRIPTION, NUMBER, null, TEXT, ACTION, 7, 3));
        // Sending for a subscription is recorded on that subscription's manager shadow, so the
        // params are read from there.
        TextMultipartParams first = lastSent(SmsManager.getSmsManagerForSubscriptionId(SUBSCRIPTION));
        assertTrue(client.simSendMultipartTextMessage(SUBSCRIPTION, NUMBER, null, TEXT, ACTION, 8, 3));
        assertSent(first, false);
        // Each test runs in a fresh environment, so null here means nothing went through the
        // default manager in this test.
        assertNull(lastSent(SmsManager.getDefault()));
    }

    @Test
    public void simSendMultipartTextMessageAndReceiveDeliverySendsThroughTheSubscription() throws RemoteException {
        assertTrue(client.simSendMultipartTextMessageAndReceiveDelivery(SUBSCRIPTION, NUMBER, null, TEXT, ACTION, 7, 3));
        TextMultipartParams first = lastSent(SmsManager.getSmsManagerForSubscriptionId(SUBSCRIPTION));
        assertTrue(client.simSendMultipartTextMessageAndReceiveDelivery(SUBSCRIPTION, NUMBER, null, TEXT, ACTION, 8, 3));
        assertSent(first, true);
        assertNull(lastSent(SmsManager.getDefault()));
    }

    private static TextMultipartParams lastSent(SmsManager manager) {
        // Null when that manager has sent no multipart message.
        return shadowOf(manager).getLastSentMultipartTextMessageParams();
    }

    /** Checks the first of two messages sent in a row: each part's reports still stand after the second. */
    private static void assertSent(TextMultipartParams sent, boolean delivery) {
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals(3, sent.getParts().size());
        assertEquals(TEXT, String.join("", sent.getParts()));
        assertEquals(3, sent.getSentIntents().size());
        for (PendingIntent report : sent.getSentIntents()) {
            // Not cancelled and still carrying the first message's extras: the second send's
            // PendingIntents neither replaced nor cancelled these.
            assertFalse(shadowOf(report).isCanceled());
            Intent intent = shadowOf(report).getSavedIntent();
            assertEquals(ACTION, intent.getAction());
            assertReport(intent);
            assertEquals(NUMBER, intent.getStringExtra("phoneNumber"));
            assertEquals(TEXT, intent.getStringExtra("message"));
        }
        if (!delivery) {
            // Without delivery, the service passes no delivery list at all rather than an empty
            // one.
            assertNull(sent.getDeliveryIntents());
            return;
        }
        assertEquals(3, sent.getDeliveryIntents().size());
        for (PendingIntent report : sent.getDeliveryIntents()) {
            assertFalse(shadowOf(report).isCanceled());
            Intent intent = shadowOf(report).getSavedIntent();
            // Delivery reports use the sent action prefixed with "DELIVER_", so a receiver can
            // tell them apart; here they are checked only for the two numbers.
            assertEquals("DELIVER_" + ACTION, intent.getAction());
            assertReport(intent);
        }
    }

    private static void assertReport(Intent intent) {
        // The -1 default makes a missing extra fail the check instead of passing as zero.
        assertEquals(7, intent.getIntExtra("messageNo", -1));
        assertEquals(3, intent.getIntExtra("contactNo", -1));
    }
}
