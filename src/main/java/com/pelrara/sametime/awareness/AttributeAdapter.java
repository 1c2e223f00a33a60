/*
 * Empty implementation of every AttributeListener callback, so a subclass overrides only the
 * notifications it needs.
 */
package com.pelrara.sametime.awareness;

public class AttributeAdapter implements com.pelrara.sametime.awareness.AttributeListener {

public AttributeAdapter() {}

public void attrChanged(com.pelrara.sametime.awareness.AttributeEvent evt) {}

public void attrRemoved(com.pelrara.sametime.awareness.AttributeEvent evt) {}

public void attrContentQueried(com.pelrara.sametime.awareness.AttributeEvent evt) {}

public void queryAttrContentFailed(com.pelrara.sametime.awareness.AttributeEvent evt) {}
}
