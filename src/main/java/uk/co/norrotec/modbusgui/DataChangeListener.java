/*
 * Re-applies the settings' enabled state whenever watched data changes, passing the settings' own
 * enabled flag back into applyState.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;

final class DataChangeListener
    implements DataListener {

    private final InterfaceSettings settings;

    DataChangeListener(InterfaceSettings settings) {
        this.settings = settings;
    }

    public void dataChanged(DataEvent ev) {
        settings.applyState(settings.enabled);
    }

}
