package uk.co.norrotec.util;

/**
 * Operations on bit strings held in byte arrays: bit n is bit n%8 of byte n/8.
 */
public final class BitOps {

    private BitOps() {
    }

    private static boolean get(byte[] b, int n) {
        return (b[n >> 3] & (1 << (n & 7))) != 0;
    }

    private static void put(byte[] b, int n, boolean bit) {
        if (bit)
            b[n >> 3] |= (1 << (n & 7));
        else
            b[n >> 3] &= ~(1 << (n & 7));
    }

    /**
     * Copies src bit i to dst bit start+i, as far as dst reaches.
     */
    public static void insertBits(byte[] dst, byte[] src, int start) {
        int n = Math.min(src.length * 8, dst.length * 8 - start);
        for (int i = 0; i < n; ++i)
            put(dst, start + i, get(src, i));
    }

    /**
     * Copies src bit start+i to dst bit i, as far as src reaches.
     */
    public static void extractBits(byte[] dst, byte[] src, int start) {
        int n = Math.min(dst.length * 8, src.length * 8 - start);
        for (int i = 0; i < n; ++i)
            put(dst, i, get(src, start + i));
    }

    /**
     * Sets bits 0 to count-1 of dst.
     */
    public static void setBits(byte[] dst, int count) {
        for (int i = 0; i < count; ++i)
            put(dst, i, true);
    }

    /** dst &= src */
    public static void and(byte[] dst, byte[] src) {
        for (int i = 0; i < dst.length && i < src.length; ++i)
            dst[i] &= src[i];
    }

    /** dst |= src */
    public static void or(byte[] dst, byte[] src) {
        for (int i = 0; i < dst.length && i < src.length; ++i)
            dst[i] |= src[i];
    }

    /** dst &= ~src */
    public static void andNot(byte[] dst, byte[] src) {
        for (int i = 0; i < dst.length && i < src.length; ++i)
            dst[i] &= ~src[i];
    }

    /**
     * Swaps the two bytes of each 16-bit word.
     */
    public static void swapWords(byte[] b) {
        for (int i = 0; i + 1 < b.length; i += 2) {
            byte t = b[i];
            b[i] = b[i + 1];
            b[i + 1] = t;
        }
    }
}
