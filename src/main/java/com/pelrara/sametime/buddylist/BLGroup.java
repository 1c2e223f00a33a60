package com.pelrara.sametime.buddylist;

/**
 * A group in a buddy list. Stored text keeps getBLId, getName and the open status, but not
 * getDesc.
 */
public interface BLGroup
{

    /**
     *  Sets the group's status
     *
     *  @param openStatus - if the group if open.
     */

    public void setGroupOpenStatus(boolean openStatus);


    /**
     *  Returns the group's status
     *
     *  @return boolean - if the group is open.
     */

    public boolean getGroupOpenStatus();


    /**
     *  Returns the group's description
     *
     *  @return String - the description string.
     */

    public String getDesc();


    /**
     *  Returns the community BindId of this users group.
     *
     *  @return BLId The Groups name
     */

    public String getBLId();


    /**
     *  Returns the name of this group.
     *
     *  @return name of group
     */

    public String getName();

}
