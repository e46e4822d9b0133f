/*
 * Decides whether script code may use a system feature or touch a file. A feature passes if it was
 * whitelisted, and a file check also passes if the file's normalized absolute path lies under a
 * path registered with addAuthorizedPath. Writes are checked against the writable paths and reads
 * against the readable ones.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.eval.EvalException;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

public class OtsSecurityManager {

	/**
	 * Read once at class load; when the variable is "0", every check in this class throws.
	 */
	final static boolean disabled = "0".equals(System.getenv("OTS_SECURITY_MANAGER"));

	final Set<OtsSystemFeature> featureWhitelist = new HashSet<>();
	/**
	 * Sorted sets, so isIncluded can use floor to find the nearest candidate ancestor.
	 */
	final NavigableSet<Path> writeablePaths = new TreeSet<>();
	final NavigableSet<Path> readablePaths = new TreeSet<>();

	public void addToWhitelist(OtsSystemFeature feature) {
		featureWhitelist.add(feature);
	}

	public void addAuthorizedPath(String path, boolean writeable) {
		addAuthorizedPath(new File(path), writeable);
	}

	public void addAuthorizedPath(File path, boolean writeable) {
		Path p = path.toPath().toAbsolutePath().normalize();
		if (writeable) {
			writeablePaths.add(p);
		}
		// A writable path is always registered as readable too.
		readablePaths.add(p);
	}

	public void checkAccess(OtsSystemFeature feature) throws EvalException {
		if (disabled || !featureWhitelist.contains(feature)) {
			throw createException(feature);
		}
	}

	public void checkWriteAccess(OtsSystemFeature feature, String path) throws EvalException {
		checkWriteAccess(feature, new File(path));
	}

	public void checkWriteAccess(OtsSystemFeature feature, File path) throws EvalException {
		checkAccess(writeablePaths, feature, path);
	}

	public void checkReadAccess(OtsSystemFeature feature, String path) throws EvalException {
		checkReadAccess(feature, new File(path));
	}

	public void checkReadAccess(OtsSystemFeature feature, File path) throws EvalException {
		checkAccess(readablePaths, feature, path);
	}

	protected void checkAccess(NavigableSet<Path> pathWhitelist, OtsSystemFeature feature, File file) throws EvalException {
		// A whitelisted feature is allowed on any path, whatever the path lists hold.
		if (disabled || (!featureWhitelist.contains(feature) && !isIncluded(pathWhitelist, file))) {
			throw createException(feature, file.getAbsolutePath());
		}
	}

	protected static EvalException createException(OtsSystemFeature feature, String path) {
		return new EvalException("No " + feature + " access for " + path);
	}

	protected static EvalException createException(OtsSystemFeature feature) {
		return new EvalException("No " + feature + " access");
	}

	protected static boolean isIncluded(NavigableSet<Path> pathWhitelist, Path p) {
		// floor gives the greatest registered path not above p; with only /data registered,
		// /data/in/x.txt floors to /data and passes startsWith.
		Path m = pathWhitelist.floor(p);
		if (m == null) {
			return false;
		} else if (p.startsWith(m)) {
			return true;
		} else {
			// Otherwise p is shortened and retried: by one name if m has at most one name, else to
			// one less than the smaller name count; /x/y/z against /x/a/b retries /x/y.
			if (p.getNameCount() > 1) {
				// traverse paths until we reach a common base path
				Path sub = p.subpath(0, m.getNameCount() <= 1 ? p.getNameCount() - 1 : Math.min(p.getNameCount(), m.getNameCount()) - 1);
				// keep the root of absolute paths
				return isIncluded(pathWhitelist, p.getRoot() == null ? sub : p.getRoot().resolve(sub));
			} else {
				return false;
			}
		}
	}

	protected static boolean isIncluded(NavigableSet<Path> pathWhitelist, File file) {
		return isIncluded(pathWhitelist, file.toPath().toAbsolutePath().normalize());
	}
}
