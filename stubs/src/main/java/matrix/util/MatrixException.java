// Stand-in for the PLM server kernel API: matrix.util.MatrixException, the error any kernel call reports.
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}

	public MatrixException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public MatrixException(String message, Throwable cause) {
		super(message, cause);
	}
}
