/*
 * A plain EventObject subclass that IntValueEvent and TextValueEvent extend.
 */
package uk.co.norrotec.data;

import java.util.EventObject;

public class SimpleEvent extends EventObject {

    public SimpleEvent(Object source) {
        super(source);
    }
}
