package com.pelrara.sametime.core.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility library.
 */
public class UtilLibrary
{

	/**
	 * Convert 8 bytes from a byte array into a long using big-endian form 
	 * @param bytes	an array of 8 bytes
	 * @return a long with the equivalent integer value represented by the byte array
	 */
	public static long longFromByteArray(byte[] bytes)
	{
		long lngToReturn = 0;
		try
		{
 			NdrInputStream ndr = new NdrInputStream(bytes);
 			// Input that is too short fails the assertion and returns 0.
 			lngToReturn = ndr.readLong();
 		}
		catch (IOException e)
		{
			Debug.stAssert(false);
		}
		return lngToReturn;
	}

	/**
	 * Method that converts a string into its NDR UTF byte form with the two-byte length prefix stripped off.
	 */
	public static byte[] byteArrayFromString(String str)
	{
		byte[] byteArray = null;
		try
		{
			NdrOutputStream out = new NdrOutputStream();
			out.writeUTF(str);
			byteArray = out.toByteArray();
		}
		catch (IOException e)
		{
			Debug.stAssert(false);
			throw new IllegalArgumentException("string cannot be encoded: " + e.getMessage(), e);
		}
		// The result carries no length, so the caller must track it separately.
		byte[] byteArray2 = new byte[byteArray.length - 2];
		System.arraycopy(byteArray, 2, byteArray2, 0, byteArray2.length);
		return(byteArray2);
	}

	/**
	 * Method that will perform a binary search on an array of integers, and return an index where the key is contained in the array, or -1 if it is not found.
	 */
	public static int bsearch(Integer key, Integer [] arr, int start, int end)
	{
		int index=0;
		// Precondition: arr is sorted ascending, and start and end are inclusive valid indices.
		// For {1,3,5,7} with key 5 and range 0..3, mid is 1; the search goes to 1..3, where mid 2
		// matches and 2 is returned.
		if (start >= end)
		{
			if (key.equals(arr[start]))
				index = start;
			else
				index = -1;
		}
		else
		{
			// mid is reused as a bound, not mid±1, so the mid == start case ends the recursion on
			// two-element ranges.
			int mid = (start + end) / 2;
			if (mid == start)
			{
				if (key.equals(arr[start]))
					index = start;
				else if (key.equals(arr[end]))
					index = end;
				else
					index = -1;
			}
			else if (key.equals(arr[mid]))
				index = mid;
			else if (key.intValue() < arr[mid].intValue())
				index = bsearch(key, arr, start, mid);
			else
				index = bsearch(key, arr, mid, end);
		}
		return(index);
	}


	/**
	Method to run a runnable class; the permissions are not checked.  Exceptions thrown by the runnable are logged.
	*/
	public static void runWithPermissions(String [] permissions, Runnable runnable)
	{
		try
		{
			// The permissions are ignored, and the runnable runs on the calling thread.
			runnable.run();
		}
		catch (Throwable t)
		{
			// Every Throwable, including Errors, is logged and swallowed.
			Debug.printException(3, "runWithPermissions: exception in runnable", t);
		}
	}	

	public static void runWithPermissions(String permission, Runnable runnable)
	{
		String [] permissions = new String [] {permission};
		runWithPermissions(permissions, runnable);
	}


	// Returns a table with the entries of table1 whose keys are not in table2.
	public static Hashtable subtractTables(Hashtable table1, Hashtable table2)
	{
		Hashtable newTable = new Hashtable();

		for (Enumeration en = table1.keys(); en.hasMoreElements();)
		{
			Object key = en.nextElement();
			if (false == table2.containsKey(key))
				newTable.put(key, table1.get(key));
		}

		return(newTable);
	}

     public static byte[] byteArrayFromShort(short x) 
     {
          byte[] ret = new byte[2];          
          // Big-endian: 0x1234 gives {0x12, 0x34}.
          ret[0] = (byte)(x >> 8);
          ret[1] = (byte)(x & 0xff );
          return ret;
     }     

     /**
      * This reads the first four bytes big-endian and needs at least four. {0,0,1,2} gives 258.
      */
     public static int intFromByteArray(byte[] b) {
          int ret = 0;
          int i = 0;

          do
          {
               ret = ret << 8 | (b[i] & 0xff);
          } while (++i < 4);          
          return ret;
     }      
    
	// Returns the join of two tables.
	public static Hashtable joinTables(Hashtable table1, Hashtable table2)
	{
		// The clone is shallow. On duplicate keys, table2's value wins.
		Hashtable newTable = (Hashtable)(table1.clone());

		for (Enumeration en = table2.keys(); en.hasMoreElements();)
		{
			Object key = en.nextElement();
			newTable.put(key, table2.get(key));
		}

		return(newTable);
	}


	// Returns a table with keys that exist in both tables.
	public static Hashtable existInBothTables(Hashtable table1, Hashtable table2)
	{
		Hashtable newTable = new Hashtable();

		for (Enumeration en = table1.keys(); en.hasMoreElements();)
		{
			Object key = en.nextElement();
			if (true == table2.containsKey(key))
				newTable.put(key, table1.get(key));
		}

		return(newTable);
	}


	// Method that will sort through an array of strings and return an array that contains only unique entries.
	public static String[] uniqify(String[] strings)
	{
		// Hashtable.put throws NullPointerException on a null element.
		Hashtable table = new Hashtable();

		// Step 1 - Put the array into a hash table.
		for (int count = 0; count < strings.length; count++)
			table.put(strings[count], strings[count]);

		// Step 2 - Sequentially step through the array, removing loaded elements from the table as you encounter them (to make sure there are no dups).
		String[] uniqueList = new String[table.size()];
		int index = 0;
		// Removing on first sight keeps first occurrences in order, so {"a","b","a"} gives
		// {"a","b"}.
		for (int count = 0; count < strings.length; count++)
			if (null != table.remove(strings[count]))
				uniqueList[index++] = strings[count];

		return(uniqueList);
	}
}
