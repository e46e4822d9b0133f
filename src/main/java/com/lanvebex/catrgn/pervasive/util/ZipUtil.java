package com.lanvebex.catrgn.pervasive.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Class that contains various functions helpful for
 * zipping/unzipping/archiving files.
 */
public abstract class ZipUtil {
	/**
	 * Unzip all the files in a ZipFile to a directory.
	 * 
	 * @param zipFile
	 * @param targetDir
	 * @throws IOException
	 */
	public static void unzipAllFiles(final ZipFile zipFile, final File targetDir) throws IOException {
		for (final ZipEntry entry : Collections.list(zipFile.entries())) {
			if (entry.isDirectory()) {
				entryFile(targetDir, entry.getName()).mkdirs();
			} else {
				final File curFile = entryFile(targetDir, entry.getName());
				// Entries may arrive without their directory entries, so parents are created on
				// demand.
				curFile.getParentFile().mkdirs();
				final BufferedOutputStream file = new BufferedOutputStream(new FileOutputStream(curFile));
				try {
					final InputStream entryStream = zipFile.getInputStream(entry);
					StreamUtil.writeAllFromStream(entryStream, file);
				} finally {
					// Only the output file is closed here; the entry stream is left to the
					// ZipFile, which the caller owns.
					file.close();
				}
			}
		}
	}

	/**
	 * Resolves a zip entry name against the target directory, ensuring the
	 * result stays within that directory.
	 */
	private static File entryFile(final File targetDir, final String name) throws IOException {
		// The canonical form resolves ".." segments and links, so an entry such as "../x" lands
		// outside base and is rejected before anything is created or written.
		final File file = new File(targetDir, name);
		final File base = targetDir.getCanonicalFile();
		// Path.startsWith compares whole name elements, so a sibling like "/out2" does not pass as
		// inside "/out".
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
		return file;
	}

	/**
	 * Writes entire directory into a zip stream
	 * 
	 * @param toStream output stream
	 * @param rootFile dir to put into archive
	 * @throws IOException if anything else goes wrong
	 */
	public static void zipAllFiles(final ZipOutputStream toStream, final File rootFile) throws IOException {
		/*
		 * zipping the file
		 */
		final int rootPathLen = rootFile.getPath().length() + 1;

		DirUtil.recurseFiles(rootFile, null, null, null, new DirUtil.FileDo() {
			@Override
			public void preFunc(final File file, final boolean isDir) throws IOException {

				// The root directory itself gets no entry; a plain file given as root is still
				// archived.
				if (!isDir || rootFile != file) {
					final String entryname;

					if (isDir) {
						// A trailing slash is what marks a zip entry as a directory.
						entryname = file.getPath().substring(rootPathLen) + "/";
					} else {
						// For a file root, substring(rootPathLen) would cut past its own path, so
						// just its name is used.
						if (file == rootFile) {
							entryname = file.getName();
						} else {
							entryname = file.getPath().substring(rootPathLen);
						}
					}

					final ZipEntry ze = new ZipEntry(entryname);
					ze.setTime(file.lastModified());

					toStream.putNextEntry(ze);

					if (!isDir) {
						final InputStream rs = new BufferedInputStream(new FileInputStream(file));
						try {
							StreamUtil.writeAllFromStream(rs, toStream);
						} finally {
							rs.close();
						}
					}

					// Every entry, directory ones included, is closed before the next is put.
					toStream.closeEntry();
				}
			}
		});

	}

}
