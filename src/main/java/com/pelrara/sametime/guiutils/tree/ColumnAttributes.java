/*
 * Holds settings for one tree-list column: a set of integer attribute flags, a signed pseudo
 * order, a content provider, a sorter, tooltip text and a width. The width is raised to a
 * class-wide minimum, 30 unless changed, each time it is set.
 */
package com.pelrara.sametime.guiutils.tree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ColumnAttributes{
	private static int m_minColumnWidth = 30;
	private String m_tooltip;
	private Hashtable m_attributes = new Hashtable();
	private int m_pseudoOrder;
	private ContentProvider m_provider;
	private Sorter m_sorter = new DefaultSorter();
	private int m_width;

	public void setTooltipText( String tooltip) {
		m_tooltip = tooltip;
	}

	public int  getPseudoOrder() {
		return m_pseudoOrder;
	}

	public ColumnAttributes(int[] attributes, int pseudoOrder, ContentProvider provider, int width){
		m_pseudoOrder = pseudoOrder;
		m_provider = provider;
		setWidth(width);
		// Null attributes leave the set empty; duplicate values collapse because each value is its
		// own key.
		for(int i=0; (attributes != null) && (i<attributes.length); i++){
			Integer attr = new Integer(attributes[i]);
			m_attributes.put(attr, attr);
		}
	}

	public ColumnAttributes(int[] attributes, int pseudoOrder, ContentProvider provider){
		// The width defaults to the minimum in force at construction.
		this(attributes, pseudoOrder, provider, m_minColumnWidth);
	}

	public ContentProvider getProvider(){
		return m_provider;
	}

	public Sorter getSorter(){
		return m_sorter;
	}


	public void setSorter(Sorter theNewSorter){
		m_sorter = theNewSorter;
	}

	public static int getMinColumnWidth(){
		return m_minColumnWidth;
	}

	public static void setMinColumnWidth(int minColumnWidth){
		m_minColumnWidth = minColumnWidth;
	}

	/**
	 * Starts at 1 and adds one for each leading element of v whose absolute pseudo order is at
	 * most this one, stopping at the first larger one, so v should be sorted by absolute order.
	 * Orders 1, 3, 5 and this -4 give 3, negated to -3 to keep the sign. A null v, or a v already
	 * holding this column, gives ±1.
	 */
	public int getRealOrder(Vector v){
		int realOrder = 1;
		if(v != null){
			if(v.indexOf(this) == -1){
				int myOrder = Math.abs(m_pseudoOrder);
				Enumeration elements = v.elements();
				while (elements.hasMoreElements()){
					ColumnAttributes ca2 = (ColumnAttributes)elements.nextElement();
					if(Math.abs(ca2.m_pseudoOrder) <= myOrder) realOrder++;
					else break;
				}
			}
		}
		if(m_pseudoOrder < 0) realOrder = -realOrder;
		return realOrder;
	}

    public boolean containsAttribute(int attr){
	    Object o = new Integer(attr);
	    return m_attributes.containsKey(o);
    }

    protected int getWidth() {
	    return m_width;
    }

    protected void setWidth(int width) {
	    m_width = width;
	    if( m_width < m_minColumnWidth ){
	        m_width = m_minColumnWidth;
	    }
    }

    public String getTooltipText() {
	    return m_tooltip;
    }
}
