/*
 * Command-line entry point that either installs a boot script or runs a local listener. main reads
 * the leading flags into static fields, checks the operation and argument count, optionally lets
 * the user edit the values in an OptionPanel dialog, then hands a command line to bootDaemon for
 * instsrv, instlic and install, or for start parses the ports, registers a shutdown hook and
 * builds a ProxyServer. startAgent later takes the server address and login from the static fields
 * main filled.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JOptionPane;

final class xmlsender {
    static boolean agentMode;
    static boolean guiMode;
    static boolean debug;
    static String serverHost;
    static int serverPort;
    static int localPort;
    static String loginName = "";
    static String loginPassword = "";
    /**
     * Seconds, per the usage text; replaced only when a sixth argument follows the operation.
     */
    static int reconnectInterval = 60;
    static AgentConnection connection;
    /**
     * Folder for the boot scripts; the tests point it at a temporary folder.
     */
    static String initDir = "/etc/init.d";

    public static void main(final String[] args) {
        int first = 0;
        // Flags are recognised only before the operation; any unknown one ends the program through
        // usage.
        while (first < args.length && args[first].startsWith("-")) {
            if (args[first].equals("-gui")) {
                xmlsender.guiMode = true;
            }
            else if (args[first].equals("-agent")) {
                xmlsender.agentMode = true;
            }
            else if (args[first].equals("-debug")) {
                xmlsender.debug = true;
            }
            else {
                xmlsender.usage();
            }
            ++first;
        }
        final String operation = (first < args.length) ? args[first] : "";
        final boolean serverOperation = operation.equals("instsrv") || operation.equals("instlic");
        // count is the number of arguments after the operation, so start 7100 host 7443 gives 3.
        final int count = args.length - first - 1;
        // Server operations need at least one command word; start and install accept 3, 5 or 6
        // values, since a login needs both name and password and the interval can only follow
        // them.
        if (serverOperation ? (count < 1) : (!operation.equals("start") && !operation.equals("install") || count < 3 || count == 4 || count > 6)) {
            xmlsender.usage();
        }
        ProxyServer.getCertStorePath();
        // Server operations get three empty strings so the dialog has blank fields to show.
        final String[] values = serverOperation ? new String[] { "", "", "" } : Arrays.copyOfRange(args, first + 1, first + 4);
        boolean remove = false;
        if (xmlsender.guiMode) {
            final OptionPanel optionPanel = new OptionPanel(operation, values[0], values[1], values[2], 1);
            // Cancelling or closing the dialog exits with status 0 having done nothing.
            if (JOptionPane.showConfirmDialog(null, optionPanel.panel, "xmlsender", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                System.exit(0);
            }
            // Only the fields that the panel shows can have been edited.
            if (optionPanel.proxyPortField.getParent() != null) {
                values[0] = optionPanel.proxyPortField.getText().trim();
                values[1] = optionPanel.serverAddressField.getText().trim();
                values[2] = optionPanel.serverPortField.getText().trim();
            }
            // Entry 1 of the combo is the remove choice; without a combo removal is never chosen.
            remove = optionPanel.operationCombo != null && optionPanel.operationCombo.getSelectedIndex() == 1;
        }
        if (serverOperation) {
            // The server script runs the remaining arguments joined by spaces, so instsrv touch
            // /tmp/x runs touch /tmp/x.
            xmlsender.bootDaemon("xmlsender-server", String.join(" ", Arrays.copyOfRange(args, first + 1, args.length)), remove);
            return;
        }
        final int listenPort;
        try {
            listenPort = Integer.parseInt(values[0]);
            xmlsender.serverPort = Integer.parseInt(values[2]);
            if (count == 6) {
                xmlsender.reconnectInterval = Integer.parseInt(args[first + 6]);
            }
        }
        catch (NumberFormatException ex) {
            // usage exits the JVM; the return only lets the compiler treat listenPort as assigned
            // below.
            xmlsender.usage();
            return;
        }
        xmlsender.serverHost = values[1];
        if (count >= 5) {
            xmlsender.loginName = args[first + 4];
            xmlsender.loginPassword = args[first + 5];
        }
        if (operation.equals("install")) {
            // The interval is passed on only with a login, so the rebuilt arguments keep the 5 or
            // 6 form that main accepts.
            final String login = (count >= 5) ? " " + xmlsender.loginName + " " + xmlsender.loginPassword + " " + xmlsender.reconnectInterval : "";
            final String command = "java -jar '" + new File(System.getProperty("java.class.path")).getAbsolutePath() + "'" + (xmlsender.agentMode ? " -agent" : "") + (xmlsender.debug ? " -debug" : "") + " start " + listenPort + " " + xmlsender.serverHost + " " + xmlsender.serverPort + login;
            xmlsender.bootDaemon(xmlsender.agentMode ? "xmlsender-agent" : "xmlsender-proxy", command, remove);
            return;
        }
        // Ctrl-C or kill ends the listener the way listen() expects, and waits for it to say goodbye.
        final Thread mainThread = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            ProxyServer.listening = false;
            try {
                if (ProxyServer.serverSocket != null) {
                    ProxyServer.serverSocket.close();
                }
                // The wait is capped at five seconds so a stuck listener cannot hold up JVM exit
                // for good.
                mainThread.join(5000L);
            }
            catch (IOException | InterruptedException ignored) {}
        }));
        new ProxyServer(listenPort, xmlsender.serverHost, xmlsender.serverPort);
    }

    /**
     * The host and port arguments are ignored; the server address comes from the fields main set.
     * Each call replaces connection with a fresh login.
     */
    static void startAgent(final int localPort, final String ignoredHost, final int ignoredPort) {
        xmlsender.localPort = localPort;
        xmlsender.connection = new AgentConnection(xmlsender.serverHost, xmlsender.serverPort, localPort, xmlsender.loginName, xmlsender.loginPassword);
    }

    // Writes, or removes, an init script that starts command at boot.
    static void bootDaemon(final String name, final String command, final boolean remove) {
        final File script = new File(xmlsender.initDir, name);
        if (remove) {
            // Unregisters the script from the runlevels before deleting it; whether update-rc.d
            // succeeded is not checked.
            xmlsender.runIfPresent("update-rc.d", "-f", name, "remove");
            System.out.println((script.delete() ? "Removed boot daemon " : "No boot daemon to remove at ") + script);
            return;
        }
        try (final FileWriter writer = new FileWriter(script)) {
            // The script acts only on start, running the command in the background with all output
            // discarded; the header asks for runlevels 2 to 5 after the network is up.
            writer.write("#!/bin/sh\n### BEGIN INIT INFO\n# Provides:          " + name + "\n# Required-Start:    $network $remote_fs\n# Required-Stop:     $network $remote_fs\n# Default-Start:     2 3 4 5\n# Default-Stop:      0 1 6\n# Short-Description: " + name + "\n### END INIT INFO\ncase \"$1\" in\nstart)\n    " + command + " > /dev/null 2>&1 &\n    ;;\nesac\n");
        }
        catch (IOException ex) {
            System.out.println("Could not configure boot daemon " + script + ", reason=" + ex.getMessage());
            return;
        }
        // false makes the script executable for every user, not only the owner.
        script.setExecutable(true, false);
        xmlsender.runIfPresent("update-rc.d", name, "defaults");
        System.out.println("Configured boot daemon " + script + " to run: " + command);
    }

    private static void runIfPresent(final String... command) {
        try {
            // Waits for the process to finish but ignores its exit status and discards its output.
            new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        }
        catch (IOException | InterruptedException ex) {
            // Systems without the command keep the script unregistered.
        }
    }

    private static void usage() {
        System.out.println("usage: java -jar xmlsender.jar [-gui] [-agent] [-debug] start|install PORT SERVERHOST SERVERPORT [LOGIN PASSWORD [SECONDS]] | [-gui] instsrv|instlic COMMAND...");
        System.exit(1);
    }
}
