package com.pelrara.sametime.guiutils.sttable.table;

import com.pelrara.sametime.guiutils.helpers.GraphicsHelpers;
import com.pelrara.sametime.guiutils.helpers.TextHelpers;
import com.pelrara.sametime.guiutils.sttable.StTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Paints the cells and the header of an StTable. A cell shows its value as text, cut to fit;
 * the header shows the model's column names in raised boxes.
 */
public class TableRenderer {

public void paintCell( StTable t, Graphics g, Object value, int x, int y, int w, int h, Color bg, Color fg, Font f,
	boolean hLines, boolean vLines, Color grid, Component observer ) {
	g.setColor( bg );
	g.fillRect( x, y, w, h );
	g.setFont( f );
	g.setColor( fg );
	FontMetrics fm = g.getFontMetrics( );
	String text = ( value == null ) ? "" : value.toString( );
	// The text is vertically centred in the row, 2 px in from the left.
	g.drawString( TextHelpers.truncateText( text, fm, w - 4 ), x + 2, y + ( h + fm.getAscent( ) - fm.getDescent( ) ) / 2 );
	g.setColor( grid );
	if( hLines ) g.drawLine( x, y + h - 1, x + w - 1, y + h - 1 );
	if( vLines ) g.drawLine( x + w - 1, y, x + w - 1, y + h - 1 );
}

/**
 * columnRightEdges are unscrolled; scrollX is subtracted to place them on the header.
 */
public void paintHeader( StTable t, Graphics g, int[] columnRightEdges, int scrollX, int lastEdgeX, int headerHeight,
	Color bg, Color fg, Font f ) {
	g.setFont( f );
	FontMetrics fm = g.getFontMetrics( );
	int left = -scrollX;
	for( int i = 0; i < columnRightEdges.length; i++ ) {
		int right = columnRightEdges[ i ] - scrollX;
		g.setColor( bg );
		g.fillRect( left, 0, right - left + 1, headerHeight );
		GraphicsHelpers.drawFlat3dRect( g, left, 0, right, headerHeight - 1, true );
		g.setColor( fg );
		String title = t.getTableModel( ).getColumnName( i );
		g.drawString( TextHelpers.truncateText( title, fm, right - left - 6 ), left + 3, ( headerHeight + fm.getAscent( ) - fm.getDescent( ) ) / 2 );
		left = right;
	}
}
}
