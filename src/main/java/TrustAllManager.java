/*
 * Serves as the trust manager in the SSL context that ProxyServer.initSsl builds. None of the
 * check methods, whether for client or server chains and with or without a socket or engine,
 * throws a CertificateException, so no handshake stops at certificate checking.
 */
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

// Accepts every certificate without checking it.
final class TrustAllManager extends X509ExtendedTrustManager {
    public final X509Certificate[] getAcceptedIssuers() {
        // Returning null means no list of accepted issuers is offered to the peer.
        return null;
    }
    
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType) {
    }
    
    /**
     * The two-argument checks come from X509TrustManager, and the socket and engine variants come
     * from X509ExtendedTrustManager.
     */
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType) {
    }
    
    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType, final Socket socket) {
    }
    
    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType, final SSLEngine sslEngine) {
    }
    
    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType, final Socket socket) {
    }
    
    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType, final SSLEngine sslEngine) {
    }
}
