// Stand-in for the machine's control board (a device, which is not rebuilt here). Start it with
// `java stubs/standin/Board.java`: it listens on TCP port 39816 as the board's Wi-Fi does, prints
// each line the app sends, and sends each line typed on its standard input to the connected app.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Board implements AutoCloseable {
    public static final int PORT = 39816;

    /** Every non-empty line received from the app, in order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private volatile Socket app;

    public Board() throws IOException {
        server = new ServerSocket(PORT, 1, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "board");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                app = socket;
                System.out.println("board: app connected");
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isEmpty()) continue; // frames are wrapped in CRLF on both sides
                    System.out.println("board < " + line);
                    received.add(line);
                }
                System.out.println("board: app disconnected");
            } catch (IOException e) {
                if (!server.isClosed()) System.out.println("board: " + e.getMessage());
            }
        }
    }

    /** Sends one line to the connected app; false when no app is connected. */
    public boolean send(String line) throws IOException {
        Socket socket = app;
        if (socket == null || socket.isClosed()) return false;
        OutputStream out = socket.getOutputStream();
        out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return true;
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket socket = app;
        if (socket != null) socket.close();
    }

    public static void main(String[] args) throws IOException {
        Board board = new Board();
        System.out.println("board: listening on 127.0.0.1:" + PORT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!board.send(line)) System.out.println("board: no app connected");
        }
        board.close();
    }
}
