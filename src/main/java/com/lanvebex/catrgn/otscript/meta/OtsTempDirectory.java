/*
 * Lazily makes one temporary directory, hands out numbered file names inside it and deletes it on
 * request. The directory is authorized as writable in the runtime's security manager.
 */
package com.lanvebex.catrgn.otscript.meta;

import java.io.File;
import java.io.IOException;

public class OtsTempDirectory {

	protected String tempPrefix;
	protected File tempDir;
	protected IOException exc;
	protected int tempCount;

	public OtsTempDirectory() {
		super();

		this.tempPrefix = "appli";
		this.exc = null;
		this.tempDir = null;
		this.tempCount = 0;
	}

	public synchronized void setPrefix(String prefix) {
		this.tempPrefix = prefix;
		this.tempDir = null;
		this.tempCount = 0;
		this.exc = null;
	}

	/**
	 * Both overloads share the counter, so numbers never repeat until setPrefix resets it.
	 */
	public synchronized File getTempFilename(OtsRuntime runtime) throws IOException {
		tempCount++;
		return new File(getTempDir(runtime), tempPrefix + tempCount);
	}

	public synchronized File getTempFilename(OtsRuntime runtime, String extension) throws IOException {
		tempCount++;
		// The given string replaces the prefix: "log" on the third call gives log3.
		return new File(getTempDir(runtime), extension + tempCount);
	}

	public synchronized File getTempDir(OtsRuntime runtime) throws IOException {
		if (tempDir == null) {
			try {
				// A unique name is reserved as a file, then deleted and remade as a directory.
				tempDir = File.createTempFile(tempPrefix, null);
				tempDir.delete();
				if (tempDir.mkdir()) {
					runtime.securityManager.addAuthorizedPath(tempDir, true);
					return tempDir;
				} else {
					throw new IOException("Failed to create temp dir");
				}
			} catch (IOException e) {
				// Kept and rethrown on later calls until setPrefix clears it.
				exc = e;
			} catch (SecurityException e) {
				exc = new IOException(e);
			}
		}
		if (exc != null) {
			throw exc;
		} else {
			return tempDir;
		}
	}

	public boolean clean(boolean deep) {
		try {
			// True when no directory exists; a deep clean removes contents before deleting.
			return tempDir == null || (deep && deepClean(tempDir)) || tempDir.delete();
		} catch (SecurityException e) {
			return false;
		}
	}

	protected boolean deepClean(File dir) {
		if (dir.isDirectory()) {
			File[] content = dir.listFiles();
			for (File child : content) {
				deepClean(child);
			}
		}
		return dir.delete();
	}
}
