import java.io.IOException;

final class ClientTimeoutThread extends Thread {
    private int timeoutMillis;
    private AgentConnection client;
    
    public ClientTimeoutThread(final int timeoutMillis, final AgentConnection client) {
        this.timeoutMillis = 5000;
        this.client = client;
        this.start();
    }
    
    // Closes the client's socket if it has not connected within the timeout.
    @Override
    public final void run() {
        try {
            sleep(this.timeoutMillis);
            final ClientTimeoutThread clientTimeoutThread;
            if ((clientTimeoutThread = this).client.connected) {
                return;
            }
            try {
                if (clientTimeoutThread.client.socket == null) {
                    return;
                }
                clientTimeoutThread.client.socket.close();
            }
            catch (IOException ex) {}
        }
        catch (InterruptedException ex) {}
    }
}
