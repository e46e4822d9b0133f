package com.lanvebex.catrgn.otscript.eval;

/**
 * Checked error raised while evaluating script nodes. It reports the wrapped cause's message when
 * there is a cause, and a fixed default text when no message is available.
 */
public class EvalException extends Exception {
	private static final long serialVersionUID = 4308723130883311161L;

	public EvalException(String msg) {
		super(msg);
	}
	public EvalException(Throwable e) {
		super(e);
	}

	final String getMessageOrDefault(String name) {
		Throwable cause = getCause();
		// When an error is wrapped, its cause's message takes the place of this exception's own
		// message.
		String msg = (cause == null) ? super.getMessage() : cause.getMessage();
		// A null message falls back to the given name, so getMessage never returns null.
		return (msg != null) ? msg : name;
	}

	@Override
	public String getMessage() {
		return getMessageOrDefault("Evaluation Exception");
	}

	public static EvalException notImplemented() {
		return notImplemented(null);
	}
	public static EvalException notImplemented(String s) {
		// With a null detail the message is exactly "Not implemented", and otherwise the detail
		// follows a colon.
		return (s == null) ? new EvalException("Not implemented") : new EvalException("Not implemented: "+s);
	}

}
