/*
 * Keeps the main window's controls in step with polling. On each change the run button and run
 * check box are synced, and the Modbus command actions are enabled only while polling with a
 * client present. Loading and register editing are disabled while polling, and the GUI factory is
 * told the new state last.
 */
package uk.co.norrotec.modsak;

import javax.swing.table.TableCellEditor;

import uk.co.norrotec.gui.DataTable;
import uk.co.norrotec.modbusgui.PollingListener;

/**
 * Holds no state of its own; each call works out every enabled flag again from the argument and
 * the controller's current client.
 */
final class ControlStateListener implements PollingListener {
    private final Modsak modsak;

    ControlStateListener(Modsak modsak) {
        this.modsak = modsak;
    }

    @Override
    public final void pollingChanged(boolean isPolling) {
        if (isPolling) {
            // On entering polling, the add-register dialog is closed and any open cell edit is
            // cancelled, so a half-typed value is discarded, not committed.
            Modsak.getAddRegisterDialog(modsak).hideDialog();
            DataTable registerView =
                Modsak.getRegisterView(modsak);
            // A null editor means no cell edit is in progress, so there is nothing to cancel.
            TableCellEditor editor = registerView.getCellEditor();
            if (editor != null)
                editor.cancelCellEditing();
        }
        // Both run controls are set, so the button and the check box always agree, whichever
        // control or other code changed the polling state.
        Modsak.getRunButton(modsak).setSelected(isPolling);
        Modsak.getRunCheckBox(modsak).setSelected(isPolling);

        // A client must also exist. For example, polling true with a null client still leaves
        // every command action below disabled.
        boolean commandsEnabled =
            isPolling
                    && Modsak.getController(modsak).getClient() != null;

        Modsak.getPollAction(modsak).setEnabled(commandsEnabled);
        Modsak.getReadAction(modsak).setEnabled(commandsEnabled);
        Modsak.getWriteAction(modsak).setEnabled(commandsEnabled);

        Modsak.getReadCoilsAction(modsak).setEnabled(commandsEnabled);
        Modsak.getReadDiscreteInputsAction(modsak).setEnabled(commandsEnabled);
        Modsak.getReadHoldingRegistersAction(modsak).setEnabled(commandsEnabled);
        Modsak.getReadInputRegistersAction(modsak).setEnabled(commandsEnabled);
        Modsak.getWriteSingleCoilAction(modsak).setEnabled(commandsEnabled);
        Modsak.getWriteSingleRegisterAction(modsak).setEnabled(commandsEnabled);
        Modsak.getReadExceptionStatusAction(modsak).setEnabled(commandsEnabled);
        Modsak.getDiagnosticsAction(modsak).setEnabled(commandsEnabled);
        Modsak.getCommEventCounterAction(modsak).setEnabled(commandsEnabled);
        Modsak.getWriteMultipleCoilsAction(modsak).setEnabled(commandsEnabled);
        Modsak.getWriteMultipleRegistersAction(modsak).setEnabled(commandsEnabled);
        Modsak.getReportSlaveIdAction(modsak).setEnabled(commandsEnabled);
        Modsak.getMaskWriteRegisterAction(modsak).setEnabled(commandsEnabled);
        Modsak.getReadWriteRegistersAction(modsak).setEnabled(commandsEnabled);
        // Loading is allowed only when not polling and not read-only; register edits are allowed
        // only when not polling.
        Modsak.getLoadAction(modsak).setEnabled(!isPolling && !modsak.isReadOnly());
        Modsak.getAddRegisterAction(modsak).setEnabled(!isPolling);
        Modsak.getDeleteRegistersAction(modsak).setEnabled(!isPolling);
        Modsak.getDeleteAllAction(modsak).setEnabled(!isPolling);
        // Called after every action has its new enabled state; the first argument is always true
        // here.
        Modsak.getGuiFactory(modsak).updateState(true, isPolling);
    }

}
