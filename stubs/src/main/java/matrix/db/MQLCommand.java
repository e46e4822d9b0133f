// Stand-in for the PLM server kernel API: matrix.db.MQLCommand, MQL commands run on the stand-in interpreter (Mql).
package matrix.db;

import matrix.util.MatrixException;

public class MQLCommand {
	private String result = "", error = "";

	public static String exec(Context context, String command, String... args) throws MatrixException {
		return Mql.exec(context, command, args);
	}

	public boolean open(Context context) throws MatrixException {
		return true;
	}

	public void close(Context context) throws MatrixException {
	}

	/** Runs a command; false when it failed (the message is in getError()). */
	public boolean executeCommand(Context context, String command, String... args) throws MatrixException {
		try {
			result = Mql.exec(context, command, args);
			error = "";
			return true;
		} catch (MatrixException e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
