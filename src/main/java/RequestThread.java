/*
 * Serves one local client connection on its own thread, started from the constructor. run collects
 * the client's lines up to the first empty line, hands the joined text to a ServerConnection,
 * writes back its response or an error naming the server, and closes the socket either way.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

final class RequestThread extends Thread {
    private Socket socket;

    RequestThread(final Socket socket) {
        this.socket = socket;
        this.start();
    }

    // Reads one request, up to an empty line or the end of the input, and writes back the server's answer.
    @Override
    public final void run() {
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            final StringBuilder request = new StringBuilder();
            String line;
            // Lines are joined with CRLF and the blank line is dropped, so a\r\nb\r\n\r\n becomes
            // a\r\nb; a client that closes without a blank line still gets an answer.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                if (request.length() > 0) {
                    request.append("\r\n");
                }
                request.append(line);
            }
            String answer = new ServerConnection(request.toString()).response;
            if (answer == null) {
                answer = "ERROR: no answer from server " + ProxyServer.serverHost + " , port " + ProxyServer.serverPort + "\r\n";
            }
            final OutputStream outputStream = this.socket.getOutputStream();
            // getBytes uses the platform default charset.
            outputStream.write(answer.getBytes());
            outputStream.flush();
        }
        catch (IOException ex) {
            System.out.println("Error serving request: " + ex.getMessage());
        }
        // A try of its own, so the socket is closed even after a failed read or write.
        try {
            this.socket.close();
        }
        catch (IOException ignored) {}
    }
}
