/*
 * Answers every host-name check during an HTTPS handshake with a match, whatever the host or the
 * session.
 */
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
    public final boolean verify(final String hostname, final SSLSession sslSession) {
        return true;
    }
}
