package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.EditorItem;

/**
 * A settings section: its data (getSettings) and the editor for it (getSettingsNode).
 */
public abstract class SettingsBase {

    /** Whether this section may be enabled at all. */
    protected boolean enabled = true;

    public SettingsBase() {
    }

    public abstract Object getSettings();

    public abstract EditorItem getSettingsNode();

    /**
     * The editor is enabled only when the parent and this section are enabled. polling is true
     * while running.
     */
    public void applyState(boolean parentEnabled, boolean polling) {
        getSettingsNode().setEnabled(parentEnabled && enabled);
    }

    public void reset() {
    }
}
