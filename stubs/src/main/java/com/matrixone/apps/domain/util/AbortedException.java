// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.AbortedException (a job
// was asked to stop).
package com.matrixone.apps.domain.util;

public class AbortedException extends FrameworkException {
	private static final long serialVersionUID = 1L;

	public AbortedException(String message) {
		super(message);
	}
}
