/*
 * Connects community services to GUI dialogs and forwards name-resolve outcomes to registered
 * CommUIListeners. A resolve request goes to a Resolver from the lookup service. A unique match or
 * a failure goes straight to notifyResolved or notifyResolveFailed. A conflict opens a factory
 * dialog, and the user's choice comes back through the same two notify methods. Login and
 * admin-message listeners hang on the community service, whether it is present at construction or
 * arrives later through componentLoaded. They turn logout reasons and admin text into factory
 * dialogs, using the bundle that start() loads.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.community.AdminMsgEvent;
import com.pelrara.sametime.community.AdminMsgListener;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.lookup.LookupService;
import com.pelrara.sametime.lookup.ResolveEvent;
import com.pelrara.sametime.lookup.ResolveListener;
import com.pelrara.sametime.lookup.Resolver;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of CommUI API for the Java Toolkit
 */
public class CommUIComp extends STComp implements CommUI {

  /**
   * Null until the community service is found, either in the constructor or later in
   * componentLoaded.
   */
  private CommunityService m_commService;
  private LookupService m_lookupService;
  private CommUIFactory m_factory;
  /**
   * Holds the CommUIListeners registered through addCommUIListener; a listener added twice is
   * notified twice.
   */
  private Vector m_listeners = new Vector();
  /**
   * Set only in start(), and getErrorMessage needs it, so a logout with a nonzero reason before
   * start() has no bundle to format from.
   */
  private STBundle m_resourceFile;
  /**
   * Handed to the conflict dialog so the user's pick comes back into resolved or resolveFailed for
   * ResolveViewEvent.
   */
  private ResolveViewListener m_resolveViewListener;
  private ResolveListener m_resolveListener;
  private LoginListener m_loginListener;
  private AdminMsgListener m_adminMsgListener;

  /**
   * Create the component
   * @exception DuplicateObjectException If we already have an instance of CommUIComp
   *            in this session
   */
  public CommUIComp( STSession session ) throws DuplicateObjectException {
    // The superclass takes the component name COMP_NAME, so the session can find this component
    // under that name.
    super(COMP_NAME, session);
    try {
      // The default factory is loaded by class name; if this fails, the failure is only logged and
      // m_factory stays null until setFactory is called.
      m_factory = (CommUIFactory)Class.forName("com.pelrara.sametime.commui.CommUIFactoryImpl").newInstance();
    } catch( ClassNotFoundException e ) {
      Debug.println("Failed to load class for default commui factory");
    } catch( InstantiationException e1 ) {
      Debug.println("Failed instantiate default commui factory");
    } catch( IllegalAccessException e1 ) {
      Debug.println("Failed instantiate default commui factory");
    }
    // Registered before looking up other services, so the session knows this component from here
    // on.
    session.registerComponent(this.getName(), this);
    // Must run before the listeners are attached below, or null references would be added to the
    // community service.
    createListeners();
    m_commService = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");
    // The community service may not be loaded yet; componentLoaded attaches the listeners when it
    // arrives.
    if( m_commService != null ) {
      m_commService.addLoginListener(m_loginListener);
      m_commService.addAdminMsgListener(m_adminMsgListener);
    }
    m_lookupService = (LookupService)session.getCompApi("com.pelrara.sametime.lookup.LookupComp");
  }

  public void addCommUIListener( CommUIListener listener ) {
    m_listeners.addElement(listener);
  }

  public void removeCommUIListener( CommUIListener listener ) {
    m_listeners.removeElement(listener);
  }

  public void resolve( String name ) {
    resolve(name, false, true);
  }

  /**
   * Each call creates its own Resolver, and the listener is attached before resolve() so no event
   * from it is missed.
   */
  public void resolve( String name, boolean searchEmail, boolean searchAttrs ) {
    Debug.stAssert( m_lookupService != null );
    Resolver resolver = m_lookupService.createResolver(searchEmail, searchAttrs, true,false);
    resolver.addResolveListener(m_resolveListener);
    resolver.resolve(name);
  }

  protected void resolved( ResolveEvent event ) {
    notifyResolved(event.getName(), (STUser)event.getResolved());
  }

  /**
   * A name the user picked in the conflict dialog ends in the same success notification as a
   * direct match.
   */
  protected void resolved( ResolveViewEvent event ) {
    notifyResolved(event.getResolvedName(), event.getUser());
  }

  protected void resolveFailed( ResolveEvent event ) {
    String[] failedNames = event.getFailedNames();
    // Only one name is passed to the resolver, so exactly one failed name is expected.
    Debug.stAssert(failedNames.length == 1);
    notifyResolveFailed(failedNames[0], event.getReason());
  }

  protected void resolveFailed( ResolveViewEvent event ) {
    notifyResolveFailed(event.getResolvedName(), event.getReason());
  }

  /**
   * Several matches were found, so the choice is left to the user. Each entry is cast to STUser,
   * and a non-user entry would throw ClassCastException.
   */
  protected void resolveConflict( ResolveEvent event ) {
    STObject[] list = event.getResolvedList();
    STUser[] users = new STUser[list.length];
    for( int i = 0; i < list.length; i++ ) {
      users[i] = (STUser)list[i];
    }
    m_factory.openResolveDialog(getSession(), m_resolveViewListener, users, event.getName());
  }

  protected void loggedIn( LoginEvent event ) {
  }

  /**
   * A zero reason is treated as a normal logout and shows nothing.
   */
  protected void loggedOut( LoginEvent event ) {
    int reason = event.getReason();
    String[] msg;

    if( reason != 0 ) {
      // A null message array means the reason should stay silent, so no error dialog is opened.
      if( ( msg = getErrorMessage(reason, event.getCommunity()) ) == null ) {
        return;
      }

      m_factory.showErrorMessage(getSession(), reason, msg);
    }
  }

  protected void adminMsgReceived( AdminMsgEvent event ) {
    m_factory.showAdminMessage(getSession(), event.getMsgText());
  }

  protected void componentLoaded( STCompApi comp ) {
    // The null check keeps the listeners from being attached a second time when the service was
    // already found in the constructor.
    if( m_commService == null && comp instanceof CommunityService ) {
      m_commService = (CommunityService)comp;
      m_commService.addLoginListener(m_loginListener);
      m_commService.addAdminMsgListener(m_adminMsgListener);
    }
    if( m_lookupService == null && comp instanceof LookupService ) {
      m_lookupService = (LookupService)comp;
    }
  }

  protected void start() {
    Debug.println(this + " Started");
    ResourceLoaderService rls;
    // Asserts the community service was found by the time the component starts.
    Debug.stAssert( m_commService != null );
    rls = (ResourceLoaderService)getSession().getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
    Debug.stAssert( rls != null );
    // Loads the bundle that getErrorMessage formats logout messages from.
    m_resourceFile = rls.getBundle("properties/commui");
  }

  protected void stop() {
    Debug.println(this + " Stopped");
    m_commService.removeLoginListener(m_loginListener);
    m_commService.removeAdminMsgListener(m_adminMsgListener);
  }


  private void notifyResolved( String resolved, STUser result ) {
    // A copy is walked, since a listener may remove itself (a finished resolver does).
    Enumeration elements = ((Vector)m_listeners.clone()).elements();
    // A single event object is built and handed to every listener in turn.
    CommUIEvent event = new CommUIEvent(this, CommUIEvent.RESOLVE_SUCCESS, resolved, result);

    while( elements.hasMoreElements() ) {
      ( (CommUIListener) elements.nextElement() ).resolved(event);
    }
  }

  private void notifyResolveFailed( String name, int reason ) {
    Enumeration elements = ((Vector)m_listeners.clone()).elements();
    CommUIEvent event = new CommUIEvent(this, CommUIEvent.RESOLVE_FAILURE, name, reason);

    while( elements.hasMoreElements() ) {
      ( (CommUIListener) elements.nextElement() ).resolveFailed(event);
    }
  }

  /**
   * Maps a logout reason to a message key and formats that key with the reason number and
   * community name. Several reason codes can share one key, and any unlisted reason falls back to
   * CONNECT_DEFAULT.
   */
  protected String[] getErrorMessage( int reason, String community ) {
    String key, messages[];
    Object[] args = null;

    // Map the logout reason code to its message key; null means no message is shown
    switch( reason ) {
      case STError.ST_FORCE_LOGOUT_OLDER_IP_WINNER:
        key = "FORCE_LOGOUT_OLDER_IP_WINNER";
        break;
      case STError.ST_FORCE_LOGOUT_NEWER_IP_WINNER:
        key = "FORCE_LOGOUT_NEWER_IP_WINNER";
        break;
      case STError.ST_FORCE_LOGOUT_MULTI_SERVERS:
      case STError.ST_FORCE_LOGOUT_MULTI_SERVERS_OLD:
        key = "FORCE_LOGOUT_MULTI_SERVERS";
        break;
      case STError.ST_CONNECT_RESET:
        key = "CONNECT_RESET";
        break;
      case STError.ST_CONNECT_NET_PROTOCOL_ERROR:
      case STError.ST_CONNECT_MSG_OVERFLOW:
      case STError.ST_CONNECT_CANNOT_CONNECT:
      case STError.ST_CONNECT_PROTOCOL_ERROR:
      case STError.ST_CONNAGENT_UNABLE_TO_RUN_AGENT_EXE:
      case STError.ST_CONNAGENT_UNABLE_TO_CREATE_SYNC_OBJS:
      case STError.ST_CONNAGENT_TIMED_OUT_WAITING_AGENT_EXE:
      case STError.ST_CONNAGENT_UNABLE_TO_CREATE_MMF_OBJS:
        key = "CONNECT_ERROR";
        break;
      case STError.ST_CONNECT_HOST_DOWN:
      case STError.ST_CONNECT_HOST_UNREACHABLE:
        key = "CONNECT_HOST_ERROR";
        break;
      case STError.ST_CONNECT_TIMEDOUT:
        key = "CONNECT_TIMEOUT";
        break;
      case STError.ST_CONNECT_SERVER_NOT_RESPONDING:
        key = "CONNECT_SERVER_NOT_RESPONDING";
        break;
      case STError.ST_CONNECT_SERVER_IS_FULL:
        key = "CONNECT_SERVER_IS_FULL";
        break;
      case STError.ST_CONNECT_PROXY_ERROR:
        key = "CONNECT_PROXY_ERROR";
        break;
      case STError.ST_CONNECT_BAD_LOGIN:
        key = "CONNECT_BAD_LOGIN";
        break;
      case STError.ST_CONNECT_BROKEN:
        key = "CONNECT_BROKEN";
        break;
      case STError.ST_CONNECT_VERSION_MISMATCH:
        key = "CONNECT_VERSION_MISMATCH";
        break;
      case STError.ST_CONNECT_SERVER_NAME_NOT_FOUND:
        key = "CONNECT_SERVER_NAME_NOT_FOUND";
        break;
      case STError.ST_CONNECT_CANNOT_VERIFY:
        key = "CONNECT_CANNOT_VERIFY";
        break;
      case STError.ST_CONNECT_HOME_SERVER_TOO_OLD:
        key = "CONNECT_HOME_SERVER_TOO_OLD";
        break;
      case STError.ST_CONNECT_NET_DOWN:
        key = "CONNECT_NET_DOWN";
        break;
      case STError.ST_CONNECT_JAVA_APPLET_STOPPED:
        // No message is produced for this reason; loggedOut returns without a dialog.
        return null;
      case STError.ST_CONNECT_NO_HOME_SERVER:
        key = "NO_HOME_SERVER";
        break;
      default:
        key = "CONNECT_DEFAULT";
    }

    // Masking clears the sign bit so the shown number is never negative, e.g. 0x80000005 becomes
    // 5.
    args = new Object[]{new Integer(reason&0x7fffffff), community};
    messages = m_resourceFile.formatStringArray(key, args);

    return messages;
  }

  /**
   * Each adapter only forwards to a protected method of this component, so subclasses can override
   * that behavior.
   */
  protected void createListeners() {
    m_resolveViewListener = new ResolveViewListener() {
      public void resolved( ResolveViewEvent event ) {
        CommUIComp.this.resolved(event);
      }

      public void resolveFailed( ResolveViewEvent event ) {
        CommUIComp.this.resolveFailed(event);
      }
    };
    m_resolveListener = new ResolveListener() {

      public void resolved( ResolveEvent event ) {
        CommUIComp.this.resolved(event);
      }

      public void resolveFailed( ResolveEvent event ) {
        CommUIComp.this.resolveFailed(event);
      }

      public void resolveConflict( ResolveEvent event ) {
        CommUIComp.this.resolveConflict(event);
      }
    };
    m_loginListener = new LoginListener() {
      public void loggedIn( LoginEvent event ) {
        CommUIComp.this.loggedIn(event);
      }

      public void loggedOut( LoginEvent event ) {
        CommUIComp.this.loggedOut(event);
      }
    };
    m_adminMsgListener = new AdminMsgListener() {
      public void adminMsgReceived( AdminMsgEvent event ) {
        CommUIComp.this.adminMsgReceived(event);
      }
    };
  }

  /**
   * Set the instance of the factory to be used by CommUI to create new components.
   * By default, the factory is a CommUIFactoryImpl.
   */
  public void setFactory( CommUIFactory factory ) {
    m_factory = factory;
  }
}
