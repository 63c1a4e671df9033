package uk.co.norrotec.util;

public final class ProductInfo {

    private ProductInfo() {
    }

    /**
     * Returns "Modsak", followed by the Implementation-Version of the class's package if the jar
     * manifest gives one.
     */
    public static String getTitle(Class c) {
        Package p = c.getPackage();
        String version = p == null ? null : p.getImplementationVersion();
        return version == null ? "Modsak" : "Modsak " + version;
    }
}
