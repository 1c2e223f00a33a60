package com.pelrara.sametime.core.types;

import java.io.Serializable;

/**
 * The STUser defines a Sametime user. It contains an id, name,
 * nickname, description and desired nameDelimiter. This class also provides the
 * capability to uniquely identify an external user.
 */
public class STUser extends STObjectImpl implements Serializable {
	private String m_nickName = "";
	/**
	 * The trailing space is part of the prefix.
	 */
	public static final String EXTERNAL_USER_PREFIX = "@E ";
	private String m_nameDelimiter;

    /**
     * Prepends the id with the externalUser
	 * prefix. This prefix is then used as an identifier so that an external
	 * can be distinguished from a normal Sametime user.
     */
	public void setExternalUser()
	{
		// Each call adds the prefix again, for example "@E @E x" after two calls.
		String id = EXTERNAL_USER_PREFIX + getId().getId();
		super.setId(new STId(id, getId().getCommunityName()));
	}
	
    /**
     * Create a user with the specified id, name, description and nickname.
     * A null nickname is stored as an empty string.
     */
	public STUser(STId stid, String strName, String strDesc, String strNickName) {
		super(stid, strName, strDesc);
		// A null nickname is stored as "", so getDisplayName() falls back to the name.
		// setNickName() stores its argument as given.
		m_nickName = (strNickName == null ? "" : strNickName);
	}

    /**
     * Create a user with the specified id, name and description and an empty nickname.
     */
	public STUser(STId stid, String strName, String strDesc) {
        this(stid, strName, strDesc, "");
	}

    /**
     * Determines whether this <code>STUser</code> instance is an external user.
     *  
     * @return <code>true</code> if the id starts with the external user prefix.
     */
	public boolean isExternalUser()
	{
		return ( getId().getId().startsWith( EXTERNAL_USER_PREFIX ));
	}
	

    /** 
     * Get the nickname of this user.
     *
     * @return The nickname of this user.
     */
	public String getNickName()
	{
		return m_nickName;
	}

    /**
     * Set the nickname of this user.
     *
     * @param strNickName The new nickname.
     */
	public void setNickName(String strNickName)
	{
		m_nickName = strNickName;
	}
		
    /**
     * Retrieves the UI friendly version of the user's name. This is the
     * nickname if one is set, otherwise the name cut off at the
     * first occurrence of the name delimiter.
     *
     * @return The display name of this user.
     */
	public String getDisplayName()
	{
		String name = m_nickName;
		
		// A null or empty nickname falls back to the name.
		if (this.m_nickName==null || this.m_nickName.equals("") )
		{
			name = this.getName();
			// A null or blank delimiter leaves the name whole. Otherwise the untrimmed delimiter
			// is searched for, so "Ann/Sales" with "/" gives "Ann".
			if (name != null && (m_nameDelimiter != null && m_nameDelimiter.trim().length() > 0) ) {
				int index = name.indexOf(m_nameDelimiter);
				if (index >= 0) {
					name = name.substring(0, index);
				}
			}
		}

        return name;
	}

    /**
     * Set the delimiter used to shorten the name in getDisplayName().
     * 
     * @param delim The name delimiter.
     */
	public void setNameDelimiter( String delim )
	{
		m_nameDelimiter = delim;
	}
}
