/*
 * Starts a scan: it reads the master poll count and the chosen scan type, builds a Scanner on the
 * shared controller, and starts it.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbusgui.Scanner;
import uk.co.norrotec.modbusgui.ScanType;

final class StartScanAction extends AbstractAction {
    private final Modsak modsak;

    StartScanAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ModbusClient client = Modsak.getController(modsak).getClient();
        // With no client there is nothing to scan, so the click does nothing.
        if (client == null)
            return;

        // Both settings are read when the click happens, so later changes apply only to the next
        // scan.
        int pollCount = Modsak.getSettingsSet(modsak).getMaster().getCount().getValue();
        ScanType scanType =
            Modsak.getGuiFactory(modsak).getScanSettings().getScanType();
        Scanner scanner =
            new Scanner(Modsak.getController(modsak),
                                         scanType, pollCount);
        scanner.start();
    }
}
