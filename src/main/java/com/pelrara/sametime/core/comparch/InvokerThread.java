/*
 * A thread with a name chosen by the caller, whose run simply runs the given Invoker.
 */
package com.pelrara.sametime.core.comparch;

class InvokerThread extends Thread
{

    final  Invoker invoker;

    InvokerThread(Invoker invoker, String threadName)
    {
        super(threadName);
        this.invoker = invoker;
    }

    public void run()
    {
        invoker.run();
    }
}
