/*
 * Single action run by execute, used for each side of a Change.
 */
package com.lanvebex.catrgn.report.modeller.history.change.command;

public interface Command {
	public void execute();
}
