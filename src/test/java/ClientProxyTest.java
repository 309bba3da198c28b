import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClientProxyTest {
    @Test
    void forwardsLocalRequestOverTlsAndReportsMissingServer() throws Exception {
        final int tlsPort = Loopback.freePort();
        Loopback.startStandIn(Loopback.freePort(), tlsPort);
        final int proxyPort = Loopback.freePort();
        Loopback.startMain("start", String.valueOf(proxyPort), "127.0.0.1", String.valueOf(tlsPort));

        final String request = "<?xml version=\"1.0\"?>\r\n<order id=\"7\"/>";
        assertEquals("RECEIVED 37 bytes: <?xml version=\"1.0\"?>\r\n", Loopback.exchange(proxyPort, request));
        assertTrue(ProxyServer.useSsl);

        ProxyServer.serverPort = Loopback.freePort();
        assertTrue(Loopback.exchange(proxyPort, request).startsWith("ERROR: no answer from server 127.0.0.1"));
    }
}
