package com.pelrara.sametime.chatui;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.token.Token;
import com.pelrara.sametime.token.TokenEvent;
import com.pelrara.sametime.token.TokenService;
import com.pelrara.sametime.token.TokenServiceListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds the join URL and hands it to every listener. Anonymous users get it at once; others get
 * it only after a token is generated.
 */
public class MeetingLauncher implements TokenServiceListener
{
	MeetingInfo m_meetingInfo;
	Vector m_listeners;
	TokenService m_tokenService;
	boolean m_oldInvite;
	boolean m_initiator;


	/**
	 * Reports the failure to every listener, then unregisters so no further token events reach
	 * this launcher.
	 */
	public void generateTokenFailed(TokenEvent tokenEvent)
	{
		Debug.println("LAUNCHER: Failed to get token");
		Enumeration e = m_listeners.elements();
		while(e.hasMoreElements())
		{
			MeetingListener ml = (MeetingListener)e.nextElement();
			ml.meetingCreationFailed(m_meetingInfo, STError.MISSING_TOKEN);
		}

		m_tokenService.removeTokenServiceListener(this);
	}

	/**
	 * ASCII letters and digits pass through unchanged. Every other char becomes a URL-encoded
	 * "&#n;" with its decimal value, so a space (32) becomes "%26%2332%3B". Null or empty input is
	 * returned as is.
	 */
	private String encodeUnicodeString(String s)
	{
		if ((s == null) || (s.length()== 0))
			return s;
		
		Debug.println(4, "Meeting Launcher String to encode: " + s);
		
		StringBuffer sBuf = new StringBuffer();

		char chars[] = new char[s.length()];
		s.getChars(0, chars.length, chars, 0);

		for (int i=0; i<chars.length; i++)
		{
			// We don't encode characters we think we don't need to encode.
			if (	((chars[i]>='a')  &&  (chars[i]<='z')) 		||
					((chars[i]>='A')  &&  (chars[i]<='Z')) 		||
					((chars[i]>='0')  &&  (chars[i]<='9')) 		)
			{
				sBuf.append(chars[i]);
			}
			else
			{
				// All characters we encode will result in the creation of a unicode entity
				// in the form of "&#nnnn;" where nnnn is the decimal representation of the char.
				// The string "&#nnnn;" should itself be URL encoded to deal with intermediate proxies.
				sBuf.append("%26%23");
				sBuf.append(Integer.toString(chars[i])); // decimal value. for hex, use Integer.toHexString()
				sBuf.append("%3B");
			}
		}

		Debug.println(4, "Meeting Launcher Encoded String: " + sBuf.toString());

		return sBuf.toString();			
	}	
	
	

	public MeetingLauncher(STSession session, MeetingInfo info, Vector listeners, boolean oldInvite, boolean initiator)
	{
		m_meetingInfo = info;
		m_listeners = listeners;
		m_oldInvite = oldInvite;
		m_initiator = initiator;

		CommunityService community = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");

		if(community.getLogin().getMyUserInstance().isAnon())
		{
			String name = "Anonymous";
			String password = "";

			URL url = prepareUrl(name, password);
			notifyListeners(url);
		}
		else
		{
			m_tokenService = (TokenService)session.getCompApi("com.pelrara.sametime.token.TokenComp");
			m_tokenService.addTokenServiceListener(this);
			m_tokenService.generateToken();
		}
	}

	/**
	 * URLEncoder turns spaces into '+', and each '+' is replaced with "%20", so "a b" becomes
	 * "a%20b". A literal '+' is already encoded as "%2B" and is not split.
	 */
	private String encode(String t)
	{
		String retVal = "";
		String encoding = URLEncoder.encode(t);
		StringTokenizer tokens = new StringTokenizer(encoding, "+");
		if(tokens.hasMoreTokens())
			retVal += tokens.nextToken();

		while(tokens.hasMoreTokens())
		{
			retVal += "%20";
			retVal += tokens.nextToken();
		}

		return retVal;
	}

	private URL prepareUrl(String name, String password)
	{
		URL			url;
		String	urlString;

		int httpsPort = m_meetingInfo.getSSLPort();
		String meetingUrl = m_meetingInfo.getURL();

		if(meetingUrl.equals(""))	// no specific URL given, so build one from the server name
		{
			if(httpsPort != 0)
				meetingUrl = "https://" + m_meetingInfo.getServerName() + ":" + httpsPort;
			else
				meetingUrl = "http://" + m_meetingInfo.getServerName();
	
			meetingUrl += "/stsrc.nsf/join?OpenForm";
		}

		if(m_oldInvite)
			meetingUrl += "&cid=" + this.encode(m_meetingInfo.getConfId().toString());
		else
			meetingUrl += "&mid=" + this.encode(m_meetingInfo.getPlaceName());

		meetingUrl += "&toktype=1&tok=";

		if(m_oldInvite)
		{
			// For old invites a parenthesised password loses its first and last chars, so "(abc)"
			// becomes "abc".
			if ( password.length()!=0  &&  password.charAt(0) == '(' )
				password = password.substring(1, password.length() - 1);
		}
		meetingUrl += password;

		meetingUrl += "&port=" + ChatConstants.DB_SERVER_PORT;

		meetingUrl += "&ismgr=";
		meetingUrl += m_initiator == true ? "1" : "0";

		// Send reflected (encoded) username to browser so that it can display it on the page
		// We will use the code point specification method of entity encoding so that we basically pass unicode to the client
		meetingUrl += "&uname=" + encodeUnicodeString(name);

		try
		{
			url = new URL(meetingUrl);
		}
		catch (MalformedURLException e)
		{
  			url = null;
		}
		return url;
	}


	/**
	 * The login name and token string take the place of the name and password. The listener is
	 * removed after notifying, so only one token is used.
	 */
	public void tokenGenerated(TokenEvent tokenEvent)
	{
		Token token = tokenEvent.getToken();

		String name = token.getLoginName();
		String tokenString = token.getTokenString();

		URL url = prepareUrl(name, tokenString);
		notifyListeners(url);

		m_tokenService.removeTokenServiceListener(this);
	}

	private void notifyListeners(URL url)
	{
		Enumeration e = m_listeners.elements();
		while(e.hasMoreElements())
		{
			((MeetingListener)e.nextElement()).launchMeeting(m_meetingInfo, url);
		}
	}
}
