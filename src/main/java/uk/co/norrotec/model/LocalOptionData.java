/*
 * Keeps a string limited to a fixed array of options, matched with equals. The constructors reject
 * any other value with IllegalArgumentException, and setValue rejects it with RangeException.
 * Accepted values go through the inherited store.
 */
package uk.co.norrotec.model;

import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.RangeException;

/**
 * A string that takes only one of a fixed set of options.
 */
public class LocalOptionData extends LocalStringData implements OptionData {

    private final String[] options;

    public LocalOptionData(String[] options) {
        // The first option is the default, so an empty array fails here.
        this(options, options[0]);
    }

    public LocalOptionData(String[] options, String initial) {
        super(initial);
        this.options = options;
        if (!isOption(initial))
            throw new IllegalArgumentException("Not an option: " + initial);
    }

    public void setValue(String value) throws RangeException {
        if (!isOption(value))
            throw new RangeException("Not an option: " + value);
        store(value);
    }

    private boolean isOption(String value) {
        for (int i = 0; i < options.length; ++i) {
            // A null value never matches, so null is never an option.
            if (options[i].equals(value))
                return true;
        }
        return false;
    }
}
