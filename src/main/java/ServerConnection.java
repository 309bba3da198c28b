/*
 * Sends one request to the server named in ProxyServer's static settings and stores the first
 * answer in response, all inside the constructor. The first attempt uses SSL when useSsl is set:
 * it starts a 10-second ResponseTimeoutThread, writes the request followed by a blank line and
 * reads one block of up to 1000 bytes. connected is set only when that attempt succeeds. If the
 * secure attempt failed because the timeout thread fired, the constructor closes everything,
 * retries once on a plain socket and reads a single line. The socket and streams are closed before
 * the constructor returns, so callers use only response and connected.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

final class ServerConnection {
    private String request;
    String response;
    private ResponseTimeoutThread timeoutThread;
    Socket socket;
    boolean connected;

    ServerConnection(final String request) {
        this.timeoutThread = null;
        this.socket = null;
        this.connected = false;
        this.request = request;
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            if (!ProxyServer.useSsl) {
                this.socket = new Socket(ProxyServer.serverHost, ProxyServer.serverPort);
            }
            else {
                final SSLSocket sslSocket = (SSLSocket)ProxyServer.sslSocketFactory.createSocket(ProxyServer.serverHost, ProxyServer.serverPort);
                // The handshake runs here, before the timeout thread starts, so the 10-second
                // limit covers only the request and the answer.
                sslSocket.startHandshake();
                this.socket = sslSocket;
            }
            dataInputStream = new DataInputStream(this.socket.getInputStream());
            dataOutputStream = new DataOutputStream(this.socket.getOutputStream());
            if (ProxyServer.useSsl) {
                // Only the secure path gets a timer; a plain first attempt has no timeout.
                this.timeoutThread = new ResponseTimeoutThread(10, this);
            }
            dataOutputStream.writeBytes(this.request + "\r\n\r\n");
            dataOutputStream.flush();
            final byte[] buffer = new byte[1000];
            // A single read may return only part of a longer answer. At end of stream it returns
            // -1, the String constructor below throws, and control goes to the catch.
            final int read = dataInputStream.read(buffer);
            this.response = new String(buffer, 0, read);
            // Setting connected also tells the timeout thread to leave the socket alone.
            this.connected = true;
        }
        catch (Exception ex) {
            System.out.println("Error sending first time " + ex.getMessage());
            // When the secure exchange timed out, the request is retried over a plain socket.
            if (ProxyServer.useSsl && this.timeoutThread != null && this.timeoutThread.timedOut) {
                try {
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }
                    if (this.socket != null) {
                        this.socket.close();
                    }
                }
                catch (Exception ignored) {}
                dataInputStream = null;
                dataOutputStream = null;
                this.socket = null;
                System.out.println("Trying second time ");
                try {
                    this.socket = new Socket(ProxyServer.serverHost, ProxyServer.serverPort);
                    new ReceiveBufferSetter(this.socket);
                    final InputStreamReader in = new InputStreamReader(this.socket.getInputStream());
                    final BufferedReader bufferedReader = new BufferedReader(in);
                    final PrintStream printStream = new PrintStream(this.socket.getOutputStream());
                    // println adds a line separator after the blank line.
                    printStream.println(this.request + "\r\n\r\n");
                    // Only the first line of the plain answer is kept, and a closed stream is
                    // turned into an IOException.
                    this.response = bufferedReader.readLine();
                    if (this.response == null) {
                        throw new IOException("11: Server closed connection");
                    }
                    System.out.println("respomse=" + this.response);
                }
                catch (Exception retryEx) {
                    System.out.println("could not do even unsecure" + retryEx.getMessage());
                }
            }
        }
        // This cleanup runs on every path, including after a successful retry.
        try {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (Exception ignored) {}
    }
}
