/*
 * Lightweight component that paints an optional icon and then a label truncated to the space left.
 * The short constructor uses a 12 pt Dialog font and light gray text.
 */
package com.pelrara.sametime.guiutils.sttable;

import com.pelrara.sametime.guiutils.helpers.TextHelpers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class StLabel extends Component {

    private StLabelAndIcon labelAndIcon;
    private Font font;
    private Color foreground;

    public StLabel( String lbl, StIcon ico ) {
        this(new StLabelAndIcon(lbl, ico), new Font("Dialog", Font.PLAIN, 12), Color.lightGray);
    }

    public StLabel(StLabelAndIcon pair, Font fnt, Color clr) {
        labelAndIcon = pair;
        font = fnt;
        foreground = clr;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Drawing starts 2 px from the component's left edge.
        int x = 2;
        int y = 0;
        int width = getSize().width;
        if (labelAndIcon.icon != null) {
            labelAndIcon.icon.paintIcon(g, x, y, this);
            // Text starts 2 px after the icon. With a 16 px icon, x becomes 20, so in a 100 px
            // wide label the text gets 100 - 20 - 2 = 78 px.
            x += 2 + labelAndIcon.icon.getWidth();
        }
        if (labelAndIcon.label != null) {
            g.setFont(font);
            g.setColor(foreground);
            g.drawString(TextHelpers.truncateText(labelAndIcon.label, g.getFontMetrics(), (width - x) - 2), x, y + 14);
        }
    }

    /**
     * The 18 px height leaves room for the 14 px text baseline used in paint.
     */
    public Dimension getPreferredSize() {
        return new Dimension(1, 18);
    }
}
