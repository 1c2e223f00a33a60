package com.pelrara.sametime.core.util;

/**
 * This service provides a timer mechanism.
 * <p>
 * Each instance of the timer will create it's own thread.  The calling
 * program will register a listener for timer events implementing
 * TimerListener interface.
 */


public class Timer implements Runnable
{
	private static final String THREAD_NAME = "White Rabbit (Timer). ";
    private static final int    OP_TICK = 0;	
    private static final int    OP_STOP_TIMER = 1;	
    private static final int    OP_RESTART_TIMER = 2;	
    /**
     * This is used only to number thread names, as in "White Rabbit (Timer). 1".
     */
    private static int          c_threadCount = 0;	
	
    private int        m_timerOp;  // timer operation
    private TimerListener    m_listener;     // invoke callback
    private long       m_rate;         // timer tick rate in ms
    Thread                m_timerThread;



    /**
     * Terminate the timer.  This will kill the thread that is running the
     * timer.
     */
    public synchronized void stop()
    {
        // The timer thread acts on this when it wakes, without waiting out the rest of the rate.
        m_timerOp = OP_STOP_TIMER;
        notifyAll();
    }

    /**
     * Set the timer tick rate
     */
    public void setTimerRate(long timerRate)
    {
        m_rate = timerRate;
    }


    /**
     * Get the timer tick rate
     */
    public long getTimerRate()
    {
        return m_rate;
    }


    
    /**
     * @param rate in millisecond that the timer should tick
     * @param listener callback when timer expires
     */
    public Timer(long rate, TimerListener listener)
    {
        m_rate = rate;
        m_listener = listener;
    }


    /**
     * Let the calling program determine if the timer has started.
     * This will be true once start has been called and false if the
     * timer has been stopped.
     * @return	true if the timer has been started, but not stopped.
     */
    public boolean isStarted()
    {
        boolean isStarted = false;
        if ((m_timerThread != null) && (m_timerThread.isAlive()))
            isStarted = true;
       return (isStarted);
    }


    /**
     * Force the timer to tick without having to wait for the timer
     * to expire
     */
    public synchronized void tick()
    {
        Debug.stAssert (m_timerThread != null);
        m_timerOp = OP_TICK;
        this.notifyAll();
    }


    /**
     * Start the timer, creates the thread that runs the timer
     */
    public synchronized void start()
    {
        // A second call while running does nothing, and a call while a stop is still pending
        // cancels it. After run ends, the field is null again, so start creates a new thread.
        if (m_timerThread == null)
        {
            m_timerOp = OP_TICK;
            // Start thread
            m_timerThread = new Thread(this, THREAD_NAME + ++c_threadCount);
            m_timerThread.start();
        }     
        else if (m_timerOp == OP_STOP_TIMER)
            m_timerOp = OP_RESTART_TIMER;
    }


    /**
     * Restart the timer's wait without delivering a tick.
     */
    public synchronized void restart()
    {
        Debug.stAssert (m_timerThread != null);
        m_timerOp = OP_RESTART_TIMER;
        notifyAll();
    }


    /**
     * Set the timer listener, the timer listener will receive the
     * callback for a timer expiration
     *
     * @param listener that will receive the expiration callback
     */
    public void setTimerListener(TimerListener listener)
    {
        m_listener = listener;
    }


    /**
     * Run method for the timer thread.  The timer thread will wait
     * for the indicated time before calling the callback listener.
     */
    public void run()
    {
        boolean done = false;

		// Synchronize the thread
		synchronized ( this )
		{
			while (!done)
			{
				// Only a restart is reset after it is handled, so a plain timeout counts as a tick
				// and a stop asked for by the listener's callback is kept. An operation set before
				// this thread first takes the lock is handled without waiting.
				try
				{
					// wait(0) waits until notified, so a rate of 0 ticks only through tick(). A
					// negative rate throws IllegalArgumentException.
					if (m_timerOp == OP_TICK)
						this.wait(m_rate);
				}
				catch (InterruptedException e)
				{
					// An interrupt leaves OP_TICK, so it is handled as a tick.
					;
				}
				switch (m_timerOp)
				{
					case OP_TICK:
						if (m_listener != null)
							done = !m_listener.timerTick();
						break;
		
					case OP_STOP_TIMER:
						done = true;
						break;
		
					case OP_RESTART_TIMER:
						// Nothing is delivered; the loop starts a fresh full wait.
						m_timerOp = OP_TICK;
						break;
				}
			}
			// Clearing this makes isStarted false and lets start create a new thread.
			m_timerThread = null;
		}
    }	


}
