/*
 * Negotiates an encryption method between the two ends and routes encrypt and decrypt to the
 * chosen method. The requesting side calls createRequest to fill EncData with params from each
 * registered method at or above its required level. The receiving side calls localizeRequest on
 * the parsed request to pick the highest acceptable method, and the requester then calls
 * localizeReply to match the answer against its own candidates. Each entry point stores its
 * outcome in one static error code that getEncError returns.
 */
package com.pelrara.sametime.community.kernel.enc;

import com.pelrara.sametime.community.kernel.enc.rc2_128.EncMethodRc2_128;
import com.pelrara.sametime.community.kernel.enc.rc2_40.EncMethodRc2_40;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class EncMngr {
	public static final short ENC_TYPE_RC2_40		= 0;
	public static final short ENC_TYPE_RC2_128		= 1;

	public static final int ENC_ERR_CODE_OK			= 0;
	public static final int ENC_ERR_CODE_NOT_INITIALIZED = 1;
	public static final int ENC_ERR_CODE_TOO_WEAK	= 2;
	public static final int ENC_ERR_CODE_BAD_ARG	= 3;
	public static final int ENC_ERR_CODE_NO_METHOD	= 4;
	
	/**
	 * A single static value shared by every caller and thread, so getEncError reports whichever
	 * call wrote it last.
	 */
	private static int c_encError = ENC_ERR_CODE_OK;

	/**
	 * Order matters: getEncMethod returns the first entry of a type and createRequest offers
	 * params in this order.
	 */
	private static EncMethod [] c_encMethods = {
		new EncMethodRc2_40(),
		new EncMethodRc2_128()
	};
	
	/**
	 * Linear scan by type; a hit sets the error code to OK, a miss sets NO_METHOD and returns
	 * null.
	 */
	public static EncMethod getEncMethod(int type) {
		EncMethod result;
		
		for (int i = 0; i < c_encMethods.length; i++) {
			result = c_encMethods[i];
			if (result.getType() == type) {
				c_encError = ENC_ERR_CODE_OK;
				return result;
			}
		}
		
		c_encError = ENC_ERR_CODE_NO_METHOD;
		return null;
	}
	
	public static int createRequest(EncData data) {
		EncLevel requiredLevel = data.getEncLevel();
		EncMethod encMethod;
		EncLevel methodLevel;
		EncParams params;
		int encError;

		// With NONE no params list is built and it stays null; dump returns before using it for
		// that level.
		if (requiredLevel.isEqual(EncLevel.ENC_LEVEL_NONE)) {
			c_encError = ENC_ERR_CODE_OK;
			return c_encError;
		}

		data.setParamsList(new Vector());
		Vector paramsList = data.getParamsList();
		paramsList.removeAllElements();

		for (int i = 0; i < c_encMethods.length; i++) {
			encMethod = c_encMethods[i];
			methodLevel = encMethod.getLevel();
			
			// Methods whose level is below the required one are not offered.
			if (methodLevel.isLower(requiredLevel))				continue;

			params = encMethod.newParams(data);

			// newParams reports failure through the method's own error code rather than an
			// exception, and failed methods are left out of the list.
			encError = encMethod.getEncError();
			
			if (encError == ENC_ERR_CODE_OK)
				paramsList.addElement(params);
		}

		c_encError = ENC_ERR_CODE_OK;
		
		// When nothing qualified, DONT_CARE falls back to no encryption with OK; any other
		// required level yields NO_METHOD.
		if (paramsList.size() == 0) {
			if (requiredLevel.isEqual(EncLevel.ENC_LEVEL_DONT_CARE)) {
				data.setEncLevel(EncLevel.ENC_LEVEL_NONE);
				data.setMinAgreedLevel(EncLevel.ENC_LEVEL_NONE);

			} else
				c_encError = ENC_ERR_CODE_NO_METHOD;
		}

		return c_encError;
	}

	public static int getEncError() {
		return c_encError;
	}

	public static int localizeReply(EncLevel requiredLevel, EncData data) 
		throws IOException {

		EncLevel clientLevel = data.getEncLevel();
		Vector paramsList = data.getParamsList();

		// Handle the case when NoEncryption is selected by client
		if (clientLevel.isEqual(EncLevel.ENC_LEVEL_NONE)) {
			// The other side chose no encryption, which is accepted only when this side required
			// NONE or DONT_CARE.
			if (!requiredLevel.isEqual(EncLevel.ENC_LEVEL_NONE)
			&&  !requiredLevel.isEqual(EncLevel.ENC_LEVEL_DONT_CARE)) {
				c_encError = ENC_ERR_CODE_NO_METHOD;
				return c_encError;
			}

			Debug.println("EncMngr.localizeReply: Selected ENC_LEVEL_NONE");
			data.setMinAgreedLevel(EncLevel.ENC_LEVEL_NONE);

			c_encError = ENC_ERR_CODE_OK;
			return c_encError;
		}

		// The reply holds one chosen params entry before the minimum level, so it must be read
		// first; an IOException here goes to the caller.
		data.readRemoteParams();
		try {
			data.readMinLevelAndForceFlag();
			// A minimum level below what this side requires is rejected as BAD_ARG.
			if (data.getMinAgreedLevel().isLower(requiredLevel)) {
				Debug.stAssert(false);
				c_encError = ENC_ERR_CODE_BAD_ARG;
				return c_encError;
			}
		} catch (IOException ex) {
			// no minimum level in the data: the current level is the agreed one
			data.setMinAgreedLevel(data.getEncLevel());
		}

		EncParams remoteParams = data.getRemoteParams();
		EncMethod remoteMethod = remoteParams.getEncMethod();
		
		boolean matchFound = false;
		EncMethod localMethod = null;
		EncParams localParams = null;
		
		// Looks for this side's own candidate of the same method type as the one chosen by the
		// other end.
		for (Enumeration en = paramsList.elements(); en.hasMoreElements(); ) {
			localParams = (EncParams)en.nextElement();
			localMethod = localParams.getEncMethod();
			if (localMethod.getType() == remoteMethod.getType()) {
				matchFound = true;
				break;
			}
		}

		if (!matchFound) {
			c_encError = ENC_ERR_CODE_NO_METHOD;
			return c_encError;
		}

		// Passes true for localizeMasterKey here, while localizeRequest passes false.
		data.setLocalParams(localMethod.localizeParams(data, localParams, true));

		Debug.println("EncMngr.localizeReply: Selected method " + localMethod);
		
		c_encError = ENC_ERR_CODE_OK;
		return c_encError;
	}
	
	public static byte[] encrypt(byte[] ndrBuffer, EncData data) {
		if (data.getEncLevel().isEqual(EncLevel.ENC_LEVEL_NONE)) {
			c_encError = ENC_ERR_CODE_OK;
			return ndrBuffer;
		}

		// Encryption uses the local params and decryption the remote params, so each direction can
		// use its own keys.
		EncParams localParams = data.getLocalParams();
		
		if (localParams == null) {
			c_encError = ENC_ERR_CODE_NO_METHOD;
			return null;
		}

		EncMethod encMethod = localParams.getEncMethod();
		byte[] result = encMethod.encrypt(ndrBuffer, data);
		
		c_encError = encMethod.getEncError();
		return result;
	}

	public static int localizeRequest(EncLevel requiredLevel, EncData data) {
		EncLevel clientLevel = data.getEncLevel();

		// A client asking for NONE turns a server DONT_CARE into NONE; any other required level is
		// BAD_ARG.
		if (clientLevel.isEqual(EncLevel.ENC_LEVEL_NONE)) {
			// if client wants no encryption, and server wants any encr.
			// adopt the client's desires to the server.
			if (requiredLevel.isEqual(EncLevel.ENC_LEVEL_DONT_CARE))
				requiredLevel = EncLevel.ENC_LEVEL_NONE;

			if (!requiredLevel.isEqual(EncLevel.ENC_LEVEL_NONE)) {
				c_encError = ENC_ERR_CODE_BAD_ARG;
				return c_encError;
			}
		}

		// if client doesn't care - adopt its desires to the server
		if (clientLevel.isEqual(EncLevel.ENC_LEVEL_DONT_CARE)
		&&  requiredLevel.isEqual(EncLevel.ENC_LEVEL_DONT_CARE)) {

			requiredLevel = EncLevel.ENC_LEVEL_NONE;
		}

		// Stored before the early NONE return so the data reflects the level actually used.
		data.setEncLevel(requiredLevel);

		if (requiredLevel.isEqual(EncLevel.ENC_LEVEL_NONE)) {
			Debug.println("EncMngr.localizeRequest: Selected ENC_LEVEL_NONE");
			data.setMinAgreedLevel(EncLevel.ENC_LEVEL_NONE);

			c_encError = ENC_ERR_CODE_OK;
			return c_encError;
		}

		try {
			data.readParamsList();
		} catch (IOException ex) {
			c_encError = ENC_ERR_CODE_BAD_ARG;
			return c_encError;
		}

		try {
			data.readMinLevelAndForceFlag();
			// The minimum level sent by the client must equal the client's own level; a missing
			// one is tolerated.
			if (!clientLevel.isEqual(data.getMinAgreedLevel())) {
				Debug.stAssert(false);
				c_encError = ENC_ERR_CODE_BAD_ARG;
				return c_encError;
			}
		}
		catch (IOException ex) {
			// no minimum level in the data
		}
		// The agreed minimum is the stronger of the two sides' levels.
		data.setMinAgreedLevel(EncLevel.max(clientLevel, requiredLevel));

		// Select the encryption method having the greatest level
		Vector paramsList = data.getParamsList();
		EncMethod bestMethod = null;
		EncParams bestParams = null;
		EncMethod tmpMethod;
		EncParams tmpParams;
		EncLevel bestLevel = null;
		EncLevel tmpLevel;
		
		for (Enumeration en = paramsList.elements(); en.hasMoreElements(); ) {
			tmpParams = (EncParams)en.nextElement();
			tmpMethod = tmpParams.getEncMethod();
			tmpLevel  = tmpMethod.getLevel();
			if (tmpLevel.isLower(requiredLevel))		continue;
			// Uses a strict comparison, so among methods of equal level the first in the client's
			// list wins.
			if (bestLevel == null || bestLevel.isLower(tmpLevel)) {
				bestMethod = tmpMethod;
				bestParams = tmpParams;
				bestLevel  = tmpLevel;
			}
		}

		// no match found
		if (bestMethod == null) {
			c_encError = ENC_ERR_CODE_NO_METHOD;
			return c_encError;
		}

		// The client's offered params become the remote params used for decryption, and the
		// localized copy becomes the local params used for encryption.
		EncParams localParams = bestMethod.localizeParams(data, bestParams, false);

		data.setRemoteParams(bestParams);
		data.setLocalParams(localParams);

		// The level switches from the required one to the chosen method's, so later dump and
		// encrypt calls use that method.
		data.setEncLevel(bestMethod.getLevel());

		Debug.println("EncMngr.localizeRequest: Selected method " + bestMethod);
		
		c_encError = ENC_ERR_CODE_OK;
		return c_encError;
	}

	public static byte[] decrypt(byte[] ndrBuffer, EncData data) {
		if (data.getEncLevel().isEqual(EncLevel.ENC_LEVEL_NONE)) {
			c_encError = ENC_ERR_CODE_OK;
			return ndrBuffer;
		}

		EncParams remoteParams = data.getRemoteParams();
		
		// Without chosen remote params no decryption is possible, so null is returned with
		// NO_METHOD.
		if (remoteParams == null) {
			c_encError = ENC_ERR_CODE_NO_METHOD;
			return null;
		}

		EncMethod decMethod = remoteParams.getEncMethod();
		byte[] result = decMethod.decrypt(ndrBuffer, data);
		
		c_encError = decMethod.getEncError();
		
		return result;
	}
}
