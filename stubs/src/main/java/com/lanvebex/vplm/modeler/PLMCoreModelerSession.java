// Stand-in for the PLM platform's PLMCoreModelerSession: one session per Context; modelers are
// instantiated by class name and work on the kernel stand-in's store, where writes take effect at
// once, so commit and flush answer a succeeded report.
package com.lanvebex.vplm.modeler;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public class PLMCoreModelerSession {
	private static final Map<Context, PLMCoreModelerSession> SESSIONS = Collections.synchronizedMap(new WeakHashMap<>());
	private final Context context;

	private PLMCoreModelerSession(Context context) {
		this.context = context;
	}

	public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context context) {
		return SESSIONS.computeIfAbsent(context, PLMCoreModelerSession::new);
	}

	public void openSession() throws PLMxModelerException {
	}

	public void closeSession(boolean checkin) throws PLMxModelerException {
	}

	public CommitReport commitSession(boolean checkin) throws PLMxModelerException {
		return new CommitReport();
	}

	public CommitReport flushSession() throws PLMxModelerException {
		return new CommitReport();
	}

	public Object getModeler(String className) throws PLMxModelerException {
		try {
			Object modeler = Class.forName(className).getDeclaredConstructor().newInstance();
			if (modeler instanceof PLMCoreAbstractModeler) {
				((PLMCoreAbstractModeler) modeler).setContext(context);
			}
			return modeler;
		} catch (ReflectiveOperationException e) {
			throw new PLMxModelerException(e, "PLMCoreModelerSession", "getModeler " + className);
		}
	}

	public PLMCoreAccess getVPLMAccess() {
		return new PLMCoreAccess(context);
	}
}
