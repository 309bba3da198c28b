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
        final ServerConnection serverConnection = this;
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            if (!ProxyServer.useSsl) {
                serverConnection.socket = new Socket(ProxyServer.serverHost, ProxyServer.serverPort);
            }
            else {
                final SSLSocket sslSocket;
                (sslSocket = (SSLSocket)ProxyServer.sslSocketFactory.createSocket(ProxyServer.serverHost, ProxyServer.serverPort)).startHandshake();
                serverConnection.socket = sslSocket;
            }
            dataInputStream = new DataInputStream(serverConnection.socket.getInputStream());
            dataOutputStream = new DataOutputStream(serverConnection.socket.getOutputStream());
            if (ProxyServer.useSsl) {
                serverConnection.timeoutThread = new ResponseTimeoutThread(10, serverConnection);
            }
            dataOutputStream.writeBytes(String.valueOf(serverConnection.request) + "\r\n\r\n");
            dataOutputStream.flush();
            final byte[] array = new byte[1000];
            final int read = dataInputStream.read(array);
            serverConnection.response = new String(array, 0, read);
            serverConnection.connected = true;
        }
        catch (Exception ex) {
            System.out.println("Error sending first time " + ex.getMessage());
            // When the secure exchange timed out, the request is retried over a plain socket.
            if (ProxyServer.useSsl && serverConnection.timeoutThread != null && serverConnection.timeoutThread.timedOut) {
                try {
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }
                    if (serverConnection.socket != null) {
                        serverConnection.socket.close();
                    }
                }
                catch (Exception ignored) {}
                dataInputStream = null;
                dataOutputStream = null;
                serverConnection.socket = null;
                System.out.println("Trying second time ");
                try {
                    serverConnection.socket = new Socket(ProxyServer.serverHost, ProxyServer.serverPort);
                    new ReceiveBufferSetter(serverConnection.socket);
                    final InputStreamReader in = new InputStreamReader(serverConnection.socket.getInputStream());
                    final BufferedReader bufferedReader = new BufferedReader(in);
                    final PrintStream printStream = new PrintStream(serverConnection.socket.getOutputStream());
                    printStream.println(String.valueOf(serverConnection.request) + "\r\n\r\n");
                    serverConnection.response = bufferedReader.readLine();
                    if (serverConnection.response == null) {
                        throw new IOException("11: Server closed connection");
                    }
                    System.out.println("respomse=" + serverConnection.response);
                }
                catch (Exception retryEx) {
                    System.out.println("could not do even unsecure" + retryEx.getMessage());
                }
            }
        }
        try {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
            if (serverConnection.socket != null) {
                serverConnection.socket.close();
            }
        }
        catch (Exception ignored) {}
    }
}
