package com.pelrara.sametime.guiutils.sttable;

/**
 * A text and an icon that an StLabel draws side by side; either may be null.
 */
public class StLabelAndIcon {

    String label;
    StIcon icon;

    public StLabelAndIcon(String label, StIcon icon) {
        this.label = label;
        this.icon = icon;
    }
}
