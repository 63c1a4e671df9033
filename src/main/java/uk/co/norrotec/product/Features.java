package uk.co.norrotec.product;

/**
 * Licensed product features. This build has no licence, so no feature is enabled.
 */
public final class Features {

    private Features() {
    }

    public static boolean isEnabled(int feature) {
        return false;
    }
}
