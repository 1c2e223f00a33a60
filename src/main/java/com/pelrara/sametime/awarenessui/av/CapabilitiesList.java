/*
 * Shows a table of people with a name column and three capability columns for microphone, speaker
 * and camera, and installs an AVController so the meeting menu works on its rows. The constructor
 * loads the resource bundle, builds the columns, registers the capability keys with the awareness
 * filter and sets the controller. Each column is created with this object as its ContentProvider,
 * so getContent, getEmptyContent and getColumnHeader supply its cells and header icons. A row
 * shows a check or a cross only when it carries the AV attributes marker, and a question mark
 * otherwise.
 */
package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awarenessui.list.AwarenessList;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.ContentProvider;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Image;
import java.util.Hashtable;

/**
 * Extends AwarenessList with AVController so the users can launch audiobridge, audio, video,
 * share and collaboration meetings. This table contains names and capabilities(mic, speaker, camera ...)
 *
 * @hidden
 */
public class CapabilitiesList extends AwarenessList implements ContentProvider {

    private ResourceLoaderService m_loader;     /** Resource loader service */
    private STBundle m_res;                     /** local Sametime resource bundle */

    /** The column under the mic column */
    private ColumnAttributes m_micColumn;
    /** The column under the speaker column */
    private ColumnAttributes m_speakerColumn;
    /** The column under the camera column */
    private ColumnAttributes m_cameraColumn;

    /**
     * Returns the content of a capability cell for the given column
     */
    public CellData getContent(ColumnAttributes cat, Hashtable nodeAttributes) {

        CellData cd = null;

        // The marker key gates every capability column: without it the row gets the question-mark
        // cell instead of a cross, so unknown capability stays distinct from a missing device.
        // Only the presence of a key is tested, never its value.
        Object obj = nodeAttributes.get(new Integer(AwarenessConstants.AV_ATTRIBUTES_EXIST));
        boolean hasData = obj != null;
        if (hasData) {

            boolean yes = false;
            // A column that is none of the three leaves yes false and gets the cross image.
            if (cat == m_micColumn)
            {
                yes = nodeAttributes.get(new Integer(AwarenessConstants.MIC_EXIST)) != null;
            }
            else
            if (cat == m_speakerColumn)
                yes = nodeAttributes.get(new Integer(AwarenessConstants.SPEAKER_EXIST)) != null;
            else
            if (cat == m_cameraColumn)
                yes = nodeAttributes.get(new Integer(AwarenessConstants.CAMERA_EXIST)) != null;

            Image img = yes ? m_loader.getImage("images/check.gif") :
                              m_loader.getImage("images/x.gif");

            cd = new CellData(img);
        }
        else
            cd = getEmptyContent(cat);

        return cd;
    }

    /**
     * Constructor
     *
     * @param session a sametime session that has been connected.
     * @param selectable whether rows are selectable.
     */
    public CapabilitiesList(STSession session, boolean selectable) {
        super(session, selectable, null);

        // The loader and bundle must be set before addColumns, which reads the tooltips and the
        // name column title from the bundle.
        m_loader = (ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        m_res = m_loader.getBundle("properties/awarenessui");

        addColumns();

        AwarenessService awarenessService =
            (AwarenessService)session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp");

        // Registers the same four keys that addColumns and getContent rely on.
        awarenessService.addToAttrFilter( new int[] {AwarenessConstants.AV_ATTRIBUTES_EXIST, AwarenessConstants.MIC_EXIST, AwarenessConstants.SPEAKER_EXIST, AwarenessConstants.CAMERA_EXIST});

        // The controller is built on the parent's model, so its menu acts on this list's nodes.
        setController(new AVController(m_model));
    }

    private void addColumns() {

        // Every column's key set begins with AV_ATTRIBUTES_EXIST, matching the check at the start
        // of getContent, followed by its own device key.
        int[] attr  = { AwarenessConstants.AV_ATTRIBUTES_EXIST, AwarenessConstants.MIC_EXIST };
        m_micColumn = new ColumnAttributes(attr, 1, this);
        m_micColumn.setTooltipText(m_res.getString("TOOLTIP_MIC_COL"));
        addColumn(m_micColumn);

        int[] attr2     = { AwarenessConstants.AV_ATTRIBUTES_EXIST, AwarenessConstants.SPEAKER_EXIST };
        m_speakerColumn = new ColumnAttributes(attr2, 2, this);
        m_speakerColumn.setTooltipText(m_res.getString("TOOLTIP_SPEAKER_COL"));
        addColumn(m_speakerColumn);

        int[] attr3    = { AwarenessConstants.AV_ATTRIBUTES_EXIST, AwarenessConstants.CAMERA_EXIST };
        m_cameraColumn = new ColumnAttributes(attr3, 3, this);
        m_cameraColumn.setTooltipText(m_res.getString("TOOLTIP_CAMERA_COL"));
        addColumn(m_cameraColumn);

        setTooltipForNameColumn(m_res.getString("TOOLTIP_NAME_COL"));
        setNameColData(new CellData(m_res.getString("TITLE_NAME_COL")));
    }

    /**
     * The same question-mark cell is returned for every column; the column argument is not
     * consulted.
     */
    public CellData getEmptyContent(ColumnAttributes cat) {
        CellData result = new CellData(
            m_loader.getImage("images/question.gif"),
            1
        );
        return result;
    }

    /**
     * Returns null for any column other than the three capability columns.
     */
    public CellData getColumnHeader(ColumnAttributes cat) {
        CellData cont = null;

        if (cat == m_micColumn) {
            Image img =  m_loader.getImage("images/mike.gif");
            cont = new CellData(img);
        }
        else
        if (cat == m_speakerColumn) {
            Image img =  m_loader.getImage("images/speaker.gif");
            cont = new CellData(img);
        }
        else
        if (cat == m_cameraColumn) {
            Image img =  m_loader.getImage("images/video.gif");
            cont = new CellData(img);
        }
        return cont;
    }

}
