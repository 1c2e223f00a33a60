package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.net.InetAddress;

/**
 * STUserInstance provides the information associated with a logged
 * on user. This class extends STUser and adds the login ID,
 * the log in type, an STServer object, and their IP address as well.
 */
public class STUserInstance extends STUser
						implements Cloneable
{
    // login types
    //
    public static final short LT_USER_JAVA_COMP     = 0x1001;
    
    public static final short LT_USER_JAVA_APP      = 0x1003;

    // identifies type as anon or real user
    //
    public static final short LT_ANON_MASK          = 0x0800;

    // identifies type as server/app
    //
    public static final short LT_SERVER_APP_MASK    = 0x2000;

    // identifies an mux/app
    //
    public static final short LT_MUX_APP_MASK       = 0x4000;

    // build each primary type directly from the above
    //
    public static final short LT_SERVER_APP         = LT_SERVER_APP_MASK;
    /**
     * 0x4000 | 0x2000 gives 0x6000.
     */
    public static final short LT_MUX_APP            = LT_MUX_APP_MASK | LT_SERVER_APP_MASK;

    public static final short LT_LIGHT_CLIENT_USER  = 0x100A;

    private STLoginId m_loginId;
    private short m_loginType;
    private STServer m_server;
    private InetAddress m_ip;

    public STServer getServerId() {
    	return m_server;
    }
    
    public boolean isAnon() {
    	// Anonymous exactly when bit 0x0800 is set, so 0x1801 is anonymous and LT_USER_JAVA_APP
    	// (0x1003) is not.
    	if((m_loginType & LT_ANON_MASK)!= LT_ANON_MASK)
    		return false;
    	else 
    		return true;    	
    }

    public String toString() {
    	StringBuffer buf = new StringBuffer("{");
    	buf.append(super.toString());
    	buf.append("loginId = ");
    	// m_loginId must be non-null.
    	buf.append(this.m_loginId.toString());
    	buf.append("}");
    	return buf.toString();
	}


    /**
     * Create a user instance based on the specified parameters.
     * This is used by the core libraries internally and the
	 * core application does not create this object directly.
     *
     * @param loginId The login ID this user logged in with.
     * @param loginType The type of the log in.
     * @param id The ID for the STUser.
     * @param name The name of the user logged in.
     * @param description A description of the user logged in.
     * @param ip Their IPAddress.
     * @param serverId The server they were created on.
     */
    public STUserInstance(STLoginId loginId, short loginType, STId id, String name, String description, InetAddress ip, STServer serverId)
	{
        super(id,name,description);
		m_loginId = loginId;
        m_loginType = loginType;
        m_ip = ip;
        m_server = serverId;
	}

    /**
     * Construct this user instance based on the information
	 * loaded from the specified input stream.
     *
	 * @param in The stream containing the users information.
     *
	 * @throws IOException on stream read errors.
     */
    public STUserInstance(NdrInputStream in) throws IOException
    {
        // The super constructor needs arguments before anything is read, so the id stays null
        // until setId() below.
        super(null,"","");
        // The read order is login id, type, user id, name, community, flag, then optionally
        // description, address and server id. It must match dump(out, full).
        String loginId = in.readUTF();
        m_loginType = in.readShort();
        String userId = in.readUTF();
        setName(in.readUTF());
        String communityName = in.readUTF();
        setId(new STId(userId,communityName));
        // The login id takes the user's community.
        m_loginId = new STLoginId(loginId,communityName);
		boolean valid = in.readBoolean();
		if (valid) {
			setDesc(in.readUTF());
			m_ip = in.readInetAddress();
			String serverId = in.readUTF();
			// Only the server id string survives the round trip. Community, name and description
			// come back empty.
			STId stId = new STId(serverId, "");
			m_server = new STServer(stId, "", "");
		} else {
			// Without the full block, the description is "" and the address and server are null.
			setDesc("");
			m_ip = null;
			m_server = null;
		}
    }

    /**
     * Get this logged in users STLoginId object.
     *
     * @return This logged in users login ID.
     */
    public STLoginId getLoginId()
	{
		return m_loginId;
	}

    /**
     * Get the community that this user belongs to.
     *
     * @return The community name.
     */
	public String getCommunityName() {
		return getId().getCommunityName();
	}
    
    /**
     * Dump the users information out to the specified stream.
     *
     * @param out The stream the user is dumped through.
	 * @param full Dump all information about the user.
     *
     * @throws IOException on stream write errors.
     */
    public void dump(NdrOutputStream out, boolean full) throws IOException
	{
        out.writeUTF(m_loginId.getId());
        out.writeShort(m_loginType);
        out.writeUTF(getId().getId());
        out.writeUTF(getName());
        out.writeUTF(getId().getCommunityName());
		out.writeBoolean(full);
		if (full) {
			out.writeUTF(getDesc());
			out.writeInetAddress(m_ip);
			// A full dump needs a non-null m_server.
			out.writeUTF(m_server.getId().getId());
		}
	}

    /**
     * Dump the users information out to the specified stream
     * without the description, IP address and server.
     *
     * @param out The stream the user is dumped through.
     *
     * @throws IOException on stream write errors.
     *  
     * @see STUserInstance#dump(NdrOutputStream, boolean) STUserInstance dump()
     */
	public void dump(NdrOutputStream out) throws IOException
	{
		// Leaves out the description, address and server, which a reader then sets to "", null and
		// null.
		dump(out,false);
	}

    public void setName(String name) {
		super.setName(name);
	}
	
	public Object clone() {
		// The clone shares the id, login id, address and server objects. The nickname and name
		// delimiter are not carried over.
		return new STUserInstance(this.m_loginId, this.m_loginType, this.getId(), this.getName(), this.getDesc(), this.m_ip, this.m_server);
	}
	
	public short getLoginType() {
		return m_loginType;
	}
}
