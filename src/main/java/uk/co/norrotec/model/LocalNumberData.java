package uk.co.norrotec.model;

import uk.co.norrotec.data.ListenableData;
import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.data.ValueException;

/**
 * An integer value of a type (signed or unsigned, size in bytes, 0 = one bit), shown as text in a
 * radix: 2, 8, 10 or 16, or 0 for the unsigned decimal form ("10U"). The radix affects only
 * toString and setValue(String).
 */
public class LocalNumberData extends ListenableData implements NumberData {

    private long value;
    private boolean unsigned = false;
    private int size = 2;
    private int radix = 10;

    public LocalNumberData() {
        this(0L);
    }

    public LocalNumberData(long value) {
        this.value = value;
    }

    public long getLong() {
        return value;
    }

    public void setLong(long value) throws RangeException {
        check(value, unsigned, size);
        if (value != this.value) {
            this.value = value;
            fireDataChanged();
        }
    }

    public double getDouble() {
        return value;
    }

    public void setDouble(double value) throws RangeException {
        setLong(Math.round(value));
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public int getSize() {
        return size;
    }

    /**
     * Changes the type; throws, leaving the type as it was, if the value does not fit the new
     * type.
     */
    public void setType(boolean unsigned, int size) throws RangeException {
        check(value, unsigned, size);
        initType(unsigned, size);
    }

    /**
     * Changes the type without any check; the value keeps its bit pattern, cut to the new size.
     */
    public void initType(boolean unsigned, int size) {
        if (unsigned != this.unsigned || size != this.size) {
            this.unsigned = unsigned;
            this.size = size;
            value = fit(value);
            fireDataChanged();
        }
    }

    public void setRadix(int radix) {
        if (radix != this.radix) {
            this.radix = radix;
            fireDataChanged();
        }
    }

    public void setValue(String text) throws ValueException {
        String s = text.trim();
        long v;
        try {
            if (radix == 10) {
                v = (unsigned && size >= 8) ? Long.parseUnsignedLong(s)
                        : Long.parseLong(s);
            } else {
                // The bit pattern of the value; a signed type takes its sign from the top bit.
                v = Long.parseUnsignedLong(s, radix == 0 ? 10 : radix);
                if ((v & ~mask()) != 0)
                    throw new RangeException("Value " + s + " is too big for "
                            + typeText(unsigned, size));
                v = fit(v);
            }
        } catch (NumberFormatException e) {
            throw new ValueException("Invalid number: " + s);
        }
        setLong(v);
    }

    /**
     * Copies the type, radix and value of another number.
     */
    public void setValue(Object value) throws ValueException {
        if (value instanceof LocalNumberData) {
            LocalNumberData other = (LocalNumberData) value;
            initType(other.unsigned, other.size);
            setRadix(other.radix);
        }
        setLong(((NumberData) value).getLong());
    }

    public String toString() {
        if (radix == 10)
            return unsigned ? Long.toUnsignedString(value) : Long.toString(value);
        return Long.toUnsignedString(value & mask(), radix == 0 ? 10 : radix)
                .toUpperCase();
    }

    /** The value of the type with the low bits of v; a signed type takes its sign from the top bit. */
    private long fit(long v) {
        v &= mask();
        if (!unsigned && size > 0 && size < 8)
            v = (v << (64 - size * 8)) >> (64 - size * 8);
        return v;
    }

    private long mask() {
        if (size == 0)
            return 1;
        if (size >= 8)
            return -1L;
        return (1L << (size * 8)) - 1;
    }

    private static void check(long v, boolean unsigned, int size)
            throws RangeException {
        boolean fits;
        if (size == 0)
            fits = v == 0 || v == 1;
        else if (size >= 8)
            fits = true;
        else if (unsigned)
            fits = v >= 0 && v < (1L << (size * 8));
        else
            fits = v >= -(1L << (size * 8 - 1)) && v < (1L << (size * 8 - 1));
        if (!fits)
            throw new RangeException("Value " + v + " does not fit "
                    + typeText(unsigned, size));
    }

    private static String typeText(boolean unsigned, int size) {
        if (size == 0)
            return "a bit";
        return (unsigned ? "unsigned " : "signed ") + (size * 8) + "-bit";
    }
}
