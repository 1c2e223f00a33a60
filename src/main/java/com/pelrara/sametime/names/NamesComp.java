package com.pelrara.sametime.names;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @exclude Component keeping users' nicknames and the name delimiter.
 */
public class NamesComp
    extends STComp
    implements NamesService
{

/**<p>Returns the nickname of this user.</p>
@param user STUser object to get the nickname for
@return String containing the user's nickname */
public String getNickname(STUser user)
{
    // The user's own nickname is the fallback. An entry stored by setUserName under the same id
    // takes precedence.
    String nickName = user.getNickName();
    STUser nameUser = (STUser)m_usersTable.get(user.getId());
    if(nameUser != null)
        nickName = nameUser.getNickName();

    return nickName;
}

/**
 * <p> Creates the names component and registers it with the session.</p>
 *
 * @param session session to register with
 */
public NamesComp(STSession session)
    throws DuplicateObjectException
{
    super(COMP_NAME, session);
    session.registerComponent(getName(), this);
}

/**
 * <p> Returns the stored STUser object for the given user, or the given
 * user itself if none is stored, with the current name delimiter set.</p>
 *
 * @param user STUser object to look up
 */
public STUser getUser(STUser user)
{
    // With no stored entry the passed object itself is returned. The delimiter below is then set
    // on the caller's object, otherwise on the shared stored one. Before setNameDelimiter is first
    // called, that delimiter is null.
    STUser nameUser = (STUser)m_usersTable.get(user.getId());
    if(nameUser == null)
        nameUser = user;
    nameUser.setNameDelimiter(m_nameDelimiter);
    return nameUser;
}
protected void stop()
{
}
protected void start()
{
   Debug.println(this + " Started");
}
/**<p> Sets the delimiter string to be placed between parts of a users names
<pre><nickName> <userNameDelimiter> <userName></pre>
@param delimiter String containing one or more characetrs */
public void setNameDelimiter(String delimiter)
{
    // Listeners are called on the caller's thread, using the list reference read on the next line.
    m_nameDelimiter = delimiter;
    NamesEvent namesEvent = new NamesEvent(this, delimiter);
    Vector listenerList = m_listenerList;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        NamesServiceListener listener =
            (NamesServiceListener)listenerEnum.nextElement();
        listener.nameDelimiterChanged(namesEvent);
    }
}
/**<p>Returns the delimiter string to be placed between parts of a users names
<pre><nickName> <userNameDelimiter> <userName></pre>*/
public String getNameDelimiter()
{
    return m_nameDelimiter;
}

/**<p>Removes a names serive listener from NamesComp</p>
@param listener to remove */
public synchronized void removeNamesServiceListener(
    NamesServiceListener listener)
{
    // Copy-on-write: the field is replaced by an edited copy. A dispatch loop already iterating
    // the old list is never disturbed and needs no lock. Removing an absent listener leaves the
    // list unchanged.
    Vector listeners = (Vector)m_listenerList.clone();
    listeners.removeElement(listener);
    m_listenerList = listeners;
}

/**<p>Sets a users nickname.</p>
@param user STUser to add to the name database.*/
public void setUserName(STUser user)
{
    // Keyed by id, so a later call for the same id replaces the earlier entry. Listeners are told
    // of every call, even when nothing changed.
    m_usersTable.put(user.getId(), user);
    NamesEvent namesEvent = new NamesEvent(this, user, m_nameDelimiter);
    Vector listenerList = m_listenerList;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        NamesServiceListener listener =
            (NamesServiceListener)listenerEnum.nextElement();
        listener.nameChanged(namesEvent);
    }
}

/**<p>Adds a names serive listener to NamesComp</p>
@param listener to add */
public synchronized void addNamesServiceListener(
    NamesServiceListener listener)
{
    // This follows the same copy-on-write rule as removal. Adding a listener twice makes it
    // receive each event twice.
    Vector listeners = (Vector)m_listenerList.clone();
    listeners.addElement(listener);
    m_listenerList = listeners;
}

    private Vector m_listenerList = new Vector();
    private Hashtable m_usersTable = new Hashtable();
    private String m_nameDelimiter;
}
