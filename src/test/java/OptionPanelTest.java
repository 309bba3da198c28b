/*
 * Checks which controls an OptionPanel builds per operation: install and instsrv get a combo whose
 * second entry removes the boot daemon, start gets none, and instsrv leaves the port fields off
 * the panel, which is why main tests their parent before reading them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class OptionPanelTest {
    @Test
    void installOffersRemovalAndStartShowsPortFields() {
        final OptionPanel install = new OptionPanel("install", "7100", "127.0.0.1", "7443", 1);
        assertEquals("Remove Client-Proxy Boot Daemon", install.operationCombo.getItemAt(1));
        assertSame(install.panel, install.operationCombo.getParent());

        final OptionPanel start = new OptionPanel("start", "7100", "127.0.0.1", "7443", 1);
        assertNull(start.operationCombo);
        assertSame(start.panel, start.proxyPortField.getParent());
        // The fourth constructor argument fills the server port field.
        assertEquals("7443", start.serverPortField.getText());

        final OptionPanel server = new OptionPanel("instsrv", "", "", "", 1);
        assertEquals("Remove Server Boot Daemon", server.operationCombo.getItemAt(1));
        assertNull(server.proxyPortField.getParent());
    }
}
