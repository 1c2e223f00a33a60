/*
 * A table that is its own TableModel, keeping rows in an Object[][] and column titles in a
 * String[]. Each row operation builds a new array with System.arraycopy, moves the selection so
 * the same row stays selected, and re-lays the columns.
 */
package com.pelrara.sametime.guiutils.sttable;

import com.pelrara.sametime.guiutils.sttable.table.TableModel;

public class StTableC extends StTable implements TableModel {

    private Object tableData[][];
    private String[] titles;

    public StTableC(String clmnnames[], Object tableData[][]) {
        // The superclass gets no model here because the titles are not yet set.
        // setTableModel(this) runs once they are, since building the columns reads them.
        super( null);
        titles = clmnnames;
        if (tableData != null)
            this.tableData = tableData;
        else
            this.tableData = new Object[0][0];
        setTableModel(this);
    }

    public StTableC( String titles[]) {
        this( titles, null);
    }

    public void addRowAt( Object rowData[], int position) {
        if (rowData == null || position < 0 || position > tableData.length)
            return;
        else {
            addRowsAt(new Object[][] {
                rowData
            }, position);
            return;
        }
    }

    /**
     * Later rows move up by one. With 4 rows, removing row 1 turns a selection of 3 into 2;
     * removing the selected row clears the selection.
     */
    public void removeRow( int row) {
        if (row < 0 || row >= tableData.length)
            return;
        Object res[][] = new Object[tableData.length - 1][];
        System.arraycopy( tableData, 0, res, 0, row);
        System.arraycopy( tableData, row + 1, res, row, tableData.length - row - 1);
        tableData = res;
        int selrow = getSelectedRow();
        if (selrow == row)
            setSelectedRow(-1);
        else
        if (selrow > row)
            setSelectedRow(selrow - 1);
        resizeAndRepaint();
    }

    /**
     * Removes rows frow through lrow - 1, swapping the bounds if they come in reverse. With 5
     * rows, removing 1 to 3 keeps rows 0, 3 and 4; a selection of 2 is cleared and a selection of
     * 4 becomes 2.
     */
    public void removeRows( int frow, int lrow) {
        if (frow < 0 || lrow > tableData.length)
            return;
        if (lrow < frow) {

            int t = frow;

            frow = lrow;

            lrow = t;
        }
        Object res[][] = new Object[tableData.length + frow - lrow][];
        System.arraycopy( tableData, 0, res, 0, frow);
        System.arraycopy( tableData, lrow, res, frow, tableData.length - lrow);
        tableData = res;
        int selrow = getSelectedRow();
        if (selrow >= frow)

            if (selrow < lrow)

                setSelectedRow(-1);
            else
                setSelectedRow(selrow + frow - lrow);

        resizeAndRepaint();
    }

    public void removeAllRows() {
        tableData = new Object[0][0];
        setSelectedRow(-1);
        resizeAndRepaint();
    }

    public void addRow( Object rowData[]) {
        if (rowData == null)

            return;
        else

            addRowAt(rowData, tableData.length);

    }

    public void addRows( Object rowData[][]) {
        if (rowData == null || rowData.length == 0)

            return;
        else

            addRowsAt(rowData, tableData.length);

    }

    /**
     * Inserts before position, so a position equal to the row count appends. A selected row 2
     * becomes 5 after 3 rows go in at 1.
     */
    public void addRowsAt( Object rowData[][], int position) {
        if (rowData == null || rowData.length == 0 || position > tableData.length)

            return;
        Object res[][] = new Object[tableData.length + rowData.length][];
        System.arraycopy( tableData, 0, res, 0, position);
        System.arraycopy( rowData, 0, res, position, rowData.length);
        System.arraycopy( tableData, position, res, position + rowData.length, tableData.length - position);
        tableData = res;
        int selrow = getSelectedRow();
        if (selrow >= position)

            setSelectedRow(selrow + rowData.length);

        resizeAndRepaint();
    }

    public Object getValueAt( int row, int col) {
        return tableData[row][col];
    }

    /**
     * Only the changed row is repainted, since the row count does not change.
     */
    public void setValueAt( Object value, int row, int col) {
        tableData[row][col] = value;
        repaintRow(row);
    }

    public int getRowCount() {
        return tableData.length;
    }

    /**
     * Returns the stored row array itself, or null when the index is out of range.
     */
    public Object[] getRowAt( int row) {
        if (row < 0 || row >= tableData.length)

            return null;
        else

            return tableData[row];

    }

    /**
     * A position equal to the row count appends. Otherwise the row is replaced in place and only
     * that row is repainted.
     */
    public void setRowAt( Object rowData[], int position) {
        if (position < 0 || position > tableData.length || rowData == null || rowData.length == 0)

            return;
        if (position == tableData.length)

            addRows(new Object[][] {
                rowData
            });
        else {

            tableData[position] = rowData;

            repaintRow( position);
        }
    }

    public int getColumnCount() {
        return titles.length;
    }

    public String getColumnName( int column) {
        return titles[column];
    }

}
