// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.ContextUtil, transactions
// and the pushed (super user) context.
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class ContextUtil {
	private static final Map<Context, Deque<String>> PUSHED = new WeakHashMap<>();

	private ContextUtil() {
	}

	public static void startTransaction(Context context, boolean update) throws FrameworkException {
		try {
			context.start(update);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	public static void commitTransaction(Context context) throws FrameworkException {
		try {
			context.commit();
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	/** Aborts the transaction; a failure is not reported (there is nothing left to undo). */
	public static void abortTransaction(Context context) {
		try {
			context.abort();
		} catch (MatrixException e) {
			// the transaction is over either way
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
