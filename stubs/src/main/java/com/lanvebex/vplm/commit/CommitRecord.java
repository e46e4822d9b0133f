// Stand-in for the PLM platform's CommitRecord: one error recorded by a commit.
package com.lanvebex.vplm.commit;

public class CommitRecord {
	private final String errorCode;
	private final String debugInfos;

	public CommitRecord(String errorCode, String debugInfos) {
		this.errorCode = errorCode;
		this.debugInfos = debugInfos;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getDebugInfos() {
		return debugInfos;
	}
}
