/*
 * Serves a fixed header cell and a fixed empty cell, and maps a contact value to a cell through a
 * lookup table given at construction; no method here reads its column argument.
 */
package com.pelrara.sametime.guiutils.tree;

import java.util.Hashtable;

public class DefaultContentProvider implements ContentProvider {
	private CellData m_columnHeader;
	private CellData m_emptyContent;
	private Hashtable m_contentTable;

    public CellData getContent(ColumnAttributes attributes, Hashtable contactInfo) {
    	if (contactInfo == null) return m_emptyContent;
       	// Only the first value the Hashtable enumerates is used, so with several entries the
       	// choice depends on hashing; an empty table throws NoSuchElementException, and a value
       	// absent from the content table gives null.
       	Object value = contactInfo.elements().nextElement();
    	return (CellData)m_contentTable.get(value);
    }

	public DefaultContentProvider(CellData columnHeader,
							Hashtable contentTable,
							CellData emptyContent)
	{
		m_columnHeader  = columnHeader;
		m_contentTable = contentTable;
		m_emptyContent = emptyContent;
	}

    public CellData getEmptyContent(ColumnAttributes attributes) {
    	return m_emptyContent;
    }

    public CellData getColumnHeader(ColumnAttributes attributes) {
    	return m_columnHeader;
    }

    public Hashtable getContentTable(ColumnAttributes attributes) {
    	return m_contentTable;
    }
}
