/*
 * Base tree item that holds an identifying key, a display string, an optional icon and optional
 * lists of extra column values to its left and right. It also keeps view state: whether it is
 * expanded or selected, and the screen rectangle it last occupied. The font and colors are shared
 * statics, and a selected node swaps the shared foreground and background colors. Hit testing
 * checks a point against the rectangle stored by setArea.
 */
package com.pelrara.sametime.guiutils.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.Vector;

public class TreeNode
{
    /**
    *This is the static tree font
    */
    protected static Font FONT = new Font("Dialog", Font.PLAIN, 12);
    /**
    *This is the static background color
    */
    protected static Color BACKGROUND;
    /**
    *This is the static foreground color
    */
    protected static Color FOREGROUND;
    /**
     * Set in the static block to the plain colors swapped.
     */
    protected static Color SELECTION_BACKGROUND;
    protected static Color SELECTION_FOREGROUND;
    /**
    *This is the tree Node Key
    */
    protected Object m_key;
    /**
    *This is the node value
    */
    protected String m_value;
    protected String m_desc;
    /**
    *This is the node icon
    */
    protected Image m_icon;
    /**
     * Screen rectangle set by setArea and tested by contains. It starts empty at 0,0, so no point
     * hits a node before setArea runs.
     */
    protected Rectangle m_area;
    private boolean m_expanded;
    private boolean m_selected;
    /**
     * Column counts are taken from the data vectors at construction and do not follow later
     * changes to those vectors.
     */
    protected int m_nbOfLeftColumns;
    protected int m_nbOfRightColumns;
    protected Vector m_leftData;
    protected Vector m_rightData;
    
    protected int getNbOfLeftColumns()
    {
        return m_nbOfLeftColumns;
    }
    
    protected int getNbOfRightColumns()
    {
        return m_nbOfRightColumns;
    }
    
    public String getDescription()
    {
        return m_value;
    }
    
    public void setValue(String newValue)
    {
        m_value = newValue;
    }
    
    public void setExpanded(boolean expanded)
    {
        m_expanded = expanded;
    }
    
    protected void setSelected(boolean selected)
    {
        m_selected = selected;
    }
    
    public String getValue()
    {
        return m_value;
    }
    
    /**
     * A selected node is drawn with the shared colors swapped, using the foreground color as its
     * background.
     */
    protected Color getBackground()
    {
        if (m_selected)
            return FOREGROUND;
        else
            return BACKGROUND;
    }
    
    /**
     * A new node starts expanded and unselected, with zero extra columns and null column data.
     */
    protected TreeNode(Object key, String value)
    {
        m_selected = false;
        m_area = new Rectangle();
        m_expanded = true;
        m_nbOfLeftColumns = 0;
        m_nbOfRightColumns = 0;
        m_leftData = null;
        m_rightData = null;
        m_key = key;
        m_value = value;
    }
    
    protected TreeNode(Object key, String value, Image icon)
    {
        this(key, value);
        m_icon = icon;
    }
    
    /**
     * Null data vectors are replaced by empty ones, so nodes built this way return non-null column
     * data and the counts start at 0.
     */
    protected TreeNode(Object key, String value, Image icon, Vector leftData, Vector rightData)
    {
        this(key, value, icon);
        
        if (leftData == null)
            leftData = new Vector();
        
        m_nbOfLeftColumns = leftData.size();
        
        if (rightData == null)
            rightData = new Vector();
        
        m_nbOfRightColumns = rightData.size();
        m_leftData = leftData;
        m_rightData = rightData;
    }
    
    protected boolean isExpanded()
    {
        return m_expanded;
    }
    
    protected boolean isSelected()
    {
        return m_selected;
    }
    
    protected boolean contains(Point pt)
    {
        return m_area.contains(pt);
    }
    
    public void setIcon(Image icon)
    {
        m_icon = icon;
    }
    
    public Vector getLeftData()
    {
        return m_leftData;
    }
    
    protected Font getFont()
    {
        return FONT;
    }
    
    public Vector getRightData()
    {
        return m_rightData;
    }
    
    /**
     * This overloads rather than overrides Object.equals, so collections such as Vector still
     * compare nodes with Object.equals. It matches when both the key and the value are equal.
     */
    public boolean equals(TreeNode node)
    {
        if (node.m_key.equals(m_key) && node.m_value.equals(m_value))
            return true;
        else
            return false;
    }
    
    protected void setArea(int x, int y, int width, int height)
    {
        m_area.x = x;
        m_area.y = y;
        m_area.width = width;
        m_area.height = height;
    }
    
    public void setKey(Object key)
    {
        m_key = key;
    }
    
    public Object getKey()
    {
        return m_key;
    }
    
    protected Color getForeground()
    {
        if (m_selected)
            return BACKGROUND;
        else
            return FOREGROUND;
    }
    
    /**
     * A base node reports level 0.
     */
    protected int getLevel()
    {
        return 0;
    }
    
    /**
     * The selection colors are the plain colors swapped, matching what getBackground and
     * getForeground return for a selected node.
     */
    static
    {
        BACKGROUND = SystemColor.window;
        FOREGROUND = Color.black;
        SELECTION_BACKGROUND = FOREGROUND;
        SELECTION_FOREGROUND = BACKGROUND;
    }
}
