package com.pelrara.sametime.commui;

/**
 * Adapter for ResolveViewListener: derive from it and override the methods needed.
 * @see ResolveViewListener
 */
public class ResolveViewAdapter implements ResolveViewListener {

  public void resolved(ResolveViewEvent event) {}

  public void resolveFailed(ResolveViewEvent event) {}
}
