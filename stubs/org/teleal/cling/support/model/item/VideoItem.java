// Stand-in for Cling's VideoItem: a DIDL item of class object.item.videoItem.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.Res;

public class VideoItem extends Item {
    public static final String CLASS = "object.item.videoItem";

    public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, CLASS, resources);
    }
}
