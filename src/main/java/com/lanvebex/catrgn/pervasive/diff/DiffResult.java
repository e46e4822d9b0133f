package com.lanvebex.catrgn.pervasive.diff;

import com.lanvebex.catrgn.pervasive.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiffResult<T> implements Iterable<DiffResult.DiffEntry>{

	public final Sequence<T> a, b;
	/**
	 * In reverse mode entries arrive from the end, so iteration runs the list backwards.
	 */
	public final boolean reverse;
	public final  List<DiffEntry> differences;

	DiffEntry lastAdd = null;
	DiffEntry lastDel = null;

	public DiffResult(
			Sequence<T> first, Sequence<T> second, boolean r, int capacity) {
		this.a = first;
		this.b = second;
		this.differences = new ArrayList<DiffEntry>(capacity);
		this.reverse = r;
	}

	public void report(
			DiffOperation op, int s1, int s2, int e1, int e2) {
		switch(op) {
		case Addition:
			// The following piece of code is collapsing following add ranges together.
			//	First it forces the collapsing by the line number using lastAdd.xFrom : we don't want to
			// 	collapse adds from different lines
			//	Then it collapses ranges if the ranges get close enough.
			if (lastAdd != null && s1 == lastAdd.xFrom) { 
				// Entries reported backwards extend the range at its start rather than at its end.
				if (reverse && e2 == lastAdd.yFrom) // in reverse mode the entries are recorded starting from the end
					lastAdd.yFrom = s2;
				else if (s2 == lastAdd.yTo)
					lastAdd.yTo = e2;
				else {
					differences.add(lastAdd = new DiffEntry(op, s1, s1, s2, e2));
				}
			} else {
				differences.add(lastAdd = new DiffEntry(op, s1, s1, s2, e2));
			}
			break;
		case Deletion:
			// The following piece of code is collapsing following delete ranges together.
			//	First it forces the collapsing by the line number using lastDel.yFrom : we don't want to
			// 	collapse deletes from different lines
			//	Then it collapses ranges if the ranges get close enough.
			if (lastDel != null && s2 == lastDel.yFrom) {
				if (reverse && e1 == lastDel.xFrom)
					lastDel.xFrom = s1;
				else if (s1 == lastDel.xTo)
					lastDel.xTo = e1;
				else {
					differences.add(lastDel = new DiffEntry(op, s1, e1, s2, s2));
				}
			} else {
				differences.add(lastDel = new DiffEntry(op, s1, e1, s2, s2));
			}
			break;
		default:
			break;
		}
	}

	public void report(DiffOperation op, int x, int y) {
		// Reports a single element, so the range ends one past the given position.
		report(op, x, y, x+1, y+1);
	}

	@Override
	public Iterator<DiffEntry> iterator() {
		return reverse ? ListUtil.reverseIterator(differences) : differences.iterator();
	}

	static <T> void print(Sequence<T> s, int i, int e) {
		for(i = i; i < e; i++)
			System.out.print(s.at(i));
	}

	void print(DiffEntry i) {
		switch(i.operation) {
		case Addition:
			System.out.print("+ ");
			print(b, i.yFrom, i.yTo);
			System.out.printf("\t(%d:%d-%d)\n", i.xFrom, i.yFrom, i.yTo);
			break;
		case Deletion:
			System.out.print("- ");
			print(a, i.xFrom, i.xTo);
			System.out.printf("\t(%d-%d:%d)\n", i.xFrom, i.xTo, i.yFrom);
			break;
		default:
			break;
		}
	}

	public void print() {
		System.out.println("Diff edit distance is " + differences.size());
		int j = 0;
		for(DiffEntry i : this){
			// Prints the unchanged run of the first sequence before each entry.
			if (j < i.xFrom) {
				System.out.print("  ");
				print(a, j, i.xFrom);
				System.out.println();
			}
			print(i);
			j = i.xTo;
		}
	}

	/**
	 * Compute a patched version of the input list, either patch or unpatch
	 * the changes for the elements that were deleted or inserted depending
	 * on the input parameter mode.
	 */
	public List<T> patch(List<T> input, boolean mode) {
		// offset tracks how far earlier insertions and removals have shifted later positions in
		// input.
		int offset = 0;
		for(DiffEntry i : this) {
			switch(i.operation){
			case Addition:
				if (mode) {
					for(int pos = i.yFrom; pos < i.yTo; pos++)
						input.remove(pos+offset--);
				} else {
					for(int pos = i.yFrom; pos < i.yTo; pos++)
						input.add(i.xFrom+offset++, b.at(pos));
				}
				break;
			case Deletion:
				if (mode) {
					for(int pos = i.xFrom; pos < i.xTo; pos++)
						input.add(i.yFrom+offset++, a.at(pos));
				} else {
					for(int pos = i.xFrom; pos < i.xTo; pos++)
						input.remove(pos+offset--);
				}
				break;
			}
		}
		return input;
	}

	/**
	 * Ranges are half-open; an addition has xFrom equal to xTo and a deletion has yFrom equal to
	 * yTo.
	 */
	public static class DiffEntry {
		public final DiffOperation operation;
		public int xFrom;
		public int yFrom;
		public int xTo;
		public int yTo;

		public DiffEntry(DiffOperation operation, int xFrom, int xTo, int yFrom, int yTo) {
			this.operation = operation;
			this.xFrom = xFrom;
			this.xTo = xTo;
			this.yFrom = yFrom;
			this.yTo = yTo;
		}
	}

	public enum DiffOperation {
		Addition,
		Deletion
	}
}
