/*
 * Instance-based wrapper around one SLF4J XLogger, obtained per class or name, that forwards each
 * level call and level check unchanged; unlike the static Logger, it has no console fallback and
 * no dev-mode exception.
 */
package com.lanvebex.catrgn.pervasive.log;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class LoggerFacade {
	
	private XLogger logger;

	public LoggerFacade(Class<?> clazz) {
		this.logger = XLoggerFactory.getXLogger(clazz);
	}
	
	public LoggerFacade(String name) {
		this.logger = XLoggerFactory.getXLogger(name);
	}
	
	public String getName() {
		return this.logger.getName();
	}
	
	/**
	 * Format and arguments pass straight through, so SLF4J {} placeholders apply and the backend
	 * handles a trailing Throwable.
	 */
	public void error(String format, Object... arguments) {
		this.logger.error(format, arguments);
	}
	
	public void warn(String format, Object... arguments) {
		this.logger.warn(format, arguments);
	}
	
	public void info(String format, Object... arguments) {
		this.logger.info(format, arguments);
	}
	
	public void debug(String format, Object... arguments) {
		this.logger.debug(format, arguments);
	}
	
	public void trace(String format, Object... arguments) {
		this.logger.trace(format, arguments);
	}
	
	public boolean isErrorEnabled() {
		return this.logger.isErrorEnabled();
	}
	
	public boolean isWarnEnabled() {
		return this.logger.isWarnEnabled();
	}
	
	public boolean isInfoEnabled() {
		return this.logger.isInfoEnabled();
	}
	
	public boolean isDebugEnabled() {
		return this.logger.isDebugEnabled();
	}
	
	public boolean isTraceEnabled() {
		return this.logger.isTraceEnabled();
	}
}
