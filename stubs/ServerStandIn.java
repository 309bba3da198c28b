// Stand-in for the secure server that xmlsender talks to. The real one is the maker's and commands
// other machines, so it is not rebuilt: this one only answers, on 127.0.0.1 alone.
// Start: java stubs/ServerStandIn.java PLAINPORT TLSPORT LOGIN PASSWORD
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class ServerStandIn extends Thread {
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    static String login;
    static String password;
    private ServerSocket serverSocket;

    public static void main(final String[] args) throws Exception {
        ServerStandIn.login = args[2];
        ServerStandIn.password = args[3];
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        new ServerStandIn(new ServerSocket(Integer.parseInt(args[0]), 50, loopback));
        new ServerStandIn(ServerStandIn.makeTlsContext().getServerSocketFactory().createServerSocket(Integer.parseInt(args[1]), 50, loopback));
        System.out.println("Server stand-in listening on 127.0.0.1, plain port " + args[0] + ", TLS port " + args[1]);
    }

    private ServerStandIn(final ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        this.start();
    }

    // A self-signed key, made anew at every start.
    private static SSLContext makeTlsContext() throws Exception {
        final File storeFile = File.createTempFile("stand-in", ".p12");
        storeFile.delete();
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", storeFile.getPath(), "-storepass", new String(ServerStandIn.STORE_PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the stand-in's key");
        }
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (final InputStream in = new FileInputStream(storeFile)) {
            keyStore.load(in, ServerStandIn.STORE_PASSWORD);
        }
        storeFile.delete();
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, ServerStandIn.STORE_PASSWORD);
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                new StandInConnection(this.serverSocket.accept());
            }
        }
        catch (IOException ex) {
            System.out.println("Stand-in stopped listening: " + ex.getMessage());
        }
    }
}

final class StandInConnection extends Thread {
    private Socket socket;

    StandInConnection(final Socket socket) {
        this.socket = socket;
        this.start();
    }

    // Every message ends with an empty line; every answer is one line.
    @Override
    public final void run() {
        try (final Socket socket = this.socket) {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            final OutputStream outputStream = socket.getOutputStream();
            final StringBuilder message = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    message.append((message.length() > 0) ? "\n" : "").append(line);
                }
                else if (message.length() > 0) {
                    outputStream.write((StandInConnection.answer(message.toString()) + "\r\n").getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    message.setLength(0);
                }
            }
        }
        catch (IOException ex) {
            System.out.println("Stand-in connection ended: " + ex.getMessage());
        }
    }

    private static String answer(final String message) {
        System.out.println(message);
        if (message.startsWith("LOGIN:")) {
            final String[] fields = message.substring(6).split(",");
            return (fields.length >= 2 && fields[0].equals(ServerStandIn.login) && fields[1].equals(ServerStandIn.password)) ? "OK" : "DENIED";
        }
        return "RECEIVED " + message.getBytes(StandardCharsets.UTF_8).length + " bytes: " + message.split("\n")[0];
    }
}
