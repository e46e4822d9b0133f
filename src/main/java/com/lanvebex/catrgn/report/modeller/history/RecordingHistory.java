/*
 * Keeps applied changes on an undo list and undone ones on a redo list, and undo and redo move one
 * change at a time between the two. Save remembers which change was last applied, so the state
 * counts as saved whenever that same change is once more the last applied one.
 */
package com.lanvebex.catrgn.report.modeller.history;

import com.lanvebex.catrgn.report.modeller.history.change.Change;

import java.util.LinkedList;

public class RecordingHistory implements History {
	private LinkedList<Change> redos = new LinkedList<>();
	/**
	 * Identity marker: the last applied change at save time, or null when nothing had been
	 * applied.
	 */
	private Change save;
	private LinkedList<Change> undos = new LinkedList<>();
	
	@Override
	public boolean canUndo() {
		return !this.undos.isEmpty();
	}

	@Override
	public boolean canRedo() {
		return !this.redos.isEmpty();
	}

	@Override
	public boolean isSaved() {
		// Trace: process A, save, then process B gives unsaved; undo gives saved again, while
		// undoing A as well leaves null against A, so unsaved.
		return this.save == (this.undos.isEmpty() ? null : this.undos.getLast());
	}

	@Override
	public void process(Change change) {
		// A new change drops the redo branch, so changes undone before it can no longer be
		// replayed.
		this.redos.clear();
		change.redo();
		this.undos.addLast(change);
	}

	@Override
	public void redo() {
		if (this.canRedo()) {
			Change change = this.redos.removeFirst();
			
			change.redo();
			this.undos.addLast(change);
		}
	}

	@Override
	public void save() {
		this.save = this.undos.isEmpty() ? null : this.undos.getLast();
	}

	@Override
	public void undo() {
		if (this.canUndo()) {
			Change change = this.undos.removeLast();
			
			change.undo();
			// The front of redos is the most recently undone change, which redo takes first.
			this.redos.addFirst(change);
		}
	}
}
