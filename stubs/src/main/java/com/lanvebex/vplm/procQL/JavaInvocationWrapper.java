// Stand-in for the PLM platform's JavaInvocationWrapper: the entry point of a remote procedure.
package com.lanvebex.vplm.procQL;

public abstract class JavaInvocationWrapper {

	protected abstract Object[] doInvoke(String sessionId, Object[] functionArgs, boolean[] supportedMultipleContexts)
			throws Exception;

	public Object[] invoke(String sessionId, Object[] functionArgs) throws Exception {
		return doInvoke(sessionId, functionArgs, new boolean[] { false });
	}
}
