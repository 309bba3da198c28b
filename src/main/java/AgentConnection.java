/*
 * Logs an agent in to a server over one plain socket and then sends it commands, each answered by
 * one line. The constructor connects, builds the reader and writer, and sends the login through
 * exchange; connected is true only if the reply starts with OK. sendCommand and disconnect reuse
 * that socket, and sendCommand returns false when connecting failed before the writer existed.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

final class AgentConnection {
    boolean connected;
    Socket socket;
    int port;
    private BufferedReader reader;
    private DataOutputStream output;

    AgentConnection(final String host, final int port, final int localPort, final String login, final String password) {
        // port keeps the agent's own listen port, not the server port it connects to.
        this.port = localPort;
        try {
            this.socket = new Socket(host, port);
            new ClientTimeoutThread(5, this);
            this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            this.output = new DataOutputStream(this.socket.getOutputStream());
            // With login agent1, password secret and local port 7100 the message is
            // LOGIN:agent1,secret,7100:.
            final String answer = this.exchange("LOGIN:" + login + "," + password + "," + localPort + ":");
            this.connected = answer != null && answer.startsWith("OK");
            if (!this.connected) {
                System.out.println("Agent login refused by " + host + ":" + port + ", answer=" + answer);
            }
        }
        catch (IOException ex) {
            System.out.println("Agent could not log in to " + host + ":" + port + ", reason=" + ex.getMessage());
        }
    }

    private String exchange(final String message) throws IOException {
        // writeBytes sends only the low byte of each char; the empty line after the message ends
        // it.
        this.output.writeBytes(message + "\r\n\r\n");
        this.output.flush();
        return this.reader.readLine();
    }

    // True when the server answered the command with a line.
    synchronized boolean sendCommand(final String command) {
        if (this.output == null) {
            return false;
        }
        try {
            // A null reply means the server closed the stream.
            return this.exchange(command) != null;
        }
        catch (IOException ex) {
            System.out.println("Agent could not send " + command + ", reason=" + ex.getMessage());
            return false;
        }
    }

    void disconnect() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (IOException ignored) {}
    }
}
