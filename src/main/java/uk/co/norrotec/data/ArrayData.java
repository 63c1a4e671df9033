package uk.co.norrotec.data;

/**
 * A list of elements of one shape. setValue(Object) copies the rows of another array.
 */
public interface ArrayData extends ValueData {

    int size();

    Object get(int index);

    void clear();

    /**
     * Appends a new default element, fires a change and returns the element.
     */
    Object add();
}
