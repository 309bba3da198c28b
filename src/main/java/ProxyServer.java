/*
 * Runs a local TCP listener that accepts connections only from this computer and hands each one to
 * a RequestThread. In agent mode, it also starts the agent connection and a reconnect timer. The
 * server host, server port, SSL flag, listening flag and socket factory are static and are read by
 * ServerConnection and others. The constructor sets them and then blocks in listen until the
 * server socket fails. initSsl builds an SSL context whose trust manager and hostname verifier
 * accept any peer, makes it the HttpsURLConnection default and keeps its socket factory.
 * getCertStorePath derives rootDir and the path of a certificate-store file from where
 * xmlsender.class was loaded.
 */
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.swing.JOptionPane;

final class ProxyServer {
    static boolean useSsl;
    static String rootDir;
    static String serverHost;
    static int serverPort;
    private int listenPort;
    static boolean listening;
    static ServerSocket serverSocket;
    public static SSLSocketFactory sslSocketFactory;
    
    public ProxyServer(final int listenPort, final String serverHost, final int serverPort) {
        this.listenPort = listenPort;
        ProxyServer.serverHost = serverHost;
        ProxyServer.serverPort = serverPort;
        if (!xmlsender.agentMode) {
            // The SSL setup must come before listen, because listen blocks and requests arriving
            // through it may need sslSocketFactory.
            initSsl();
        }
        else {
            // In agent mode, initSsl is skipped and sslSocketFactory stays null, which is
            // consistent because useSsl is false.
            ProxyServer.useSsl = false;
        }
        // The constructor does not return until listening ends.
        this.listen();
    }
    
    private void listen() {
        try {
            ProxyServer.listening = true;
            ProxyServer.serverSocket = new ServerSocket(this.listenPort);
            // When listenPort is 0, the system picks a free port, and this reports the one
            // actually bound.
            final int localPort = ProxyServer.serverSocket.getLocalPort();
            String message;
            if (xmlsender.agentMode) {
                // The agent is given the port that was actually bound, not the requested one.
                xmlsender.startAgent(localPort, "127.0.0.1", 0);
                if (xmlsender.connection.connected) {
                    message = "Agent succsesfully logged in to the server and ready.";
                }
                else {
                    message = "Agent did not connected to the server, but is listening for commands";
                }
            }
            else {
                message = "Client-Proxy Started listening on TCP port [" + localPort + "]\nWill send incomimg XML files to secure Server:\n" + ProxyServer.serverHost + " , port " + ProxyServer.serverPort;
            }
            System.out.println(message + " main port=" + ((xmlsender.connection != null) ? xmlsender.connection.port : localPort));
            if (xmlsender.guiMode) {
                JOptionPane.showMessageDialog(null, message, "Info!", JOptionPane.INFORMATION_MESSAGE);
            }
            if (xmlsender.agentMode) {
                // The daemon timer fires immediately and then every 10 seconds, and ReconnectTask
                // counts elapsed time in those 10-second steps.
                new Timer(true).schedule(new ReconnectTask(), 0L, 10000L);
            }
            // The local address and name are looked up once, before the loop, and compared against
            // each caller.
            final InetAddress localHost = InetAddress.getLocalHost();
            final String hostAddress = localHost.getHostAddress();
            final String hostName = localHost.getHostName();
            // Only connections coming from this computer are served.
            do {
                final Socket socket = ProxyServer.serverSocket.accept();
                final String remoteAddress = socket.getInetAddress().getHostAddress();
                final String remoteName = socket.getInetAddress().getHostName();
                // A caller passes if any one of four tests holds: it is named "localhost", it is a
                // loopback address, it has this host's address, or it has this host's name.
                if (remoteName.equals("localhost") || socket.getInetAddress().isLoopbackAddress() || remoteAddress.equals(hostAddress) || remoteName.equals(hostName)) {
                    // The accepted socket passes to the RequestThread, and nothing here keeps a
                    // reference to it.
                    new RequestThread(socket);
                }
                else {
                    System.out.println("Proxy received something from=" + remoteAddress + ", but not from this computer=" + hostAddress + " loopback address, ignoring");
                    socket.close();
                }
            } while (ProxyServer.listening);
        }
        catch (Exception ex) {
            // If listening was cleared before the socket was closed, the exception from accept
            // ends the loop without an error message.
            if (ProxyServer.listening) {
                final String message = "Unable to listen on " + this.listenPort + ",reason=" + ex.getMessage();
                System.out.println(message);
                if (xmlsender.guiMode) {
                    JOptionPane.showMessageDialog(null, message, "Error!", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // Once the listener stops, an agent sends "CLOSEMAINWINDOW" over its connection.
        if (xmlsender.agentMode && xmlsender.connection != null) {
            xmlsender.connection.sendCommand("CLOSEMAINWINDOW");
        }
        System.out.println("Proxy Server closed");
    }
    
    static String getCertStorePath() {
        // The path might look like "/opt/app/classes/xmlsender.class", or, from a jar, like
        // "file:/opt/app/x.jar!/xmlsender.class".
        final String path = xmlsender.class.getClassLoader().getResource("xmlsender.class").getPath();
        // Undo the URL escaping of the class file location.
        final String withBang = CommandUtils.replaceAll(path, "%21", "!", false);
        final String withSpace = CommandUtils.replaceAll(withBang, "%20", " ", false);
        final String withAt = CommandUtils.replaceAll(withSpace, "%40", "@", false);
        final String withColon = CommandUtils.replaceAll(withAt, "%3A", ":", false);
        final String withBackslash = CommandUtils.replaceAll(withColon, "%5C", "\\", false);
        final String withAmpersand = CommandUtils.replaceAll(withBackslash, "%26", "&", false);
        final String withPercent = CommandUtils.replaceAll(withAmpersand, "%25", "%", false);
        final String withHash = CommandUtils.replaceAll(withPercent, "%23", "#", false);
        final String withSlash = CommandUtils.replaceAll(withHash, "%2F", "/", false);
        final String decodedPath = CommandUtils.replaceAll(withSlash, "+", " ", false);
        final int index = decodedPath.indexOf("xmlsender.");
        // In the directory case, rootDir becomes "/opt/app/classes" and the store path becomes
        // "/opt/app/classes/certsstore.evg".
        ProxyServer.rootDir = decodedPath.substring(0, index - 1);
        String certStorePath = decodedPath.substring(0, index) + "certsstore.evg";
        if (certStorePath.startsWith("file:")) {
            certStorePath = certStorePath.substring(5);
        }
        // If no store sits next to the class, both paths move up one directory. In the jar case,
        // "/opt/app/x.jar!/certsstore.evg" does not exist, which leaves rootDir "/opt/app" and the
        // store path "/opt/app/certsstore.evg".
        if (!new File(certStorePath).exists()) {
            final String trimmedPath = certStorePath.substring(0, certStorePath.lastIndexOf("/"));
            final int lastIndex = trimmedPath.lastIndexOf("/");
            ProxyServer.rootDir = trimmedPath.substring(0, lastIndex);
            certStorePath = trimmedPath.substring(0, lastIndex + 1) + "certsstore.evg";
        }
        System.out.println("certstore path=" + certStorePath);
        // A jar URL path keeps its "file:" scheme until this point.
        if (ProxyServer.rootDir.startsWith("file:")) {
            ProxyServer.rootDir = ProxyServer.rootDir.substring(5);
        }
        System.out.println("rootdir=" + ProxyServer.rootDir);
        return certStorePath;
    }
    
    static void initSsl() {
        try {
            final TrustManager[] trustManagers = { new TrustAllManager() };
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null key managers means no client certificate is offered during the
            // handshake.
            sslContext.init(null, trustManagers, new SecureRandom());
            // Setting the static default affects every HttpsURLConnection that the JVM opens
            // afterwards.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new AcceptAllHostnameVerifier());
            ProxyServer.sslSocketFactory = sslContext.getSocketFactory();
        }
        catch (Exception ex) {
            System.out.println("Error creating ssf:" + ex.getMessage());
            if (xmlsender.guiMode) {
                JOptionPane.showMessageDialog(null, "Error creating ssf:" + ex.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
            }
            // Without an SSL socket factory, client-proxy mode cannot continue, so the process
            // ends.
            System.exit(0);
        }
    }
    
    static {
        ProxyServer.useSsl = true;
        ProxyServer.serverHost = "127.0.0.1";
        ProxyServer.serverPort = 443;
        ProxyServer.listening = false;
        ProxyServer.serverSocket = null;
        "ACMECO".toCharArray();
        "ACMECO".toCharArray();
    }
}
