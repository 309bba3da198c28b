import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class Loopback {
    static int freePort() throws IOException {
        try (final ServerSocket serverSocket = new ServerSocket(0)) {
            return serverSocket.getLocalPort();
        }
    }

    static void startStandIn(final int plainPort, final int tlsPort) throws Exception {
        ServerStandIn.main(new String[] { String.valueOf(plainPort), String.valueOf(tlsPort), "agent1", "secret" });
    }

    static Thread startMain(final String... args) {
        final Thread thread = new Thread(() -> xmlsender.main(args));
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    // Writes a request and an empty line to a local port, as a local program does, and reads the whole answer.
    static String exchange(final int port, final String request) throws Exception {
        for (int attempt = 0; ; ++attempt) {
            try (final Socket socket = new Socket("127.0.0.1", port)) {
                // A broken exchange fails the test instead of hanging it.
                socket.setSoTimeout(30000);
                final OutputStream outputStream = socket.getOutputStream();
                outputStream.write((request + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                final InputStream inputStream = socket.getInputStream();
                return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
            }
            catch (ConnectException ex) {
                // The program under test may not be listening yet.
                if (attempt == 100) {
                    throw ex;
                }
                Thread.sleep(100L);
            }
        }
    }
}
