/*
 * Watches one AgentConnection from a background thread that its own constructor starts. After the
 * given number of seconds, it closes the connection's socket unless the connection's connected
 * flag is set by then. If the thread is interrupted while it waits, it ends without touching the
 * socket.
 */
import java.io.IOException;

final class ClientTimeoutThread extends Thread {
    private int timeoutMillis;
    private AgentConnection client;
    
    public ClientTimeoutThread(final int timeoutSeconds, final AgentConnection client) {
        // Seconds become milliseconds for sleep, so 30 gives 30000.
        this.timeoutMillis = timeoutSeconds * 1000;
        this.client = client;
        // Starting in the constructor makes the countdown begin as soon as the object exists, so
        // callers never call start.
        this.start();
    }
    
    // Closes the client's socket if it has not connected within the timeout.
    @Override
    public final void run() {
        try {
            sleep(this.timeoutMillis);
            if (this.client.connected) {
                return;
            }
            try {
                // A connection that has not created its socket yet has nothing to close.
                if (this.client.socket == null) {
                    return;
                }
                this.client.socket.close();
            }
            catch (IOException ex) {}
        }
        catch (InterruptedException ex) {}
    }
}
