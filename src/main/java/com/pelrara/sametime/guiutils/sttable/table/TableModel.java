/*
 * Read-only access to row and column counts, column names and cell values.
 */
package com.pelrara.sametime.guiutils.sttable.table;

public interface TableModel {
	int getRowCount( );
	int getColumnCount( );
	String getColumnName( int index );
	Object getValueAt( int row, int column );
}
