/*
 * Stores OTScript sources in a database page as one encoded zip archive, with one entry per file
 * name, and reads that archive back either to compile each entry or to return the sources by name.
 * Every method first runs "list page" and treats a null or empty result as a missing page. Reads
 * decode the page content into a temp file so ZipFile can open it, and the temp file is removed in
 * a finally block. Writes need the VPLMAdmin role and run inside a pushed context and a
 * transaction.
 */
package com.lanvebex.catrgn.engine.report.generation.otscript;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.matrixone.apps.domain.util.ContextUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Utils methods around RGN_OTScript page.
 *
 */
public class OTScriptUtil {
	final public static String RGN_OTSCRIPT = "RGN_OTScript";
	final public static String UTF_8 = "UTF-8";

	/**
	 * Does nothing when the page is not listed, so a missing page compiles nothing and raises no
	 * error. Entries are compiled in the order the zip file lists them, and the first parse or
	 * compile failure stops the loop and propagates.
	 */
	public static void loadOTScriptConfigurationFromPage(Context context, String pageName, OtsStartup startup)
	throws MatrixException, IOException, OtsParseException, CompileException {
		String ret = MQLCommand.exec(context, "list page $1", new String[] { pageName });
		if(ret != null && !ret.isEmpty()) {
			ret = MQLCommand.exec(context, "print page $1 select content dump", new String[] { pageName });

			final File tempFile = File.createTempFile("otscript", ".zip");
			try {
				//store on temp file
				final FileOutputStream out = new FileOutputStream(tempFile);
				StreamUtil.writeBom(out, UTF_8);
				// ZipFile needs a file, so the decoded page dump is written out first, after a
				// BOM; getOTScriptConfigurationFromPage writes the decoded bytes without a BOM.
				StreamUtil.writeAllFromStream(StreamUtil.decode(new ByteArrayInputStream(ret.getBytes()), StreamUtil.FILTER_BASE64), out);
				out.close();

				//unzip from temp file
				try (
					final ZipFile zipFile = new ZipFile(tempFile);
				) {
					for(ZipEntry entry: Collections.list(zipFile.entries())) {
						compileOTScriptStream(startup, zipFile.getInputStream(entry));
					}
				}
			} finally {
				// If deletion fails now, it is retried when the JVM exits.
				if(!tempFile.delete()) {
					tempFile.deleteOnExit();
				}
			}
		}
	}

	/**
	 * Returns each entry's text keyed by entry name, in archive order because the map is a
	 * LinkedHashMap, and a repeated name keeps the later text. An unlisted page yields an
	 * immutable empty map, so callers must not add to the result.
	 */
	public static Map<String, String> getOTScriptConfigurationFromPage(Context context, String pageName)
	throws MatrixException, IOException {
		String ret = MQLCommand.exec(context, "list page $1", new String[] { pageName });
		if(ret != null && !ret.isEmpty()) {
			ret = MQLCommand.exec(context, "print page $1 select content dump", new String[] { pageName });

			final File tempFile = File.createTempFile("otscript", ".zip");
			try {
				//store on temp file
				final FileOutputStream out = new FileOutputStream(tempFile);

				StreamUtil.writeAllFromStream(StreamUtil.decode(new ByteArrayInputStream(ret.getBytes()), StreamUtil.FILTER_BASE64), out);
				out.close();

				//unzip from temp file
				try (
					final ZipFile zipFile = new ZipFile(tempFile);

				) {
					final Map<String, String> result = new LinkedHashMap<>();
					for(ZipEntry entry: Collections.list(zipFile.entries())) {
						final StringBuilder str = new StringBuilder();
						// Each entry is read as UTF-8, with its leading BOM handled by
						// matchBomAndReadStream, matching the BOM written per entry on save.
						StreamUtil.appendAllFromReader(StreamUtil.matchBomAndReadStream(new BufferedInputStream(zipFile.getInputStream(entry)), UTF_8), str);
						result.put(entry.getName(), str.toString());
					}
					return result;
				}
			} finally {
				if(!tempFile.delete()) {
					tempFile.deleteOnExit();
				}
			}
		}
		return Collections.emptyMap();
	}

	/**
	 * Only a context role with exactly three dot-separated parts whose first part is VPLMAdmin may
	 * write. For example, ctx::VPLMAdmin.Org.Space loses its prefix, splits into three parts and
	 * passes, while VPLMAdmin alone gives one part, becomes empty and is refused with a
	 * MatrixException.
	 */
	public static void saveOTScriptConfigurationToPage(Context context, Map<String, String> otsScriptConfiguration, String pageName) throws IOException, MatrixException {
		//Extract the role prompt
		String role = context.getRole();
		if(role != null) {
			if(role.startsWith("ctx::")) {
				role = role.substring(5);
			}
			final String[] roleSplits = role.split("[\\.]");
			role = roleSplits.length == 3 ? roleSplits[0] : "";
		} else {
			role = "";
		}

		if ("VPLMAdmin".equals(role)) {
			ContextUtil.startTransaction(context, true);
			try {
				ContextUtil.pushContext(context);

				//check if object exists -> add or modify
				final String listResult = MQLCommand.exec(context, "list page $1", new String[] { pageName });
				// Modifies the page if it is listed and adds it otherwise, so one call covers both
				// the first save and later updates.
				final String command = listResult != null && !listResult.isEmpty() ? "modify" : "add";

				//create the zip file
				final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				final OutputStream out = StreamUtil.encode(ostream, StreamUtil.FILTER_BASE64);
				try (
					final ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(out))
				) {
					for (String fileName : otsScriptConfiguration.keySet()) {
						final ZipEntry zipEntry = new ZipEntry(fileName);
						zipEntry.setTime(System.currentTimeMillis());
						zout.putNextEntry(zipEntry);
						// getBytes encodes in UTF-8, matching the BOM written before it.
						try(InputStream istream = new BufferedInputStream(new ByteArrayInputStream(otsScriptConfiguration.get(fileName).getBytes(UTF_8)))) {
							StreamUtil.writeBom(zout, UTF_8);
							StreamUtil.writeAllFromStream(istream, zout);
						}
						zout.closeEntry();
					}
				}

				//create the VPLMAdmin page with the encoded base 64 zip file
				final byte[] resultBytes = ostream.toByteArray();
				// The try block above has already closed the zip stream, so the archive is
				// complete before its bytes are taken. Its encoded bytes are read back as text to
				// become the page content.
				final ByteArrayInputStream istream = new ByteArrayInputStream(resultBytes);
				final StringBuilder str = new StringBuilder();
				StreamUtil.appendAllFromReader(StreamUtil.matchBomAndReadStream(new BufferedInputStream(istream), UTF_8), str);
				final String resultString = str.toString();
				MQLCommand.exec(context, command + " page $1 content $2", new String[] { pageName, resultString });
			} catch (final Throwable e) {
				ContextUtil.abortTransaction(context);
				throw e;
			} finally {
				ContextUtil.popContext(context);
			}
			ContextUtil.commitTransaction(context);
		} else {
			throw new MatrixException("No access for the operation");
		}
	}

	/**
	 * Compiles every source and collects one "name: message" line per parse or compile failure, so
	 * all broken files are reported in one pass. The list stays the immutable empty list until the
	 * first failure, and I/O or Matrix errors still propagate.
	 */
	public static List<String> compileOTScriptConfigurationToPage(Context context, Map<String, String> otsScriptConfiguration, String pageName, OtsStartup startup)
	throws IOException, MatrixException {

		//create the zip file
		final OutputStream out = StreamUtil.encode(new ByteArrayOutputStream(), StreamUtil.FILTER_BASE64);
		List<String> errors = Collections.emptyList();
		try (
			final ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(out))
		) {
			for (String fileName : otsScriptConfiguration.keySet()) {
				final ZipEntry zipEntry = new ZipEntry(fileName);
				zipEntry.setTime(System.currentTimeMillis());
				zout.putNextEntry(zipEntry);
				try(InputStream istream = new BufferedInputStream(new ByteArrayInputStream(otsScriptConfiguration.get(fileName).getBytes()))) {
					StreamUtil.writeBom(zout, UTF_8);
					StreamUtil.writeAllFromStream(istream, zout);
				}
				//compile
				try(InputStream istream = new BufferedInputStream(new ByteArrayInputStream(otsScriptConfiguration.get(fileName).getBytes()))) {
					try {
						compileOTScriptStream(startup, istream);
					} catch (OtsParseException | CompileException e) {
						Logger.printStackTrace(e);
						if(errors.isEmpty()) {
							errors = new ArrayList<>();
						}
						errors.add(fileName + ": " + e.getMessage());
					}
				}
				zout.closeEntry();
			}
		}
		return errors;
	}

	/**
	 * Used by both the page loader and the batch compiler, so both compile against the runtime's
	 * core object class in the same way.
	 */
	static void compileOTScriptStream(OtsStartup startup, InputStream istream) throws OtsParseException, CompileException {
		startup.compileStream(true, startup.otRuntime.corePkg.clsObj, "[OTScriptUtil.compile]", istream);
	}
}
