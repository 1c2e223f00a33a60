/*
 * Paints one column of an StTable as a stack of fixed-height cells, taking colors, font, grid
 * flags and row values from the owning table and handing each cell to the table's renderer. Two
 * widths are kept here, a preferred one and an actual one, both starting at 20; setting the
 * preferred width also resets the actual width.
 */
package com.pelrara.sametime.guiutils.sttable.table;

import com.pelrara.sametime.guiutils.sttable.StTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TableColumn extends Component {
	private StTable table;
	private int index;

	private int preferredWidth = 20;
	private int actualWidth = preferredWidth;
	private Object identifier;

public TableColumn( StTable table, int index ) {
	this.table = table;
	this.index = index;
}

public void paint( Graphics g ) {
	// get objects we need
	int w = getSize().width;
	int h = table.getRowHeight( ) ;
	TableRenderer r = table.getTableRenderer( );
	Color sbg = table.getSelectionBackground( );
	Color sfg = table.getSelectionForeground( );
	Color bg = table.getBackground( );
	Color fg = table.getForeground( );
	Color gridColor = table.getGridColor( );
	Font font = table.getFont( );
	boolean showHorizontalLines = table.getShowHorizontalLines( );
	boolean showVerticalLines = table.getShowVerticalLines( );
	int numRows = table.getTableModel( ).getRowCount( );
	Rectangle clip = g.getClipBounds( );

	// draw area for each cell in column including blank cells
	// that extend beyond .getRowCount( ) and stop when we
	// draw the cell whose y value extends beyond the bounds
	int y, row = 0;
	// Any exception thrown while painting, whether from the model, the renderer or the clip, ends
	// painting of this column without a trace.
	try {
		while( true ) {
			// Row r starts at y = r*h; with h 20 and a clip from 50 to 90, rows 2, 3 and 4
			// (40..60, 60..80, 80..100) overlap the clip and are painted.
			y = row * h ;
			if( ( y + h > clip.y ) && ( y < clip.y + clip.height ) ) {
				if( row < numRows ) {
					r.paintCell( table, g, table.getTableModel( ).getValueAt( row, index ), 0, y, w, h, 
					(row==table.getSelectedRow())?sbg:bg, (row==table.getSelectedRow())?sfg:fg, font, 
					showHorizontalLines, showVerticalLines, gridColor, this );
				} else {
					// Past the last model row, empty cells carry the grid on to the clip bottom
					// only when the table wants a continuous grid and some grid line is shown;
					// otherwise painting stops here.
					if( table.getContinuousGrid( ) && ( showHorizontalLines || showVerticalLines ) ) {
						r.paintCell( table, g, "", 0, y, w, h, (row==table.getSelectedRow())?sbg:bg, (row==table.getSelectedRow())?sfg:fg, font, 
						showHorizontalLines, showVerticalLines, gridColor, this );
					} else break;
				}
			}
			// Stops once a row starts at or below the clip bottom; rows above the clip are skipped
			// but still counted.
			if( y >= clip.y + clip.height ) break;
			row++;
		}
	} catch( Exception e ) { }
}

public Object getIdentifier( ) {
	return( identifier );
}

public void setIdentifier( Object i ) {
	identifier = i;
}

public void update( Graphics g ) {
	paint( g );
}

/**
 * Sets both widths, so any earlier setWidth value is replaced.
 */
public void setPreferredWidth( int i ) {
	preferredWidth = i;
	actualWidth = i;
}

public int getPreferredWidth( ) {
	return( preferredWidth );
}

public int getMinimumWidth( ) {
	return( 0 );
}

public void setWidth( int i ) {
	actualWidth = i;
}

/**
 * Returns the stored actual width, not the component's bounds width.
 */
public int getWidth( ) {
	return( actualWidth );
}
}
