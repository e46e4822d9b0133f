// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.ContextUtil, transactions
// and the pushed (super user) context. A start inside an active transaction joins it: the matching commit or abort
// leaves the outer transaction to its owner.
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class ContextUtil {
	private static final Map<Context, Deque<String>> PUSHED = new WeakHashMap<>();
	/** Context -> number of starts that joined its active transaction and are not ended yet. */
	private static final Map<Context, Integer> JOINED = new WeakHashMap<>();

	private ContextUtil() {
	}

	public static void startTransaction(Context context, boolean update) throws FrameworkException {
		try {
			if (context.isTransactionActive()) {
				synchronized (JOINED) {
					JOINED.merge(context, 1, Integer::sum);
				}
				return;
			}
			context.start(update);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	public static void commitTransaction(Context context) throws FrameworkException {
		if (leaveJoined(context)) {
			return;
		}
		try {
			context.commit();
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	/** Aborts the transaction; a failure is not reported (there is nothing left to undo). */
	public static void abortTransaction(Context context) {
		if (leaveJoined(context)) {
			return;
		}
		try {
			context.abort();
		} catch (MatrixException e) {
			// the transaction is over either way
		}
	}

	/** Ends a start that joined an outer transaction; false when none is pending. */
	private static boolean leaveJoined(Context context) {
		synchronized (JOINED) {
			Integer n = JOINED.remove(context);
			if (n != null && n > 1) {
				JOINED.put(context, n - 1);
			}
			return n != null;
		}
	}

	public static boolean isTransactionActive(Context context) throws FrameworkException {
		try {
			return context.isTransactionActive();
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	/** Runs as the super user (setting matrix.superuser) until popContext. */
	public static void pushContext(Context context) throws FrameworkException {
		synchronized (PUSHED) {
			PUSHED.computeIfAbsent(context, c -> new ArrayDeque<>()).push(context.getUser());
		}
		context.setUser(System.getProperty("matrix.superuser", "User Agent"));
	}

	public static void popContext(Context context) throws FrameworkException {
		String user;
		synchronized (PUSHED) {
			Deque<String> d = PUSHED.get(context);
			if (d == null || d.isEmpty()) {
				throw new FrameworkException("No pushed context to pop");
			}
			user = d.pop();
		}
		context.setUser(user);
	}
}
