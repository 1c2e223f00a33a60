/*
 * Holds the encryption negotiation state carried in a request or reply: the level, a force flag,
 * the candidate params list, the chosen local and remote params and the minimum agreed level. load
 * reads only the level word and keeps the rest of the block as a raw stream. The protected read
 * methods parse that stream later, as EncMngr drives them: first the params list or the remote
 * params, then the minimum level and force flag. dump writes the level, then one byte block
 * holding params, minimum level and force flag.
 */
package com.pelrara.sametime.community.kernel.enc;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Vector;

public class EncData {
	/**
	 * The top bit of the level short on the wire marks forced encryption and the low 15 bits carry
	 * the level, e.g. 0x8002 gives forced plus level 0x0002.
	 */
	private static final short FORCE_ENCRYPTION_MASK	= (short)0x8000;

	// variables loaded from the request/reply
	private EncLevel m_encLevel						= EncLevel.ENC_LEVEL_NONE;
	private Vector m_paramsList 					= null;
	private EncParams m_localParams 				= null;
	private EncParams m_remoteParams 				= null;
	private NdrInputStream m_dataStream 			= null;
	private String m_creatorId;
	private String m_acceptorId;

	/**
	 * Field initializers run before the constructor body, so this copies the default NONE level;
	 * the constructor assigns it again from its argument.
	 */
	private EncLevel m_minAgreedLevel 				= m_encLevel;
	private boolean m_isEncryptionForced 			= false;

	public void setCreatorId(String creatorId)		{ m_creatorId = creatorId;	}
	public String getCreatorId()					{ return m_creatorId;		}

	public boolean isEncrypted()					{
		return m_encLevel.isEqual(EncLevel.ENC_LEVEL_NONE) ? false : true;
	}
	
	void setEncryptionForced(boolean isForced)		{ m_isEncryptionForced = isForced;}
	public EncLevel getEncLevel() 					{ return m_encLevel; 			}
	public void setEncLevel(EncLevel level)			{ m_encLevel = level; 			}

	public EncData(EncLevel encLevel) {
		m_encLevel 		= encLevel;
		m_minAgreedLevel = m_encLevel;
	}

	public EncLevel remoteEncLevel() {
		// Falls back to this side's own level when no remote params were chosen or they carry no
		// method.
		if (m_remoteParams == null)						return m_encLevel;
		EncMethod encMethod = m_remoteParams.getEncMethod();
		if (encMethod == null)							return m_encLevel;
		return encMethod.getLevel();
	}

	public boolean isEncryptionForced()				{ return m_isEncryptionForced;	}

	protected void readRemoteParams() throws IOException {
		m_remoteParams = EncParams.loadParams(this, m_dataStream);
	}

	public Vector getParamsList() 					{ return m_paramsList; 			}
	public void setParamsList(Vector paramsList)	{ m_paramsList = paramsList; 	}

	public void load(NdrInputStream in) throws IOException {
		short encLevel = in.readShort();

		if ((encLevel & FORCE_ENCRYPTION_MASK) != 0) {
			// encryption must be used
			m_isEncryptionForced = true;
			// Clears the flag bit so only the level remains; load only ever sets the forced flag
			// and never clears one already set.
			encLevel &= ~FORCE_ENCRYPTION_MASK;
		}

		m_encLevel = new EncLevel(encLevel);

		// With level NONE no data block follows, so m_dataStream stays null and the read methods
		// must not be called.
		if (m_encLevel.isEqual(EncLevel.ENC_LEVEL_NONE))		return;

		// The rest of the encryption data is read as one byte block and given its own stream, so
		// later reads stay within that block.
		m_dataStream = new NdrInputStream(in.readBytes());
	}

	public void dump(NdrOutputStream out) throws IOException {
		m_encLevel.dump(out);
		if (m_encLevel.isEqual(EncLevel.ENC_LEVEL_NONE))	return;

		NdrOutputStream encData = new NdrOutputStream();
		// Once remote params are set, only the single chosen params are written; otherwise the
		// whole candidate list is written as a request.
		if (m_remoteParams != null)	m_localParams.dump(encData);
		else						EncParams.dumpEncParamList(m_paramsList, encData);

		m_minAgreedLevel.dump(encData);
		encData.writeBoolean(m_isEncryptionForced);

		// Written as one byte block, matching the single readBytes in load.
		out.writeBytes(encData.toByteArray());
	}

	protected void readParamsList() throws IOException {
		m_paramsList = EncParams.loadEncParamList(this, m_dataStream);
	}

	public void setAcceptorId(String acceptorId)	{ m_acceptorId = acceptorId; 	}
	public String getAcceptorId()					{ return m_acceptorId; 			}

	public EncParams getRemoteParams() 				{ return m_remoteParams; 		}
	public void setRemoteParams(EncParams params)	{ m_remoteParams = params; 		}
	protected void readMinLevelAndForceFlag() throws IOException {
		m_minAgreedLevel = new EncLevel(m_dataStream);
		// OR keeps a force flag already taken from the level word, so either source forces
		// encryption.
		m_isEncryptionForced |= m_dataStream.readBoolean();
	}											

	public EncLevel getMinAgreedLevel() 					{ return m_minAgreedLevel; 			}
	void setMinAgreedLevel(EncLevel minLevel) 		{ m_minAgreedLevel = minLevel;		}

	public EncParams getLocalParams() 				{ return m_localParams;  			}
	public void setLocalParams(EncParams params) 	{ m_localParams = params; 			}
}
