/*
 * Base for per-method encryption params, each serialized as its method type short followed by
 * whatever the subclass adds. A list is an int count followed by its entries. Loading looks up the
 * method by type and lets it parse the rest, while an entry of unknown type is skipped by its
 * length and left out.
 */
package com.pelrara.sametime.community.kernel.enc;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class EncParams {
	private EncMethod m_encMethod;

	public EncMethod getEncMethod()						{ return m_encMethod; 		}
	protected void setEncMethod(EncMethod encMethod) 	{ m_encMethod = encMethod;	}

	protected EncParams(EncMethod encMethod) {
		m_encMethod = encMethod;
	}

	public void dump(NdrOutputStream out) throws IOException {
		out.writeShort(m_encMethod.getType());	
	}

	public static void dumpEncParamList(Vector paramsList, NdrOutputStream out) throws IOException {
		out.writeInt(paramsList.size());
		for (Enumeration en = paramsList.elements(); en.hasMoreElements(); )
			((EncParams)en.nextElement()).dump(out);
	}

	/**
	 * The returned vector can be shorter than the count read, since unknown entries are dropped; a
	 * count of zero gives an empty vector.
	 */
	public static Vector loadEncParamList(EncData data, NdrInputStream in) throws IOException {
		Vector result = new Vector();

		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			EncParams encParams = loadParams(data, in);
			if (encParams != null)
				result.addElement(encParams);
		}

		return result;
	}

	public static EncParams loadParams(EncData data, NdrInputStream in) throws IOException {
		// This lookup also overwrites EncMngr's shared error code.
		EncMethod encMethod = EncMngr.getEncMethod(in.readShort());
		
		if (encMethod == null) {
			// Unknown method: skip to the end of data of this method.
			int paramsSize = in.readInt();
			in.skipBytes(paramsSize);
			return null;
		}
		
		return encMethod.newParams(data, in);
	}
}
