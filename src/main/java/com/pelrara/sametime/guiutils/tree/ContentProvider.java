/*
 * Supplies the cells for a column: one per contact record, a header cell and an empty placeholder
 * cell.
 */
package com.pelrara.sametime.guiutils.tree;

import java.util.Hashtable;

public interface ContentProvider {

	public CellData getContent(ColumnAttributes attributes, Hashtable contactInfo);
	public CellData getColumnHeader(ColumnAttributes attributes);
   public CellData getEmptyContent(ColumnAttributes attributes);

}
