/*
 * Base for speech engines: keeps session parameters in a SessionRequest that setParameter fills or
 * replaces and getParameter reads, and picks whether a session runs on MSC or the plus library.
 * selectEngine checks, in order, the engine_mode parameter, the global SpeechUtility mode, whether
 * MSC is loaded, and engine_type.
 */
package com.iflytek.cloud.thirdparty;

import android.text.TextUtils;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.msc.MSC;
import com.iflytek.speech.ISpeechModule;

public abstract class AbstractSpeechEngine
{
	public enum EngineMode
	{
		/**
		 * MSC平台方式
		 */
		MSC,
		/**
		 * plus单机库方式
		 */
		PLUS,
		/**
		 * 自动选择方式
		 */
		AUTO
	}

	protected SessionRequest paramStore;
	protected static final Object lock = new Object();

	protected AbstractSpeechEngine()
	{
		this.paramStore = new SessionRequest();
	}

	public boolean setParameter(String key, String value)
	{
		if (TextUtils.isEmpty(key))
			return false;
		// The key "params" stands for the whole parameter string: an empty value clears every
		// entry, otherwise the string is parsed into the store.
		if (key.equals("params"))
		{
			if (TextUtils.isEmpty(value))
				this.paramStore.clear();
			else
				this.paramStore.parse(value);
			return true;
		}
		// An empty value removes the key
		if (TextUtils.isEmpty(value))
			return this.paramStore.remove(key);
		this.paramStore.put(key, value);
		return true;
	}

	public boolean setParameter(SessionRequest paramBundle)
	{
		this.paramStore = paramBundle.copy();
		return true;
	}

	public String getParameter(String key)
	{
		if ("params".equals(key))
			return this.paramStore.toString();
		return this.paramStore.get(key);
	}

	public boolean destroy()
	{
		return true;
	}

	protected EngineMode selectEngine(String caps, ISpeechModule module)
	{
		String engMode = getParameter("engine_mode");
		if ("msc".equals(engMode))
			return EngineMode.MSC;
		if ("plus".equals(engMode))
			return EngineMode.PLUS;

		SpeechUtility util = SpeechUtility.getUtility();
		if (util == null)
			return EngineMode.MSC;

		// A global mode of MSC or PLUS wins over engine_type; only AUTO falls through.
		if (util.getEngineMode() != EngineMode.AUTO)
			return util.getEngineMode();
		// If the MSC library isn't loaded, the choice falls back to PLUS.
		if (!MSC.isLoaded())
			return EngineMode.PLUS;

		String engType = getParameter("engine_type");
		if ("local".equals(engType))
			return EngineMode.PLUS;

		// For "mixed", PLUS needs a non-null, available module; a null module gives MSC.
		if ("mixed".equals(engType)) {
			if ((module != null) && (module.isAvailable()))
				return EngineMode.PLUS;
			return EngineMode.MSC;
		}
		return EngineMode.MSC;
	}
}
