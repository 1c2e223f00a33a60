package com.pelrara.sametime.community.kernel.enc;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.NdrInputStream;

public abstract class EncMethod {
	private int m_encError = EncMngr.ENC_ERR_CODE_OK;

	public int getEncError()							{ return m_encError; 		}
	protected void setEncError(int encError)			{ m_encError = encError;	}

	abstract public short getType();
	abstract public EncLevel getLevel();

	// client calls it to create the params that are transmitted in the request
	abstract public EncParams newParams(EncData data);

	// server calls it to create the params that are transmitted in the reply
	abstract public EncParams localizeParams(EncData data, EncParams remoteParams,
		boolean localizeMasterKey);

	// reads params from stream
	abstract public EncParams newParams(EncData data, NdrInputStream in);

	abstract public byte[] encrypt(byte[] ndrBuffer, EncData data);
	abstract public byte[] decrypt(byte[] ndrBuffer, EncData data);
}
