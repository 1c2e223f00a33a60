package com.pelrara.sametime.core.comparch;

/**
 * Runs the runnables of the InvokeEvents addressed to it when the session's dispatcher delivers
 * them. Run on a thread, it delivers the dispatcher's queued events on that thread.
 */
public class Invoker
    implements Runnable
{

    private MessageDispatcher m_dispatcher;

    public Invoker(MessageDispatcher dispatcher)
    {
        m_dispatcher = dispatcher;
        m_dispatcher.addSTEventListener(new STEventListener() {

            public void processSTEvent(STEvent event)
            {
                if(event instanceof InvokeEvent && ((InvokeEvent)event).getInvoker() == Invoker.this)
                    ((InvokeEvent)event).getRunnable().run();
            }

        });
    }

    public void run()
    {
        m_dispatcher.flush();
    }
}
