// Stand-in for Cling's Item: a DIDL item (a media file) with its resources.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Item extends DIDLObject {
    public Item(String id, String parentID, String title, String creator, String clazz, Res... resources) {
        super(id, parentID, title, creator, clazz, resources);
    }
}
