/*
 * Builds a Swing panel of labelled fields for a service operation and, for the client-proxy, its
 * connection settings; the caller reads the package-visible components afterwards. For "install",
 * "instsrv" and "instlic", the operation row is a two-item combo box; any other operation is shown
 * in a text field. The proxy-port, server-address and server-port rows are added only outside
 * agent mode and when the operation is neither "instsrv" nor "instlic"; otherwise those fields
 * exist but are not placed on the panel. operationCombo stays null unless a combo is built.
 */
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class OptionPanel {
    JPanel panel;
    JTextField operationField;
    JComboBox operationCombo;
    JTextField proxyPortField;
    JTextField serverAddressField;
    JTextField serverPortField;
    
    public OptionPanel(final String operation, final String proxyPort, final String serverAddress, final String serverPort, final int lockOperation) {
        this.panel = new JPanel();
        this.operationField = new JTextField();
        this.operationCombo = null;
        this.proxyPortField = new JTextField();
        this.serverAddressField = new JTextField();
        this.serverPortField = new JTextField();
        // The grid has 4 rows and 4 columns with 5-pixel gaps; at most 8 components, or 4
        // label-and-field pairs, are added.
        this.panel.setLayout(new GridLayout(4, 4, 5, 5));
        String componentName = "Client-Proxy";
        // The component name only affects the combo labels built for "install".
        if (xmlsender.agentMode) {
            componentName = "Agent";
        }
        // Any nonzero lockOperation disables the text field, but it has no effect on the combo
        // box.
        if (lockOperation != 0) {
            this.operationField.setEnabled(false);
        }
        this.panel.add(new JLabel("Operation: "));
        if (!operation.equals("install")) {
            if (operation.equals("instsrv") || operation.equals("instlic")) {
                this.operationCombo = new JComboBox();
                this.operationCombo.addItem("Configure Server as Boot Daemon");
                this.operationCombo.addItem("Remove Server Boot Daemon");
                this.operationCombo.setSelectedIndex(0);
                // The text field gets a description even though the combo is what is displayed.
                this.operationField.setText("Install Server as daemon");
            }
            else {
                this.operationField.setText(operation);
            }
        }
        else {
            this.operationCombo = new JComboBox();
            this.operationCombo.addItem("Configure " + componentName + " as Boot Daemon");
            this.operationCombo.addItem("Remove " + componentName + " Boot Daemon");
            this.operationCombo.setSelectedIndex(0);
            this.operationField.setText("Install as Daemon");
        }
        // Exactly one of the combo box or the text field goes into the operation row.
        if (this.operationCombo != null) {
            this.panel.add(this.operationCombo);
        }
        else {
            this.panel.add(this.operationField);
        }
        if (!operation.equals("instsrv") && !operation.equals("instlic") && !xmlsender.agentMode) {
            this.panel.add(new JLabel("Local Proxy-port: "));
            this.panel.add(this.proxyPortField);
            // Each text is set after its field is added; the order does not affect the result.
            this.proxyPortField.setText(proxyPort);
            this.panel.add(new JLabel("Web HTTPS Server IP Address: "));
            this.panel.add(this.serverAddressField);
            this.serverAddressField.setText(serverAddress);
            this.panel.add(new JLabel("Web Server HTTPS Port: "));
            this.panel.add(this.serverPortField);
            this.serverPortField.setText(serverPort);
        }
    }
}
