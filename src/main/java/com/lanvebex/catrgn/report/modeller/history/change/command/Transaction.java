/*
 * Composite command that runs its commands in list order; add appends and addFirst prepends.
 * Constructors copy the given commands into a new list, so later edits to the source collection
 * leave the transaction unchanged.
 */
package com.lanvebex.catrgn.report.modeller.history.change.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class Transaction implements Command {
	private LinkedList<Command> commands;

	public Transaction() {
		this(new LinkedList<>());
	}
	
	public Transaction(Command ...commands) {
		this(Arrays.asList(commands));
	}
	
	public Transaction(Collection<Command> c) {
		this.commands = new LinkedList<>(c);
	}
	
	public void add(Command command) {
		this.commands.addLast(command);
	}
	
	public void addFirst(Command command) {
		this.commands.addFirst(command);
	}
	
	@Override
	public void execute() {
		for (Command i : this.commands)
			i.execute();
	}

	public int size() {
		return this.commands.size();
	}
}
