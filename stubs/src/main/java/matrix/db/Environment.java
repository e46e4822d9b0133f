// Stand-in for the PLM server kernel API: matrix.db.Environment, the server's environment variables
// (read from the process environment, or the system property of the same name).
package matrix.db;

import matrix.util.MatrixException;

public final class Environment {
	private Environment() {
	}

	public static String getValue(Context context, String name) throws MatrixException {
		String v = System.getProperty(name);
		return v != null ? v : System.getenv(name);
	}
}
