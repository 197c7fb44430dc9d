// Stand-in for Cling's UDAServiceTypeHeader: a search target naming one UDA service type.
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.UDAServiceType;

public class UDAServiceTypeHeader {
    private final UDAServiceType value;

    public UDAServiceTypeHeader(UDAServiceType value) {
        this.value = value;
    }

    public UDAServiceType getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
