/*
 * A listener that receives TextValueEvent notifications through one handleEvent method.
 */
package uk.co.norrotec.data;

import java.util.EventListener;

public interface TextValueListener extends EventListener {

    void handleEvent(TextValueEvent event);
}
