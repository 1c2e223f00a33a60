/*
 * Draws the header strip of an StTable and lets the user drag column borders to resize columns.
 * adjustWidths turns column widths into running border positions and setOffset records the
 * horizontal scroll offset; both repaint at once. A press within 5 pixels of a border picks that
 * border for dragging, each drag reports the width change to the table, and release clears the
 * pick.
 */
package com.pelrara.sametime.guiutils.sttable.table;

import com.pelrara.sametime.guiutils.sttable.StTable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class TableHeader extends Component {
	private StTable table;

	/**
	 * Right edge of each column in table coordinates; null until adjustWidths is first called.
	 */
	private int[] sensorPositions = null;
	/**
	 * Index of the border being dragged, or -1 when none is.
	 */
	private int runner = -1;
	private int headerHeight = 20;
	private int x = 0;

public TableHeader( StTable table ) {
	this.table = table;
	enableEvents( AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK );
	setCursor( Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) );
	setBackground( Color.lightGray );
	setForeground( Color.black );
	setFont( new Font( "Times-Roman", Font.PLAIN, 14 ) );
}

public void processMouseEvent( MouseEvent evt ) {
	if( ( evt.getID( ) == MouseEvent.MOUSE_PRESSED ) && ( runner == -1 ) ) {
		int ex = evt.getX( ) + x;
		// Scans from the last border down, so when a press is near two borders the right one is
		// picked.
		for( int i = sensorPositions.length - 1; i >= 0; i-- ) {
			if( ( ex > sensorPositions[ i ] - 5 ) && ( ex < sensorPositions[ i ] + 5 ) ) {
				runner = i;
				break;
			}
		}
	} else if( evt.getID( ) == MouseEvent.MOUSE_RELEASED ) {
		runner = -1;
	}
}

public void paint( Graphics g ) {
	super.paint( g );
	if( sensorPositions == null ) return;
	if( sensorPositions.length == 0 ) return;
	// Right edge of the last column on screen plus 2; the area to its right is filled with the
	// grandparent container's background.
	int lastSensorPosition = sensorPositions[ sensorPositions.length - 1 ] - x + 2;
	Component hsb = getParent( ).getParent( );
	if( hsb != null ) {
		g.setColor( hsb.getBackground( ) );
		g.fillRect( lastSensorPosition, 0, getSize( ).width - lastSensorPosition, headerHeight );
	}
	TableRenderer r = table.getTableRenderer( );
	if( sensorPositions == null ) return;
	r.paintHeader( table, g, sensorPositions, x, lastSensorPosition, headerHeight, getBackground( ), getForeground( ), getFont( ) );
}

public boolean contains( int ex, int ey ) {
	if( sensorPositions != null ) {
		if( sensorPositions.length > 0 ) {
			ex += x;
			// When the auto-resize mode is not 0 the last border is not a drag target, so only the
			// first length-1 borders count.
			int smallest = ( table.getAutoResizeMode( ) != 0 )?( sensorPositions.length - 1 ):( sensorPositions.length );
			for( int i = 0; i < smallest; i++ ) {
				if( ( ex >= sensorPositions[ i ] - 5 ) && ( ex <= sensorPositions[ i ] + 5 ) ) return( true );
			}
			return( false );
		}
	}
	return( false );
}

public void processMouseMotionEvent( MouseEvent evt ) {
	if( evt.getID( ) == MouseEvent.MOUSE_DRAGGED ) {
		if( runner != -1 ) {
			// The change is the pointer x in table coordinates minus the current border; border
			// 120, offset 0 and a drag to 135 give +15.
			table.columnWidthChanged( runner, evt.getX( ) + x - sensorPositions[ runner ] );
		}
		evt.consume( );
	}
}

public Dimension getPreferredSize( ) {
	return( new Dimension( 1, headerHeight ) );
}

public void setOffset( int x ) {
	this.x = x;
	Graphics g = getGraphics( );
	if( g != null ) { paint( g ); g.dispose( ); }
}

public void adjustWidths( int[] x ) {
	int accumulator = 0;
	sensorPositions = new int[ x.length ];
	for( int i = 0; i < x.length; i++ ) {
		// Widths 50, 30 and 40 give border positions 50, 80 and 120.
		accumulator += x[ i ];
		sensorPositions[ i ] = accumulator;
	}
	Graphics g = getGraphics( );
	if( g != null ) { paint( g ); g.dispose( ); }
}
}
