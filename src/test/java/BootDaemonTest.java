/*
 * Checks that install writes an executable proxy script with the expected command and that removal
 * deletes it, and that a server script really runs its command when started. Both tests point
 * initDir at a JUnit temporary folder, so no system folder is written.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootDaemonTest {
    @TempDir
    Path initDir;

    @Test
    void configuresThenRemovesClientProxyScript() throws Exception {
        xmlsender.initDir = this.initDir.toString();
        // No -agent flag, so the script is named xmlsender-proxy.
        xmlsender.main(new String[] { "install", "7100", "127.0.0.1", "7443" });
        final File script = this.initDir.resolve("xmlsender-proxy").toFile();
        assertTrue(script.canExecute());
        assertTrue(Files.readString(script.toPath()).contains("java -jar '" + new File(System.getProperty("java.class.path")).getAbsolutePath() + "' start 7100 127.0.0.1 7443 > /dev/null 2>&1 &"));

        // The dialog's second combo entry.
        xmlsender.bootDaemon("xmlsender-proxy", "unused", true);
        assertFalse(script.exists());
    }

    @Test
    void serverScriptRunsItsCommandOnStart() throws Exception {
        xmlsender.initDir = this.initDir.toString();
        final Path marker = this.initDir.resolve("started");
        xmlsender.main(new String[] { "instsrv", "touch", marker.toString() });
        // The script starts the command in the background, so the marker is polled for up to five
        // seconds.
        new ProcessBuilder("sh", this.initDir.resolve("xmlsender-server").toString(), "start").start().waitFor();
        for (int wait = 0; !Files.exists(marker) && wait < 50; ++wait) {
            Thread.sleep(100L);
        }
        assertTrue(Files.exists(marker));
    }
}
