/*
 * Builds a shell command line for the host OS, copies environment variables into a ProcessBuilder,
 * and waits for a child process while background threads copy its error and output streams,
 * optionally turning CR and CRLF line ends into LF through StreamUtil. Each copier runs on its own
 * thread so both pipes are drained while waitFor blocks. An IOException met by a copier is stored
 * in the copier and thrown by the caller after the join.
 */
package com.lanvebex.catrgn.pervasive.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Operating system related constants and helper functions
 */
public class SysUtil
{
	/**
	 * A backslash path separator is taken to mean Windows.
	 */
	public static final boolean OS_WINDOWS = File.separatorChar == '\\';
	
	public static String[] shell(final String cmd)
	{
		// The whole command goes to the shell as one argument: cmd /C on Windows, with echo off,
		// Unicode output, no AutoRun and /S quote handling, otherwise sh -c.
		return OS_WINDOWS ? new String[] {"cmd", "/Q", "/U", "/D", "/S", "/C", cmd} : new String[] {"sh", "-c", cmd};
	}
	
	public static void setEnv(final ProcessBuilder pb, final Map<String,String> env)
	{
		final Map<String, String> peEnv = pb.environment();
		// Entries are added over the inherited environment, replacing any with the same name.
		for (final Map.Entry<String, String> e : env.entrySet())
			peEnv.put(e.getKey(), e.getValue());
	}

	public static void setEnv(final ProcessBuilder pb, final String... args)
	{
		putEnv(pb.environment(), args);
	}

	public static void putEnv(final Map<String,String> out, final String... args)
	{
		// args are key, value pairs and an odd last key is ignored, so ("A", "1", "B") sets only
		// A=1.
		for (int i = 1 ; i < args.length ; i += 2)
			out.put(args[i-1], args[i]);
	}
	
	public static int copyErrAndOut(final Process proc, final OutputStream err, final OutputStream std) throws IOException, InterruptedException
	{
		return copyErrAndOut(proc, err, std, true);
	}
	
	public static int copyErrAndOut(final Process proc, final OutputStream err, final OutputStream std, final boolean normalizeLineReturns) throws IOException, InterruptedException
	{
		final StreamCopyThread seThread = new StreamCopyThread(new BufferedInputStream(proc.getErrorStream()), err, normalizeLineReturns);
		final StreamCopyThread soThread = new StreamCopyThread(new BufferedInputStream(proc.getInputStream()), std, normalizeLineReturns);
		final Thread seThread2 = new Thread(seThread);
		final Thread soThread2 = new Thread(soThread);
		seThread2.start();
		soThread2.start();
		// The copiers are joined after the process ends, so all copied output has been written
		// before the exit value is returned.
		final int exitValue = proc.waitFor();
		// Join all threads before returning!
		seThread2.join();
		// If the error copier failed, its exception is thrown before the output copier is joined.
		if (seThread.exc != null)
			throw seThread.exc;
		soThread2.join();
		if (soThread.exc != null)
			throw soThread.exc;
		return exitValue;
	}

	public static int copyOut(final Process proc, final OutputStream std) throws IOException, InterruptedException
	{
		return copyOut(proc, std, true);
	}

	public static int copyOut(final Process proc, final OutputStream std, final boolean normalizeLineReturns) throws IOException, InterruptedException
	{
		final StreamCopyThread soThread = new StreamCopyThread(new BufferedInputStream(proc.getInputStream()), std, normalizeLineReturns);
		final Thread soThread2 = new Thread(soThread);
		soThread2.start();
		final int exitValue = proc.waitFor();
		// Join all threads before returning!
		soThread2.join();
		if (soThread.exc != null)
			throw soThread.exc;
		return exitValue;
	}

	
	
	//-------------------------------------------------------
	static class StreamCopyThread implements Runnable
	//-------------------------------------------------------
	{
		final InputStream		in;
		final OutputStream		out;
		final boolean			normalizeLineReturns;
		/**
		 * Set by the copying thread and read by the caller only after join, which makes the write
		 * visible.
		 */
		public IOException		exc = null;
		
		public StreamCopyThread(final InputStream in, final OutputStream out, final boolean normalizeLineReturns)
		{
			this.in = in;
			this.out = out;
			this.normalizeLineReturns = normalizeLineReturns;
		}
		
		@Override
		public void run()
		{
			try {
				// With normalization, CR and CRLF line ends become LF.
				if (normalizeLineReturns)
					StreamUtil.writeAllFromStreamCrLfAware(in, out);
				else
					StreamUtil.writeAllFromStream(in, out);
				// out is flushed but not closed.
				out.flush();
			} catch (IOException e) {	// Might get closed pipes, etc.
				exc = e;
			}
		}
	}
}
