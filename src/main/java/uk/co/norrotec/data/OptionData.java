package uk.co.norrotec.data;

/**
 * A string restricted to a fixed set of options.
 */
public interface OptionData extends StringData {
}
