package uk.co.norrotec.modbusgui;

import javax.swing.JComponent;

import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.gui.HelpViewer;
import uk.co.norrotec.gui.SettingsDialog;
import uk.co.norrotec.gui.Verifier;

/**
 * Edit > Add a Register: a dialog with the fields of a register. OK adds a register with the
 * values entered; they stay in the dialog for the next one.
 */
public final class AddRegisterDialog implements Verifier {

    private final SettingsContext context;
    private final HelpViewer help;
    private final RegisterModel registerModel;
    private final GroupItem editor;
    /** Holds the values entered. */
    private final Register register;
    private SettingsDialog dialog = null;

    public AddRegisterDialog(SettingsContext context, HelpViewer help,
            RegisterModel registerModel) {
        this.context = context;
        this.help = help;
        this.registerModel = registerModel;
        editor = RegisterModel.createColumns();
        editor.setTitle("Add a Register");
        register = new Register();
    }

    public final void showDialog() {
        if (dialog == null) {
            dialog = SettingsDialog.create(context.getMainFrame(), register, this,
                    new HelpLink(help, "modsak"));
            dialog.setTitle(context.getName() + ": " + dialog.getTitle());
        }
        dialog.showDialog();
    }

    /** Closes the dialog without adding a register. */
    public final void hideDialog() {
        if (dialog != null)
            dialog.setVisible(false);
    }

    public final String getTitle() {
        return editor.getTitle();
    }

    public final JComponent getComponent() {
        return editor.getComponent();
    }

    public final void load(Object data) {
        editor.load(data);
    }

    /** Stores the values entered, then adds a register with them. */
    public final void store(Object data) throws ValueException {
        editor.store(data);
        Register r = new Register();
        r.setValue(data);
        registerModel.add(r);
    }
}
