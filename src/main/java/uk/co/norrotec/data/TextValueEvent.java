/*
 * An event that carries one string with its source, both fixed when it is built.
 */
package uk.co.norrotec.data;

public class TextValueEvent extends SimpleEvent {

    private final String text;

    public TextValueEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
