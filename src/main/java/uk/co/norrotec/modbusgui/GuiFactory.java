package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.ArrayData;
import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.model.LocalRecordData;

/**
 * Makes the settings and the register list, and holds them for the rest of the program. Making
 * one has no other effect, so a spare one can be made to load a configuration into.
 */
public final class GuiFactory implements Executor {

    private final ModbusSettings settings;
    private final RegisterModel registerModel;
    private final Session session;
    private final LocalRecordData config;

    /** The flags of the last updateState. */
    private boolean enabled = true;
    private boolean polling = false;

    public GuiFactory(SettingsContext context) {
        settings = new ModbusSettings(context, this);
        registerModel = new RegisterModel(settings);
        session = new Session(registerModel, settings.getBigValues());

        String[] names = { "settings", "registers" };
        Class[] types = { RecordData.class, ArrayData.class };
        config = new LocalRecordData(names, types);
        config.setField("settings", settings.getSettings());
        config.setField("registers", registerModel.getSettings());
    }

    public final ModbusSettings getSettings() {
        return settings;
    }

    public final RegisterModel getRegisterModel() {
        return registerModel;
    }

    public final Session getSession() {
        return session;
    }

    /** The Polling & Retries settings, which also hold what Poll does. */
    public final PollingSettings getScanSettings() {
        return settings.getMaster();
    }

    /** The whole configuration: all settings and the register list. */
    public final Object getConfig() {
        return config;
    }

    /**
     * Called after values were copied into the configuration: the editors are enabled again as
     * the new values (e.g. an interface's type) and the last state require.
     */
    public final void applyConfig() {
        settings.applyState(enabled, polling);
    }

    public final void updateState(boolean enabled, boolean polling) {
        this.enabled = enabled;
        this.polling = polling;
        settings.applyState(enabled, polling);
    }
}
