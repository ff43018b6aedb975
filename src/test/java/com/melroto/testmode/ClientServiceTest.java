/*
 * Checks that ClientService, unbound while its connect to the board is still pending, closes that
 * connection once it completes. The test fills the accept queue of a loopback ServerSocket until a
 * connect times out, so the service's own connect must wait. It then binds the service, waits a
 * second, and unbinds it. After freeing the queue, it accepts connections until one does not come
 * from its own early sockets, and expects that connection to reach end of stream.
 */
package com.melroto.testmode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import standin.Board;

/** The board link's service when it is unbound while its client is still connecting. */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {

    @Test
    public void socketThatConnectsAfterUnbindIsClosed() throws Exception {
        // Points the service at loopback, where the board socket below listens on Board.PORT.
        Urls.board = "127.0.0.1";
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Board.PORT);
        List<Socket> waiting = new ArrayList<>();
        try (ServerSocket board = new ServerSocket(Board.PORT, 1, address.getAddress())) {
            // a board that accepts no one yet: once its queue is full, a connect hangs until it does
            try {
                // The queue length the OS allows varies, so sockets are added until one connect
                // times out, with a cap of ten.
                while (waiting.size() < 10) {
                    Socket early = new Socket();
                    waiting.add(early);
                    early.connect(address, 300);
                }
            } catch (SocketTimeoutException full) {
                // The socket whose connect timed out was never queued, so only the queued sockets
                // are recorded and closed.
                waiting.remove(waiting.size() - 1);
            }
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), ClientService.class);
            ClientService service = Robolectric.buildService(ClientService.class, bind).create().get();
            service.onBind(bind);
            // The second gives the service time to start its connect, which now waits in the full
            // queue.
            Thread.sleep(1000);
            service.onUnbind(bind);
            List<Integer> early = new ArrayList<>();
            for (Socket socket : waiting) {
                early.add(socket.getLocalPort());
                socket.close();
            }
            board.setSoTimeout(10000);
            Socket app;
            // An early socket's local port equals the remote port of its accepted connection, so
            // those are skipped; the first other connection is the service's.
            do app = board.accept(); while (early.contains(app.getPort()));
            app.setSoTimeout(3000);
            // -1 means the service closed its end; if it had stayed open, the read would time out
            // after three seconds and fail the test.
            assertEquals(-1, app.getInputStream().read());
        }
    }
}
