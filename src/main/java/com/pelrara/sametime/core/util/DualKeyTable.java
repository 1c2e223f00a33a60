/*
 * Keeps two Hashtables, key to value and value to key, in step so each key pairs with one value
 * and each value with one key; every method synchronizes on the table so both maps change
 * together.
 */
package com.pelrara.sametime.core.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A map that can be read both ways: from a key to its value and from a value to its key.
 */
public class DualKeyTable
{

    private Hashtable m_values = new Hashtable();
    private Hashtable m_keys = new Hashtable();

    public synchronized void put(Object key, Object value)
    {
        // Dropping both old pairings first keeps the maps one-to-one: put("b",1) then put("a",1)
        // removes b and leaves only a with 1.
        removeKey(key);
        removeValue(value);
        // Hashtable rejects null, so a null key or value throws NullPointerException.
        m_values.put(key, value);
        m_keys.put(value, key);
    }

    public synchronized Object getValue(Object key)
    {
        return m_values.get(key);
    }

    public synchronized Object getKey(Object value)
    {
        return m_keys.get(value);
    }

    public synchronized Object removeKey(Object key)
    {
        Object value = m_values.remove(key);
        if(value != null)
            m_keys.remove(value);
        return value;
    }

    public synchronized Object removeValue(Object value)
    {
        Object key = m_keys.remove(value);
        if(key != null)
            m_values.remove(key);
        return key;
    }

    public synchronized Enumeration keys()
    {
        return m_values.keys();
    }

    public synchronized void clear()
    {
        m_values.clear();
        m_keys.clear();
    }
}
