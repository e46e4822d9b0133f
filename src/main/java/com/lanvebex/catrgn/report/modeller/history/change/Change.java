/*
 * Pairs a forward command with its inverse; redo and undo run one or the other. The list
 * constructor wraps each list in a Transaction, so its commands run in list order.
 */
package com.lanvebex.catrgn.report.modeller.history.change;

import com.lanvebex.catrgn.report.modeller.history.change.command.Command;
import com.lanvebex.catrgn.report.modeller.history.change.command.Transaction;

import java.util.List;

public class Change {
	private Command redo;
	private Command undo;
	
	public Change(Command redo, Command undo) {
		this.redo = redo;
		this.undo = undo;
	}
	
	public Change(List<Command> redoCommands, List<Command> undoCommands) {
		this(new Transaction(redoCommands), new Transaction(undoCommands));
	}
	
	public void redo() {
		this.redo.execute();
	}
	
	public void undo() {
		this.undo.execute();
	}
}
