/*
 * An AWT panel that shows the rows of a TreeModelMethods model as a one-level tree, as a flat
 * list, or as the body of a multi-column list when built around an McListView. m_items holds the
 * flattened rows in display order. Model callbacks and expand/collapse edit m_items, then
 * setVirtualSize recomputes the content size, rebuilds the offscreen image and lays out the
 * scrollbars. paint redraws that image starting at row m_first and draws it shifted by
 * m_HorizontalOffset. Mouse and key handlers change the selection flags on the nodes, move the
 * m_lastSelection anchor and notify every registered ViewListener.
 */
package com.pelrara.sametime.guiutils.tree;

import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.gdk.tooltip.STToolTip;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The panel is its own listener for scrollbar, focus, mouse, key and component events; the
 * constructor registers all of them.
 */
public class TreeView extends Panel implements TreeModelListener, AdjustmentListener, FocusListener, MouseListener, KeyListener, ComponentListener, ImageObserver, STToolTip
{
	/**
	 * Mode values for the first constructor; only LIST_MODE changes anything, by switching off
	 * tree mode.
	 */
	public static final short TREE_MODE = 0, LIST_MODE = 1;
	/**
	 * Row height shared by every instance; the offscreen painters raise it to the tallest font
	 * height they meet and never lower it.
	 */
	protected static int ITEM_HEIGHT = 16;
	protected static short ICON_WIDTH = 16;
	/**
	 * PADDING is the space on each side of a row's text; LEVELS_GAP is the indent per tree level,
	 * so level-1 rows start at x=20.
	 */
	private short PADDING = 3, LEVELS_GAP = 20;
	protected static final int SCROLLBARS_WIDTH = 15;
	/**
	 * Longest gap in milliseconds between two non-right clicks that still counts as a double
	 * click.
	 */
	private static final long DCLICK_INTERVAL = 350;
	/**
	 * Inset in pixels from the panel edge where content starts, matching the 2-pixel bevel from
	 * paintBorders; the multi-column constructor sets it to 0.
	 */
	private int m_bounds = 2;
	/**
	 * m_nameWidth is the width of the name column in multi-column mode and starts at the minimum.
	 */
	protected int m_minNameWidth = 150, m_nameWidth;
	private Scrollbar m_Hscrollbar, m_Vscrollbar;
	private Image m_offscreen;
	/**
	 * Index in m_items of the top visible row, kept equal to the vertical scrollbar value whenever
	 * that bar is shown.
	 */
	private int m_first = 0;
	/**
	 * The negated horizontal scrollbar value; the offscreen image is drawn shifted by it, and
	 * mouse points are shifted back by it for hit tests.
	 */
	protected int m_HorizontalOffset = 0;
	private boolean m_clearOffscreen = true;
	/**
	 * Lets the first paint clear the whole area; later paints clear it only while the list is
	 * empty.
	 */
	private boolean m_clearBackground = true;
	/**
	 * Virtual content size from setVirtualSize; it drives the scrollbar decisions and the
	 * offscreen width.
	 */
	private Dimension m_size = new Dimension();
	private boolean m_focus = false;
	private boolean m_firstPainted = true;
	/**
	 * Time and position of the last non-right click, compared against the next click to detect a
	 * double click.
	 */
	private long m_lastClicked = 0;
	private Point m_clicked = new Point(0,0);
	/**
	 * Flattened visible rows. In tree mode an expanded level-1 node is followed by its child rows,
	 * or by one EmptyNode placeholder when it has no children.
	 */
	private Vector m_items = new Vector();
	/**
	 * Current node and anchor for Shift ranges; after each structural change it is moved to a
	 * remaining row if its node was removed.
	 */
	protected TreeNode m_lastSelection;
	private TreeModelMethods m_model;
	private boolean m_singleSelection = false;
	private boolean m_treeMode = true;
	private Vector m_listeners = new Vector();
	private boolean m_border = false;
	/**
	 * False once built around an McListView; it chooses the painter and the way the virtual size
	 * is measured.
	 */
	private boolean m_singleColumn = true;
	/**
	 * Counts of data columns drawn left and right of the name column in multi-column mode.
	 */
	private int m_nbOfLeftColumns = 0;
	private int m_nbOfRightColumns = 0;
	protected McListView m_mcListView;
	private TooltipProvider m_tooltipProvider = null;
	
	public void removeViewListener(ViewListener listener)
	{
		m_listeners.removeElement(listener);
	}
	
	public Vector getToolTipComponents()
	{
		Vector comps = new Vector();
		comps.addElement(this);
		return comps;
	}
	
	public void componentShown(ComponentEvent e)
	{
	}
	
	/**
	 * The image is as wide as the larger of the content and the inner area, and as tall as the
	 * inner area less any horizontal bar; both sizes are kept at least 1. The old image is flushed
	 * only after the new one has been drawn.
	 */
	private void createImage()
	{		
		Rectangle bounds = getInnerBounds();
		int height = Math.max(1, isHorizontalScrollbarNeeded() ? bounds.height - SCROLLBARS_WIDTH : bounds.height);
		int width = Math.max(1, Math.max(m_size.width, bounds.width));
		Image tmpImage = m_offscreen;
		m_offscreen = createImage(width , height); 
		refreshOffscreen();		
		if (tmpImage != null) 
			tmpImage.flush();		
	}
	
	/**
	 * The inset is taken off the width and height only once, so a 200x100 panel with inset 2 gives
	 * (2,2,198,98); with inset 0 it returns getBounds, whose origin is the panel's position in its
	 * parent.
	 */
	private Rectangle getInnerBounds()
	{
		Rectangle bounds = getBounds();
		if (m_bounds != 0)
		{
			return new Rectangle(m_bounds, m_bounds, bounds.width -m_bounds, 
								 bounds.height -m_bounds);
		}
		else
			return bounds;
	}
	
	/**
	 * In multi-column mode setVirtualSize also rebuilds the image and the scrollbars. In
	 * single-column mode m_size does not depend on the panel size, so only the image and the
	 * scrollbars are redone.
	 */
	public void componentResized(ComponentEvent e) 
	{
		if (!m_singleColumn)
			setVirtualSize();
		else
		{
			createImage();
			setScrollbars();
		}
		repaint();
	}
	
	public int getMinNameWidth()
	{
		return m_minNameWidth;
	}
	
	public void setMinNameWidth(int min)
	{
		m_minNameWidth = min;
	}
	
	/**
	 * Removes as many rows after the node as the model reports children for it, which expects
	 * those rows to be the children nodeExpanded inserted. A childless node loses its placeholder
	 * instead.
	 */
	public void nodeCollapsed(TreeNode node)	
	{							
		boolean repaint = false;
		int nbItems;		
		// Index of the last row that can be on screen; with m_first=10 and an inner height of 98,
		// ceil(98/16)=7 gives 16.
		int last = m_first + (int)Math.ceil((double)getInnerBounds().height / 
							  ITEM_HEIGHT) -1;
		int selected = m_items.indexOf(m_lastSelection);
		int index = m_items.indexOf(node);
			
		if (index <= last) repaint = true;
		
		if ((nbItems = m_model.getChildCount(node)) > 0)
		{
			while (nbItems-- > 0)
			{
				// Always reads index+1, because each removal shifts the next child into that slot.
				TreeNode item = (TreeNode)m_items.elementAt(index+1);
				item.setSelected(false);
				m_items.removeElement(item);
			}
		}
		else
			removeEmptyNode(node);
		// If the anchor was among the removed children, the row now at its old index, or the last
		// row, becomes the selection.
		if (!m_items.contains(m_lastSelection))
		{
			m_lastSelection = (TreeNode)m_items.elementAt
			(Math.min(m_items.size()-1, selected));
			m_lastSelection.setSelected(true);			
		}
		setVirtualSize();
		notifySelectionChanged();	
		notifyNodeCollapsed(node);
		if (repaint)
			repaint();
	}
	
	public void mouseReleased(MouseEvent me) {}
	
	/**
	 * Computes how many whole rows fit, e.g. 98/16 = 6 without a horizontal bar. If the current
	 * selection is off screen, the top row is moved so the selection becomes the bottom visible
	 * row. Each navigation key then picks a new selection index and a new top row.
	 */
	public void keyPressed(KeyEvent ke) 
	{
		if (m_items.isEmpty()) return;
		
		boolean hscrollbar = m_Hscrollbar.isShowing();
		int pageSize = hscrollbar ?
					(getInnerBounds().height - SCROLLBARS_WIDTH) / ITEM_HEIGHT :
					getInnerBounds().height / ITEM_HEIGHT;
					
		int last = 0;
		int lastItem = 0;
		if (m_lastSelection != null)
			lastItem = m_items.indexOf(m_lastSelection);			
		
		int max = 0, first = 0;
		
		if(m_Vscrollbar.isShowing())
		{
			max = m_Vscrollbar.getMaximum();
			first = m_Vscrollbar.getValue();
		
			if (lastItem < first || lastItem >= (first + pageSize))
				first = Math.max(lastItem + 1 - pageSize, 0);
		}
			
		int code = ke.getKeyCode();
		boolean redraw = false;
		
		switch (code) 
		{
			case KeyEvent.VK_HOME:
				last = 0;
				first = 0;
				redraw = true;
				break;
			// first=max-1 is the highest top index, since setVerticalScrollbar sets the maximum to
			// size-rows+1.
			case KeyEvent.VK_END:
				last = m_items.size()-1;
				first = max-1;
				redraw = true;
				break;
			// With lastItem=3, pageSize=6 and first=0, last becomes 8; 8 >= 6 moves first to
			// min(5, max-1).
			case KeyEvent.VK_PAGE_DOWN:
				last = Math.min(lastItem + pageSize -1, m_items.size() -1);
				if (last >= first + pageSize)
					first = Math.min(first + pageSize - 1, max - 1);
				redraw = true;
				break;
			case KeyEvent.VK_PAGE_UP:
				last = Math.max(lastItem - pageSize +1, 0);
				first = Math.min(last, first);
				redraw = true;
				break;
			case KeyEvent.VK_UP:
				last = Math.max(lastItem - 1, 0);
				
				if (last < first)
					first = last;
				redraw = true;
				break;
			case KeyEvent.VK_DOWN:
				last = Math.min(lastItem + 1, m_items.size() -1);
				if (last >= first + pageSize)
					first = Math.min(first +1, max);
				redraw = true;
				break;
			// Space advances one row and wraps to the top from the last row.
			case KeyEvent.VK_SPACE:
				if (lastItem == m_items.size()-1)
					last = first = 0;
				else
				{
					last = Math.min(lastItem +1, m_items.size() -1);
					if (last >= first + pageSize)
						first = Math.min(first +1, max-1);
				}
				redraw = true;
				break;
			// Delete only reports the selected nodes to the listeners; it changes neither the
			// selection nor the view.
			case KeyEvent.VK_DELETE:
				Vector tmpItems = getSelectedNodes();
				if (!tmpItems.isEmpty())
					notifyDeletePressed(tmpItems);
				break;
			// Right expands and Left collapses a level-1 node through nodeDoubleClicked, which
			// also makes that node the only selection; m_lastSelection must be non-null here.
			case KeyEvent.VK_RIGHT:
				if (m_lastSelection.getLevel() == 1 && 
					!m_lastSelection.isExpanded())
					nodeDoubleClicked(m_lastSelection);
				break;
			case KeyEvent.VK_LEFT:
				if (m_lastSelection.getLevel() == 1 && 
					m_lastSelection.isExpanded())
				nodeDoubleClicked(m_lastSelection);
				break;
		}
		// Without Shift every other selection is cleared. With Shift the inclusive range between
		// the old and new index is added to the existing selection.
		if (redraw)
		{
			if (!ke.isShiftDown())
			{
				for (Enumeration e = m_items.elements() ; e.hasMoreElements() ;)
				{
					TreeNode node = (TreeNode)e.nextElement();
					node.setSelected(false);							
				}
			}
			else
			{
				int min = (last > lastItem) ? lastItem : last;
				int maxIndex = (last > lastItem) ? last : lastItem;
				
				for (int index = min; index <= maxIndex; index++)
					((TreeNode)m_items.elementAt(index)).setSelected(true);	
			}
			// m_first is only changed while the bar is visible; otherwise setScrollbars keeps it
			// at 0.
			if (m_Vscrollbar.isShowing())
			{
				m_Vscrollbar.setValue(first);
				m_first = first;
			}
			m_lastSelection = (TreeNode)m_items.elementAt(last);
			m_lastSelection.setSelected(true);
			notifySelectionChanged();
			m_clearOffscreen = true;
			repaint();
		}
	}
	
	private void notifyDeletePressed(Vector nodes)
	{
		for (Enumeration e = m_listeners.elements() ; e.hasMoreElements() ;)
			((ViewListener)e.nextElement()).deletePressed(nodes);
	}
	
	/**
	 * One selection Vector is built and the same instance is passed to every listener.
	 */
	private void notifySelectionChanged()
	{
		Vector selected = getSelectedNodes();
		for (Enumeration e = m_listeners.elements() ; e.hasMoreElements() ;)
			((ViewListener)e.nextElement()).selectionChanged(selected);
	}
		
	private void notifyNodeCollapsed(TreeNode node)
	{
		for (Enumeration e = m_listeners.elements() ; e.hasMoreElements() ;)
			((ViewListener)e.nextElement()).nodeCollapsed(node);
	}
	
	/**
	 * The maximum is the overflow width with a floor of 2, and the visible amount is 1; e.g.
	 * content 400 in a 198-wide area with a vertical bar (183) gives 217. The old value is clamped
	 * below the old maximum before the reset, and the offset mirrors the value.
	 */
	private void setHorizontalScrollbar(boolean vOn)
	{
		int width = getInnerBounds().width;
		if (vOn) 
			width -= SCROLLBARS_WIDTH;		
		int value = Math.min(m_Hscrollbar.getValue(), m_Hscrollbar.getMaximum()-1);
		int maximum = Math.max(2, m_size.width-width);	
		m_Hscrollbar.setValues(value, 1, 0, maximum);		
		m_HorizontalOffset = -m_Hscrollbar.getValue();		
	}
	
	public void mouseExited(MouseEvent me) {}	
	
	public int getItemHeight()
	{
		return ITEM_HEIGHT;
	}	
	
	/**
	 * Single column: height is rows*ITEM_HEIGHT and width is the widest text plus both paddings,
	 * the icon and, in tree mode, the level indent; a level-1 row with 80-pixel text needs
	 * 80+6+16+20=122. Multi-column: the name width plus all column widths. Every structural change
	 * ends here to redo the image and the scrollbars.
	 */
	private void setVirtualSize()
	{		
		m_clearOffscreen = true;
		FontMetrics fm;
		int width = 0, height = 0;
		if (m_singleColumn)
		{
			for (Enumeration e = m_items.elements() ; e.hasMoreElements() ;) 
			{
				TreeNode node = (TreeNode)e.nextElement();
				fm = getFontMetrics(node.getFont());
				height += ITEM_HEIGHT;
				width = Math.max(fm.stringWidth(node.m_value) +
					(PADDING * 2) + ICON_WIDTH + 
					(m_treeMode ? (LEVELS_GAP * node.getLevel()): 0), width);
			}
		}
		else
		{
			width = m_nameWidth + m_mcListView.getAllColumnsWidth();
			height = m_items.size() * ITEM_HEIGHT;
		}	
		m_size = new Dimension(width,height);	
		createImage();	
		setScrollbars();
	}
	
	/**
	 * A horizontal bar is needed when the content is wider than the area, or when it is taller
	 * than the area less a bar and wider than the width left beside a vertical bar;
	 * isVerticalScrollbarNeeded is the mirror of this test.
	 */
	private boolean isHorizontalScrollbarNeeded()
	{
		Rectangle bounds = getInnerBounds();
		return (m_size.width > bounds.width || (m_size.height > 
			(bounds.height - SCROLLBARS_WIDTH) && m_size.width > 
			(bounds.width - SCROLLBARS_WIDTH)));	
	}
	
	/**
	 * Uses the inset area only when bordered. The vertical bar sits on the right edge from
	 * y=m_bounds and the horizontal bar along the bottom. A hidden bar has its value and the
	 * matching offset reset, so drawing starts from row 0 and column 0.
	 */
	private void setScrollbars()
	{
		boolean horizontalScroll = isHorizontalScrollbarNeeded();
		
		boolean verticalScroll = isVerticalScrollbarNeeded();		
	
		Rectangle bounds;
		if (m_border)
			bounds = getInnerBounds();
		else
			bounds = getBounds();
		int newWidth = verticalScroll ? bounds.width - SCROLLBARS_WIDTH :
			bounds.width;
		int newHeight = horizontalScroll ? bounds.height - SCROLLBARS_WIDTH :
			bounds.height;
			
		if (verticalScroll) 
		{	
			if (newWidth > 0)	// do not set negative bounds
				m_Vscrollbar.setBounds(bounds.width - SCROLLBARS_WIDTH, 
				m_bounds, SCROLLBARS_WIDTH, newHeight);
			setVerticalScrollbar(horizontalScroll);
			m_Vscrollbar.setVisible(true);
		}
		else
		{
			m_Vscrollbar.setVisible(false);
			m_Vscrollbar.setValue(0);
			m_first = 0;
		}
		
		if (horizontalScroll) 
		{
			if (newHeight > 0) // do not set negative bounds
				m_Hscrollbar.setBounds(m_bounds, bounds.height - SCROLLBARS_WIDTH, 
				newWidth, SCROLLBARS_WIDTH);
			setHorizontalScrollbar(verticalScroll);
			m_Hscrollbar.setVisible(true);	
		}
		else
		{
			m_Hscrollbar.setVisible(false);
			m_Hscrollbar.setValue(0);
			m_HorizontalOffset = 0;
		}
	}
	
	/**
	 * Removes the placeholder directly after the node if there is one; nothing happens when the
	 * node is the last row.
	 */
	private void removeEmptyNode(TreeNode node)
	{
		int index = m_items.indexOf(node);
		if (m_items.lastElement() != node && m_items.elementAt(index +1) 
			instanceof EmptyNode)
			m_items.removeElementAt(index + 1);
	}
	
	/**
	 * Returns whether the new row lands at or above the last visible index, so callers repaint
	 * only when it can show.
	 */
	private boolean insertNode(TreeNode node, TreeNode parent, int position)
	{		
		int last = m_first + 
			(int)Math.ceil((double)getInnerBounds().height / ITEM_HEIGHT) -1;
		int index;
		
		if (m_treeMode)
		{
			// A level-1 node goes after the row of its previous model sibling and past that
			// sibling's child rows (rows whose level is not 1), or at index 0 when the sibling is
			// not listed. A new expanded node gets a placeholder.
			if (node.getLevel() == 1)
			{
				index  = 0;
				if (position != 0)
				{
					ModelNode previous = m_model.getChild(parent, position-1);
					
					if (m_items.contains(previous))
					{
						index = m_items.indexOf(previous) + 1;
						while (index < m_items.size() && 
							((TreeNode)m_items.elementAt(index)).getLevel() != 1)
							index++;
					}					
				}
				m_items.ensureCapacity(index+1);
				m_items.insertElementAt(node, index);
				if (node.isExpanded())
					insertEmptyNode(node, new EmptyNode());
			}
			else if (parent.isExpanded())
			{
				index = m_items.indexOf(parent);
				if (m_items.lastElement() != parent && 
					m_items.elementAt(index +1) instanceof EmptyNode)
					removeEmptyNode(parent);
				m_items.insertElementAt(node, index + position + 1);				
			}
		}
		else
		{
			// In list mode position -1, or any position past the end, appends.
			index = position == -1 ? m_items.size() : position;
			
			if (index > m_items.size())
				m_items.addElement(node);
			else
			{
				m_items.ensureCapacity(index +1);				
				m_items.insertElementAt(node, index);
			}
		}
		
		// The first node added to a list without a selection becomes the selected anchor.
		if (m_lastSelection == null)
		{
			m_lastSelection = node;
			m_lastSelection.setSelected(true);
		}
		
		return (m_items.indexOf(node) > last) ? false : true;
	}
	
	/**
	 * Passes a null parent, so the index is used as a list position.
	 */
	protected void insertNodeAtIndex(TreeNode node, int index)
	{
		boolean refresh = insertNode(node, null, index);
		setVirtualSize();
		notifySelectionChanged();
		if (refresh)
			repaint();
	}
		
	/**
	 * A tooltip provider takes precedence over the node's own description; null when no real node
	 * is under the point.
	 */
	public String getToolTipText(Component comp, Point p)
	{
		TreeNode node = getNodeAtPoint(p);
		String tip = null;
		if (node != null)
		{
			if (m_tooltipProvider != null)
				tip = m_tooltipProvider.getTooltipText(node);
			else
				tip = node.getDescription();
		}			
		return tip;
	}
	
	public void setToolTipText(Component comp, String text)
	{}
	
	/**
	 * Removes every node first, then recomputes the size and notifies once for the whole batch.
	 */
	public void nodesRemoved(TreeNode[] tnodes)
	{
		boolean refresh = false;
		for (int i = 0; i < tnodes.length; i++)
			if (removeNode(tnodes[i])) refresh = true;
		setVirtualSize();
		notifySelectionChanged();
		if (refresh)
			repaint();
	}
	
	public void keyTyped(KeyEvent ke) {}
	
	public void addViewListener(ViewListener listener)
	{
		m_listeners.addElement(listener);
	}
	
	/**
	 * Rebuilds m_items by walking the model with getNext from the root, which is not listed
	 * itself. Only the node equal to the old anchor stays selected and all others are cleared;
	 * without a match the first row is selected. Expanded childless level-1 nodes get a
	 * placeholder.
	 */
	public void treeModelInitialized()
	{
		m_items.removeAllElements();
		TreeNode special = m_lastSelection;
		m_lastSelection = null;
		
		TreeNode root = m_model.getRoot();
		if (root != null)
		{
			TreeNode node = m_model.getNext(root);
			while (node != null)
			{
				if (special != null && node.equals(special))
				{
					node.setSelected(true);
					m_lastSelection = node;
					special = null;
				}					
				else node.setSelected(false);
		
				m_items.addElement(node);
				
				if (m_treeMode && node.getLevel() == 1 && node.isExpanded() && 
					m_model.getChildCount(node) == 0)
					insertEmptyNode(node, new EmptyNode());			
						
				node = m_model.getNext(node);
			}
			if (!m_items.isEmpty() && m_lastSelection == null)
			{
				m_lastSelection = (TreeNode)m_items.firstElement();
				m_lastSelection.setSelected(true);
			}
		}		
		setVirtualSize();
		notifySelectionChanged();
		repaint();
	}
	
	public void keyReleased(KeyEvent ke) {}
	
	public void setHoverBased(boolean toolkit)
	{
	}
	
	/**
	 * In multi-column mode the McListView, which already holds this panel, is added in its place.
	 */
	public void addTreeView(Container c)
	{
		if (m_mcListView == null)		
			c.add(this);		
		else
			c.add(m_mcListView);
	}
	
	/**
	 * Other selections are cleared unless the click is a right click on an already selected node,
	 * which keeps a multi-selection for the popup, or Ctrl is held in multi-selection mode. Ctrl
	 * toggles the clicked node, and Shift adds the range from the anchor to it. The clicked node
	 * then becomes the anchor.
	 */
	protected void nodeClicked(TreeNode node, MouseEvent me)
	{
		boolean selected = true;
		
		if (me.isControlDown())
			selected = !node.isSelected();
		
		if (((me.getModifiers() & MouseEvent.BUTTON3_MASK) == 0 || !node.isSelected()) && 
			(m_singleSelection || (!m_singleSelection && !me.isControlDown())))
		{
			for (Enumeration e = m_items.elements() ; e.hasMoreElements() ;)
			{
				TreeNode tnode = (TreeNode)e.nextElement();
				tnode.setSelected(false);				
			}
		}
	
		if (!m_singleSelection && me.isShiftDown())
		{
			int min = m_items.indexOf(m_lastSelection);
			int max = m_items.indexOf(node);			
			int first = Math.min(min, max);
			int last = Math.max(min, max);
			
			for (int i = first; i <= last; i++)
				((TreeNode)m_items.elementAt(i)).setSelected(true);
		}
		
		m_lastSelection = node;
		m_lastSelection.setSelected(selected);
		
		notifySelectionChanged();
		repaint();
	}
	
	public void setTooltipProvider(TooltipProvider p)
	{
		m_tooltipProvider = p;
	}
	
	/**
	 * Leaves only the first row selected and notifies; an empty list is left untouched.
	 */
	public void resetSelection()
	{
		if (!m_items.isEmpty())
		{
			for (Enumeration e = m_items.elements() ; e.hasMoreElements() ;)
				((TreeNode)e.nextElement()).setSelected(false);
				
			m_lastSelection = (TreeNode)m_items.firstElement();
			m_lastSelection.setSelected(true);
			notifySelectionChanged();
			repaint();
		}
	}
	
	public void enableMultiSelection(boolean flag)
	{
		m_singleSelection = !flag;
	}
	
	/**
	 * Placeholders are left out; nodes come back in display order.
	 */
	public Vector getSelectedNodes()
	{
		Vector selected = new Vector();
		for (Enumeration e = m_items.elements() ; e.hasMoreElements() ;) 
		{
			TreeNode node = (TreeNode)e.nextElement();
			if (node.isSelected() && !(node instanceof EmptyNode))
				selected.addElement(node);
		}
		return selected;
	}
	
	/**
	 * Redraws rows from m_first into the offscreen image until the visible height is filled, each
	 * row ITEM_HEIGHT tall. It reads a clone of m_items, so the walk works on a fixed snapshot of
	 * the rows.
	 */
	private void singleColOffscreen()
	{		
		if(StaticProps.m_bUnixOS)
		{
		  setBackground(StaticProps.m_bgColorUnix);
	        }
	        else
		  setBackground(SystemColor.window);
		  
		if (m_offscreen == null) return;
		
		Rectangle bounds;
		int height = (isHorizontalScrollbarNeeded()) ? getInnerBounds().height - 
			SCROLLBARS_WIDTH : getInnerBounds().height;	
		bounds = getInnerBounds();
		
		Graphics gr = m_offscreen.getGraphics();	
		gr.setClip(0,0,Math.max(m_size.width,bounds.width), height);
		gr.setColor(getBackground());
		gr.fillRect(0,0,Math.max(m_size.width,bounds.width), height);
		int y = 0, x, end = 0, first = m_first, rootIndex = 0, i;
		FontMetrics fm;
		Vector cache = (Vector)m_items.clone();
		boolean focus = m_focus;
		boolean reachedLastRoot = false;
		
		// rootIndex becomes the index of the last level-1 row; rows above it keep the dotted line
		// at x=7 that links the top-level nodes.
		if (m_treeMode)
		{
			for (i = cache.size()-1; i >= 0; i--)
				if (((TreeNode)cache.elementAt(i)).getLevel() == 1)
				{
					rootIndex = i;
					break;
				}
		}
		
		while (first < cache.size() && y < height)
		{
			TreeNode node = (TreeNode)cache.elementAt(first);
			fm = getFontMetrics(node.getFont());	
			ITEM_HEIGHT = ITEM_HEIGHT > fm.getHeight() ? ITEM_HEIGHT : fm.getHeight();
			
			if (!reachedLastRoot && first  >= rootIndex)
				reachedLastRoot = true;
			
			int nameWidth = fm.stringWidth(node.m_value) + (2 * PADDING);	
			int areaWidth = nameWidth;
			// Rows are indented by level*LEVELS_GAP in tree mode, 20 for level 1, and by 5 in list
			// mode.
			x = m_treeMode ? (node.getLevel() * LEVELS_GAP) : 5;
			
			int lastX = x;			
			
			gr.setColor(getBackground());
			gr.fillRect(x, y, ICON_WIDTH, ICON_WIDTH);
			x += ICON_WIDTH;
			areaWidth += ICON_WIDTH;			
			
			if (node.m_icon != null)
			{
				int vOffset = (ITEM_HEIGHT - node.m_icon.getHeight(this)) / 2;
				int hOffset = (ICON_WIDTH - node.m_icon.getWidth(this)) / 2;				
				gr.drawImage(node.m_icon, lastX+hOffset, y+vOffset, this);
			}
			// The icon-plus-text span stored here is what contains() uses for hit tests in
			// mouseClicked and getNodeAtPoint, so hits depend on the last paint.
			node.setArea(lastX,y,areaWidth,ITEM_HEIGHT);			
			if (m_treeMode)
			{
				if (node.getLevel() != 1)
				{					
					gr.setColor(Color.gray);
					
					// A child row draws a dotted vertical line at 1.5*ITEM_HEIGHT (24 for 16) down
					// the whole row when another child follows, or 5 pixels short for the last
					// child, plus a horizontal stub at y+10.
					boolean hasMoreChildren = (cache.lastElement() != node &&
						((TreeNode)cache.elementAt(first + 1)).getLevel() != 1);
				
					int last = hasMoreChildren ? ITEM_HEIGHT : ITEM_HEIGHT -5;
					
					for (int j = 0; j < last; j +=2)
						gr.drawLine((int)(1.5 * ITEM_HEIGHT),y + j, (int)(1.5 * ITEM_HEIGHT), y+j);
					
					for (int j = 0; j < ITEM_HEIGHT / 2; j +=2)
						gr.drawLine((int)(1.5 * ITEM_HEIGHT) + j,y + 10, (int)(1.5 * ITEM_HEIGHT) + j, y+10);				
				
					if (!reachedLastRoot)
					{
						gr.setColor(Color.gray);
						gr.drawLine(7,y+14, 7, y+14);
						for (int j = 0; j <= ITEM_HEIGHT; j +=2)
							gr.drawLine(7,y+j, 7, y+j);
					}
				}
				else
				{		
					// A level-1 row's area starts at x=0 so that clicks on the fold box also hit
					// it.
					node.setArea(0,y,areaWidth+ICON_WIDTH,ITEM_HEIGHT);		
					if (cache.lastElement() != node &&
						((TreeNode)cache.elementAt(first + 1)).getLevel() == 1)
					{
						gr.setColor(Color.gray);	
						int z = 0;
						do
						{
							gr.drawLine(7,y+13+z, 7,y+13+z);
							z+=2;
						}while(z<=4);
					}					
					// The 8x8 box holds a minus sign; a collapsed node adds the vertical stroke to
					// make a plus.
					gr.setColor(Color.gray);					
					gr.drawRect(3,y + 3,8,8);
					gr.drawLine(13,y + 7,13,y + 7);
					gr.drawLine(15,y + 7,15,y + 7);
					gr.drawLine(17,y + 7,17,y + 7);
					gr.setColor(Color.black);
					gr.drawLine(5,y + 7,9,y + 7);
					if (!node.isExpanded())
						gr.drawLine(7,y + 9,7,y + 5);
				}
			}		
			
			// While the panel lacks focus, a selected row is filled with the node's foreground,
			// outlined and lettered in its background; otherwise the node's normal colors are
			// used.
			if (!focus && node.isSelected())
				gr.setColor(node.getForeground());
			else
				gr.setColor(node.getBackground());
			
			gr.fillRect(x,y,nameWidth,ITEM_HEIGHT);
			if (!focus && node.isSelected())
			{
				gr.setColor(node.getBackground());
				gr.drawRect(x,y,nameWidth-1,ITEM_HEIGHT-1);
			}			
			
			if (!focus && node.isSelected())
				gr.setColor(node.getBackground());
			else
				gr.setColor(node.getForeground());
			
			gr.setFont(node.getFont());
			gr.drawString(node.m_value, x + PADDING, y + fm.getAscent());
			
			y += ITEM_HEIGHT;
			first++;			
		}
		gr.dispose();
	}
	
	/**
	 * The three arrays are read in parallel, so parents and positions need at least as many
	 * entries as tnodes.
	 */
	public void nodesInserted (TreeNode[] tnodes, TreeNode[] parents, int[] positions)
	{
		boolean refresh = false;
		for (int i = 0; i < tnodes.length; i++)
			if (insertNode(tnodes[i], parents[i], positions[i])) refresh = true;
		setVirtualSize();
		notifySelectionChanged();
		if (refresh)
			repaint();
	}
	
	public void focusGained(FocusEvent fe)
	{
		if (!m_focus)
		{
			m_focus = true;
			repaint();
		}		
	}
	
	/**
	 * Makes the node the only selection and notifies. For a level-1 node in tree mode it then
	 * flips the expanded flag and lets nodeExpanded or nodeCollapsed edit the rows. Placeholders
	 * never reach the double-click listeners.
	 */
	protected void nodeDoubleClicked(TreeNode node)
	{
		for (Enumeration e = m_items.elements() ; e.hasMoreElements() ;) 
		{
			TreeNode tnode = (TreeNode)e.nextElement();
			tnode.setSelected(false);							
		}
		node.setSelected(true);
		m_lastSelection = node;
		notifySelectionChanged();
		
		if (!(node instanceof EmptyNode))
		{
			if (node.getLevel() == 1 && m_treeMode)
			{
				node.setExpanded(!node.isExpanded());
				if (node.isExpanded())
					nodeExpanded(node);
				else
					nodeCollapsed(node);			
			}
			notifyNodeDoubleClicked(node);
		}
		repaint();
	}
	
	private void notifyNodeDoubleClicked(TreeNode node)
	{
		for (Enumeration e = m_listeners.elements() ; e.hasMoreElements() ;)
			((ViewListener)e.nextElement()).nodeDoubleClicked(node);
	}
	
	public TreeModelMethods getModel()
	{
		return m_model;
	}
	   
	
	/**
	 * Uses getBounds because the inset is 0 in this mode, and gives each row the full content
	 * width. Left columns come first, sized from the title view, then the icon and the name cut to
	 * fit m_nameWidth, then the right columns. Each node's data vectors need at least as many
	 * cells as the column counts.
	 */
	private void multiColOffscreen()
	{
		if (m_offscreen == null) return;
		
		setBackground(SystemColor.window);
		Rectangle bounds = getBounds();		
		int height = bounds.height;
		if (isHorizontalScrollbarNeeded()) height -= SCROLLBARS_WIDTH;
		Graphics gr = m_offscreen.getGraphics();	
		gr.setClip(0,0,Math.max(m_size.width,bounds.width), height);
		gr.setColor(getBackground());
		gr.fillRect(0,0,Math.max(m_size.width,bounds.width), height);
		int y = 0, first = m_first;
		FontMetrics fm;
		Vector cache = (Vector)m_items.clone();
		boolean focus = m_focus;
		Rectangle rect = new Rectangle();
		
		McTitleView aTitleView = m_mcListView.getTitleView();
		Vector leftTitles = aTitleView.getLeftTitles();
		Vector rightTitles = aTitleView.getRightTitles();
		
		while (first < cache.size() && y < height)
		{
			TreeNode node = (TreeNode)cache.elementAt(first);			
			fm = getFontMetrics(node.getFont());				
			ITEM_HEIGHT = ITEM_HEIGHT > fm.getHeight() ? ITEM_HEIGHT : fm.getHeight();			
		
			node.setArea(0,y,m_size.width,ITEM_HEIGHT);
			
			if (!focus && node.isSelected())
				gr.setColor(node.getForeground());
			else
				gr.setColor(node.getBackground());
				
			gr.fillRect(node.m_area.x,node.m_area.y,node.m_area.width,node.m_area.height);
			
			if (!focus && node.isSelected())
			{
				gr.setColor(node.getBackground());
				gr.drawRect(node.m_area.x,node.m_area.y,node.m_area.width-1,node.m_area.height-1);
			}			


			// Draw node's text
			
			int x=0;
			
			if (!focus && node.isSelected())
				gr.setColor(node.getBackground());
			else
				gr.setColor(node.getForeground());
			
			gr.setFont(node.getFont());
			
			// Draw left attributes
			if (m_nbOfLeftColumns > 0)
			{
				Vector leftData = node.m_leftData;
				
				for (int i=0; i<m_nbOfLeftColumns; i++)
				{
					rect.setLocation(x, y);
					ColumnAttributes col = (ColumnAttributes)leftTitles.elementAt(i);
					x += col.getWidth();
					rect.setSize(col.getWidth(), ITEM_HEIGHT);
					CellData data = (CellData)leftData.elementAt(i);
					data.drawData(gr, this, rect);					
				}
			}
			
			if (node.m_icon != null)
			{
				int vOffset = (ITEM_HEIGHT - node.m_icon.getHeight(this)) / 2;
				int hOffset = (ICON_WIDTH - node.m_icon.getWidth(this)) / 2;				
				gr.drawImage(node.m_icon, x+hOffset, y+vOffset, this);
			}
						
			String text = node.m_value;
			
			int tmpWidth = ICON_WIDTH + PADDING;
			text = truncateName(m_nameWidth - tmpWidth, text, fm);
			
			gr.drawString(text, x + tmpWidth, y + fm.getAscent());
						
			x += m_nameWidth;						
			
			// Draw right attributes
			if (m_nbOfRightColumns > 0)
			{
				Vector rightData = node.m_rightData;
				
				for (int i=0; i<m_nbOfRightColumns; i++)
				{
					rect.setLocation(x, y);
					ColumnAttributes col = (ColumnAttributes)rightTitles.elementAt(i);
					rect.setSize(col.getWidth(), ITEM_HEIGHT);
					
					CellData data = (CellData)rightData.elementAt(i);
					data.drawData(gr, this, rect);
					
					x += col.getWidth();
				}
			}
			
			y += ITEM_HEIGHT;
			first++;			
		}
		gr.dispose();
	}
	
	public void componentHidden(ComponentEvent e)
	{
	}
	
	/**
	 * When the flags are exactly ALLBITS the image is complete, so the view repaints and returns
	 * false to stop further updates.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x1, int y1, 
		int width, int height)
	{
		boolean continueFetch = true;
		if (infoflags == ImageObserver.ALLBITS)
		{
			repaint();
			continueFetch = false;
		}			
		return continueFetch;
	}		
	
	public void mouseEntered(MouseEvent me) 
	{
	}	
	
	// Paints directly without clearing the background first
	public void update(Graphics g)
	{
		paint(g);
	}
	
	/**
	 * Drops one character at a time until the text plus ".." fits the width. If nothing fits, only
	 * ".." is returned.
	 */
	public String truncateName(int nameWidth, String text, FontMetrics fm)
	{
		if (fm.stringWidth(text) <= nameWidth)
			return text;
			
		while (text.length() > 0 && fm.stringWidth(text + "..") > nameWidth)
			text = text.substring(0,text.length()-1);				
		return text + "..";		
	}
	
	private void notifyPopupMenuRequest(MouseEvent me, Vector nodes)
	{
		for (Enumeration e = m_listeners.elements() ; e.hasMoreElements() ;)
			((ViewListener)e.nextElement()).popupMenuRequest(me, nodes);				
	}
	
	public boolean isHoverBased()
	{
		return true;
	}
	
	public McListView getMultiColumnView()
	{
		return m_mcListView;
	}	
	
	public boolean isFocusTraversable()
	{
		return true;
	}	
		
	/**
	 * ratio is the number of whole rows that fit, e.g. 98/16 = 6. With 20 rows the maximum is 15
	 * and the visible amount 1, so the top index runs 0..14 and row 14 shows rows 14-19. A block
	 * step of ratio-1 keeps one row of overlap. m_first is read back after the scrollbar clamps
	 * it.
	 */
	private void setVerticalScrollbar(boolean horizontalScroll)
	{		
		int height = horizontalScroll ? getInnerBounds().height - 
			SCROLLBARS_WIDTH : getInnerBounds().height;
		int ratio = height / ITEM_HEIGHT;		
		int current = Math.min(m_first, m_items.size()- ratio);
		
		m_Vscrollbar.setValues(current, 1, 0, 
			m_items.size()-ratio + 1);
			
		m_Vscrollbar.setBlockIncrement(ratio - 1);
		m_first = m_Vscrollbar.getValue();
	}
	
	/**
	 * Changed nodes are not used; the whole layout is recomputed because text widths may have
	 * changed.
	 */
	public void nodesChanged(TreeNode[] tnodes)
	{
		setVirtualSize();
		repaint();
		notifySelectionChanged();
	}
	
	/**
	 * Vertical moves change the top row and horizontal moves change the offset. The title view is
	 * repainted on horizontal moves so the column headers follow.
	 */
	public void adjustmentValueChanged(AdjustmentEvent ae)
	{
		switch (ae.getAdjustmentType())
		{		
			case AdjustmentEvent.TRACK:
			case AdjustmentEvent.UNIT_INCREMENT:
			case AdjustmentEvent.UNIT_DECREMENT:
			case AdjustmentEvent.BLOCK_DECREMENT:
			case AdjustmentEvent.BLOCK_INCREMENT:
				if (ae.getSource() == m_Vscrollbar)
				{
					m_first = m_Vscrollbar.getValue();
					m_clearOffscreen = true;
				}
				if (ae.getSource() == m_Hscrollbar)
					m_HorizontalOffset = -m_Hscrollbar.getValue();				
				break;
		}
		repaint();
	
		if ((m_mcListView != null) && (ae.getSource() == m_Hscrollbar))
		{
			m_mcListView.getTitleView().repaint();
		}
	}
	
	/**
	 * Hit tests the visible rows with the point shifted into offscreen coordinates. A click is a
	 * double click when it is not a right click and lands within 350 ms and under 5 pixels of the
	 * previous non-right click.
	 */
	public void mouseClicked(MouseEvent me)
	{
		boolean doubleClick = false;		
		requestFocus();
		if (!m_items.isEmpty())
		{	
			int last;
			int height = (m_Hscrollbar.isShowing()) ? getInnerBounds().height - 
				SCROLLBARS_WIDTH : getInnerBounds().height;
			last = m_first;
			TreeNode node= null;	
			Point p = me.getPoint();
			Point offscreenPoint = new Point(p.x - m_HorizontalOffset, p.y);			
			
			for (int y = 0; last < m_items.size() && y < height; y += ITEM_HEIGHT, last++)
			{
				TreeNode tnode = (TreeNode)m_items.elementAt(last);
				if (tnode.contains(offscreenPoint))
				{
					node = tnode;
					break;
				}
			}	
			if (node != null)
			{			
				if ((me.getModifiers() & MouseEvent.BUTTON3_MASK) == 0 && (-m_lastClicked + me.getWhen() <= 
					DCLICK_INTERVAL && Math.abs(me.getX()-m_clicked.x) < 5 &&
					Math.abs(me.getY()-m_clicked.y) < 5))
					doubleClick = true;
				
				// In tree mode x below ICON_WIDTH (16) covers the fold box drawn at x 3-11, so a
				// level-1 node toggles on a single click there.
				boolean foldingClicked = (m_treeMode && offscreenPoint.x < ICON_WIDTH);
				
				if (doubleClick || (node.getLevel() == 1 && foldingClicked))
					nodeDoubleClicked(node);
				else			
					nodeClicked(node, me);
				
				// A right click paints at once so the new selection is visible before the
				// listeners open a popup.
				if ((me.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
				{
					Vector nodes = getSelectedNodes();
					if (!nodes.isEmpty())
					{
						Graphics g = getGraphics();
						paint(g);
						g.dispose();
						notifyPopupMenuRequest(me, nodes);
					}
				}
			}
			else
			{
				// A click below the rows clears every selection but the anchor.
				for (Enumeration e = m_items.elements() ; e.hasMoreElements() ;)
				{
					TreeNode tnode = (TreeNode)e.nextElement();
					tnode.setSelected(false);
				}
				if (m_lastSelection != null) m_lastSelection.setSelected(true);
				repaint();
			}
		}	
		// The timestamp is updated even when no row was hit, but never on right clicks.
		if ((me.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
		{
			m_lastClicked = me.getWhen();
			m_clicked.move(me.getX(),me.getY());
		}
	}
	
	public void mousePressed(MouseEvent me) {}	
	
	/**
	 * The null layout lets setScrollbars place both scrollbars by hand; both start hidden until
	 * content overflows.
	 */
	public TreeView(TreeModelMethods model, short mode, boolean border)
	{
		setLayout(null);
		
		if(StaticProps.m_bUnixOS)
		{
		  setBackground(StaticProps.m_bgColorUnix);
	        }
	        else
		  setBackground(SystemColor.window);
		  
		m_model = model;
		m_nameWidth = m_minNameWidth;
		m_border = border;
		
		if (mode == LIST_MODE)
			m_treeMode = false;
		
		m_Vscrollbar = new Scrollbar(Scrollbar.VERTICAL);
		m_Vscrollbar.setUnitIncrement(1);
		m_Vscrollbar.setBackground(Color.lightGray);
		add(m_Vscrollbar);
		m_Vscrollbar.setVisible(false);
		m_Hscrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		m_Hscrollbar.setUnitIncrement(1);
		m_Hscrollbar.setBlockIncrement(1);
		m_Hscrollbar.setBackground(Color.lightGray);
		add(m_Hscrollbar);
		m_Hscrollbar.setVisible(false);
		m_Vscrollbar.addAdjustmentListener(this);
		m_Hscrollbar.addAdjustmentListener(this);
		addFocusListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addComponentListener(this);
	}
	
	/**
	 * Forces list mode with no inset, registers with the canvas and places itself in the canvas's
	 * center.
	 */
	public TreeView(McListView canvas,TreeModelMethods model)
	{	
		this(model, LIST_MODE, false);
		m_mcListView = canvas;
		m_nbOfLeftColumns = canvas.getNbOfLeftColumns();
		m_nbOfRightColumns = canvas.getNbOfRightColumns();
		m_singleColumn = false;
		m_bounds = 0;
		m_mcListView.setTreeView(this);
		m_mcListView.add(this, "Center");
	}	
	
	private void refreshOffscreen()
	{
		 if (m_singleColumn)
		 	singleColOffscreen();
		 else
		  	multiColOffscreen();
	}
	
	/**
	 * Draws the bevel and clips to the inset area, redraws the offscreen image on every paint and
	 * draws it at the horizontal offset and y=m_bounds. When both bars show, the corner square
	 * between them is filled with the scrollbar color.
	 */
	public void paint(Graphics gr)
	{
		Rectangle bounds = getInnerBounds();
		if (m_border)
		{
			paintBorders(gr);
			gr.setClip(m_bounds,m_bounds, bounds.width -m_bounds, 
								 bounds.height -m_bounds);
		}
		if (m_clearBackground || m_items.isEmpty())
		{
			gr.clearRect(0,0, bounds.width, bounds.height);
			m_clearBackground = false;
		}
		if (!m_items.isEmpty() && m_offscreen != null)
		{			
			refreshOffscreen();
			gr.drawImage(m_offscreen, m_HorizontalOffset, m_bounds, this);
		}
		if (m_Vscrollbar.isVisible() && m_Hscrollbar.isVisible())
		{
			gr.setColor(m_Vscrollbar.getBackground());
			gr.fillRect(bounds.width - SCROLLBARS_WIDTH, bounds.height - SCROLLBARS_WIDTH,
						SCROLLBARS_WIDTH, SCROLLBARS_WIDTH);
		}	
	}
	
	/**
	 * Walks only the visible rows, like mouseClicked; a placeholder under the point gives null.
	 */
	public TreeNode getNodeAtPoint(Point p)
	{
		int last, ypos = 0;
		TreeNode tnode= null;
		Rectangle bounds = getInnerBounds();
		bounds.height -= (m_Hscrollbar.isShowing() ? SCROLLBARS_WIDTH : 0);
		
		for (last = m_first; last < m_items.size() && ypos < bounds.height; 
			last++, ypos += ITEM_HEIGHT)
		{
			TreeNode node = (TreeNode)m_items.elementAt(last);
			if (node.contains(new Point(p.x - m_HorizontalOffset, p.y)))
			{
				if (!(node instanceof EmptyNode)) tnode = node;
				break;
			}
		}
		return tnode;
	}
	
	/**
	 * Registers the placeholder with the model and lists it directly after the node.
	 */
	public void insertEmptyNode(TreeNode node, EmptyNode empty)
	{
		m_model.insertEmptyNode(node, empty);
		int index = m_items.indexOf(node) + 1;
		m_items.ensureCapacity(index + 1);
		m_items.insertElementAt(empty, index);		
	}
	
	/**
	 * Returns whether the removed row was at or above the last visible index. An expanded level-1
	 * node takes its child rows with it, starting at the row after it.
	 */
	private boolean removeNode(TreeNode node)
	{
		boolean refresh = false;
		int last = m_first + (int)Math.ceil((double)getInnerBounds().height / ITEM_HEIGHT) -1;
		int selected = m_items.indexOf(m_lastSelection);
		int index = m_items.indexOf(node);
		
		if (index == -1) return false;
		if (index <= last) refresh = true;
			
		if (m_treeMode)
		{
			if (node.getLevel() == 1)
			{
				if (node.isExpanded())
				{
					int nbItems = m_model.getChildCount(node);
					
					if (nbItems > 0)
					{
						int bIndex = Math.min(m_items.size()-1, m_items.indexOf(node)+1);
						while (nbItems-- > 0)
							m_items.removeElementAt(bIndex);
					}
					else
						removeEmptyNode(node);
				}
			}
			else
			{
				// The row above is taken as the parent only when it is level 1, that is, when the
				// first child is removed; if the model then reports no children, the parent gets a
				// placeholder.
				TreeNode parent = (TreeNode)m_items.elementAt(index-1);
				if (parent.getLevel() == 1 && m_model.getChildCount(parent) == 0)
					insertEmptyNode(parent, new EmptyNode());
			}
		}
		m_items.removeElement(node);
		// A removed anchor is replaced by the row at its old index, or the last row, or null when
		// nothing is left.
		if (!m_items.contains(m_lastSelection))
		{
			m_lastSelection = null;
			if (!m_items.isEmpty())
			{
				m_lastSelection = (TreeNode)m_items.elementAt(Math.min(m_items.size()-1, selected));
				m_lastSelection.setSelected(true);
			}
		}
		return refresh;
	}	
	
	/**
	 * A positive alignment adds a right-hand column; zero or negative adds a left-hand one.
	 */
	public void addColumn(int alignment)
	{
		if (alignment > 0)
			m_nbOfRightColumns +=1;
		else
			m_nbOfLeftColumns +=1;
	}
	
	public void focusLost(FocusEvent fe)
	{
		if (m_focus)
		{
			m_focus = false;
			repaint();
		}		
	}
	
	/**
	 * Inserts, right after the node, as many nodes as the model reports children for it, taken by
	 * successive getNext calls from the node, so the model must return its children in order next.
	 * A childless node gets a placeholder instead.
	 */
	public void nodeExpanded(TreeNode node)
	{		
		boolean repaint = false;
		int nbItems;
		int last = m_first + 
			(int)Math.ceil((double)getInnerBounds().height / ITEM_HEIGHT) -1;
		int index = m_items.indexOf(node) + 1;
			
		// Only repaint if the node is visible
		if (index -1 <= last)
			repaint = true;
			
		if ((nbItems = m_model.getChildCount(node)) > 0)
		{
			TreeNode tnode = node;
			m_items.ensureCapacity(m_items.size()+nbItems);
			while (nbItems-- > 0)
			{
				tnode = m_model.getNext(tnode);
				tnode.setSelected(false);
				m_items.insertElementAt(tnode, index++);
			}
		}
		else
			insertEmptyNode(node, new EmptyNode());
			
		setVirtualSize();
		notifySelectionChanged();
		notifyNodeExpanded(node);		
		if (repaint)
			repaint();
	}		
	
	private boolean isVerticalScrollbarNeeded()
	{
		Rectangle bounds = getInnerBounds();
		return (m_size.height > bounds.height || (m_size.width > 
			(bounds.width - SCROLLBARS_WIDTH) && m_size.height > 
			(bounds.height - SCROLLBARS_WIDTH)));
	}
	
	/**
	 * Draws a 2-pixel sunken bevel, gray and black on the top and left and light gray and white on
	 * the bottom and right, matching the default inset of 2.
	 */
	private void paintBorders(Graphics gr)
	{
		Rectangle bounds = getBounds();
		gr.setColor(Color.gray);
		gr.drawLine(0,0,bounds.width-2, 0);
		gr.drawLine(0,0,0,bounds.height-2);
		gr.setColor(Color.black);
		gr.drawLine(1,1,bounds.width-2,1);
		gr.drawLine(1,1,1,bounds.height-2);	
		gr.setColor(Color.lightGray);
		gr.drawLine(bounds.width-2,0,bounds.width-2,bounds.height-2);
		gr.drawLine(0, bounds.height-2,bounds.width-2,bounds.height-2);	
		gr.setColor(Color.white);
		gr.drawLine(bounds.width-1,0,bounds.width-1,bounds.height-1);
		gr.drawLine(0, bounds.height-1,bounds.width-1,bounds.height-1);	
	}
	
	private void notifyNodeExpanded(TreeNode node)
	{
		for (Enumeration e = m_listeners.elements() ; e.hasMoreElements() ;)
			((ViewListener)e.nextElement()).nodeExpanded(node);		
	}
	
	public void componentMoved(ComponentEvent e) {}
	
	/**
	 * Asks for five rows, 80 pixels at height 16. Single-column width is 30 plus the minimum name
	 * width; multi-column width is the canvas minimum less its border on both sides.
	 * getPreferredSize returns the same size.
	 */
	public Dimension getMinimumSize()
	{
		Dimension toReturn = new Dimension();		
		
		int height = 5 * ITEM_HEIGHT;
		int width;
		if (m_singleColumn)
			width = 30 + m_minNameWidth;
		else
			width = m_mcListView.getMinimumSize().width - 2 * m_mcListView.getBorderSize();
		toReturn.setSize(width, height);
		return toReturn;
	}
	
	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}
}
