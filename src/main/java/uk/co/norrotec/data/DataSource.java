package uk.co.norrotec.data;

/**
 * Data that tells its listeners about changes.
 */
public interface DataSource {

    void addListener(DataListener listener);

    void removeListener(DataListener listener);
}
