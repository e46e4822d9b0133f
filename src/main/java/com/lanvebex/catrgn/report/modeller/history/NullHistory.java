/*
 * History that records nothing: process applies each change at once, undo, redo and save do
 * nothing, nothing can ever be undone or redone, and the state always counts as saved.
 */
package com.lanvebex.catrgn.report.modeller.history;

import com.lanvebex.catrgn.report.modeller.history.change.Change;

public class NullHistory implements History {
	public static final NullHistory INSTANCE = new NullHistory();
	
	@Override
	public boolean canRedo() {
		return false;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public boolean isSaved() {
		return true;
	}

	@Override
	public void process(Change change) {
		change.redo();
	}

	@Override
	public void redo() {
	}

	@Override
	public void save() {
	}

	@Override
	public void undo() {
	}
}
