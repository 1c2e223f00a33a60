package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a privacy list of users.
 * Basically it determines if a message
 * from the specified user is should be allowed or dropped.
 * An excluding list hides from the users on it, an including
 * list is seen only by the users on it.
 */
public class STPrivacyList implements Cloneable {
	/**
	 * When true, the list hides from the people on it. When false, it is seen only by them.
	 */
	private boolean m_excluding;
	private Hashtable m_people = new Hashtable();
	/**
	 * Stays null unless set by a constructor or by loadRequestors(). While it is null, dump()
	 * writes no targets section.
	 */
	private Hashtable m_targets;
	private Hashtable m_requestors;

	/**
	 * @param excluding Should this list be an excluding list.
	 */
	public void setExcluding(boolean excluding) {
		m_excluding = excluding;
	}
		
    /**
     * Create a privacy list object based on the specific
	 * input stream.
     *
     * <p><b>Note:</b>This is an internal class and not meant
	 * to be used by a core application.</p>
     *
     * @see NdrInputStream NdrInputStream
	 * @param in The stream containing the data required for creating the object.
     *
	 * @exception IOException on stream read errors.
     */	
	public STPrivacyList(NdrInputStream in) throws IOException
	{
		loadPeople(in);
	}

	/**
	 * Create a privacy list from the input stream, optionally loading
	 * the requestors that follow the people in the stream.
	 */
	public STPrivacyList(NdrInputStream in, boolean getExpanded) throws IOException
	{
		loadPeople(in);

		if(getExpanded)
			loadRequestors(in);
	}

	/**
	 * Create a copy of the specified list.
	 */
	protected STPrivacyList(STPrivacyList list)
	{
		m_excluding = list.isExcluding();
		// The getters return shallow copies, so the copy gets its own tables but shares the STUser
		// objects.
		m_people = list.getPeople();
		m_targets = list.getTargets();
		m_requestors = list.getRequestors();
	}

	public STPrivacyList(boolean excluding, Hashtable people, Hashtable targets, Hashtable requestors)
	{
		m_excluding = excluding;
		// The tables are stored as given, not copied, and any of them may be null.
		m_people = people;
		m_targets = targets;
		m_requestors = requestors;
	}
	
    /**
     * Create an empty privacy list object.
     *
     * @param excluding Should this create an excluding privacy list.
     */
	public STPrivacyList(boolean excluding)
	{
		m_excluding = excluding;
	}

    /**
     * Is this a excluding privacy list.
     *
     * @return True if this list is excluding or false if it is inclusive.
     */
	public boolean isExcluding() { return m_excluding; }
	
	/**
     * Load the requestors portion of the privacy list with information
	 * contained in the input stream. The targets are reset to an empty table.
	 *
     * <p><b>Note:</b>
	 * This is an internal class and not meant to be used by a core application.</p>
     *
     * @see NdrInputStream NdrInputStream
	 * @param in The stream containing the requestors.
     *
     * @return False if reading the stream failed, true otherwise.
     *
	 * @exception IOException on stream read errors.
     */	
	public boolean loadRequestors(NdrInputStream in) throws IOException {

		// Fresh tables replace the old ones. Targets are left empty because the stream carries
		// only requestors here.
		m_targets = new Hashtable();
		m_requestors = new Hashtable();

		m_targets.clear();
		m_requestors.clear();

		try
		{
			boolean nicks_available = false;
			String nick = "";
			STId idx = null;

			// A count comes first. Each entry is then a nickname flag, an STId, and a nickname
			// only if the flag is set. A count of zero or less reads nothing.
			for (int i = in.readInt(); i > 0; i--) {
				nicks_available = in.readBoolean();
				idx = new STId(in);

				nick = "";
				if (nicks_available == true) {
					nick = in.readUTF();
				}
						
				STUser user = new STUser(idx, nick, "");
				// Keyed by STId, so a repeated id keeps the last entry.
				m_requestors.put(user.getId(), user);
			}
		}
		catch (IOException i)
		{
			// On a read error this returns false, keeps the entries read so far, and leaves the
			// stream partway through the list.
			return false;
		}

		return true;		
	}
  	
    /**
     * Get the targets associated with list.
     *
     * @return Targets associated with the list.
     */
	public Hashtable getTargets()
	{
		if (m_targets == null) {
			return null;
		}

		STPrivacyList list = null;
		return (Hashtable)m_targets.clone();
	}

    /**
     * Get the people associated with list.
     *
     * @return People associated with the list.
     */
	public Enumeration elements()
	{
		return m_people.elements();
	}

    /**
     * Get the target elements associated with list.
     *
     * @return Target elements associated with the list.
     */	
	public Enumeration getTargetElements()
	{
		if(m_targets!=null)
			return m_targets.elements();
		
		return null;
	}
	
    /**
     * Load the people and the requestors of this list from the stream.
     */
	public void load(NdrInputStream in) throws IOException
	{
		//Load the people excluded
		loadPeople(in);
		
		//Now load all the users which filled the
		//original criteria
		loadRequestors(in);		
	}

    /**
     * Get the requestors for this list.
     *
     * @return The requestors for this list.
     */
	public Hashtable getRequestors()
	{
		if (m_requestors == null) {
			return null;
		}

		STPrivacyList list = null;
		return (Hashtable)m_requestors.clone();
	}

	/**
	 * Load the excluding flag and the people of this list from the stream.
	 */
	public void loadPeople(NdrInputStream in) throws IOException
	{
		m_people.clear();

		STId idx = null;
		STUser user = null;
		// The flag read from the stream overrides any value given to a constructor.
		m_excluding = in.readBoolean();

		boolean nicks_available = false;
		
		String nick = "";

		// Same entry layout as the requestors. The nickname from the stream becomes the user's
		// name, and the STUser nickname stays empty.
		for (int i = in.readInt(); i > 0; i--) {
			nicks_available = in.readBoolean();
			idx = new STId(in);

			nick = "";
			if (nicks_available == true) {
				nick = in.readUTF();
			}
					
			user = new STUser(idx, nick, "");
			// A repeated id replaces the earlier user.
			addUser(user);
		}
	}
	  
    /**
     * Remove a user from this list.
     *
     * @param user User to remove from the list.
     */
	public void removeUser(STUser user)
	{
		m_people.remove(user.getId());
	}

    /**
     * Dump a list to the output NdrOutputStream.
     *
     * <p><b>Note:</b>This is an internal class and not meant to be used by a core application.</p>
     *
     * @param out The stream that the list will be dumped through.
     * @param withNicknames If true then dump out current nicknames.
     *
	 * @exception IOException on stream write errors.
     */
	public void dump(NdrOutputStream out, boolean withNicknames) throws IOException
	{
		// Layout: the excluding flag, the people, then targets only when non-null, then requestors
		// only when non-null. Each section is a count followed by its entries.
		out.writeBoolean(m_excluding);

		out.writeInt(m_people.size());
		STUser user = null;
		for (Enumeration e = m_people.elements(); e.hasMoreElements();) {
			user = (STUser)e.nextElement();
			// The per-entry flag always equals withNicknames. The name is written in the nickname
			// slot, matching how loadPeople() reads it back into the name.
			out.writeBoolean(withNicknames);
			user.getId().dump(out);
			if(withNicknames) {
				out.writeUTF(user.getName());
			}
		}

		if (m_targets != null) {
			out.writeInt(m_targets.size());
			for (Enumeration e = m_targets.elements(); e.hasMoreElements();) {
				user = (STUser)e.nextElement();
				out.writeBoolean(withNicknames);
				user.getId().dump(out);
				if(withNicknames) {
					out.writeUTF(user.getName());
				}
			}
		}

		if (m_requestors == null) {
			return;
		}

		out.writeInt(m_requestors.size());
		for (Enumeration e = m_requestors.elements(); e.hasMoreElements();) {
			user = (STUser)e.nextElement();
			out.writeBoolean(withNicknames);
			user.getId().dump(out);
			if(withNicknames) {
				out.writeUTF(user.getName());
			}
		}
	}

    /**
     * Add a user to the list.
     *
     * @param user The user to add to the list.
     */
	public void addUser(STUser user)
	{
		m_people.put(user.getId(),user);		
	}
	
    /**
     * Get current set of requestors for this list.
     *
     * @return Current set of requestors for this list.
     */
	public Enumeration getRequestorElements()
	{
		if (m_requestors != null) {
			return m_requestors.elements();
		}
		return null;
	}
	
	public Object clone() {
		return new STPrivacyList(this);
	}

    /**
     * Get a copy of all the people that are included
	 * in this list.
     *
     * @return Current set of people in the list.
     */
	public Hashtable getPeople()
	{
		STPrivacyList list = null;
		return (Hashtable)m_people.clone();
	}

    /**
     * Is the specified user allowed to see by this list.
     *
     * @return True if the user is on an including list or is not on an excluding list.
     */
	public boolean isSeenBy(STUser user)
	{
		//Determine if they're the object in the list or not
		boolean included = false;
		// The lookup uses the STId, so name and nickname play no part.
		if(m_people.get(user.getId())!=null)
			included = true;				

		/*
			Given that this is an excluding list and they currently are in it
			then they are NOT seen by the user
		*/
		if ((included && m_excluding) || (!included && !m_excluding)) {
			// A user is seen exactly when being on the list differs from the list excluding. That
			// means listed on an including list, or absent from an excluding one.
			return false;
		} else {
			return true;
		}
	}
}
