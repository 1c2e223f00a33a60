/*
 * Checks Timer's thread lifecycle. A listener returning true keeps it ticking at its period, while
 * false ends it after one call. Stop and start are kept whatever the timer thread is doing,
 * including a stop from inside the callback. Some checks hold the timer's own monitor so that
 * calls run back to back, and each check joins m_timerThread to see it end.
 */
package com.pelrara.sametime.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TimerTest
{
    @Test
    void listenerTicksAtItsRateUntilStopped() throws Exception
    {
        CountDownLatch ticks = new CountDownLatch(3);
        Timer timer = new Timer(20, () -> { ticks.countDown(); return true; });
        long begin = System.nanoTime();
        timer.start();
        assertTrue(ticks.await(5, TimeUnit.SECONDS));
        // Three ticks 20 ms apart need about 60 ms when the first comes one period after start; 55
        // ms leaves room for clock granularity.
        assertTrue(System.nanoTime() - begin >= TimeUnit.MILLISECONDS.toNanos(55));
        // The thread is captured before stop so that it can still be joined afterwards.
        Thread thread = timer.m_timerThread;
        timer.stop();
        thread.join(5000);
        assertFalse(timer.isStarted());
    }

    @Test
    void listenerReturningFalseEndsTheTimer() throws Exception
    {
        AtomicInteger calls = new AtomicInteger();
        Timer timer = new Timer(10, () -> { calls.incrementAndGet(); return false; });
        timer.start();
        Thread thread = timer.m_timerThread;
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(1, calls.get());
    }

    @Test
    void stopAndStartAreKeptWhateverTheTimerThreadIsDoing() throws Exception
    {
        // A start right after a stop, before the timer thread wakes, keeps the timer running.
        CountDownLatch first = new CountDownLatch(1), more = new CountDownLatch(4);
        Timer timer = new Timer(20, () -> { first.countDown(); more.countDown(); return true; });
        timer.start();
        assertTrue(first.await(5, TimeUnit.SECONDS));
        synchronized(timer)
        {
            timer.stop();
            timer.start();
        }
        // The four further ticks only come if the timer kept running after the stop and start
        // pair.
        assertTrue(more.await(5, TimeUnit.SECONDS));
        Thread thread = timer.m_timerThread;
        timer.stop();
        thread.join(5000);
        assertFalse(timer.isStarted());

        // A stop before the new thread first waits ends it.
        Timer idle = new Timer(60000, () -> true);
        synchronized(idle)
        {
            idle.start();
            thread = idle.m_timerThread;
            idle.stop();
        }
        thread.join(5000);
        assertFalse(thread.isAlive());

        // A stop asked for by the listener's own callback ends it.
        AtomicInteger calls = new AtomicInteger();
        Timer[] self = new Timer[1];
        // The one-element array lets the lambda reach the timer it belongs to; even though the
        // callback returns true, its stop ends the thread after exactly one call.
        self[0] = new Timer(10, () -> { calls.incrementAndGet(); self[0].stop(); return true; });
        self[0].start();
        thread = self[0].m_timerThread;
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(1, calls.get());
    }
}
