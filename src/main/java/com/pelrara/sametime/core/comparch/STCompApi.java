package com.pelrara.sametime.core.comparch;

/**
 * Marks the service interface of a component, as registered with the session.
 */
public interface STCompApi
{
}
