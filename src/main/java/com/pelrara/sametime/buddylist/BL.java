/*
 * Holds an ordered list of buddy-list groups in a Vector and adds or removes groups, using each
 * group's equals to spot matches. The vector may come from the caller and getblGroups returns that
 * same reference, so changes made through either side show up in both. A null vector is replaced
 * by a new one on the first addGroup.
 */
package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

public class BL
{
    ///////////////////////////////////////////////////////
    //     Instance variables
    ///////////////////////////////////////////////////////

    // vector of BLGroup objects

    private Vector m_blGroups;


    /**
     *  Removes group from the BuddyList
     */

    public boolean removeGroup(BLGroup groupToRemove)
    {
        boolean bOK = false;

        // A list built with a null vector has nothing to remove, so the result stays false.
        if ( m_blGroups != null )
        {
            Enumeration blGroups = m_blGroups.elements();

            while ( blGroups.hasMoreElements() )
            {
                BLGroup blGroup = (BLGroup) blGroups.nextElement();

                if ( groupToRemove.equals(blGroup) )
                {
                    // Only the first group equal to the argument is removed, and the loop ends at
                    // once so the enumeration does not walk on over a vector that has just
                    // changed.
                    m_blGroups.removeElement(blGroup);
                    bOK = true;
                    break;
                }
            }
        }

        return bOK;
    }


    /**
     *  Constructs the BuddyList object
     */

    public BL()
    {
        m_blGroups = new Vector();
    }


    /**
     *  Constructs the BuddyList object
     *
     *  @param groups - vector of BLGroup objects
     */

    public BL(Vector groups)
    {
        m_blGroups = groups;
    }


    /**
     *  @return Vector - vector of BLGroup objects
     */

    public Vector getblGroups()
    {
        return m_blGroups;
    }


    /**
     *  Adds the new group
     *
     *  @param newGroup - the new group.
     *  @return boolean - if succeeded.
     */

    public boolean addGroup(BLGroup newGroup)
    {
        boolean bSucceeded = true;

        if (m_blGroups != null)
        {
            Enumeration enumeration = m_blGroups.elements();
            boolean bGroupFound  = false;

            // The scan stops at the first equal group; a duplicate leaves the list unchanged and
            // makes the method return false.
            while ( enumeration.hasMoreElements() && !bGroupFound)
            {
                BLGroup inGroup = (BLGroup)enumeration.nextElement();
                if ( newGroup.equals(inGroup) )
                {
                    bSucceeded = false;
                    bGroupFound = true;
                    Debug.println("The group is already exist");
                }
            }

            if ( ! bGroupFound )
            {
                m_blGroups.addElement(newGroup);
            }
        }
        else
        {
            // When the list was built with a null vector, the first added group creates the
            // vector, so this branch always succeeds.
            m_blGroups = new Vector();
            m_blGroups.addElement(newGroup);
        }

        return bSucceeded;
    }
}
