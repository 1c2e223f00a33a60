/*
 * Ties a named set of components to one MessageDispatcher and Invoker. Construction records the
 * name in the process-wide SessionTable. loadComponents instantiates component classes by
 * reflection, and registerComponent records them by name and tells component listeners. start and
 * stop send the lifecycle events that STCompPart instances react to. Session properties form a
 * plain name-to-object map.
 */
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class STSession
{

    private MessageDispatcher m_dispatcher;
    private Invoker m_invoker;
    private Hashtable m_components;
    private String m_name;
    private boolean m_isActive;
    private Vector m_componentListeners;
    private final String m_semanticCompNames[] = {
        "com.pelrara.sametime.community.STBase", "com.pelrara.sametime.conf.ConfComp", "com.pelrara.sametime.im.ImComp", "com.pelrara.sametime.places.PlacesComp", "com.pelrara.sametime.post.PostComp", "com.pelrara.sametime.storage.StorageComp", "com.pelrara.sametime.wih.WihComp", "com.pelrara.sametime.awareness.AwarenessComp", "com.pelrara.sametime.directory.DirectoryComp", "com.pelrara.sametime.lookup.LookupComp", 
        "com.pelrara.sametime.token.TokenComp", "com.pelrara.sametime.names.NamesComp", "com.pelrara.sametime.filetransfer.FileTransferComp", "com.pelrara.sametime.announcement.AnnouncementComp", "com.pelrara.sametime.buddylist.BLComp"
    };
    private final String m_uiCompNames[] = {
        "com.pelrara.sametime.resourceloader.ResourceLoaderComp", "com.pelrara.sametime.commui.CommUIComp", "com.pelrara.sametime.chatui.ChatUIComp", "com.pelrara.sametime.filetransferui.FileTransferUIComp", "com.pelrara.sametime.announcementui.AnnouncementUIComp"
    };
    private Hashtable m_sessionProperties;
    /**
     * Filled on first use by loadComponents and then reused as the constructor parameter type for
     * every component class.
     */
    private static Class sessionClass; // cached STSession class

    public boolean isActive()
    {
        return m_isActive;
    }

    public synchronized void stop()
    {
        // The stop event is queued while the dispatcher is still started, so it is scheduled for
        // delivery before the dispatcher leaves its pool.
        m_dispatcher.sendEvent(new STCompEvent(this, 1));
        m_dispatcher.stop();
        m_isActive = false;
    }

    public void loadSemanticComponents()
    {
        loadComponents(m_semanticCompNames);
    }

    public Object getSessionProperty(String s)
    {
        return m_sessionProperties.get(s);
    }

    public void setSessionProperty(String s, Object obj)
    {
        // Hashtable rejects null values, so a null value stands for removing the property.
        if(obj == null)
        {
            m_sessionProperties.remove(s);
            return;
        } else
        {
            m_sessionProperties.put(s, obj);
            return;
        }
    }

    protected void notifyComponentLoaded(STCompApi stcompapi)
    {
        // Walks whichever vector was current when the call began. Listeners added or removed
        // during the loop take effect on the next notification.
        for(Enumeration enumeration = m_componentListeners.elements(); enumeration.hasMoreElements(); ((ComponentListener)enumeration.nextElement()).componentLoaded(stcompapi));
    }

    public String toString()
    {
        return "STSession {" + m_name + "}";
    }

    public STSession(String s)
        throws DuplicateObjectException
    {
        this(s, null);
    }

    public STSession(String s, DispatchingThreadPool dispatchingthreadpool)
        throws DuplicateObjectException
    {
        m_components = new Hashtable(25);
        m_name = null;
        m_isActive = false;
        m_componentListeners = new Vector(50);
        m_sessionProperties = new Hashtable();
        m_name = s;
        // A null pool makes the dispatcher create its own.
        m_dispatcher = new MessageDispatcher(dispatchingthreadpool);
        m_invoker = new Invoker(m_dispatcher);
        // Session names must be unique in the table; a taken name throws DuplicateObjectException.
        SessionTable.getSessionTable().registerSession(s, this);
        Debug.println(3, "Toolkit Version: " + ToolkitInfo.getVersion());
    }

    public void registerComponent(String s, STCompApi stcompapi)
        throws DuplicateObjectException
    {
    	Debug.println("STSession: Registering component " + s);
        // Each name may be registered once; a second registration throws instead of replacing the
        // first component.
        if(m_components.get(s) != null)
            throw new DuplicateObjectException("Session " + this + "Already contains component " + s);
        m_components.put(s, stcompapi);
        notifyComponentLoaded(stcompapi);
    }

    public synchronized void removeComponentListener(ComponentListener componentlistener)
    {
        // Copy-on-write: the old vector stays intact for any notification already iterating it.
        Vector newvec = (Vector)m_componentListeners.clone();
        newvec.removeElement(componentlistener);
        m_componentListeners = newvec;
    }

    public Invoker getInvoker()
    {
        return m_invoker;
    }

    public void loadAllComponents()
    {
        loadComponents(m_semanticCompNames);
        loadComponents(m_uiCompNames);
    }

    public synchronized void start()
    {
        m_isActive = true;
        // The dispatcher starts before the start event is sent, so sendEvent schedules the event
        // at once instead of leaving it queued.
        m_dispatcher.start();
        STCompEvent stcompevent = new STCompEvent(this, 0);
        m_dispatcher.sendEvent(stcompevent);
    }

    public synchronized void addComponentListener(ComponentListener componentlistener)
    {
        Vector newvec = (Vector)m_componentListeners.clone();
        newvec.addElement(componentlistener);
        m_componentListeners = newvec;
    }

    private static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public void loadComponents(String classNames[])
    {
    	Debug.println("loadComponents called");
        Object argvals[] = {
            this
        };
        Class sigclass = sessionClass != null ? sessionClass : (sessionClass = classForName("com.pelrara.sametime.core.comparch.STSession"));
        Debug.println("Session class = " + sigclass);
        Class signature[] = {
            sigclass
        };
        // Names for which getCompApi already returns a component are skipped. The new object is
        // not kept here, so it becomes visible only once it is registered under its name.
        for(int i = 0; i < classNames.length; i++)
            if(getCompApi(classNames[i]) == null)
                try
                {
                    // Each class needs a public constructor that takes an STSession. A missing
                    // class is logged and skipped. Any other failure, such as a missing
                    // constructor or an exception from it, aborts the loop and leaves the later
                    // names unloaded.
                    Class compclass = Class.forName(classNames[i]);
                    java.lang.reflect.Constructor c = compclass.getConstructor(signature);
                    c.newInstance(argvals);
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    Debug.println(2, "Failed to load component Class not found: " + classNames[i]);
                }
                catch(Exception exception)
                {
                    String msg = "Exception during component '" + classNames[i] + "' instantiation";
                    Debug.println(msg + ": " + exception);
                    throw new ComponentInstantiationException(msg);
                }
    }

    public STCompApi getCompApi(String compName)
    {
        return (STCompApi)m_components.get(compName);
    }

    public MessageDispatcher getDispatcher()
    {
        return m_dispatcher;
    }

    public void unloadSession()
    {
        // Components and properties are dropped and the name is freed for a new session. The
        // dispatcher is untouched; only stop ends dispatching.
        m_components.clear();
        m_sessionProperties.clear();
        SessionTable.getSessionTable().unregisterSession(m_name);
    }
}
