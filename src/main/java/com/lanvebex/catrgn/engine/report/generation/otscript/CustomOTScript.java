/*
 * Compiles every file under a configured OTScript directory into an OtsStartup, then loads extra
 * OTScript configuration from the "RGN_OTScript" page. The constructor reads the directory from
 * the connector configuration and records a timestamp, the sum of the modification times of all
 * files in the tree. isUpToDate recomputes that sum, so a caller such as OTScriptDataModel can
 * tell whether the tree changed since this object was built.
 */
package com.lanvebex.catrgn.engine.report.generation.otscript;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class CustomOTScript implements Generation.CustomOTScript {
	private final String otscriptDirectory;
	private final long timestamp;
	private final Context context;

	public CustomOTScript(RequestNfo reqInfo) {
		this.context = reqInfo.getProperty(Context.class);
		ConnectorConfigurationFactory cFactory = new ConnectorConfigurationFactory();
		otscriptDirectory = cFactory.getRGNConfig(reqInfo).getOTScriptDirectory();

		// With no directory configured the timestamp is 0, and isUpToDate then returns false.
		timestamp = otscriptDirectory == null ? 0 : basicGetTimeStamp(new File(otscriptDirectory));
	}

	/**
	 * resourceName must end with "/", because entry names are appended to it directly. The
	 * returned entries are full paths, and directories get a trailing "/", which load uses to tell
	 * them from files.
	 */
	List<String> getChildrenOfResource(String resourceName) {
		File dir = new  File(resourceName);
		// dir.list() returns null if the path is not a readable directory; it is then treated
		// as empty.
		String[] listOfSiteFiles = dir.list();
		if (listOfSiteFiles == null) {
			listOfSiteFiles = new String[0];
		}

		for (int i = 0; i < listOfSiteFiles.length; i++) {
			listOfSiteFiles[i] = resourceName + listOfSiteFiles[i];
			if (new File(listOfSiteFiles[i]).isDirectory()) {
				listOfSiteFiles[i] += "/";
			}
		}

		return Arrays.asList(listOfSiteFiles);
	}

	@Override
	public void load(OtsStartup ots) {
		if (otscriptDirectory == null) {
			Logger.trace("No OTScript directory specified");
		} else {
			Logger.trace("Load OTScript files from " + otscriptDirectory);
			LinkedList<String> paths = new LinkedList<>();
			// The trailing "/" marks the root as a directory, so the first pass of the loop lists
			// it.
			paths.add(new File(otscriptDirectory).getAbsolutePath() + "/");
			while (!paths.isEmpty()) {
				String path = paths.removeFirst();
				if (path.endsWith("/")) {
					List<String> children = getChildrenOfResource(path);
					// Directories first, then alphabetical order
					Collections.sort(children, new Comparator<String>() {
						@Override public int compare(String p1, String p2) {
							boolean d1 = p1.endsWith("/");
							boolean d2 = p2.endsWith("/");
							if (d1 == d2) {
								return p1.compareTo(p2);
							} else {
								return (d1 ? -1 : 1);
							}
						}
					});
					// Children go to the end of the queue, so the walk is breadth-first. A file
					// that fails to compile is only logged, and the walk goes on.
					paths.addAll(children);
				} else {
					try (InputStream in = new FileInputStream(path)) {
						ots.compileStream(true, ots.otRuntime.corePkg.clsObj, "[CustomOTScript.load]", in);
					} catch (IOException | OtsParseException | CompileException e) {
						Logger.error("Failed to compile OTScript file " + path, e);
					}
				}
			}
		}

		// This runs even when no directory is configured, and always after all directory files are
		// compiled.
		try {
			OTScriptUtil.loadOTScriptConfigurationFromPage(context, "RGN_OTScript", ots);
		} catch (MatrixException | IOException | OtsParseException | CompileException e) {
			Logger.error("Failed to load OTScript configuration from page", e);
		}
	}

	/**
	 * OTScriptDataModel clears and rebuilds its cached config when this returns false.
	 */
	public boolean isUpToDate() {
		return otscriptDirectory != null
				&& basicGetTimeStamp(new File(otscriptDirectory)) == timestamp;
	}

	private static long basicGetTimeStamp(File f) {
		if (f.isDirectory()) {
			long ts = 0;
			// A sum of times can miss a change that shifts two timestamps by opposite amounts;
			// added or removed files usually change the sum. An unreadable directory adds nothing.
			File[] files = f.listFiles();
			if (files == null) {
				files = new File[0];
			}
			for (File f2 : files) {
				ts += basicGetTimeStamp(f2);
			}
			return ts;
		} else {
			// lastModified returns 0 for a file that no longer exists, so a deletion lowers the
			// sum.
			return f.lastModified();
		}
	}
}
