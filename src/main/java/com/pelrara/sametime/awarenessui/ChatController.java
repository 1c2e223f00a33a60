/*
 * Tracks awareness attributes published for the logged-in server and uses them to decide which
 * popup actions to offer on a selection of contact-tree nodes. It then turns the chosen action
 * into a chat, conference, announcement, file transfer or phone-call request. The constructor
 * filters for three attribute keys and forwards events from its watch list to attrChanged and
 * attrRemoved, which set the flags that enablePopupItems reads. Login adds the server to the watch
 * list and logout resets it. startPhoneCall sends an XML list of the selected users over an IM to
 * the telephony user taken from an attribute.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.announcementui.AnnouncementUI;
import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.filetransferui.FileTransferUI;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImAdapter;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class ChatController extends AwarenessViewController
{
    private CommunityService m_community;
    /**
     * Holds only the server being watched; attribute events for it arrive through the adapter
     * installed in the constructor.
     */
    private WatchList m_watchList;
    private STSession m_session;
    /**
     * Null while no telephony attribute is known; when set, it is the target of phone-call IMs and
     * makes the phone-call item appear in the popup.
     */
    protected STUser m_phoneServiceId = null;
    private InstantMessagingService m_imSVC;

	protected void removeSelectedNodes(Vector v)
	{	
		// Maps the selected tree nodes to their users and removes those users from the model in
		// one call.
		m_model.removeUsers(m_model.getUsersFromNodes(v));
	}

	protected void loggedOut(LoginEvent e)
	{
		// Emptying the watch list lets the next login add the new server from scratch, and
		// clearing the phone id hides the phone-call item until the attribute is reported again.
		m_watchList.reset();
		m_phoneServiceId = null;
		super.loggedOut(e);
	}

	protected void handleNodeCollapsed(TreeNode node)
	{
	}

	protected void attrChanged(AttributeEvent e)
	{
		STExtendedAttribute[] list = e.getAttributeList();
		for(int i = 0; i < list.length; i++)
		{
			// The presence of the key, not its value, turns announcements on.
			if(list[i].getKey() == AwarenessConstants.ANNOUNCEMENT_ENABLED)
			{
				m_announcementEnabled = true;
			}
			else if(list[i].getKey() == AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE)
			{
				// File transfer is only enabled if the file-transfer UI component is loaded in the
				// session; otherwise the flag keeps its previous value.
				FileTransferUI fileTransferComp = (FileTransferUI)m_session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");
				if(fileTransferComp != null)
				{
					m_fileTransferEnabled = true;
				}
			}
			else if(list[i].getKey() == AwarenessConstants.STS_ATTR_TELEPHONY_PLUG_IN)
			{
				// The attribute's string becomes the id of a user with empty other fields, which
				// startPhoneCall uses as the IM target.
				m_phoneServiceId = new STUser(new STId(list[i].getString(),""),"","");
			}
		}
	}

	protected void attrRemoved(AttributeEvent e)
	{
		// Each removed key undoes exactly what attrChanged set for the same key.
		if(e.getAttributeKey() == AwarenessConstants.ANNOUNCEMENT_ENABLED)
		{
			m_announcementEnabled = false;
		}	
		else if(e.getAttributeKey() == AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE)
		{
			m_fileTransferEnabled = false;
		}	
		else if(e.getAttributeKey() == AwarenessConstants.STS_ATTR_TELEPHONY_PLUG_IN)
		{
			m_phoneServiceId = null;
		}	
	}

    public ChatController(AwarenessModel model)
	{
		super(model);
		m_session = model.getSession();
        m_community = (CommunityService)m_session.getCompApi("com.pelrara.sametime.community.STBase");
		AwarenessService awareness=(AwarenessService)model.getSession().getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
		// These are the three keys attrChanged and attrRemoved react to; they are added to the
		// awareness filter before the watch list is created.
		int[] attrList=new int[] {AwarenessConstants.ANNOUNCEMENT_ENABLED, AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE, AwarenessConstants.STS_ATTR_TELEPHONY_PLUG_IN};
		awareness.addToAttrFilter(attrList);
		m_watchList=awareness.createWatchList();
		// The adapter only forwards, so subclasses can override the protected handlers.
		m_watchList.addAttrListener(new AttributeAdapter()
				{
					public void attrRemoved(AttributeEvent e)
					{
						ChatController.this.attrRemoved(e);
					}
					public void attrChanged(AttributeEvent e)
					{
						ChatController.this.attrChanged(e);
					}
				});
		m_imSVC = (InstantMessagingService)model.getSession().getCompApi("com.pelrara.sametime.im.ImComp");
		// Covers a session that is already logged in when the controller is built; later logins
		// add the server in loggedIn.
		if(m_community.isLoggedIn())
		{                               
			STServer server = m_community.getLogin().getServer();
			m_watchList.addItem(server);
		}
    }

    protected void createAnnouncement(Vector v)
    {
		// A null result ends the call with no announcement sent.
		Vector userInstances = getOnlineUsers(v,true,new STBoolean(false));
		if (userInstances==null)
		    return;
		Vector userInstanceList=new Vector();
		for(int i=0;i<userInstances.size();i++)
		{
			STUser user=(STUser)((AwarenessNode)userInstances.elementAt(i)).getKey();
			AwarenessService awareness=(AwarenessService)m_model.getSession().getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
			// Users in Do Not Disturb are skipped and repeated users are kept once; for nodes A,
			// B, A with B in DND the array sent is [A].
			if(!awareness.findUserStatus(user).isStatus(STUserStatus.ST_USER_STATUS_DND))
			{
				if (!userInstanceList.contains(user))
				{
					userInstanceList.addElement(user);
				}
			}
		}
		STObject [] objectArray=new STObject[userInstanceList.size()];
		userInstanceList.copyInto(objectArray);
		AnnouncementUI announcementUI=(AnnouncementUI)m_model.getSession().getCompApi("com.pelrara.sametime.announcementui.AnnouncementUIComp");
		// The array may be empty if every selected user was skipped.
		announcementUI.sendAnnouncement(objectArray);
    }

	protected void handleNodeExpanded(TreeNode node)
	{
	}

	protected void loggedIn(LoginEvent e)
	{
		// The server is added before the superclass handles the login.
		STServer server = m_community.getLogin().getServer();
		m_watchList.addItem(server);
		super.loggedIn(e);
	}

	protected void createMessage(Vector v)
	{
		Vector userInstances = null;
		// Either a null or an empty result leads to the not-online alert instead of a chat.
		if((userInstances = getOnlineUsers(v)) == null || userInstances.size() == 0)
		{
			STBundle resource = ((ResourceLoaderService)m_model.getSession().getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/chatui");
			// Warn about the inability to send a message.
			Image icon = ImageResources.getInstance().getImage("images/alert.gif");
			UbqDialog dlg = new UbqDialog(getMainFrame(),
										 resource.getString("ALERT_TITLE"),
										 resource.formatStringArray("USER_NOT_ONLINE"),
										 resource.formatStringArray("BTN_LBL_OK"));
			dlg.setImage(icon);
			dlg.setVisible(true);
		}
		else if(userInstances.size() == 1)
		{
			AwarenessNode aNode = (AwarenessNode)userInstances.firstElement();
			STUser senderInstance = (STUser)aNode.getKey();
			// A single online node opens a one-on-one chat directly, without the second lookup.
			m_chat.create1On1ChatById(senderInstance);
		}
		else if(userInstances.size() > 1)
		{
            STBoolean nonSTUsers=new STBoolean(false);
            // The second lookup passes true and a flag object that the call can set; after it the
            // selection may shrink, so a result of one still opens a one-on-one chat.
            userInstances=getOnlineUsers(v,true,nonSTUsers);
			if(userInstances.size() == 1)
			{
				AwarenessNode aNode = (AwarenessNode)userInstances.firstElement();
				STUser senderInstance = (STUser)aNode.getKey();
				m_chat.create1On1ChatById(senderInstance);
			}	
			else if(userInstances.size() > 1)
			{
				openConference(userInstances);			
			}
            // The flag reports selected users who are not Sametime users, and the warning is shown
            // after the chat or conference was started.
            if(nonSTUsers.getValue())
            {
                Image icon = ImageResources.getInstance().getImage("images/alert.gif");
                UbqDialog dlg = new UbqDialog(getMainFrame(),
                                              m_resource.getString("SAMETIME_TITLE"),
                                              m_resource.formatStringArray("NON_ST_USERS_IN_CHAT"),
                                              m_resource.formatStringArray("BTN_LBL_OK"));
                dlg.setImage(icon);
                dlg.setVisible(true);
            }
		}
	}

	protected void createFileTransfer(Vector v)
	{
		Vector userInstances = getOnlineUsers(v,true,new STBoolean(false));
		// only send File if single user is online.
		if(userInstances.size() == 1)
		{
			// Zero or several online nodes leave this method without doing anything.
			AwarenessNode aNode = (AwarenessNode)userInstances.firstElement();
			STUser senderInstance = (STUser)aNode.getKey();
			FileTransferUI fileTransferUI = (FileTransferUI)m_model.getSession().getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");
			fileTransferUI.sendFile(senderInstance);
		}
	}
	
	protected void startPhoneCall(Vector v)
	{
		// The message is built first so the listener below can capture it.
		String message = createPhoneCallXML(v);
		// m_phoneServiceId is the user from the telephony attribute; the popup only offers this
		// action while it is non-null.
		Im phoneIM = m_imSVC.createIm(m_phoneServiceId, EncLevel.ENC_LEVEL_ALL, 9060);
		// The listener is attached before open() so the open result reaches it.
		phoneIM.addImListener(new ImAdapter(){
				public void openImFailed(ImEvent e)
				{
					// The failure reason is logged in hexadecimal.
					Debug.println(3,"Failed to open Im to Start A phone Call service, Reason: "+Integer.toHexString(e.getReason()));
				}

				public void imOpened(ImEvent e)
				{
					Debug.println(3,"Sending Start A phone Call: "+message);
					// The request text is sent only once the IM reports it is open.
					e.getIm().sendText(true,message);
				}
			});
		phoneIM.open();
	}

	protected void openConference(Vector v)
	{
		String name = m_commService.getLogin().getMyUserInstance().getName();
		String message = m_resource.getString("PLEASE_JOIN_THIS_CHAT");
		// The conference title is built from the logged-in user's own name.
		String title =  m_resource.formatString("'S_CONFERENCE", name);
        STBoolean nonSTUsers = new STBoolean(false);
		// The call fills nonSTUsers, which decides whether the warning dialog follows the
		// conference.
		STUser[] userInstances = m_model.getUsersFromNodes(v,true,nonSTUsers);
		m_chat.createConferenceChat(title, message, true, userInstances);
        if(nonSTUsers.getValue())
        {  
            Image icon = ImageResources.getInstance().getImage("images/alert.gif");
            UbqDialog dlg = new UbqDialog(getMainFrame(),
                                          m_resource.getString("SAMETIME_TITLE"),
                                          m_resource.formatStringArray("NON_ST_USERS_IN_CHAT"),
                                          m_resource.formatStringArray("BTN_LBL_OK"));
            dlg.setImage(icon);
            dlg.setVisible(true);
        }
	}
	
	protected void enablePopupItems(Vector v)
	{	
		boolean online = false;
		boolean local = false;
		boolean thisUserOnline = false;
		// The popup is rebuilt on every call, so items whose feature flags have turned off
		// disappear.
		m_popup.removeAll();
		m_popup.add(m_message);

		if(m_phoneServiceId != null)
		{
		    m_popup.add(m_startPhoneCall);
		    // The phone-call item is enabled for any non-empty selection, whether or not the users
		    // are online.
		    m_startPhoneCall.setEnabled((v.size() > 0) ? true : false);
		}
		
		if(m_announcementEnabled)
		{
			m_popup.add(m_announcement);
		}

		if(m_fileTransferEnabled)
		{
			m_popup.addSeparator();
			m_popup.add(m_fileTransfer);
		}
		
		if(m_deleteEnabled)
		{
			m_popup.add(m_separator);
			m_popup.add(m_remove);
		}

		// Offline nodes are skipped, and the loop stops at the first online user who is not
		// external; for a selection of offline X and online external Y, online ends true and local
		// stays false.
		Enumeration e = v.elements();

		// Loop through vector to see users state and to see if any of them are local users.
		while(e.hasMoreElements())
		{
			AwarenessNode aNode = (AwarenessNode)e.nextElement();
			
			// Find out if any user is online.
			if(aNode.isOnline())
			{
				online = true;
				thisUserOnline = true;
			}
			else
			{
				continue;
			}
			
			// Find out if there is a local user in the tree.
			STUser uInst = (STUser)aNode.getKey();
			if(!uInst.isExternalUser())
			{
				local =  true;
				break;
			}
		}
		
		// Disable popups if all user(s) are offline.
		m_message.setEnabled(thisUserOnline && online && m_messageEnabled);
		m_announcement.setEnabled(thisUserOnline && online && m_announcementEnabled);
		boolean fileTransferEnabled = false;

		// Enable file transfer only for a single selected user who is online and not external.
		if((v.size() == 1) && local && thisUserOnline)
		{
			AwarenessNode aNode = (AwarenessNode)v.elementAt(0);
			if(aNode.isOnline())
			{
					fileTransferEnabled = true;
			}
		}
		m_fileTransfer.setEnabled(fileTransferEnabled);
	}

	private String createPhoneCallXML(Vector v)
	{
		StringBuffer buffer = new StringBuffer();
		// One <user> element is written per user. For one user with id "a&b", a non-watched user,
		// not external, the output is <user_id>a&amp;b</user_id>, then 0 and 0.
		Vector users = getAllUsers(v);
		Enumeration e = users.elements();
		
		buffer.append("<call_request_info>\n");
		while(e.hasMoreElements())
		{
			STUser user = (STUser)e.nextElement();
			buffer.append("<user>\n");
			buffer.append("<user_id>");
			// A null id makes escapeXml return null, and StringBuffer.append then writes the text
			// null.
			buffer.append(escapeXml(user.getId().getId()));
			buffer.append("</user_id>\n");
			buffer.append("<user_on_mobile_device>");
			if(user instanceof STWatchedUser)
			{
				// Only watched users carry a status; the mobile bit is tested with a mask, and
				// other users report 0.
				boolean isOnMobile = (((STWatchedUser)user).getStatus().getStatusType() & STUserStatus.ST_USER_STATUS_MOBILE) > 0;
				buffer.append((isOnMobile ? "1" : "0" ));
			}
			else
			{
				buffer.append("0");
			}
			buffer.append("</user_on_mobile_device>\n");
			buffer.append("<external_user>");
			buffer.append((user.isExternalUser() ? "1" : "0" ));
			buffer.append("</external_user>\n");				
			buffer.append("</user>\n");
		}
		buffer.append("</call_request_info>\n");
		
		return buffer.toString();
	}	

	// Escapes XML markup characters so a user id cannot alter the request structure.
	private static String escapeXml(String text)
	{
		// Null is passed through unchanged so the caller decides how to print it.
		if(text == null)
		{
			return null;
		}
		// The buffer starts at the input length and grows as entities lengthen the text.
		StringBuffer escaped = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// For example, a<b"c becomes a&lt;b&quot;c.
			switch(c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
