/*
 * Shows a TableModel as column components laid side by side in a null-layout viewport inside a
 * ScrollPane, with a TableHeader above it. Column widths are set by distributeColumnWidths when
 * the scroll pane is resized, and by columnWidthChanged when one column's width changes. Both end
 * in resizeColumns, which places the columns and passes their widths to the header. Horizontal
 * scrolling moves the header by the same offset. Clicks in the viewport become row selections,
 * reported as item events; double clicks are also reported as action events.
 */
package com.pelrara.sametime.guiutils.sttable;

import com.pelrara.sametime.guiutils.sttable.table.TableColumn;
import com.pelrara.sametime.guiutils.sttable.table.TableHeader;
import com.pelrara.sametime.guiutils.sttable.table.TableModel;
import com.pelrara.sametime.guiutils.sttable.table.TableRenderer;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class StTable extends Container implements ItemSelectable {

    TableColumn[] tableColumns;
    TableModel tableModel;
    /**
     * Pixel height of every row. It is also the vertical scroll step and the divisor that turns a
     * click's y into a row.
     */
    int rowHeight;
    private Color gridColor;
    private Color selectionBackground;
    private Color selectionForeground;
    private boolean showVerticalLines;
    private boolean showHorizontalLines;
    private boolean continuousGrid;
    private boolean selectionAllowed;
    /**
     * Index of the selected row, or -1 for none.
     */
    private int selectedRow;
    /**
     * One of the AUTO_RESIZE constants. It picks which column gives up width when another changes,
     * and whether widths follow the viewport.
     */
    int autoResizeMode;
    // scroll-synchronized header 
    TableHeader tableHeader;
    // scrollpane container tracks sizes and redoes column sizing.
    private Container viewport;
    private ItemListener itemListener;
    private ActionListener actionListener;
    public static final int AUTO_RESIZE_OFF = 0;
    public static final int AUTO_RESIZE_NEXT_COLUMN = 1;
    public static final int AUTO_RESIZE_LAST_COLUMN = 2;
    private TableRenderer renderer;

    public void setShowHorizontalLines(boolean b) {
        showHorizontalLines = b;
    }

    public boolean getShowHorizontalLines() {
        return showHorizontalLines;
    }

    /**
     * Changing the flag also drops the selection, without repainting the row.
     */
    public void setSelectionAllowed(boolean b) {
        selectionAllowed = b;
        selectedRow = -1;
    }

    public boolean getSelectionAllowed() {
        return selectionAllowed;
    }

    public void setContinuousGrid(boolean flag) {
        continuousGrid = flag;
    }

    public boolean getContinuousGrid() {
        return continuousGrid;
    }

    public void resizeAndRepaint() {
        resizeColumns();
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(TableModel tm) {
        this.tableModel = tm;
        initializeColumns(viewport);
    }

    public void setGridColor(Color c) {
        gridColor = c;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public void addItemListener(ItemListener itemlistener) {
        itemListener = AWTEventMulticaster.add(itemListener, itemlistener);
    }

    public void setShowVerticalLines(boolean b) {
        showVerticalLines = b;
    }

    public boolean getShowVerticalLines() {
        return showVerticalLines;
    }

    /**
     * Places the columns left to right with no gaps, each as tall as all the rows: widths 50, 80
     * and 70 give x positions 0, 50 and 130. Ten rows of 18 px give a height of 180, raised to the
     * viewport height under continuousGrid.
     */
    private void resizeColumns() {

        // no tm, no columns.
        if (tableModel == null) {
            System.out.println("resizeCols: null tableModel");
            return;
        }
        int rc = tableModel.getRowCount();
        int rh = rowHeight * rc;
        if (continuousGrid)

            rh = Math.max(rh, viewport.getSize().height);

        int pos = 0;
        int[] widths = new int[ tableColumns.length];

        for (int i = 0; i < tableColumns.length; i++) {
            widths[i] = tableColumns[i].getWidth();
            tableColumns[i].setBounds(pos, 0, widths[i], rh);
            pos += widths[i];
        }
        
        // The header gets the same widths so its titles stay over their columns.
        if (tableHeader != null)

            tableHeader.adjustWidths( widths);
        validate();
        viewport.repaint();
    }

    public void setAutoResizeMode(int i) {
        autoResizeMode = i;
    }

    public int getAutoResizeMode() {
        return autoResizeMode;
    }

    /**
     * Returns a one-element array whose only element is an Object[] of the selected row's values,
     * or null when nothing is selected.
     */
    public Object[] getSelectedObjects() {
        if (getSelectedRow() == -1)
            return null;
        int cols = getTableModel().getColumnCount();
        Object res[][] = new Object[1][cols];
        for (int i = 0; i < cols; i++)
            res[0][i] = getTableModel().getValueAt(getSelectedRow(), i);

        return res;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Ignored while selection is off. Otherwise it repaints only the old and new rows; -1 clears
     * the selection.
     */
    public void setSelectedRow(int i) {
        if (!selectionAllowed)
            return;
        int old = selectedRow;
        selectedRow = i;
        if (old != -1)
            repaintRow(old);
        if (selectedRow != -1)
            repaintRow(selectedRow);
    }

    /**
     * Paints one row's band through the viewport's paint: row 3 with 18 px rows covers y 54 to 72.
     * Nothing is drawn while the viewport has no Graphics.
     */
    protected void repaintRow(int row) {
        Graphics g = viewport.getGraphics();
        if (g != null) {
            g.setClip(0, row * rowHeight, getSize().width, rowHeight);
            viewport.paint(g);
            g.dispose();
        }
    }

    public void setSelectionBackground(Color c) {
        selectionBackground = c;
    }

    public Color getSelectionBackground() {
        return selectionBackground;
    }

    public void setSelectionForeground(Color c) {
        selectionForeground = c;
    }

    public Color getSelectionForeground() {
        return selectionForeground;
    }

    /**
     * Applies a width change to column col, takes the opposite change from a partner column chosen
     * by autoResizeMode, then re-lays the columns.
     */
    public void columnWidthChanged(int col, int change) {
        if (change == 0)

            return;

        int borrow;
        switch (autoResizeMode) {
            case AUTO_RESIZE_LAST_COLUMN:
                borrow = 0;
                // Shrinking stops at zero width, and growing stops at the last column's width.
                // Width 60 with change -80 gives borrow -60; change 40 with a 30 px last column
                // gives 30.
                if (change < 0)
                    borrow = Math.max(change, -tableColumns[col].getWidth());
                else
                    borrow = Math.min(change, tableColumns[tableColumns.length - 1].getWidth());
                tableColumns[col].setPreferredWidth(tableColumns[col].getWidth() + borrow);
                tableColumns[tableColumns.length - 1].setPreferredWidth(tableColumns[tableColumns.length - 1].getWidth() - borrow);
                break;

            case AUTO_RESIZE_OFF:
                // With no partner column, only shrinking is limited.
                borrow = change >= 0 ? change : Math.max(change, -tableColumns[col].getWidth());
                tableColumns[col].setPreferredWidth(tableColumns[col].getWidth() + borrow);
                break;

            // Any unknown mode falls through to this case, where the right-hand neighbour gives or
            // takes the width.
            default:
            case AUTO_RESIZE_NEXT_COLUMN:
                borrow = 0;
                if (change < 0)
                    borrow = Math.max(change, -tableColumns[col].getWidth());
                else
                    borrow = Math.min(change, tableColumns[col + 1].getWidth());
                tableColumns[col].setPreferredWidth(tableColumns[col].getWidth() + borrow);
                tableColumns[col + 1].setPreferredWidth(tableColumns[col + 1].getWidth() - borrow);
                break;
        }
        resizeColumns();
    }

    public StTable( TableModel tm) {
        tableColumns = new TableColumn[0];
        rowHeight = 18;
        gridColor = Color.gray;
        selectionBackground = new Color(0, 0, 128);
        selectionForeground = Color.white;
        showVerticalLines = true;
        showHorizontalLines = true;
        continuousGrid = false;
        autoResizeMode = AUTO_RESIZE_NEXT_COLUMN;
        selectionAllowed = true;
        selectedRow = -1;
        renderer = new TableRenderer();
        tableModel = tm;
        tableHeader = new TableHeader(this);
        setBackground(Color.lightGray);
        setForeground(Color.black);
        setFont(new Font("Times-Roman", Font.PLAIN, 12));
        setLayout(new BorderLayout());
        add("North", tableHeader);
        
        final ScrollPane pane =  (ScrollPane) add("Center", new ScrollPane());
        Adjustable adjustable = pane.getVAdjustable();
        
        if (adjustable != null)

            adjustable.setUnitIncrement( rowHeight);

        adjustable = pane.getHAdjustable();
        if (adjustable != null) {

            adjustable.setUnitIncrement(32);

            // Keeps the header's horizontal offset equal to the scroll position so titles stay
            // over their columns.
            adjustable.addAdjustmentListener(new AdjustmentListener() {

                public void adjustmentValueChanged(AdjustmentEvent e) {

                    if (tableHeader != null)

                        tableHeader.setOffset(e.getValue());
                }

            });
        }


        viewport = new Container() {
        public void paint(Graphics g) {

            java.awt.Adjustable bar = pane.getVAdjustable();
            int offset = bar.getValue();
            int w = getSize().width;
            int h = bar.getVisibleAmount();

            Rectangle clip = g.getClipBounds();

            // Limits painting to the visible vertical range, from the scroll value down by the
            // visible amount.
            clip = clip.intersection(new Rectangle(0, offset, w, h));

            g.setClip(clip.x, clip.y, clip.width, clip.height);

            super.paint(g);
        }

        private final ComponentAdapter resizeListener = new ComponentAdapter() {

                public void componentResized(ComponentEvent e) {

                    distributeColumnWidths(e.getComponent().getSize().width);
                    pane.repaint();
                }

            };

        // The listener is removed before it is added, so repeated addNotify calls register it only
        // once.
        public void addNotify() {
            super.addNotify();
            // redistribute column widths whenever the scroll pane is resized
            getParent().removeComponentListener(resizeListener);
            getParent().addComponentListener(resizeListener);
        }


        // Width is the sum of the column widths only when auto-resize is off, which lets the pane
        // scroll horizontally. Otherwise it is 0, since the columns are fitted to the pane. Height
        // is one row height per model row.
        public Dimension getPreferredSize() {

            int w = 0;
            if (autoResizeMode == AUTO_RESIZE_OFF)

                for (int i = 0; i < tableColumns.length; i++)

                    w += tableColumns[i].getWidth();


            return new Dimension(w, rowHeight * (tableModel == null ? 0 : tableModel.getRowCount()));
        }

    };

        viewport.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                // Integer division maps a click to a row: y 40 with 18 px rows is row 2.
                rowClicked(e.getY() / rowHeight, e.getClickCount());
            }

        });

        pane.add(viewport);
        viewport.setLayout(null);
        // Runs after the viewport exists, because resizeColumns reads its size and repaints it.
        initializeColumns(viewport);
    }

    public void removeActionListener(ActionListener actionlistener) {
        actionListener = java.awt.AWTEventMulticaster.remove(actionListener, actionlistener);
    }

    /**
     * Clicks below the last row, or while selection is off, are ignored. Listeners get a
     * DESELECTED event for the previous row, even if it is the same row, and then a SELECTED
     * event. A double click also sends an action whose command is the row index.
     */
    void rowClicked(int row, int clkCount) {
        if (!selectionAllowed || row >= tableModel.getRowCount())
            return;
        int oldRow = selectedRow;
        setSelectedRow(row);
        if (itemListener != null) {
            if (oldRow != -1)

                itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(oldRow), ItemEvent.DESELECTED));


            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(selectedRow), ItemEvent.SELECTED));
        }
        if (clkCount > 1 && actionListener != null)

            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "" + selectedRow));
    }

    /**
     * Below 50 px, or with no columns, nothing changes. Otherwise each column but the last moves
     * from its preferred width in proportion to its slack over its minimum width. The last column
     * takes the rest, so the total is exactly w.
     */
    void distributeColumnWidths(int w) {

        // no columns or too little room
        if (tableColumns.length == 0 || w < 50)

            return;

        if (autoResizeMode != AUTO_RESIZE_OFF) {
            int bigW = 0;
            int smallW = 0;
            for (int i = 0; i < tableColumns.length; i++) {
                bigW += tableColumns[i].getPreferredWidth();
                smallW += tableColumns[i].getMinimumWidth();
            }

            // Two columns preferring 100 with minimum 50 give bigW 200 and smallW 100. For w 300
            // the ratio is 1.0, so the first column gets 150 and the last 300 - 150 = 150.
            float ratio = (float) (w - bigW) / (bigW - smallW);

            int xformW = 0;
            for (int i = 0; i < tableColumns.length - 1; i++) {
                int cbig = tableColumns[i].getPreferredWidth();
                int csml = tableColumns[i].getMinimumWidth();
                int nsize = cbig + (int) ((cbig - csml) * ratio);
                tableColumns[i].setWidth( nsize);
                xformW += nsize;
            }

            tableColumns[tableColumns.length - 1].setWidth(w - xformW);
        }
        // Runs in every mode, so with resizing off the current widths are just reapplied.
        resizeColumns();
    }

    public void removeItemListener(ItemListener itemlistener) {
        itemListener = java.awt.AWTEventMulticaster.remove(itemListener, itemlistener);
    }

    public void addActionListener(ActionListener actionlistener) {
        actionListener = java.awt.AWTEventMulticaster.add(actionListener, actionlistener);
    }

    /**
     * Removes the old column components from the given container, adds one column per model column
     * named by getColumnName, then re-lays them.
     */
    private void initializeColumns(Container headerContainer) {

        if (tableModel == null)

            return;
        int cols = tableModel.getColumnCount();

        for (int i = 0; i < tableColumns.length; i++)
            headerContainer.remove(tableColumns[i]);

        tableColumns = new TableColumn[ cols];

        for (int i = 0; i < cols; i++) {

            tableColumns[i] = new TableColumn(this, i);

            headerContainer.add(tableColumns[i]);

            tableColumns[i].setIdentifier(tableModel.getColumnName(i));
        }

        this.resizeAndRepaint();
    }

    public TableHeader getTableHeader() {
        return tableHeader;
    }

    public void setTableHeader(TableHeader header) {
        if (tableHeader != null)
            remove(tableHeader);
        if (header != null) {
            tableHeader = header;
            add("North", tableHeader);
        }
    }

    public void setTableRenderer(TableRenderer r) {
        this.renderer = r;
        resizeAndRepaint();
    }

    public TableRenderer getTableRenderer() {
        return renderer;
    }

    /**
     * Matches on the identifier, which is the model column name; returns null when none matches.
     */
    public TableColumn getColumn(Object header) {
        for (int ix = 0; ix < tableColumns.length; ix++) {

            if (tableColumns[ix].getIdentifier().equals(header))

                return tableColumns[ix];
        }
        return null;
    }
}
