/*
 * Keeps one TCP connection to a host, relays each line it receives to the app as an "RX"
 * broadcast, and sends text that bound clients pass in through a Messenger. onBind creates the
 * connection thread, a Handler and a 500 ms timer; the timer starts a connection attempt whenever
 * no socket is held and otherwise broadcasts "CNN" or "NNN" depending on whether the socket is
 * still open. The Client thread sets the shared volatile socket, reads lines and posts their
 * broadcasts to the Handler. Each outgoing message gets its own SendStream thread. onUnbind raises
 * the unbound flag, closes the socket and cancels the timer.
 */
package com.melroto.testmode;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The deprecation warning covers DataInputStream.readLine, which the read loop uses.
 */
@SuppressWarnings("deprecation")
public class ClientService extends Service {

    private static final String     TAG = "SService";
    private       Handler           handler;
    private       Timer             ticker;
    private       Thread            thread;
    /**
     * Set by the connection thread, cleared by it and by the timer, and read by sender threads;
     * volatile so each thread sees the latest value. Null means no attempt has connected yet or
     * the last one was dropped.
     */
    public volatile Socket          socket;
    private volatile boolean        unbound = false;
    private       boolean           connected = false;
    /**
     * Latest status code or received line; the timer broadcasts it every tick.
     */
    private       String            inbox;
    /**
     * Framed text waiting to be snapshotted by the next SendStream.
     */
    private       String            send;

    public ClientService() {}

    @Override
    public IBinder onBind(Intent intent) {

        // Created but not started here; the first tick finds socket null and starts it.
        thread = new Thread(new Client());
        // Made on the thread that calls onBind, the main thread, so the posted broadcasts and the
        // connected writes run there.
        handler = new Handler();
        Log.i(TAG, "onBind: Bound");
        Messenger mMessenger = new Messenger(new IncomingHandler(this));
        ticker = new Timer();
        // First tick after 500 ms, then every 500 ms, each ending with one status broadcast.
        ticker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(socket == null) {
                    inbox = "NNN";
                    try {
                        if(!thread.isAlive()) {
                            // a finished thread cannot be started again
                            if (thread.getState() == Thread.State.TERMINATED)
                                thread = new Thread(new Client());
                            thread.start();
                        }
                    }catch(Exception e) {
                        Log.e(TAG, "", e);
                    }
                }else {
                    // A socket closed by the read loop or by onUnbind is dropped here, so the tick
                    // 500 ms later starts a new attempt.
                    if (socket.isClosed()) {
                        connected = false;
                        socket = null;
                    } else {
                        connected = true;
                    }

                    if (connected) {
                        inbox = "CNN";
                    }else {
                        inbox = "NNN";
                    }
                }

                Log.i(TAG, "run: " + inbox);

                final Intent rx = new Intent();
                rx.setAction("RX");
                // setPackage limits the broadcast to receivers in this app.
                rx.setPackage(ClientService.this.getPackageName());
                rx.putExtra("msg", inbox);
                ClientService.this.sendBroadcast(rx);
            }

        }, 500, 500);
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        // set first, so a client thread still connecting closes the socket it gets
        unbound = true;

        try {
            if (socket != null)
                socket.close();
            ticker.cancel();
        }catch(Exception e) {
            Log.e(TAG, "onUnbind: ", e);
        }

        return super.onUnbind(intent);
    }

    /**
     * Wraps the message in CRLF on both sides, so "ON" goes out as "\r\nON\r\n". Nothing is sent
     * when there is no socket. Writing happens on a new thread because Android forbids network I/O
     * on the main thread, where IncomingHandler runs.
     */
    private void sendText(String message) {
        if(socket != null) {
            send = String.format("\r\n%s\r\n", message);
            try {
                Thread sendThread = new Thread(new SendStream());
                sendThread.start();
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
        }
    }

    class SendStream implements Runnable {
        DataOutputStream os;
        // taken when the thread is made, before the next command replaces send or a tick clears
        // socket; written in one piece, so frames sent at the same time do not mix
        final String frame = send;
        final Socket to = socket;
        @Override
        public void run() {
            if(to.isConnected()) {
                try {
                    os = new DataOutputStream(to.getOutputStream());
                    os.write(frame.getBytes());
                    os.flush();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * One connection attempt and its read loop; the thread ends on end of stream or on any
     * exception.
     */
    private class Client implements Runnable {
        @Override
        public void run() {
            try {
                InetAddress host = InetAddress.getByName(Urls.board);
                // Blocks until the connection is made or fails; a failure lands in the catch
                // below.
                socket = new Socket(host, 39816);
                // connected after unbind: closing it makes the read below fail and end the thread
                if (unbound)
                    socket.close();
                DataInputStream in = new DataInputStream(socket.getInputStream());

                String line;
                // readLine returns null when the peer closes the stream, which ends the loop.
                while ((line = in.readLine()) != null) {
                    // each line is broadcast as read; the timer thread rewrites inbox meanwhile
                    final String msg = inbox = line;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent rx = new Intent();
                            rx.setAction("RX");
                            rx.setPackage(ClientService.this.getPackageName());
                            rx.putExtra("msg", msg);
                            connected = true;
                            ClientService.this.sendBroadcast(rx);
                        }
                    });
                }
                // Closing here leaves a closed socket that the next tick clears.
                in.close();
                socket.close();
                Thread.sleep(100);
            } catch (Exception e) {
                // Clearing the socket lets the next tick start a new attempt.
                connected = false;
                socket = null;
                Log.i(TAG, "Client: CNN Problem");
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the service from
     * being collected.
     */
    public static class IncomingHandler extends Handler { // Handler of incoming messages from clients.

        private final WeakReference<ClientService> mService;

        IncomingHandler(ClientService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            ClientService service = mService.get();
            // msg.obj must be a String. It is sent only while a socket exists. A client may still
            // message after unbinding; once the service is gone, the message is dropped.
            String text = (String) msg.obj;
            if (service != null)
                service.sendText(text);
        }
    }
}
