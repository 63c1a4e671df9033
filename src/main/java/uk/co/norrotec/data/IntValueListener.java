/*
 * A listener that receives IntValueEvent notifications through one handleEvent method.
 */
package uk.co.norrotec.data;

import java.util.EventListener;

public interface IntValueListener extends EventListener {

    void handleEvent(IntValueEvent event);
}
