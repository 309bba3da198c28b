/*
 * Runs main in agent mode against a loopback server's plain port and checks, in order, the login,
 * forwarding of a local command, the disk heartbeat, reconnection after a lost link, a refused
 * login and the goodbye on shutdown. The steps share the static state main sets, so they must keep
 * this order within one test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AgentTest {
    @Test
    void logsInSendsHeartbeatForwardsCommandsAndSaysGoodbye() throws Exception {
        // What the stand-in prints is what the server received.
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        final int plainPort = Loopback.freePort();
        // The second port is for TLS, which agent mode does not use here.
        Loopback.startStandIn(plainPort, Loopback.freePort());
        final int agentPort = Loopback.freePort();
        final Thread mainThread = Loopback.startMain("-agent", "start", String.valueOf(agentPort), "127.0.0.1", String.valueOf(plainPort), "agent1", "secret", "10");

        // The server counts the 20 bytes of RESTART:service=web: and its one-line answer reaches
        // the local client ending in CRLF.
        assertEquals("RECEIVED 20 bytes: RESTART:service=web:\r\n", Loopback.exchange(agentPort, "RESTART:service=web:"));
        assertFalse(ProxyServer.useSsl);
        assertTrue(xmlsender.connection.connected);
        // The login carries the agent's own listen port.
        assertTrue(printed.toString().contains("LOGIN:agent1,secret," + agentPort + ":"));

        // The timer's first run samples the disks; the next heartbeat carries that sample.
        for (int wait = 0; AgentCommandHandler.validDiskCount == 0 && wait < 100; ++wait) {
            Thread.sleep(100L);
        }
        assertTrue(AgentCommandHandler.validDiskCount >= 1);
        // Runs the task at once instead of waiting for its timer.
        new ReconnectTask().run();
        assertTrue(printed.toString().contains("ALIVE:DSC=" + AgentCommandHandler.validDiskCount + "," + AgentCommandHandler.fullestDiskPercent + ":"));
        assertTrue(xmlsender.connection.connected);

        // A lost connection is replaced by a new login.
        final AgentConnection lost = xmlsender.connection;
        // Marking the connection lost makes the next run log in again.
        lost.connected = false;
        new ReconnectTask().run();
        assertNotSame(lost, xmlsender.connection);
        assertTrue(xmlsender.connection.connected);

        // A wrong password is refused, so connected stays false.
        assertFalse(new AgentConnection("127.0.0.1", plainPort, agentPort, "agent1", "wrong").connected);

        // What the shutdown hook does.
        ProxyServer.listening = false;
        ProxyServer.serverSocket.close();
        mainThread.join(5000L);
        // The agent's goodbye reaches the server before the main thread ends.
        assertTrue(printed.toString().contains("CLOSEMAINWINDOW"));
    }
}
