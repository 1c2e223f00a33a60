/*
 * Draws the header row of a multi-column tree list and turns mouse and keyboard input on it into
 * column resizing and sorting. Columns are numbered -1 to -n for the left titles (leftmost first),
 * 0 for the name column and 1 to m for the right titles. Painting, hit testing, tooltips and the
 * pressed state all use this numbering, and all start from the tree view's horizontal offset so
 * the header lines up with the tree. A press on a column border starts a drag that moves width
 * between the two neighbouring columns, while a release elsewhere installs that column's sorter on
 * the tree model. Tab and Shift+Tab step a keyboard selection through the columns, and Space sorts
 * by the selected one.
 */
package com.pelrara.sametime.guiutils.tree;

import com.pelrara.sametime.gdk.tooltip.STToolTip;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

public class McTitleView extends Canvas implements MouseListener, MouseMotionListener, STToolTip, FocusListener 
{
	protected McListView m_mcListView;
	
	protected int m_nbOfLeftColumns;
	protected int m_nbOfRightColumns;
	protected Vector m_leftTitles;
	protected Vector m_rightTitles;
	protected CellData m_nameTitle;
	/**
	 * Position of the last press, or -1 after a release; isTitlePressed draws the title under it
	 * as sunken, and mouseDragged measures drag deltas from m_mouseX.
	 */
	private int m_mouseX = -1; 
	private int m_mouseY = -1;
	/**
	 * Sorter last installed on the tree model; a release on a column whose sorter equals it
	 * changes nothing.
	 */
	private Sorter m_sorter = null;
	private Sorter m_nameSorter = new DefaultSorter();
	private String m_nameTooltip;
	private boolean m_dragging = false;
	/**
	 * Border found by mouseIsOverColumnBorder: -(i+1) for the right edge of left title i, 0 for
	 * the name column's right edge, i+1 for the right edge of right title i. mouseDragged reads it
	 * to pick the two columns to resize.
	 */
	private int m_borderNo;
	
    /**
     * Column selected by the keyboard, in header numbering; Integer.MAX_VALUE means none, and
     * mouseReleased treats any other value as a Space-triggered release.
     */
    int m_columnNoPressed = Integer.MAX_VALUE;    
    /**
     * Keyboard stepping bounds: highest is the last right column (or 0), lowest is the left column
     * next to the name column (-n, or 0), and leftmost is -1 when left titles exist, else 0.
     */
    private int m_highestColumnNo = 0;
    private int m_lowestColumnNo = 0;
    private int m_leftMostColumnNo = 0;
    /**
     * Set by the Tab key handler and read by focusLost to decide whether to hold on to the focus;
     * focusGained clears both.
     */
    boolean m_tabPressed = false;
    boolean m_shiftPressed = false;
    /**
     * Looked up by reflection in the constructor; both stay null if the lookup fails, and then Tab
     * does not move the focus.
     */
    Method m_transferFocus = null;
    Method m_transferFocusBackward = null;
    
	public String getToolTipText(Component comp, Point p) 
	{
		// The pointer is mapped to a column number, and negative numbers become left title index
		// -colNo-1 while positive ones become right title index colNo-1; for example -2 reads left
		// title 1.
		int colNo = getColNumberByXLoc( p.x );
		switch( colNo )
		{
			// Pointer lies right of the last column.
			case Integer.MIN_VALUE: // not found
				return null;
			case 0:
				return m_nameTooltip;
			default:
				ColumnAttributes colAttribs;
				if( colNo < 0 )
				{					
					colAttribs = (ColumnAttributes)m_leftTitles.elementAt( -colNo - 1 );   
				} 
				else
				{ 
					colAttribs = (ColumnAttributes)m_rightTitles.elementAt( colNo - 1 );
				}
				return colAttribs.getTooltipText(); 
		}
	}	

	public Vector getToolTipComponents() 
	{
		Vector v = new Vector();
		v.addElement( this );
		return v; 
	}
	
	public boolean isHoverBased() 
	{
		return true; 
	}
	
	public void setToolTipText(Component c, String text) { /* no op, as we take the text from the column description below */ }

	public void setHoverBased(boolean hoverBased) { /* no op here */ }
	
    public int getNbOfLeftColumns() { return m_nbOfLeftColumns; }
    public int getNbOfRightColumns() { return m_nbOfRightColumns; }
	
    public void setNameColData(CellData cd) { m_nameTitle = cd; }

    public void mouseClicked(MouseEvent evt) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
    
    /* start column resizing*/       
	public void mousePressed(MouseEvent evt) 
	{
		// The press position is kept for sunken drawing and as the drag anchor; a mouse press also
		// drops any keyboard-selected column, so the following release is handled as a mouse
		// click.
		m_mouseX = evt.getX();
		m_mouseY = evt.getY();
		getColNumberByXLoc(m_mouseX);
        m_columnNoPressed = Integer.MAX_VALUE;

		// mouseIsOverColumnBorder stores the border in m_borderNo as a side effect, which
		// mouseDragged needs; otherwise the repaint draws the title under the press as sunken.
		if (mouseIsOverColumnBorder(m_mouseX)) {
            m_dragging = true;
        } else {
            repaint();
        }
    }
    		
	public void mouseDragged(MouseEvent evt) 
	{		
		int x = evt.getX();		
		
		if ( !m_dragging )
		{
			return;
		}

		int dx = x - m_mouseX;
	
		if ( dx == 0 )
		{
			return;
		}
			
		Vector titles_ = null;
		int leftIdx, rightIdx;

		// The pair of columns on either side of the border is chosen as 1-based title indices,
		// with 0 standing for the name column. Left border -k lies between left titles k and k+1,
		// or between the last left title and the name column; border k >= 0 lies between
		// right-side column k (0 being the name column) and right title k+1.
		if ( m_borderNo < 0 )
		{
			titles_ = this.m_leftTitles;
			leftIdx = -m_borderNo;
			rightIdx = ( ( leftIdx < m_nbOfLeftColumns ) ? leftIdx + 1 : 0 );
		}
		else // >= 0
		{
			titles_ = m_rightTitles;
			leftIdx = m_borderNo;
			rightIdx = leftIdx + 1;
		}
		
		// The column that shrinks is the one left of the border when dragging left and the one
		// right of it when dragging right.
		int idx = (dx < 0) ? leftIdx : rightIdx;
		

		int oldWidth, minWidth;

		if ( idx == 0 ) // name column
		{ 
			oldWidth = m_mcListView.getNameWidth();
			minWidth = m_mcListView.getTreeView().getMinNameWidth();
		}	
		else
		{
			ColumnAttributes colAttributes = (ColumnAttributes)titles_.elementAt( idx - 1 );
			oldWidth = colAttributes.getWidth();
			minWidth = ColumnAttributes.getMinColumnWidth();
		}
		
		// The move is limited so the shrinking column keeps its minimum width; with width 50,
		// minimum 20 and dx -40, dx is clamped to -30.
		int maxDx = oldWidth - minWidth;

		if ( Math.abs( dx ) > maxDx )
		{
			if ( dx < 0 )
			{
				dx = -maxDx;
			}
			else
			{
				dx = maxDx;
			}
		}

		// Width moves from one neighbour to the other, so the sum of the two widths is unchanged.
		if ( Math.abs( dx ) > 0 )
		{
			if ( leftIdx == 0 ) // name column
			{
				m_mcListView.setNameWidth( m_mcListView.getNameWidth() + dx );	
			}
			else
			{
				ColumnAttributes colAttributes = (ColumnAttributes)titles_.elementAt( leftIdx - 1 );					
				colAttributes.setWidth( colAttributes.getWidth() + dx );	
			}

			if ( rightIdx == 0 ) // name column
			{
				m_mcListView.setNameWidth( m_mcListView.getNameWidth() - dx );	
			}
			else
			{
				ColumnAttributes colAttributes = (ColumnAttributes)titles_.elementAt( rightIdx - 1 );					
				colAttributes.setWidth( colAttributes.getWidth() - dx );	
			}

			repaint();
			m_mcListView.getTreeView().repaint();
			// The anchor advances only when a width changed; after a fully clamped move it stays,
			// so the pointer must travel back past the point where the column hit its minimum
			// before widths change again.
			m_mouseX = x;
		}		
	}

	public void mouseMoved(MouseEvent evt) 
	{
        // The resize cursor shows within the same two-pixel border zone that mousePressed uses to
        // start a drag.
        if (mouseIsOverColumnBorder(evt.getPoint().x))
        {
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
        else
        {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
	}
	
	public Dimension getMinimumSize()
	{
		// Width follows the list view minus one border on each side, and height is fixed at one
		// tree item.
		Dimension dim = m_mcListView.getMinimumSize();
		dim.width -= 2 * m_mcListView.getBorderSize(); /* 2 for left and right border */
		dim.setSize( dim.width, TreeView.ITEM_HEIGHT);
		
		return dim;
	}
			
	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

    /**
     * Needed so Tab can bring the keyboard selection onto the header.
     */
    public boolean isFocusTraversable()
    {
        return true;
    }

	public void paint( Graphics g ) 
	{
		Rectangle bounds = getBounds();
		// Clipping to the component's own size keeps titles scrolled past the edges from being
		// drawn outside it.
		g.setClip( 0, 0, bounds.width, bounds.height );
		
		// Starting at the tree view's horizontal offset makes the header columns scroll together
		// with the tree's columns.
		int offset = m_mcListView.getTreeView().m_HorizontalOffset;		
		int height = getSize().height;
		Rectangle r = new Rectangle();

		if ( m_nbOfLeftColumns > 0 ) // leftTitles
		{
			for ( int i = 0; i < m_nbOfLeftColumns; ++i )
			{
				ColumnAttributes colAttributes = (ColumnAttributes)m_leftTitles.elementAt( i ); 
				int width = colAttributes.getWidth();
				
				g.setColor( getBackground() );
				// fill3DRect takes a raised flag; isTitlePressed returns false for the selected or
				// pressed title, so that title is drawn sunken.
				g.fill3DRect( offset, 0, width - 1, height - 1, isTitlePressed( -( i+1 ), offset, 0, width - 1, height - 1));

				r.setLocation( offset, 0 );
				r.setSize(width, height);
		
				// Each column's provider supplies its header cell, which is drawn in black over
				// the title rectangle.
				CellData cd = colAttributes.getProvider().getColumnHeader( colAttributes );
				g.setColor( Color.black );
				cd.drawData( g, this, r );

				offset += width;
			}
		}

		// ... name column
		g.setColor( getBackground() );
		g.fill3DRect( offset, 0, m_mcListView.getNameWidth() - 1, height - 1, isTitlePressed( 0, offset, 0, m_mcListView.getNameWidth() -1 , height - 1) );

		r.setLocation( offset, 0 );
		r.setSize( m_mcListView.getNameWidth(), height );
		g.setColor( Color.black );
		m_nameTitle.drawData( g, this, r );
		
		offset += m_mcListView.getNameWidth();

		if ( m_nbOfRightColumns > 0 ) // rightTitles
		{
			for ( int i = 0; i < m_nbOfRightColumns; ++i )
			{
				ColumnAttributes colAttributes = (ColumnAttributes)m_rightTitles.elementAt( i ); 
				int width = colAttributes.getWidth();

				g.setColor( getBackground() );
				g.fill3DRect( offset, 0, width - 1, height - 1, isTitlePressed( (i+1), offset, 0, width-1, height - 1) );

				r.setLocation( offset, 0 );
				r.setSize(width, height);
		
				CellData cd = colAttributes.getProvider().getColumnHeader( colAttributes );
				g.setColor( Color.black );
				cd.drawData( g, this, r );

				offset += width;
			}
		}

		// The area right of the last column is filled with the background so no stale pixels
		// remain there.
		if ( offset < bounds.width ) // ... fill rest with filler
		{
			g.setColor( getBackground() );
			g.fillRect( offset, 0, bounds.width - offset - 1, height - 1);
		}
	}
	    
	/* returns the raised flag for fill3DRect: false draws the title as pressed */
	private boolean isTitlePressed( int dataIdx, int x, int y, int width, int height ) 
	{	
	    // During a border drag every title stays raised. Otherwise a title is sunken when it is
	    // the keyboard-selected column or when the stored press point lies strictly inside its
	    // rectangle; the -1 coordinates left after a release match no rectangle.
	    if ( m_dragging ) {
            return true;
        }
	    
	    boolean res = true;
        
        if (dataIdx == m_columnNoPressed || (m_mouseX > x && m_mouseX < x + width && m_mouseY > y && m_mouseY < y + height)) {
            res = false;
        }
        
        return res;
	}
	
    /* Checks if a mouse hit at a position is near a 
     * column border */
    private boolean mouseIsOverColumnBorder(int x) 
    {    	
        // Each border is a column's right edge, and a hit counts within two pixels on either side
        // (offset-2 to offset+2); borders are tried left to right and the first match wins.
        int offset = m_mcListView.getTreeView().m_HorizontalOffset;        
        for (int i = 0; i < m_nbOfLeftColumns; i++) {
            ColumnAttributes colAttributes = (ColumnAttributes) m_leftTitles.elementAt( i );
            offset += colAttributes.getWidth();
            if (x > offset - 3 && x < offset + 3) {
                m_borderNo = -(i+1);
                return true;                
            }
        }

        // The name column's right edge and the right titles' edges count only when right titles
        // exist; the header's rightmost edge is never a border, so without right titles the name
        // column cannot be resized from its right side.
        if ( m_nbOfRightColumns > 0 )
        {
            offset += m_mcListView.getNameWidth();
	        if (x > offset - 3 && x < offset + 3) 
	        {
	            m_borderNo = 0;
	            return true;                
	        }
	        
	        // The loop stops one column short because the last right title's right edge is the end
	        // of the header.
	        for (int i = 0; i < m_nbOfRightColumns - 1; i++) 
	        {
	            ColumnAttributes colAttributes = (ColumnAttributes) m_rightTitles.elementAt( i );
	            offset += colAttributes.getWidth();
	            if (x > offset - 3 && x < offset + 3) 
	            {
	                m_borderNo = i + 1;
	                return true;                
	            }
	        }
        }
        else
        {
        	return false;
        }
        
        return false;
    }    
    
    /**
     * Columns are walked left to right summing widths, and the first one whose right edge lies
     * beyond xLoc is returned in header numbering. With offset 0, one left title of width 30 and
     * name width 100, x 10 gives -1 and x 50 gives 0; any x left of the first edge lands in the
     * first column, and x past the last edge gives Integer.MIN_VALUE.
     */
    private int getColNumberByXLoc( int xLoc )
    {    	
    	int offset = m_mcListView.getTreeView().m_HorizontalOffset;
    	int index = 0;
    	
    	for ( Enumeration e = getLeftTitles().elements(); e.hasMoreElements(); index++ )
    	{
    		ColumnAttributes colAttributes = (ColumnAttributes)e.nextElement();
			offset += colAttributes.getWidth();
			if ( xLoc < offset )
			{
				return -( index + 1 );
			}
		}

   		offset += m_mcListView.getNameWidth();
		if (xLoc < offset ) // name column
		{
			return 0;	
		}

		index = 0;
		for ( Enumeration e = getRightTitles().elements(); e.hasMoreElements(); )
		{
			ColumnAttributes colAttributes = (ColumnAttributes)e.nextElement();
			offset += colAttributes.getWidth();
			if (xLoc < offset)
			{
				return ++index;
			}
			
			index++;
	    }
    	
    	return Integer.MIN_VALUE;
    }
    
    /* end column resizing*/
    
    public McTitleView( McListView mcListView, Vector leftTitles, Vector rightTitles)
    {
        // The vectors are kept by reference, so addColumn inserts into the caller's vectors.
        m_mcListView = mcListView;
        m_nbOfLeftColumns = leftTitles.size();
        m_nbOfRightColumns = rightTitles.size();
        m_leftTitles = leftTitles;    
        m_rightTitles = rightTitles;   
        // With two left and three right titles, lowest is -2, leftmost -1 and highest 3; without
        // left titles stepping starts at the name column 0.
        if (m_nbOfLeftColumns > 0) {
            m_leftMostColumnNo = -1;
            m_lowestColumnNo = -m_nbOfLeftColumns;
        }
        if (m_nbOfRightColumns > 0) {
            m_highestColumnNo = m_nbOfRightColumns;
        }
		m_nameTitle = new CellData( "  Name" );    

		addMouseListener( this );
		addMouseMotionListener( this );
		setBackground(SystemColor.control);
        
        /* transferFocus() and transferFocusBackward() are 
         * looked up by reflection, as they may be missing */
        try {
            // getMethod with null parameter types finds the public no-argument methods; if either
            // is missing both fields stay null and Tab only sets the flags.
            Class thisClass = getClass();
            m_transferFocus = thisClass.getMethod("transferFocus", null);
            m_transferFocusBackward = thisClass.getMethod("transferFocusBackward", null);
        } catch (NoSuchMethodException ex) {
            m_transferFocus = null;
            m_transferFocusBackward = null;
            System.out.println(ex);
        }
        
        // focusGained and focusLost drive the keyboard stepping through the columns.
        addFocusListener(this);
        
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {   
                /* Tab moves the focus on; focusLost keeps
                * the focus here while there are columns
                * left to step through, as the column LV
                * is treated as one component
                */
                if (ev.getKeyCode() == KeyEvent.VK_TAB) {
                    // The direction is recorded before the focus transfer because the resulting
                    // focusLost reads these flags. Going forward from -1 with columns left,
                    // focusLost calls requestFocus and focusGained then moves the selection to the
                    // next column.
                    m_tabPressed = true;
                    m_shiftPressed = (ev.getModifiers() & InputEvent.SHIFT_MASK) != 0;
                    if (m_transferFocus != null) {
                        try {
                            if (m_shiftPressed) {
                                // m_transferFocusBackward is set together with m_transferFocus, so
                                // checking one covers both.
                                m_transferFocusBackward.invoke(McTitleView.this, null);
                            } else {
                                m_transferFocus.invoke(McTitleView.this, null);
                            }    
                        } catch (IllegalAccessException ex1) {
                            System.out.println(ex1);
                        } catch (InvocationTargetException ex2) {
                            System.out.println(ex2);
                        }
                    }
                } else if (ev.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Space sorts only when a column is keyboard-selected; the synthetic release
                    // carries no usable position because mouseReleased picks the column from
                    // m_columnNoPressed.
                    if (m_columnNoPressed != Integer.MAX_VALUE) {
                        MouseEvent mouseEvent = new MouseEvent(McTitleView.this, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false);
                        mouseReleased(mouseEvent);
                    }
                }
            }            
        });     
              
        /* setFocusTraversalKeysEnabled() is called by
         * reflection, as it may be missing
         */
        try {
            Class thisClass = getClass();
            // Turning focus traversal keys off keeps AWT from consuming Tab for focus traversal,
            // so Tab reaches the key listener above; a missing method is only printed.
            Method setFocusTraversableKeysEnabled= thisClass.getMethod("setFocusTraversalKeysEnabled", new Class[] {boolean.class});
            setFocusTraversableKeysEnabled.invoke(this, new Object[] {Boolean.FALSE});
        } catch (NoSuchMethodException ex) {
            System.out.println(ex);
        } catch (IllegalAccessException ex1) {
            System.out.println(ex1);
        } catch (InvocationTargetException ex2) {
            System.out.println(ex2);
        }        
    }  
    
	public void mouseReleased( MouseEvent e )
	{
        /* finish column resizing*/  
		if (m_dragging)
		{
			m_dragging = false;
			return;
		}
        /* keyboard listener calls this method 
         * with a fake mouse event */
        boolean isKeyboardEvent = (m_columnNoPressed == Integer.MAX_VALUE ? false : true);
		int colNo;
		Sorter colsorter;

        colNo = 0;
		colsorter = null;
		int xLoc = m_mcListView.getTreeView().m_HorizontalOffset;
		int yLoc = getSize().height;

		// A mouse release counts only within the header's height and right of the horizontal
		// offset; a keyboard release always goes on.
		if (isKeyboardEvent 
            || (!isKeyboardEvent 
                && e.getY() > 0 
                && e.getY() < yLoc
                && e.getX() > xLoc)) {
            Enumeration leftColumns = m_leftTitles.elements();
            // Left titles are searched for every mouse release, but for a keyboard release only
            // when a left column is selected; for a mouse release the loop leaves xLoc at the left
            // titles' total width for the name and right column tests.
            if (isKeyboardEvent && m_columnNoPressed < 0 || !isKeyboardEvent) {
    			for (; leftColumns.hasMoreElements(); colNo++)
    			{
    				ColumnAttributes colAttributes = (ColumnAttributes)leftColumns.nextElement();
    				xLoc += colAttributes.getWidth();
    				if (!isKeyboardEvent && e.getX() < xLoc 
                        || isKeyboardEvent && m_columnNoPressed == -(colNo + 1)) {
                        colNo = -(colNo + 1);
    					colsorter = colAttributes.getSorter();
    					break;    
    				}
    			}               
			}
            
            // The name column is tried only when the left titles gave no sorter; its sorter is
            // m_nameSorter, replaceable through setSorterForNameColumn.
            if (colsorter == null) {
                /* test name column */
                xLoc += m_mcListView.getNameWidth();
                if (!isKeyboardEvent && e.getX() < xLoc
                    || isKeyboardEvent && m_columnNoPressed == 0) {
                    colsorter = m_nameSorter;
                }
            }
    		
            if (colsorter == null) {
    			Enumeration rightColumns = m_rightTitles.elements();
    			for ( ; rightColumns.hasMoreElements(); colNo++)
    			{
    				ColumnAttributes colAttributes = (ColumnAttributes)rightColumns.nextElement();
    				xLoc += colAttributes.getWidth();
    	
                    if (!isKeyboardEvent && e.getX() < xLoc
                        || isKeyboardEvent && m_columnNoPressed == colNo + 1) {
                        colNo++;
                        colsorter = colAttributes.getSorter();
    					break;
    				}
    			}
            }
        }

		// The model is re-sorted only when a sorter was found and differs from the current one, so
		// a repeated click on the same column leaves the model alone.
		if ( colsorter != null && !colsorter.equals( m_sorter ) ) 
		{
			m_sorter = colsorter;
			if ( m_sorter != null )
			{
    			TreeView treeView = m_mcListView.getTreeView();
				TreeModel treeModel = (TreeModel) treeView.getModel();
				treeModel.setSorter(m_sorter);				
			}
		}
		// Clearing the press point and, for a keyboard release, the selection makes the next paint
		// draw every title raised.
		m_mouseX = m_mouseY = - 1;
        if (isKeyboardEvent) {
        	colNo = 0;
            m_columnNoPressed = Integer.MAX_VALUE;
        }
        repaint();    
    }

    /* moves the pressed column one step in the Tab direction */
     public void focusGained(FocusEvent ef) 
     {
        // Stepping order is -1, -2 … -n, 0, 1 … m, which is left to right on screen. Without a
        // selection, Tab starts at the leftmost column and Shift+Tab at the highest one. With two
        // left titles and one right title, Tab walks -1, -2, 0, 1 and Shift+Tab walks 1, 0, -2,
        // -1.
        if (m_columnNoPressed == Integer.MAX_VALUE) {
            m_columnNoPressed = m_shiftPressed? m_highestColumnNo : m_leftMostColumnNo ;
        } else {
            if (m_shiftPressed) {
                if (m_columnNoPressed > 0) { 
                    m_columnNoPressed--;
                } else {
                    m_columnNoPressed = (m_columnNoPressed == 0? m_lowestColumnNo : m_columnNoPressed + 1);
                }
            } else {
                if (m_columnNoPressed >= 0) {
                    m_columnNoPressed++;
                } else {
                    m_columnNoPressed = (m_columnNoPressed == m_lowestColumnNo? 0 : m_columnNoPressed - 1);
                }
            }
        }
        m_tabPressed = false;
        m_shiftPressed = false;
        repaint();
     }
     
     public void focusLost(FocusEvent ef)
     {
        // Focus taken by Tab is pulled back while the selection has not reached the last column in
        // that direction (highest for Tab, leftmost for Shift+Tab), so that focusGained can
        // advance it; any other loss clears the selection.
        if (m_columnNoPressed < m_highestColumnNo && m_tabPressed && ! m_shiftPressed
            || m_columnNoPressed != m_leftMostColumnNo && m_tabPressed && m_shiftPressed)
        {
            requestFocus();
            return;
        }

        m_columnNoPressed = Integer.MAX_VALUE;
        repaint();
     }
     
	/**
	 * Canvas.update clears to the background before painting; calling paint directly skips that,
	 * since paint fills every title and the filler area itself.
	 */
	public void update(Graphics g) { paint(g); }

    /* getter/setter */
    public Vector getLeftTitles() { return m_leftTitles; }
    
	public void setTooltipForNameColumn( String tooltip )
	{
		this.m_nameTooltip = tooltip;		
	}
	
	/**
	 * Replaces the DefaultSorter the name column starts with; it takes effect on the next release
	 * over that column.
	 */
	public void setSorterForNameColumn( Sorter sorter )
	{
		this.m_nameSorter = sorter;
	}
    
    /**
     * colNo follows header numbering: a positive value inserts into the right titles at colNo-1,
     * otherwise into the left titles at |colNo|-1. For example, -1 puts the column first on the
     * left and renumbers the others. Counts and keyboard bounds grow with it, and 0 would give
     * index -1, which Vector rejects with an exception.
     */
    public void addColumn(int colNo, ColumnAttributes column) {
        Vector colList;
        if (colNo > 0) {
            colList = m_rightTitles;
        } else {
            colList = m_leftTitles;
        }
        colList.insertElementAt(column, Math.abs(colNo) - 1);
        if (colNo > 0) {
            m_nbOfRightColumns++;
            m_highestColumnNo++;
        } else {
            m_nbOfLeftColumns++;
            m_lowestColumnNo--;
            m_leftMostColumnNo = -1;
        }
    }
     
    public CellData getNameTitle() { return m_nameTitle; }  
    public Vector getRightTitles() { return m_rightTitles; }
}
