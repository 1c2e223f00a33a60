/*
 * Keeps, for each conference id, a nested Hashtable that maps a short counter to the login id
 * stored for it. All three methods synchronize on the outer table. put creates the inner table on
 * first use, while get and remove log and return null for an unknown conference.
 */
package com.pelrara.sametime.conf;

import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.util.Debug;

import java.util.Hashtable;

public class ConfsTable extends Hashtable
{
    public synchronized void put(Integer confId, short counter, STLoginId stLoginId)
    {
        Short obj = new Short(counter);
        Object res = get(confId);
        Hashtable places;
        if(res == null)
         places = new Hashtable();
        else
        places = (Hashtable)res;
        // Short compares by value, so later lookups with a freshly boxed counter find this entry.
        places.put(obj, stLoginId);
        put(confId, places);
    }

    public synchronized STLoginId get(Integer confId, short counter)
    {
        Short obj = new Short(counter);
        Object res = get(confId);
        if(res == null)
        {
            Debug.println("placesTable: ERROR");
            return null;
        }
        return (STLoginId)((Hashtable)res).get(obj);
    }

    public synchronized STLoginId remove(Integer confId, short counter)
    {
        Short obj = new Short(counter);
        Object res = get(confId);
        if(res == null)
        {
            Debug.println("placesTable: ERROR");
            return null;
        }
        return (STLoginId)((Hashtable)res).remove(obj);
    }
}
