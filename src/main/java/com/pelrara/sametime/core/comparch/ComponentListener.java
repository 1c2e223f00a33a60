package com.pelrara.sametime.core.comparch;

/**
 * Told of each component registered with the session.
 */
public interface ComponentListener
{

    public abstract void componentLoaded(STCompApi comp);
}
