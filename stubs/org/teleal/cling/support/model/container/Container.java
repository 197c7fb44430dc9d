// Stand-in for Cling's Container: a DIDL container (a folder), with its child count when known.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {
    private final Integer childCount;

    public Container(String id, String parentID, String title, String creator, String clazz,
            Integer childCount) {
        super(id, parentID, title, creator, clazz);
        this.childCount = childCount;
    }

    public Integer getChildCount() {
        return childCount;
    }
}
