package com.pelrara.sametime.announcementui;

// A recipient row (a user or a group) in SendAnnouncementDialog's tree.

import com.pelrara.sametime.guiutils.tree.ModelNode;

import java.awt.Image;

class AnnouncementNode extends ModelNode {
    /**
     * The type is the directory entry type of the recipient, 0 for a user and 1 for a group; the
     * dialog reads nothing back from the node, so it is not kept.
     */
    public AnnouncementNode(Object key, String text, Image icon, short type) {
        super(key, text, icon);
    }
}
