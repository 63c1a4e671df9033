package uk.co.norrotec.util;

public final class Bytes {

    private Bytes() {
    }

    /**
     * Returns the bytes as two-digit hex numbers separated by spaces, e.g. "01 03 00 0A".
     */
    public static String toHexString(byte[] b, int off, int len) {
        StringBuffer buf = new StringBuffer();
        for (int i = off; i < off + len; ++i) {
            if (i > off)
                buf.append(' ');
            buf.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 15, 16)));
            buf.append(Character.toUpperCase(Character.forDigit(b[i] & 15, 16)));
        }
        return buf.toString();
    }
}
