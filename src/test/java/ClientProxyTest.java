/*
 * Tests the client proxy end to end over TLS, and where the certificate store is looked for. The
 * first test runs main against a loopback server's TLS port, sends one request through the local
 * proxy port, then points ProxyServer at a port with no listener to get the error answer. The
 * second builds a jar from the compiled classes and checks the path ProxyServer gives for
 * certsstore.evg.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientProxyTest {
    @Test
    void forwardsLocalRequestOverTlsAndReportsMissingServer() throws Exception {
        final int tlsPort = Loopback.freePort();
        Loopback.startStandIn(Loopback.freePort(), tlsPort);
        final int proxyPort = Loopback.freePort();
        Loopback.startMain("start", String.valueOf(proxyPort), "127.0.0.1", String.valueOf(tlsPort));

        final String request = "<?xml version=\"1.0\"?>\r\n<order id=\"7\"/>";
        // The request's two lines are 21 and 15 bytes; the server joins them with one newline,
        // making 37, and echoes the first line.
        assertEquals("RECEIVED 37 bytes: <?xml version=\"1.0\"?>\r\n", Loopback.exchange(proxyPort, request));
        assertTrue(ProxyServer.useSsl);

        // A freshly freed port has no listener, so the forward fails and RequestThread writes its
        // error text.
        ProxyServer.serverPort = Loopback.freePort();
        assertTrue(Loopback.exchange(proxyPort, request).startsWith("ERROR: no answer from server 127.0.0.1"));
    }

    @Test
    void looksForCertStoreInTheFolderAboveTheJar(@TempDir final Path root) throws Exception {
        final Path jar = Files.createDirectories(root.resolve("lib")).resolve("xmlsender.jar");
        try (final JarOutputStream outputStream = new JarOutputStream(Files.newOutputStream(jar))) {
            // Only top-level class files are copied, which is where default-package classes sit.
            for (final Path classFile : Files.newDirectoryStream(Path.of("target", "classes"), "*.class")) {
                outputStream.putNextEntry(new JarEntry(classFile.getFileName().toString()));
                outputStream.write(Files.readAllBytes(classFile));
            }
        }
        Files.createFile(root.resolve("certsstore.evg"));
        // With the platform loader as parent, the test's own ProxyServer is not visible, so the
        // class loaded is the jar's and sees the jar's location.
        try (final URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, ClassLoader.getPlatformClassLoader())) {
            final Method getCertStorePath = loader.loadClass("ProxyServer").getDeclaredMethod("getCertStorePath");
            getCertStorePath.setAccessible(true);
            // The store is expected in root, the folder above lib that holds the jar.
            assertEquals(root.resolve("certsstore.evg").toString(), getCertStorePath.invoke(null));
        }
    }
}
