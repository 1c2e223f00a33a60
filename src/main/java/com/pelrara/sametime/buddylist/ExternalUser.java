package com.pelrara.sametime.buddylist;

/**
 *  <code>ExternalUser</code> class is extended by users from external communities (AIM, etc)
 */

public abstract class ExternalUser
{
    /**
     * Set only by the constructor and never changed afterwards. Subclasses read the fields through
     * the getters, and AimUser uses m_id as its BLId.
     */
    private String m_id;
    private String m_name;
    private String m_desc;


    /**
     * ExternalUser
     *
     * @param id String
     * @param name String
     * @param desc String
     */

    public ExternalUser(String id, String name, String desc)
    {
        m_id = id;
        m_name = name;
        m_desc = desc;
    }


    /**
     *  Returns the user's description.
     *
     *  @return User additional description
     */

    public String getDesc()
    {
        return m_desc;
    }


    /**
     *  Returns the community BindId of this user.
     *
     *  @return BLId The Members Id for AOL, etc
     */

    public String getBLId()
    {
        return m_id;
    }

    /**
     *  Returns the name of this user.
     *
     *  @return name of user
     */

    public String getName()
    {
        return m_name;
    }
}
