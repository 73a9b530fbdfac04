/*
 * Defines a cross-process contract for sending text messages split into parts. It offers optional
 * sent and delivery reports, an optional chosen SIM subscription, and a permission query. Stub
 * runs in the serving process: onTransact reads each call's arguments from the incoming Parcel in
 * a fixed order and forwards them to the abstract methods a subclass implements. Proxy runs in the
 * calling process and writes the same arguments in the same order before calling transact on the
 * remote binder. asInterface chooses between the two, so a caller in the same process gets the
 * Stub object itself and any other caller gets a Proxy.
 */
package com.quasavo.excelsms.sendplugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method returns a boolean and declares RemoteException, which a Proxy call raises when the
 * remote side fails or has gone away.
 */
public interface IBinarySendMessage extends IInterface {
    /**
     * The four strings travel through the Parcel as strings, so a null argument arrives as null on
     * the other side; messageNo and contactNo pass through unchanged as ints.
     */
    boolean sendMultipartTextMessage(String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException;

    boolean sendMultipartTextMessageAndReceiveDelivery(String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException;

    boolean checkPermission() throws RemoteException;

    /**
     * The sim variants take the subscription id first; it is written and read as the first int in
     * the Parcel, ahead of the four strings.
     */
    boolean simSendMultipartTextMessage(int subscriptionId, String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException;

    boolean simSendMultipartTextMessageAndReceiveDelivery(int subscriptionId, String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException;

    /**
     * Binder side: an implementation extends Stub, supplies the five methods and is returned from
     * a service's onBind.
     */
    abstract class Stub extends Binder implements IBinarySendMessage {
        /**
         * Every Proxy call writes this string as its interface token and every onTransact branch
         * checks it with enforceInterface, so both sides must use the same value or the check
         * throws.
         */
        private static final String DESCRIPTOR = "com.quasavo.excelsms.sendplugin.IBinarySendMessage";
        /**
         * Proxy.transact and onTransact must agree on each code; changing a number on one side
         * sends calls to the wrong branch or to the fallback.
         */
        static final int TRANSACTION_sendMultipartTextMessage = 1;
        static final int TRANSACTION_sendMultipartTextMessageAndReceiveDelivery = 2;
        static final int TRANSACTION_checkPermission = 3;
        static final int TRANSACTION_simSendMultipartTextMessage = 4;
        static final int TRANSACTION_simSendMultipartTextMessageAndReceiveDelivery = 5;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quasavo.excelsms.sendplugin.IBinarySendMessage interface,
         * generating a proxy if needed.
         */
        public static IBinarySendMessage asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process;
            // the instanceof check rejects an object registered under the same descriptor that
            // does not implement this interface.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBinarySendMessage))) {
                return ((IBinarySendMessage) iin);
            }
            // Otherwise the binder belongs to another process and every call is marshalled through
            // a Proxy.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; replying with
                // DESCRIPTOR tells the caller which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMultipartTextMessage: {
                    // Arguments are read in exactly the order the Proxy wrote them, four strings
                    // then messageNo and contactNo; reading them in any other order would shift
                    // every value.
                    data.enforceInterface(DESCRIPTOR);
                    String __arg0;
                    __arg0 = data.readString();
                    String __arg1;
                    __arg1 = data.readString();
                    String __arg2;
                    __arg2 = data.readString();
                    String __arg3;
                    __arg3 = data.readString();
                    int __arg4;
                    __arg4 = data.readInt();
                    int __arg5;
                    __arg5 = data.readInt();
                    boolean _result;
                    _result = this.sendMultipartTextMessage(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5);
                    // The no-exception header must precede the result so that Proxy's
                    // readException finds it first; the boolean travels as an int, 1 for true and
                    // 0 for false.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_sendMultipartTextMessageAndReceiveDelivery: {
                    data.enforceInterface(DESCRIPTOR);
                    String __arg0;
                    __arg0 = data.readString();
                    String __arg1;
                    __arg1 = data.readString();
                    String __arg2;
                    __arg2 = data.readString();
                    String __arg3;
                    __arg3 = data.readString();
                    int __arg4;
                    __arg4 = data.readInt();
                    int __arg5;
                    __arg5 = data.readInt();
                    boolean _result;
                    _result = this.sendMultipartTextMessageAndReceiveDelivery(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_checkPermission: {
                    // checkPermission carries no arguments, only the interface token.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result;
                    _result = this.checkPermission();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_simSendMultipartTextMessage: {
                    // The sim variants read the subscription id first, then the same four strings
                    // and two ints used by the plain sends.
                    data.enforceInterface(DESCRIPTOR);
                    int __arg0;
                    __arg0 = data.readInt();
                    String __arg1;
                    __arg1 = data.readString();
                    String __arg2;
                    __arg2 = data.readString();
                    String __arg3;
                    __arg3 = data.readString();
                    String __arg4;
                    __arg4 = data.readString();
                    int __arg5;
                    __arg5 = data.readInt();
                    int __arg6;
                    __arg6 = data.readInt();
                    boolean _result;
                    _result = this.simSendMultipartTextMessage(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5, __arg6);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_simSendMultipartTextMessageAndReceiveDelivery: {
                    data.enforceInterface(DESCRIPTOR);
                    int __arg0;
                    __arg0 = data.readInt();
                    String __arg1;
                    __arg1 = data.readString();
                    String __arg2;
                    __arg2 = data.readString();
                    String __arg3;
                    __arg3 = data.readString();
                    String __arg4;
                    __arg4 = data.readString();
                    int __arg5;
                    __arg5 = data.readInt();
                    int __arg6;
                    __arg6 = data.readInt();
                    boolean _result;
                    _result = this.simSendMultipartTextMessageAndReceiveDelivery(__arg0, __arg1, __arg2, __arg3, __arg4, __arg5, __arg6);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the framework's own
            // transactions and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy holds only the remote binder. Each call obtains two pooled Parcels, fills in the
         * request and blocks in transact until the reply arrives. It recycles both Parcels in
         * finally, even when transact or readException throws.
         */
        private static class Proxy implements IBinarySendMessage {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the descriptor the Stub checks, without making a remote call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean sendMultipartTextMessage(String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // The token has to come first because onTransact calls enforceInterface before
                    // it reads any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(destinationAddress);
                    _data.writeString(scAddress);
                    _data.writeString(message);
                    _data.writeString(statusReportAction);
                    _data.writeInt(messageNo);
                    _data.writeInt(contactNo);
                    mRemote.transact(Stub.TRANSACTION_sendMultipartTextMessage, _data, _reply, 0);
                    // readException rethrows here any exception the Stub reported, so the result
                    // int is only read after a successful call.
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 the Stub writes.
                    _result = !(0 == _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean sendMultipartTextMessageAndReceiveDelivery(String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(destinationAddress);
                    _data.writeString(scAddress);
                    _data.writeString(message);
                    _data.writeString(statusReportAction);
                    _data.writeInt(messageNo);
                    _data.writeInt(contactNo);
                    mRemote.transact(Stub.TRANSACTION_sendMultipartTextMessageAndReceiveDelivery, _data, _reply, 0);
                    _reply.readException();
                    _result = !(0 == _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean checkPermission() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token.
                    mRemote.transact(Stub.TRANSACTION_checkPermission, _data, _reply, 0);
                    _reply.readException();
                    _result = !(0 == _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean simSendMultipartTextMessage(int subscriptionId, String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // subscriptionId goes first, matching the read order in onTransact for
                    // TRANSACTION_simSendMultipartTextMessage.
                    _data.writeInt(subscriptionId);
                    _data.writeString(destinationAddress);
                    _data.writeString(scAddress);
                    _data.writeString(message);
                    _data.writeString(statusReportAction);
                    _data.writeInt(messageNo);
                    _data.writeInt(contactNo);
                    mRemote.transact(Stub.TRANSACTION_simSendMultipartTextMessage, _data, _reply, 0);
                    _reply.readException();
                    _result = !(0 == _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean simSendMultipartTextMessageAndReceiveDelivery(int subscriptionId, String destinationAddress, String scAddress, String message, String statusReportAction, int messageNo, int contactNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(subscriptionId);
                    _data.writeString(destinationAddress);
                    _data.writeString(scAddress);
                    _data.writeString(message);
                    _data.writeString(statusReportAction);
                    _data.writeInt(messageNo);
                    _data.writeInt(contactNo);
                    mRemote.transact(Stub.TRANSACTION_simSendMultipartTextMessageAndReceiveDelivery, _data, _reply, 0);
                    _reply.readException();
                    _result = !(0 == _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
