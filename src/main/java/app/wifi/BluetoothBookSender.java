/*
 * Sends a book over a Bluetooth RFCOMM socket and supplies the connection half of the base
 * sender's protocol. Building an instance starts a background thread that makes one connection
 * attempt and reports the outcome to the given handler. connect(), which the base class calls
 * again before the cover is sent, allows repeated attempts. Both paths fill the inherited streams
 * from the socket, and closeConnection closes the streams and the socket together.
 */
package app.wifi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.elnoren.document.Book;

import app.log.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class BluetoothBookSender extends BookSender {

    public static final String BLUETOOTH_TAG = "FileSendByBluetooth";
    public BluetoothDevice device;
    public BluetoothSocket socket;

    public BluetoothBookSender(final BluetoothDevice device, Book book, Context context,
                               final Handler mHandler) {
        super(book, context);
        this.device = device;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Starting the count at 5 makes the first failure rethrow at once, so this
                    // thread makes exactly one attempt; message 3 follows a connect and 4 follows
                    // any failure.
                    connectWithRetry(5);
                    mHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(4);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The count rises by one per failed attempt and the failure is rethrown once it equals 5. A
     * start of 0 therefore allows six attempts, 500 ms apart, each through a recursive call.
     */
    public void connectWithRetry(int reTryTimes) throws Exception {
        Logger.debug(BLUETOOTH_TAG, " createConn()......");
        try {
            Logger.debug(BLUETOOTH_TAG, "getBondState:" + device.getBondState());
            // createRfcommSocket is looked up by reflection and called with 26 instead of through
            // a public BluetoothDevice method.
            Method method = device.getClass().getMethod("createRfcommSocket",
                    int.class);
            socket = (BluetoothSocket) method.invoke(device, 26);
            socket.connect();
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            if (reTryTimes == 5) {
                throw e;
            }else{
                reTryTimes++;
                // The failed socket is closed before the retry, which replaces the field with a
                // new socket.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                connectWithRetry(reTryTimes);
            }
        }
    }

    @Override
    public void closeConnection() {
        closeStreams();
        if (socket != null) {
            Logger.debug(BLUETOOTH_TAG, "closeSocket().....");
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connect() throws Exception {
        connectWithRetry(0);
    }
}
