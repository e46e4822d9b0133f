/*
 * Undo/redo contract: changes enter through process, undo and redo step through them, and save
 * marks a clean point.
 */
package com.lanvebex.catrgn.report.modeller.history;

import com.lanvebex.catrgn.report.modeller.history.change.Change;

public interface History {
	public boolean canRedo();
	public boolean canUndo();
	public boolean isSaved();
	public void process(Change change);
	public void redo();
	public void save();
	public void undo();
}
