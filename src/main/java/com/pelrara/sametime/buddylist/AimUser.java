package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.types.STId;

/**
 *  AIM user.
 */

public class AimUser extends ExternalUser implements BLUser
{
    /**
     * Kept only here, not in ExternalUser. It may be null as passed.
     */
    private String m_nickName;

    /**
     *  Returns the ID of this user.
     *
     *  @return The ID of this user.
     */

    public STId getId()
    {
        // The community is always empty. Only the BLId identifies an AIM user.
        return new STId(getBLId(),"");
    }


    /**
     *  Returns the string representation of this external user.
     *
     *  @return The name followed by the BLId in parentheses.
     */

    public String toString()
    {
        // Example: name "Ann" and BLId "ann1" give "Ann (ann1)".
        return getName() + " " + "(" + getBLId() + ")";
    }


    /**
     *  Constructs a AIM user.
     *
     *  @param id The user's bind ID.
     *  @param name The user name.
     *  @param desc The user's additional info.
     *  @param nickName The user's nick name.
     */

    public AimUser(String id, String name, String desc, String nickName)
    {
        super(id,name,desc);
        m_nickName = nickName;
    }

    /**
     *  Sets the nick name.
     *
     *  @param nickName The user's nick name.
     */

    public void setNickName(String nickName)
    {
        m_nickName = nickName;
    }

    /**
     *  Returns the nick name.
     *
     *  @return The nick name.
     */

    public String getNickName()
    {
        return m_nickName;
    }


    /**
     *  Determines the content equality between this and the object.
     *
     *  @param obj The reference object with which to compare.
     *  @return <B>true</B> if this object is the same as the obj argument; <B>false</B> otherwise.
     */


    public boolean equals(Object obj)
    {
        boolean bRet = false;

        // Only name and BLId are compared, and the nick name is ignored. Any object that is not an
        // AimUser is unequal.
        if ( obj instanceof AimUser )
        {
            bRet = (((AimUser)obj).getName().equals(getName()) && ((AimUser)obj).getBLId().equals(getBLId()));
        }

        return bRet;
    }

    /**
     *  Returns the community BindId of this user.
     *
     *  @return BLId The Members Id
     */

    public String getBLId()
    {
        return super.getBLId();
    }

    /**
     *  Returns the name of this user.
     *
     *  @return name of user
     */

    public String getName()
    {
        return super.getName();
    }
}
