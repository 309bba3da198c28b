/*
 * Gives a ServerConnection a fixed number of seconds to finish. It starts in its own constructor,
 * sleeps, and then, unless the connection's connected flag is set, sets timedOut and closes the
 * socket. Closing the socket makes the connection's pending read fail, and ServerConnection checks
 * timedOut to decide whether to retry.
 */
import java.io.IOException;

final class ResponseTimeoutThread extends Thread {
    private int timeoutMillis;
    boolean timedOut;
    private ServerConnection connection;
    
    public ResponseTimeoutThread(final int timeoutSeconds, final ServerConnection connection) {
        this.timeoutMillis = timeoutSeconds * 1000;
        this.timedOut = false;
        this.connection = connection;
        // Starting in the constructor means the timer runs from the moment the object is created.
        this.start();
    }
    
    // Marks the connection as timed out and closes its socket if no answer arrived in time.
    @Override
    public final void run() {
        try {
            sleep(this.timeoutMillis);
            if (this.connection.connected) {
                return;
            }
            // The flag is set before the close, so a failure caused by this thread can be told
            // apart from other failures.
            this.timedOut = true;
            try {
                this.connection.socket.close();
            }
            catch (IOException ex) {}
        }
        catch (InterruptedException ex) {}
    }
}
