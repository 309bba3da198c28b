/*
 * Runs on ProxyServer's 10-second timer. Once enough time has built up, it either rebuilds the
 * agent connection or sends a keep-alive that carries the disk summary. elapsedSeconds counts
 * ticks as 10 seconds each, and running marks a pass that is in progress.
 */
import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    private boolean running = false;
    private int elapsedSeconds = 0;
    
    @Override
    public final void run() {
        this.elapsedSeconds += 10;
        // With a reconnectInterval of 30, the task acts on every third tick.
        if (this.elapsedSeconds < xmlsender.reconnectInterval) {
            return;
        }
        // While there is no connection or a pass is running, it waits until 120 seconds have built
        // up, so the first attempt after startup without a connection comes two minutes in.
        if ((this.running || xmlsender.connection == null) && this.elapsedSeconds < 120) {
            return;
        }
        this.elapsedSeconds = 0;
        this.running = true;
        try {
            if (xmlsender.connection == null || !xmlsender.connection.connected) {
                if (xmlsender.connection != null) {
                    // The stale connection is dropped before a new one is built from the
                    // credentials held in xmlsender.
                    xmlsender.connection.disconnect();
                }
                if (xmlsender.debug) {
                    System.out.println("*** debug: trying to establish new connection with the server");
                }
                xmlsender.connection = new AgentConnection(xmlsender.serverHost, xmlsender.serverPort, xmlsender.localPort, xmlsender.loginName, xmlsender.loginPassword);
                if (!xmlsender.connection.connected) {
                    // A failed attempt is disconnected but stays in xmlsender.connection, so the
                    // next pass that acts sees connected as false and tries again.
                    xmlsender.connection.disconnect();
                }
            }
            else {
                // The keep-alive has the form "ALIVE:DSC=<valid disk count>,<fullest disk
                // percent>:".
                if (!xmlsender.connection.sendCommand("ALIVE:DSC=" + AgentCommandHandler.validDiskCount + "," + AgentCommandHandler.fullestDiskPercent + ":")) {
                    xmlsender.connection.disconnect();
                    // Clearing connected sends the next pass that acts into the reconnect branch.
                    xmlsender.connection.connected = false;
                }
                else {
                    // A ResourceMonitor is created only after a successful keep-alive.
                    new ResourceMonitor();
                }
            }
        }
        catch (Exception ex) {
            System.out.println("Exception inside timer=" + ex);
            if (xmlsender.debug) {
                ex.printStackTrace(System.out);
            }
        }
        // running is reset after the catch, so a failed pass does not hold up the next one.
        this.running = false;
    }
}
