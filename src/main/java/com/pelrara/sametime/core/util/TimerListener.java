package com.pelrara.sametime.core.util;

/**
 * Called by Timer at its rate. Returning true keeps the timer running.
 */
public interface TimerListener
{

    public abstract boolean timerTick();
}
