/*
 * Holds the single RC2 cipher for the 40-bit method. The cipher is created without a key, and
 * EncMethodRc2_40 sets its key and mode through getCipher. This class's own serialized part is
 * just an int 0 written after the parent's data.
 */
package com.pelrara.sametime.community.kernel.enc.rc2_40;

import com.pelrara.sametime.community.kernel.enc.EncParams;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;

public class EncParamsRc2_40 extends EncParams {
	RC2Cipher m_cipher;
	
	// ----------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------- 
	public EncParamsRc2_40(EncMethodRc2_40 encMethod) {
		super(encMethod);
		
		m_cipher = new RC2Cipher();
	}
	
	RC2Cipher getCipher() {
		return m_cipher;
	}
	
	// load
	public void load(NdrInputStream in) throws IOException {
		// Any value but 0 throws, which newParams turns into error 3 and a null result.
		int l = in.readInt();
		if (l != 0) {
			throw new IOException("Message of the wrong length"); //$NON-NLS-1$
		}
	}
	
	// dump
	public void dump(NdrOutputStream out) throws IOException {
		super.dump(out);	// dump our parent
		out.writeInt(0);
	}
	
}
