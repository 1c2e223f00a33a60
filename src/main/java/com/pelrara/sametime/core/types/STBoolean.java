/*
 * Wraps one boolean that callers can read and overwrite in place, unlike an immutable Boolean.
 */
package com.pelrara.sametime.core.types;

public class STBoolean {
	private boolean m_data;
	
	public boolean getValue() {
		return m_data;
	}

	public void setValue(boolean value) {
		m_data = value;
	}
	
	public STBoolean(boolean data) {
		m_data = data;
	}	
}
