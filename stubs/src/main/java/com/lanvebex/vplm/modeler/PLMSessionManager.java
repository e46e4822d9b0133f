// Stand-in for the PLM platform's PLMSessionManager: the M1 contexts of remote-procedure
// sessions. A session id names the user the pushed frame's Context is opened for.
package com.lanvebex.vplm.modeler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;

public class PLMSessionManager {
	private static final PLMSessionManager INSTANCE = new PLMSessionManager();
	private final Map<String, Frame> frames = new ConcurrentHashMap<>();

	/** A pushed session frame. */
	public static class Frame {
		private final Context context;

		Frame(Context context) {
			this.context = context;
		}

		public Context getFrameContext(String name) {
			return context;
		}
	}

	public static PLMSessionManager getPLMSessionManager() {
		return INSTANCE;
	}

	public Frame pushM1Context(String sessionId) {
		return frames.computeIfAbsent(sessionId, id -> new Frame(KernelStore.contextFor(id, true)));
	}

	public void popM1Context(String sessionId) {
		frames.remove(sessionId);
	}
}
