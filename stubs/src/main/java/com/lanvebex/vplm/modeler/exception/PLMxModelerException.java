// Stand-in for the PLM platform's PLMxModelerException.
package com.lanvebex.vplm.modeler.exception;

public class PLMxModelerException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String component;
	private final String msgId;

	public PLMxModelerException(String component, String msgId) {
		super(component + ": " + msgId);
		this.component = component;
		this.msgId = msgId;
	}

	public PLMxModelerException(Throwable cause, String component, String msgId) {
		super(component + ": " + msgId, cause);
		this.component = component;
		this.msgId = msgId;
	}

	public String getComponent() {
		return component;
	}

	public String getMsgId() {
		return msgId;
	}
}
