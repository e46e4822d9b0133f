// Stand-in for the PLM platform's PLMCoreOperationError: a failed modeler operation.
package com.lanvebex.PLMJCoreData.data.error;

public class PLMCoreOperationError extends Exception {
	private static final long serialVersionUID = 1L;
}
