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
        assertTrue(System.nanoTime() - begin >= TimeUnit.MILLISECONDS.toNanos(55));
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
}
