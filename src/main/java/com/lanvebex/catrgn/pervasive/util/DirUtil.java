package com.lanvebex.catrgn.pervasive.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public abstract class DirUtil {

	public static final int
	WITH_ALL=0,
	WITH_FILES=1,
	WITH_FOLDERS=2;

	public static abstract class FileDo {
		/** applied on each accepted File before recursing into its children. */
		public void preFunc(File file, boolean isDir) throws IOException {/*nothing*/}

		/** applied on each accepted File after recursing into its children. */
		public void postFunc(File file, boolean isDir) throws IOException {/*nothing*/}
	}

	public static abstract class FilePairDo {
		public void preFunc(File file, boolean isDir, File destination) throws IOException {/*nothing*/}
		public void postFunc(File file, boolean isDir, File destination) throws IOException {/*nothing*/}
	}

	public static class FilePatterns implements FileFilter, FilenameFilter
	{
		public int kinds=WITH_ALL;
		ArrayList<String> matchFiles=new ArrayList<>(),
		matchPaths=new ArrayList<>(),

		// ~ blacklist
		dontMatchFiles=new ArrayList<>(),
		dontMatchPaths=new ArrayList<>();

		public FilePatterns addMatch(String pattern)
		{if (pattern.contains(File.separator)) this.matchPaths.add(pattern);
		else matchFiles.add(pattern);
		return this;}

		/** set subsequent matches to ignore or override matches if inappropriate for this case */
		public FilePatterns addDontMatch(String pattern)
		{if (pattern.contains(File.separator)) this.dontMatchPaths.add(pattern);
		else dontMatchFiles.add(pattern);
		return this;}

		public FilePatterns setKinds(int kinds) {
			this.kinds=kinds;
			return this;
		}

		public boolean isEmpty()
		{return kinds==WITH_ALL && matchFiles.isEmpty() && dontMatchFiles.isEmpty()
				&& matchPaths.isEmpty() && dontMatchPaths.isEmpty();}

		public FilePatterns nullIfEmpty() {return isEmpty() ? null:this;}

		@Override
		public boolean accept(File file) {
			// step 1 : verify kinds
			boolean ignorable= (kinds&WITH_FOLDERS)!=0 && !file.isDirectory()
					|| (kinds&WITH_FILES)!=0 && !file.isFile();

					if (ignorable) return false;

					// step 2 : extract filename & path
					final String name = file.getName();

					// The absolute path is computed only when a path pattern exists; otherwise
					// path stays null and no path loop runs.
					String path = matchPaths.isEmpty() && dontMatchPaths.isEmpty()?
							null : file.getAbsolutePath();

							// step 3 : leave iff file survives dontMatch blacklist
							for (int i=0; !ignorable && i<dontMatchFiles.size(); ++i) // ignore
								ignorable = StringUtil.strmatch(name, dontMatchFiles.get(i));
							for (int i=0; !ignorable && i<dontMatchPaths.size(); ++i) // ignore
								ignorable = StringUtil.strmatch(path, dontMatchPaths.get(i));

							if (ignorable) return false;

							// step 4 : filter accepted when a pattern matches, or when there is none
							boolean accept=matchFiles.isEmpty() && matchPaths.isEmpty();
							for (int i=0; !accept && i<matchFiles.size(); ++i) // accept?
								accept = StringUtil.strmatch(name, matchFiles.get(i));
							for (int i=0; !accept && i<matchPaths.size(); ++i) // accept?
								accept = StringUtil.strmatch(path, matchPaths.get(i));

							return accept;
		}

		@Override
		public boolean accept(File dir, String name) {
			return accept(new File(dir, name));
		}
	}

	/** recurse down given (@code file) in callback (@link FileDo@link) order,
	 * which calls preFunc & postFunc before and after recursing over a dir's children. */
	public static void recurseFiles(File file, FileFilter dir, FileFilter accept, Comparator<File> sortBy, FileDo callback)
			throws IOException {
		final boolean isDir=file.isDirectory();
		final boolean recurse = isDir && (dir==null || dir.accept(file));	// whether to recurse down this dir's structure
		// Parses as (recurse ^ !isDir) && accept: directories get callbacks only when recursed
		// into, plain files only when not directories, and both must pass accept.
		final boolean iCallback= recurse ^ !isDir && (accept==null || accept.accept(file));	// whether to callback

		if (iCallback
				) callback.preFunc(file, isDir);
		final File[] files;
		// listFiles returns null on I/O error or when not a directory; such dirs still get both
		// callbacks but no children.
		if (isDir && recurse && (files=file.listFiles())!=null) {
			if (sortBy!=null)
				Arrays.sort(files, sortBy);
			for (final File f : files)
				recurseFiles(f, dir, accept, sortBy, callback);
		}
		if (iCallback
				) callback.postFunc(file, isDir);
	}

	/** recurse down given (@code file) in callback (@link FilePairDo@link) order,
	 * which calls preFunc before and postFunc after recursing over a dir's children. */
	public static void recurseFilePairs(File file, File dest, FileFilter dir, FileFilter accept, Comparator<File> sortBy, FilePairDo callback)
			throws IOException {
		final boolean isDir=file.isDirectory();
		final boolean recurse = isDir && (dir==null || dir.accept(file));	// whether to recurse down this dir's structure
		final boolean iCallback= recurse ^ !isDir && (accept==null || accept.accept(file));	// whether to callback
		if (iCallback
				) callback.preFunc(file, isDir, dest);
		final File[] files;
		// Unlike recurseFiles, children are pre-filtered by accept here, so a rejected
		// subdirectory is never entered even if dir accepts it.
		if (recurse && (files=file.listFiles(accept))!=null) {
			if (sortBy!=null)
				Arrays.sort(files, sortBy);
			for (final File f : files)
				recurseFilePairs(f, new File(dest, f.getName()), dir, accept, sortBy, callback);
		}
		if (iCallback
				) callback.postFunc(file, isDir, dest);
	}

	/** @param makeWrite whether to make a file writable and retry when its deletion fails. */
	public static boolean recurseFileDelete(File file, FileFilter dir, FileFilter accept, final boolean makeWrite)
	{
		// One-element array so the anonymous callback can update the result.
		final boolean[] ok={true};
		try {
			recurseFiles(file, dir, accept, null,
					new FileDo() {
						// Deletion happens in postFunc so a directory's children are removed
						// before the directory itself.
						public void postFunc(File file, boolean isDir) {
							boolean success = file.delete();
							if (makeWrite && !success && file.setWritable(true))
								success = file.delete();
							// ok stays false once any delete fails; later deletes are still
							// attempted.
							ok[0]&=success;
						}
					});
		}catch (IOException ignore) {/*not thrown*/}
		return ok[0];
	}

	public static void fileCopy(File src, File dst) throws IOException {
		BufferedInputStream in=null;
		BufferedOutputStream out=null;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dst));
			StreamUtil.writeAllFromStream(in, out);
		}finally {
			// in is closed before out; if in.close throws, out is left open.
			if (in!=null)
				in.close();
			if (out!=null)
				out.close();
		}
	}

	/** recursive copy  */
	public static boolean recurseFileCopy(File src, File dst, FileFilter dir, FileFilter accept) {
		// A missing source returns false before any destination is created.
		if (!src.exists())
			return false;
		final boolean[] ok={true};
		try {
			recurseFilePairs(src, dst, dir, accept, null,
					new FilePairDo() {
						@Override
						public void preFunc(File file, boolean isDir, File destination) {
							if (isDir)
								ok[0]&= destination.exists() || destination.mkdir();
							else
								try {
									// Copies each file whole through a buffered stream,
									// overwriting any existing destination file.
									fileCopy(file, destination);
								} catch (IOException e) {
									ok[0]=false;
								};
						}
					});
		}catch (IOException ignore) {/*not thrown*/}
		return ok[0];
	}

	/** return a filename with at least one {@link File#separator} at the end. */
	public static String filenameAddDirSep(String filename) {return filename.endsWith(File.separator) ? filename : filename+File.separator;}
}
