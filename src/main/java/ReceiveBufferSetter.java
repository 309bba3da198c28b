/*
 * Asks for a 64 KiB receive buffer on the given socket; a refusal is only printed.
 */
import java.net.Socket;
import java.net.SocketException;

final class ReceiveBufferSetter {
    ReceiveBufferSetter(final Socket socket) {
        try {
            socket.setReceiveBufferSize(65536);
        }
        catch (SocketException ex) {
            System.out.println("Could not set receive buffer: " + ex.getMessage());
        }
    }
}
