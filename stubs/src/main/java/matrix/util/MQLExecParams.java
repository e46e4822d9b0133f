// Stand-in for the PLM server kernel API: matrix.util.MQLExecParams, an MQL command with bound arguments.
package matrix.util;

import matrix.db.Context;
import matrix.db.Mql;

public class MQLExecParams {
	protected String cmd;
	protected String[] args = new String[0];

	public static MQLExecParams getParams() {
		return new MQLExecParams();
	}

	public MQLExecParams setCmd(String cmd) {
		this.cmd = cmd;
		return this;
	}

	public MQLExecParams setArgs(String... args) {
		this.args = args;
		return this;
	}

	public String exec(Context context) throws MatrixException {
		return Mql.exec(context, cmd, args);
	}
}
