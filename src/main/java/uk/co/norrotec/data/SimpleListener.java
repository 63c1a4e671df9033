/*
 * A listener that receives SimpleEvent notifications through one handleEvent method.
 */
package uk.co.norrotec.data;

import java.util.EventListener;

public interface SimpleListener extends EventListener {

    void handleEvent(SimpleEvent event);
}
