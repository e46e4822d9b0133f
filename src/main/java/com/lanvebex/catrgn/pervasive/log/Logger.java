package com.lanvebex.catrgn.pervasive.log;

import static java.lang.System.currentTimeMillis;
import static java.lang.System.err;
import static java.lang.System.nanoTime;
import static java.lang.System.out;

import com.lanvebex.catrgn.constants.RgnConstants;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLogger.Level;
import org.slf4j.ext.XLoggerFactory;

public class Logger {

	final static XLogger LOGGER = XLoggerFactory.getXLogger(Logger.class);

	public static void printStackTrace(Throwable t) {

		// With SLF4J error logging off, the stack is printed only when trace is enabled in
		// RgnConstants.
		if (LOGGER.isErrorEnabled()) LOGGER.catching(t);
		else if (RgnConstants.IS_TRACE) t.printStackTrace();
	}

	/** 
	 * Logs the entry of a method with the given parameters.
	 * 
	 * @param params the parameters of the entered method.
	 * @see #exit(Object)
	 * 
	 */
	public static void entry(Object... params) {

		LOGGER.entry(params);
	}

	/** 
	 * Logs the exit of a method with its result, and gives the result back.
	 * 
	 * @param result : the result to log.
	 * @param <T> the type of the parameter given back.
	 * @return the parameter given back.
	 * @see #entry(Object...)
	 */
	@SuppressWarnings("unchecked")
	static public <T> T exit(T result) {

		// The cast only restores the generic type; the same result is returned.
		return LOGGER.exit(result);
	}

	/**
	 * log an error message
	 * 
	 * @param format
	 *            format of String to be logged
	 * @param arguments
	 *            arguments referenced by the format specifiers in the format
	 */
	public static void error(String format, Object... arguments) {

		// With RGN_DEVMODE set to 1, every error call throws instead of logging, so callers must
		// not count on error returning normally.
		if ("1".equals(System.getenv("RGN_DEVMODE"))) throw createRuntimeException(format, arguments);

		// Each level goes to SLF4J when that level is on there, and otherwise falls back to
		// console output if the matching RgnConstants flag is set.
		if (LOGGER.isErrorEnabled()) LOGGER.error(format, arguments);
		else if (RgnConstants.IS_ERROR) basicLog(Level.ERROR, format, arguments);
	}

	/**
	 * log a warning message
	 * 
	 * @param format
	 *            format of String to be logged
	 * @param arguments
	 *            arguments referenced by the format specifiers in the format
	 */
	public static void warn(String format, Object... arguments) {

		if (LOGGER.isWarnEnabled()) LOGGER.warn(format, arguments);
		else if (RgnConstants.IS_WARNING) basicLog(Level.WARN, format, arguments);
	}

	/**
	 * log a debug message
	 * 
	 * @param format
	 *            format of String to be logged
	 * @param arguments
	 *            arguments referenced by the format specifiers in the format
	 */
	public static void debug(String format, Object... arguments) {

		if (LOGGER.isDebugEnabled()) LOGGER.debug(format, arguments);
		else if (RgnConstants.IS_DEBUG) basicLog(Level.DEBUG, format, arguments);
	}

	/**
	 * log an info message
	 * 
	 * @param format
	 *            format of String to be logged
	 * @param arguments
	 *            arguments referenced by the format specifiers in the format
	 */
	public static void info(String format, Object... arguments) {

		if (LOGGER.isInfoEnabled()) LOGGER.info(format, arguments);
		else if (RgnConstants.IS_INFO) basicLog(Level.INFO, format, arguments);
	}

	/**
	 * log an trace message
	 * 
	 * @param format
	 *            format of String to be logged
	 * @param arguments
	 *            arguments referenced by the format specifiers in the format
	 */
	public static void trace(String format, Object... arguments) {

		if (LOGGER.isTraceEnabled()) LOGGER.trace(format, arguments);
		else if (RgnConstants.IS_TRACE) basicLog(Level.TRACE, format, arguments);
	}

	/**
	 * Returns a new exception, only meant to capture the current call stack.
	 */
	public static RuntimeException stackTrace() {
		return new RuntimeException("Just to get the stack trace");
	}

	static Object[] array(Object first, Object... others) {

		// Puts first ahead of the others, e.g. array(a, b, c) gives [a, b, c].
		Object[] result = new Object[others.length + 1];

		System.arraycopy(others, 0, result, 1, others.length);

		result[0] = first;

		return result;
	}

	/**
	 * @deprecated use {@link #error(String, Object...)} instead
	 */
	@Deprecated
	public static void error(Throwable iError) {

		// The throwable goes last, so SLF4J and basicLog treat it as the cause and print its
		// stack.
		error(iError.toString(), iError);
	}

	protected static RuntimeException createRuntimeException(String format, Object... params) {

		// Only a Throwable in last position is taken as the cause, matching the SLF4J convention.
		Object last = (params.length > 0) ? params[params.length - 1] : null;
		Throwable cause = (last instanceof Throwable) ? (Throwable) last : null;
		RuntimeException ex;

		if (cause != null && format != null) {
			ex = new RuntimeException(format, cause);
		} else if (cause != null) {
			ex = new RuntimeException(cause);
		} else {
			ex = new RuntimeException(format);
		}

		// Always throws; the declared return type lets callers write throw
		// createRuntimeException(...).
		throw ex;
	}

	/**
	 * Basic logging function with a SLF4J style.
	 * <p>
	 * Parameters are put after the message in square brackets, to provide a visual
	 * delimitation between the message and parameter values that are on one line.
	 * <p>
	 * If the last parameter is a {@link Throwable}, the latter is not put in square
	 * brackets and its call stack is printed on the next lines.
	 *
	 * @param level Logging level.
	 * @param pattern Logging message with placeholders for parameter substitution.
	 * @param params Parameter values to substitute in placeholders.
	 */
	protected static void basicLog(Level level, String pattern, Object... params) {

		StringBuilder sb = new StringBuilder();

		//	append preamble with log level
		sb.append(">> RGN ").append(String.format("%5s", level.name()));
		//	append timestamp
		sb.append(' ').append(String.format("%1$tH:%1$tM:%1$tS.%2$06d", currentTimeMillis(), nanoTime()));
		//	append pattern
		sb.append(": ").append(pattern);
		//	append parameters with delimiters
		Throwable error = null;

		for (int i = 0; i < params.length; i++) {

			Object param = params[i];

			// A Throwable anywhere but last is printed in brackets like any other parameter.
			if (i == params.length - 1 && param instanceof Throwable) {
				error = (Throwable) param;
			} else {
				// Placeholders in the pattern are not replaced; values are only appended, e.g.
				// "x={}" with 5 prints "x={} [5]".
				sb.append(" [").append(param).append(']');
			}
		}

		//	show the log line, on standard error if level is WARN or ERROR
		(level.intValue() >= Level.WARN.intValue() ? err : out).println(sb.toString());

		//	show call stack for error, if any
		if (error != null) error.printStackTrace();
	}
}
