/*
 * Routes output between named buffers, called diversions, that can be started, ended, spliced into
 * one another, discarded or locked, and finally written to the destination given at construction.
 * startDiversion and endDiversion push and pop names on a stack, and each switch of output flushes
 * the old destination and hands the new one to the ChangeDestListener. Three maps share the state:
 * each name's output, the ordered list of diversions included into a name (that name itself last),
 * and each included name's list owner. commitDiversions appends the final list's entries to its
 * first entry's destination, and disposeAll releases every buffer.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.LimitOutputStream;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintain a diversions hierarchy as they are started / ended / included / discarded / locked / committed. Including a diversion
 * inserts it before the current diversion in its parent's list, and a new empty buffer replaces the current diversion's output.
 */
public final class DiversionsApi {

	/**
	 * Called with the new destination whenever the current diversion or its buffer changes.
	 */
	public static interface ChangeDestListener {
		public void changeDest(Appendable a);
	}

	/**
	 * Reserved name under which the constructor stores the final destination and its list.
	 */
	private static final String FINAL_DESTINATION = "##FINAL##";

	// an included diversion is mapped to the diversion whose list now holds it
	private final HashMap<String, String> diversionParent = new HashMap<>();
	/**
	 * Each list ends with its owner and included names sit before it; e.g. including a and then b
	 * into an owner gives [a, b, owner].
	 */
	private final HashMap<String, ArrayList<String>> diversionLists = new HashMap<>();
	/**
	 * Suspended diversions only; the active one is in curDiversion.
	 */
	private final ArrayList<String> diversionStack = new ArrayList<>();
	private final HashMap<String, Appendable> diversionTable = new HashMap<>();
	private String curDiversion;
	private Appendable curDest;
	private final ChangeDestListener changeDestListener;

	/**
	 * Starts with the final destination active and a list holding only its own name.
	 */
	public DiversionsApi(Appendable finalDest, ChangeDestListener changeDestListener) {
		ArrayList<String> newList = new ArrayList<>();
		curDiversion = FINAL_DESTINATION;
		newList.add(FINAL_DESTINATION);
		diversionLists.put(FINAL_DESTINATION, newList);
		diversionTable.put(FINAL_DESTINATION, finalDest);
		curDest = finalDest;
		this.changeDestListener = changeDestListener;
	}

	public Appendable currentDest() {
		return curDest;
	}

	public boolean hasDiversion(String name) {
		return diversionTable.containsKey(name);
	}

	public void startDiversion(String name) throws IOException {
		Logger.trace("DiversionApi.startDiversion {} {}", hashCode(), name);
		// Restarting a known name resumes its existing output rather than creating a new buffer.
		Appendable a = diversionTable.get(name);
		if (a == null)
			diversionTable.put(name, a = new DiversionBuffer("start:" + name));
		// Flushing before the switch pushes a file-backed buffer's pending text out to its file.
		flushIfPossible(curDest);
		diversionStack.add(curDiversion);
		curDiversion = name;
		curDest = a;
		changeDestListener.changeDest(curDest);
	}

	public void endDiversion() throws IOException {
		Logger.trace("DiversionApi.endDiversion {} {}", hashCode(), curDiversion);
		flushIfPossible(curDest);
		// The output is looked up again because an include may have replaced the resumed
		// diversion's buffer meanwhile.
		curDiversion = ListUtil.pop(diversionStack);
		curDest = diversionTable.get(curDiversion);
		changeDestListener.changeDest(curDest);
	}

	public void endDiversion(String expectedName) throws IOException {
		if (!expectedName.equals(curDiversion))
			throw new IOException(String.format("Unexpected active diversion '%s' while '%s' was expected", curDiversion, expectedName));
		endDiversion();
	}

	/**
	 * Include the specified diversion into the current one. The included diversion is placed before the current diversion in the
	 * parent's list, together with the diversions it had included itself, and the current diversion continues in a new empty buffer.
	 */
	public void includeDiversion(String includedDiversion) throws IOException {
		Logger.trace("DiversionApi.includeDiversion {} {} in {}", hashCode(), includedDiversion, curDiversion);
		// A diversion that was itself included keeps its entries in its owner's list, so the new
		// entry goes there.
		String t = diversionParent.get(curDiversion);
		String parent = (t == null ? curDiversion : t);
		Appendable includedDest = diversionTable.get(includedDiversion);
		Appendable target = diversionTable.get(curDiversion);
		ArrayList<String> list = diversionLists.get(parent);
		if (list == null) {
			diversionLists.put(parent, list = new ArrayList<>());
			list.add(parent);
		}
		// E.g. list [x, cur] and an include of y gives [x, y, cur].
		int position = list.indexOf(curDiversion);
		list.add(position, includedDiversion);

		// merge the included diversion's list into ours
		// if it has no children it will not have a list
		List<String> includedList = diversionLists.get(includedDiversion);
		// Size 1 means only its own name; otherwise every entry but that last one moves right
		// after the included name and is re-owned.
		if (includedList != null && includedList.size() > 1) {
			List<String> sublist = includedList.subList(0, includedList.size() - 1);
			list.addAll(position + 1, sublist);
			for (String included : sublist)
				diversionParent.put(included, parent);

		}
		// The included content is appended to the current buffer, which then becomes the included
		// name's output; a name never started has nothing to append.
		if (includedDest != null)
			endDiversionOn(includedDest, target);
		diversionTable.put(includedDiversion, target);
		diversionParent.put(includedDiversion, parent);
		diversionLists.remove(includedDiversion);
		diversionTable.put(curDiversion, new DiversionBuffer("next" + list.size() + ":" + includedDiversion));
		curDest = diversionTable.get(curDiversion);
		changeDestListener.changeDest(curDest);
	}

	public void discardDiversion(String parent) throws IOException {
		Logger.trace("DiversionApi.discardDiversion {} {}", hashCode(), parent);
		// an active or included diversion cannot be discarded;
		// the buffer and the buffers of its included diversions are dropped
		if (diversionStack.contains(parent) || diversionParent.remove(parent) != null)
			throw new IOException("Cannot discard active or included diversion " + parent);
		// An unknown name leaves parentDest null, so the final disposeDiversion throws
		// "DiversionBuffer expected".
		Appendable parentDest = diversionTable.remove(parent);
		ArrayList<String> list = diversionLists.remove(parent);
		if (list != null) {
			// Starts below the last entry, the name itself, and drops each included entry's
			// buffer; an entry with no buffer is skipped.
			for (int i = list.size() - 2; i >= 0; i--) {
				String included = list.get(i);
				if (diversionStack.contains(included))
					throw new IOException("Cannot discard active diversion " + included);
				diversionParent.remove(included);
				Appendable includedDest = diversionTable.remove(included);
				if (includedDest != null)
					disposeDiversion(includedDest);
			}
		}
		disposeDiversion(parentDest);
	}

	public void lockDiversion(String name) throws IOException {
		// merge the following diversion's content into this one and let it take this diversion's buffer
		Logger.trace("DiversionApi.lockDiversion {} {}", hashCode(), name);
		// Only an included, non-suspended name can be locked.
		String parent = diversionParent.remove(name);
		if (diversionStack.contains(name) || parent == null)
			throw new IOException("Cannot lock active or unincluded diversion " + name);
		ArrayList<String> list = diversionLists.get(parent);
		int position = list.indexOf(name);
		list.remove(position);
		Appendable thisDest = diversionTable.remove(name);
		// After the removal the same index holds the follower; e.g. locking a in [a, b, cur]
		// leaves [b, cur], b's content is appended to a's buffer, and b then writes to that
		// buffer.
		String parentName = list.get(position);
		Appendable parentDest = diversionTable.get(parentName);
		endDiversionOn(parentDest, thisDest);
		diversionTable.put(parentName, thisDest);
		// If the follower is the current diversion, further output goes to the merged buffer.
		if (parentName.equals(curDiversion)) {
			curDest = thisDest;
			changeDestListener.changeDest(curDest);
		}
		disposeDiversion(parentDest);
	}

	public void commitDiversions() throws IOException {
		Logger.trace("DiversionApi.commitDiversions {}", hashCode());
		// append the buffers of the final list, in order, to the final destination
		ArrayList<String> list = diversionLists.get(FINAL_DESTINATION);
		// With only the final name nothing was included; otherwise entries 1 to size-1 are each
		// ended onto entry 0's destination in list order and disposed.
		int i = list.size();
		if (i > 1) {
			Appendable finalDest = diversionTable.get(list.get(0));
			for (String name : list.subList(1, i)) {
				Appendable includedDest = diversionTable.get(name);
				endDiversionOn(includedDest, finalDest);
				disposeDiversion(includedDest);
			}
		}
	}

	public void disposeAll() throws IOException {
		// Releases every DiversionBuffer still in the table; a final destination of another type
		// is left as is.
		for (Map.Entry<String, Appendable> entry : diversionTable.entrySet()) {
			final Appendable target = entry.getValue();
			if (target instanceof DiversionBuffer)
				((DiversionBuffer) target).dispose();
		}
	}

	private static void flushIfPossible(Appendable a) throws IOException {
		if (a instanceof Flushable)
			((Flushable) a).flush();
	}

	/**
	 * Both helpers reject any other Appendable, such as a final destination that is not a
	 * DiversionBuffer.
	 */
	private static void disposeDiversion(Appendable b) throws IOException {
		if (b instanceof DiversionBuffer)
			((DiversionBuffer) b).dispose();
		else
			throw new IOException("DiversionBuffer expected");
	}

	private static void endDiversionOn(Appendable b, Appendable target) throws IOException {
		if (b instanceof DiversionBuffer)
			((DiversionBuffer) b).end(target);
		else
			throw new IOException("DiversionBuffer expected");
	}

	/**
	 * Collects text in memory and moves to a temporary file once it would pass BUFSIZE characters;
	 * after end or dispose it rejects appends.
	 */
	static class DiversionBuffer implements Appendable, Flushable {

		static final int BUFSIZE = 10000;

		String id;
		StringBuilder sb = new StringBuilder(BUFSIZE);
		File file = null;
		Appendable out = sb;
		static final String TEMPFILEPREFIX = "diversion";

		public DiversionBuffer(String id) {
			this.id = id;
		}

		// switches to a temporary file once the in-memory buffer would exceed BUFSIZE
		private void checkOpenTempFile(int charCount) throws IOException {
			// out is null after dispose or end, so appending then fails.
			if (out == null)
				throw new IOException("Diversion closed");
			// E.g. 9,995 stored chars plus a 10-char append gives 10,005 > 10,000, so the file is
			// opened, the stored text is copied into it and later appends go straight to the file.
			if (file == null && sb.length() + charCount > BUFSIZE) {
				file = File.createTempFile(TEMPFILEPREFIX, null);
				out = new OutputStreamWriter(LimitOutputStream.buffered(file, LimitOutputStream.ONE_GB), StandardCharsets.UTF_8);
				out.append(sb);
				sb = null;
			}
		}

		@Override
		public void flush() throws IOException {
			if (out instanceof Flushable)
				((Flushable) out).flush();
		}

		/**
		 * out becomes null either way, so a disposed buffer cannot take more text.
		 */
		public void dispose() throws IOException {
			if (file == null)
				sb = null;
			else {
				((Closeable) out).close();
				file.delete();
				file = null;
			}
			out = null;
		}

		public void end(Appendable target) throws IOException {
			// In-memory text is appended directly; file text has its writer closed first so all of
			// it is on disk, then is read back as UTF-8.
			if (file == null)
				target.append(sb);
			else {
				((Closeable) out).close();
				InputStreamReader r = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), StandardCharsets.UTF_8);
				StreamUtil.appendAllFromReader(r, target);
				r.close();
			}
			// Disposes itself and flushes the target, so a buffer can be ended only once.
			dispose();
			flushIfPossible(target);
		}

		@Override
		public DiversionBuffer append(CharSequence text) throws IOException {
			return append(text, 0, text.length());
		}

		@Override
		public DiversionBuffer append(CharSequence text, int start, int end) throws IOException {
			checkOpenTempFile(end - start);
			out.append(text, start, end);
			return this;
		}

		@Override
		public DiversionBuffer append(char c) throws IOException {
			checkOpenTempFile(1);
			out.append(c);
			return this;
		}
	}
}
