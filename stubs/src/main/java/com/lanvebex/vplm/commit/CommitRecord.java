// Stand-in for the PLM platform's CommitRecord: one error recorded by a commit.
package com.lanvebex.vplm.commit;

public class CommitRecord {
	private String errorCode;
	private String debugInfos;

	public String getErrorCode() {
		return errorCode;
	}

	public String getDebugInfos() {
		return debugInfos;
	}
}
