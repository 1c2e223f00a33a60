/*
 * Panel that joins a title strip of left and right column headers with a tree view, optionally
 * framed by a 2-pixel border, and makes the tree's name column fill whatever width the fixed
 * columns leave. The title view is built in the constructor and placed at the north. The tree view
 * must be set through setTreeView before resizing, sizing or adding columns, since those read it
 * directly. Column counts start from the vectors given and grow through addColumn, and tooltip
 * requests go to whichever child was hit.
 */
package com.pelrara.sametime.guiutils.tree;

import com.pelrara.sametime.gdk.tooltip.STToolTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Vector;

public class McListView extends Panel
   implements ComponentListener, STToolTip
{
	private int m_borderSize;

	private McTitleView m_titleView;
	private TreeView    m_treeView;
	
	private int m_nbOfLeftColumns = 0;
	private int m_nbOfRightColumns = 0;

	//=========================================================
	// Tooltip
	//---------------------------------------------------------

	public String getToolTipText(Component component, Point pt) {
		// Stays null for any component other than the two children.
		String text=null;
		
		if (component == m_titleView) {
			text = m_titleView.getToolTipText(component, pt); 
		}
		else if (component == m_treeView) {
			text = m_treeView.getToolTipText(component, pt);
		}
		
		return text;
	}
	
	public Vector getToolTipComponents() {
		Vector v = m_titleView.getToolTipComponents();

		// Tree components are added only once a tree view has been set.
		if (m_treeView != null) {
			Vector w = m_treeView.getToolTipComponents();
			for (int i=0; i < w.size(); i++) {
				v.addElement(w.elementAt(i));
			}
		}
	
		return v;
	}
	
	public void setToolTipText(Component component, String tooltipText) {
		// Not used
	}
	
        public void componentShown(ComponentEvent event) {
        }
	public int getNbOfLeftColumns() {
		return m_nbOfLeftColumns;
	}
	public int getNbOfRightColumns() {
		return m_nbOfRightColumns;
	}
	protected int getBorderSize() {
		return m_borderSize;
	}
	public Insets getInsets() {
		Insets insets = (Insets)super.getInsets().clone();
		// Adds the border width to every side; border 2 on zero insets gives 2 on each side.
		insets.top += m_borderSize;
		insets.left += m_borderSize;
		insets.bottom += m_borderSize;
		insets.right += m_borderSize;
		return insets;
	}
	public void componentResized(ComponentEvent event) {
		Dimension size = getSize();
		Dimension minSize = getMinimumSize();
		// At or below the minimum width the name column drops to its own minimum; otherwise it
		// gets the width left after both borders, 15 reserved pixels and all fixed columns, so
		// width 400, border 2 and columns of 150 give 400-4-15-150 = 231.
		if(size.width <= minSize.width){
			m_treeView.m_nameWidth = m_treeView.m_minNameWidth;
		}else{
			int space = size.width - 2 * m_borderSize;
			space = space - 15;
			m_treeView.m_nameWidth = space - getAllColumnsWidth();
		}
		repaint();
	}
	
	protected int getNameWidth() {return m_treeView.m_nameWidth;}
        public void componentHidden(ComponentEvent event) {
        }

	public McListView(boolean showBorder, Vector leftColumnAttributes, Vector rightColumnAttributes){
		if(showBorder){
			m_borderSize = 2;
		}else{
			m_borderSize = 0;
		}
		setLayout(new BorderLayout());
		if(leftColumnAttributes == null){
			leftColumnAttributes  = new Vector();
		}
		// Null vectors are replaced by empty ones, so the counts start at 0.
		m_nbOfLeftColumns = leftColumnAttributes.size();

		if(rightColumnAttributes == null){
			rightColumnAttributes  = new Vector();
		}
		m_nbOfRightColumns = rightColumnAttributes.size();

		m_titleView = new McTitleView(this, leftColumnAttributes, rightColumnAttributes);
		add(m_titleView, BorderLayout.NORTH);

		// Listens to its own size changes so the name column width is recomputed.
		addComponentListener(this);
	}

	public McListView(boolean showBorder){
		this(showBorder, null, null);
	}


	public void paint(Graphics g){
		if(m_borderSize > 0){
		        // Uses the inherited insets without the border, so the frame is drawn in the area
		        // this class's getInsets reserves.
		        Insets insets = super.getInsets();
			int w = getSize().width - insets.left - insets.right;
			int h = getSize().height - insets.top - insets.bottom;
	
			g.setColor(Color.gray);
			int i;
			for(i=0; i<m_borderSize; i++){
				// Draws m_borderSize nested rectangles, each one pixel further in; those in the
				// outer half are raised and the rest sunk, so with size 2 the outer ring is raised
				// and the inner one sunk.
				g.draw3DRect(i+insets.left, i+insets.top, w-2*i-1, h-2*i-1, (i<(m_borderSize/2)));
			}
		}
	}
	
	protected void setNameWidth(int width) {
	    m_treeView.m_nameWidth = width;
	}
	
	public void addColumn(int columnIndex, ColumnAttributes ca) 
	{
	   getTitleView().addColumn(columnIndex, ca);
	   getTreeView().addColumn(columnIndex);
	   // A positive index counts as a right column, zero or negative as a left one.
	   if ( columnIndex > 0 ) {
	   	++m_nbOfRightColumns;
	   }
	   else {
	   	++m_nbOfLeftColumns;
	   }
	}

        public void setHoverBased(boolean state) { }

	public McTitleView getTitleView() {
		return m_titleView;
	}
	
	public Dimension getMinimumSize(){
		Dimension d = new Dimension();

		int height = 2 * m_borderSize;
		// Height fits six tree items plus the top and bottom border; the width adds the same 15
		// pixels that componentResized reserves to the name minimum and all columns.
		int th = 6*TreeView.ITEM_HEIGHT;
		height += th;
		d.setSize((2*m_borderSize)+15+m_treeView.m_minNameWidth+getAllColumnsWidth(), height);
		return d;
	}

        public Dimension getPreferredSize(){
            return getMinimumSize();
        }
	
	public void componentMoved(ComponentEvent event) {
	}

        public boolean isHoverBased() {
            return true;
        }
	
	/**
	 * Sums the stored widths of every left and right title column; the name column is not
	 * included.
	 */
	protected int getAllColumnsWidth(){
		Enumeration el = m_titleView.getLeftTitles().elements();
		Enumeration er = m_titleView.getRightTitles().elements();
		
		int total = 0;
		while(el.hasMoreElements()){
			ColumnAttributes ca = (ColumnAttributes)el.nextElement();
			total += ca.getWidth();
		}
		while(er.hasMoreElements()){
			ColumnAttributes ca = (ColumnAttributes)er.nextElement();
			total += ca.getWidth();
		}
		return total;
	}
	
	public TreeView getTreeView() {
		return m_treeView;
	}

	public void setTreeView(TreeView treeView) {
		this.m_treeView = treeView;
	}
}
