package uk.co.norrotec.modsak;

import javax.swing.table.TableCellEditor;

import uk.co.norrotec.gui.DataTable;
import uk.co.norrotec.modbusgui.PollingListener;

/**
 * Keeps buttons and actions in step with the polling state. It touches Swing components, so it
 * belongs on the event thread.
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
            TableCellEditor editor = registerView.getCellEditor();
            if (editor != null)
                editor.cancelCellEditing();
        }
        Modsak.getRunButton(modsak).setSelected(isPolling);
        Modsak.getRunCheckBox(modsak).setSelected(isPolling);

        // Request actions need both polling and a client; with a null client they stay disabled
        // even while polling.
        boolean b =
            isPolling
                    && Modsak.getController(modsak).getClient() != null;

        Modsak.getPollAction(modsak).setEnabled(b);
        Modsak.getReadAction(modsak).setEnabled(b);
        Modsak.getWriteAction(modsak).setEnabled(b);

        Modsak.getReadCoilsAction(modsak).setEnabled(b);
        Modsak.getReadDiscreteInputsAction(modsak).setEnabled(b);
        Modsak.getReadHoldingRegistersAction(modsak).setEnabled(b);
        Modsak.getReadInputRegistersAction(modsak).setEnabled(b);
        Modsak.getWriteSingleCoilAction(modsak).setEnabled(b);
        Modsak.getWriteSingleRegisterAction(modsak).setEnabled(b);
        Modsak.getReadExceptionStatusAction(modsak).setEnabled(b);
        Modsak.getDiagnosticsAction(modsak).setEnabled(b);
        Modsak.getCommEventCounterAction(modsak).setEnabled(b);
        Modsak.getWriteMultipleCoilsAction(modsak).setEnabled(b);
        Modsak.getWriteMultipleRegistersAction(modsak).setEnabled(b);
        Modsak.getReportSlaveIdAction(modsak).setEnabled(b);
        Modsak.getMaskWriteRegisterAction(modsak).setEnabled(b);
        Modsak.getReadWriteRegistersAction(modsak).setEnabled(b);
        // Loading is allowed only when not polling and not read-only; register edits are allowed
        // only when not polling.
        Modsak.getLoadAction(modsak).setEnabled(!isPolling && !modsak.isReadOnly());
        Modsak.getAddRegisterAction(modsak).setEnabled(!isPolling);
        Modsak.getDeleteRegistersAction(modsak).setEnabled(!isPolling);
        Modsak.getDeleteAllAction(modsak).setEnabled(!isPolling);
        Modsak.getGuiFactory(modsak).updateState(true, isPolling);
    }

}
