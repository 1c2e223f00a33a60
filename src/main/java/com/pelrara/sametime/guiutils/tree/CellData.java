package com.pelrara.sametime.guiutils.tree;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Content of one cell, either text or an image, drawn inside a given rectangle.
 */
public class CellData{
   public final static int NO_DATA = 0;
   public final static int DATA_IS_TEXT = 1;
   public final static int DATA_IS_ICON = 2; 
   
   public final static int LEFT_ALIGN = 0;
   public final static int CENTER_ALIGN = 1;
   /**
    * This works out to 2. drawData centers CENTER_ALIGN content and puts RIGHT_ALIGN content
    * against the right edge of the area; any other value draws from the left edge.
    */
   public final static int RIGHT_ALIGN = CENTER_ALIGN + 1; 
   
   private int m_dataType = 0;
   
   protected Image  m_image;
   protected String m_text;
   
   protected int m_alignment = CENTER_ALIGN;
   
   public CellData(){
      m_dataType = NO_DATA;
   }
   
   public CellData(Image image, int inAlignment){
      m_image = image;
      m_dataType = DATA_IS_ICON;
      m_alignment = inAlignment;
   }
   
   public CellData(Image image){
      this(image, CENTER_ALIGN);
   }   
   
   public CellData(String text, int inAlignment){
      m_text = text;
      m_dataType = DATA_IS_TEXT;
      m_alignment = inAlignment;
   }  
   
   public CellData(String text){
      this(text,LEFT_ALIGN);
   }  
   
   public void drawData(Graphics g, ImageObserver observer, Rectangle drawArea){
      // draw m_image or m_text
      if( (m_dataType&03) == NO_DATA ) return;
      
      Point start = drawArea.getLocation();
      int drawX = start.x;
      int drawY = start.y;

      // Only the low two bits of the type are tested. Any type other than icon that passes the
      // NO_DATA check is drawn as text.
      if( (m_dataType&03) == DATA_IS_ICON){
    	  if( m_image != null ){
		         // find start X and Y
		     if( m_alignment == CENTER_ALIGN ){
		        // Centers the image in the area: a 40-wide area and a 16-wide image give an offset
		        // of 12. getWidth(null) is -1 while the image size is still unknown.
		        drawX = drawX + (drawArea.width - m_image.getWidth(null)) / 2;
		        drawY = drawY + (drawArea.height - m_image.getHeight(null)) / 2;
		     }
		     else if( m_alignment == RIGHT_ALIGN )
		        drawX = drawX + drawArea.width - m_image.getWidth(null);
		     
		     // draw it!
		     g.drawImage(m_image,drawX,drawY,observer);
    	  }
      }else{
    	  if( m_text != null ){

		     // find length of text
		     FontMetrics fm = g.getFontMetrics(TreeNode.FONT);
		     if( m_alignment == CENTER_ALIGN ){
		    	 // Width is measured with TreeNode.FONT metrics. A 100-wide area and 60-wide text
		    	 // start the text 20 pixels in.
		    	 int lengthOfString = fm.stringWidth(m_text);
		    	 
			     // find start X 
			     drawX = drawX + (drawArea.width - lengthOfString) / 2;
		     }
		     else if( m_alignment == RIGHT_ALIGN )
		        drawX = drawX + drawArea.width - fm.stringWidth(m_text);
		     // we have to convert the Y value into base line instead of center
		     drawY = drawY + fm.getAscent();
		     
		     // draw it!
		     g.drawString(m_text,drawX,drawY);
    	  }
      }
   }
   
   public Image getImage(){
      return m_image;
   }
   
   public String getText(){
      return m_text;
   }
   
   public int getDataType(){
      return m_dataType;
   }
   
}
