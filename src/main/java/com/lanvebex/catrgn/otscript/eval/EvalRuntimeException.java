package com.lanvebex.catrgn.otscript.eval;

/**
 * The EvalRuntimeException class exists to avoid throwing a checked EvalException from
 * an overridden compare method.
 */
public class EvalRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -5422387769892273271L;

	/**
	 * This wrapper carries a checked exception through code that cannot declare it; callers unwrap
	 * it with getCause.
	 */
	public EvalRuntimeException(Exception cause) {
		super(cause);
	}
}
