package com.pelrara.sametime.names;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

/**
 * @exclude Service keeping users' nicknames and the name delimiter.
 */
public interface NamesService
    extends STCompApi
{
    public static final String COMP_VERSION = "1.1.1";
    /**
     * This is the name under which NamesComp registers itself with the session.
     */
    public static final String COMP_NAME =
        "com.pelrara.sametime.names.NamesComp";
/**
 * Returns the entry stored for the user's id, or the given user, after setting the current name
 * delimiter on it.
 */
public STUser getUser(STUser user);
/**<p>Returns the delimiter string to be placed between parts of a users names
<pre><nickName> <userNameDelimiter> <userName></pre>*/
public String getNameDelimiter();
/**<p>Returns the nickname of this user.</p>
@param user STUser object to get the nickname for
@return String containing the user's nickname */
public String getNickname(STUser user);

/**<p>Removes a names serive listener from NamesComp</p>
@param listener to remove */
public void removeNamesServiceListener(
    NamesServiceListener listener);

/**<p>Sets a users nickname.</p>
@param user STUser to add to the name database.*/
public void setUserName(STUser user);

/**<p>Adds a names serive listener to NamesComp</p>
@param listener to add */
public void addNamesServiceListener(
    NamesServiceListener listener);

    /**<p> Sets the delimiter string to be placed between parts of a users names
    <pre><nickName> <userNameDelimiter> <userName></pre>
    @param delimiter String containing one or more characetrs */
    public void setNameDelimiter(String delimiter);
}
