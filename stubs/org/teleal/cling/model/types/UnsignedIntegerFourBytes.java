// Stand-in for Cling's UnsignedIntegerFourBytes (UPnP ui4), e.g. an InstanceID.
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {
    private final long value;

    public UnsignedIntegerFourBytes(long value) {
        if (value < 0 || value > 0xffffffffL) {
            throw new NumberFormatException("Not a ui4: " + value);
        }
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
