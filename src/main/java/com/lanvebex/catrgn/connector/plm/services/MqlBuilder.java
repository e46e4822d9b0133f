package com.lanvebex.catrgn.connector.plm.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for building MQL commands.
 */
public class MqlBuilder {

	/**
	 * Shared empty array handed to toArray so that a correctly typed String[] comes back.
	 */
	static final String[] NO_ARGUMENTS = new String[0]; 

	StringBuilder command = new StringBuilder();
	List<String> arguments = new ArrayList<>();

	/**
	 * Builds an empty MQL command.
	 */
	public MqlBuilder() {
	}

	/**
	 * Builds a MQL command with initial content.
	 */
	public MqlBuilder(CharSequence clause) {
		clause(clause);
	}

	/**
	 * Builds a MQL command with a command clause and some argument values.
	 *
	 * @param clause the clause to append to the command
	 * @param arguments the values to append to the command arguments list
	 */
	public MqlBuilder(CharSequence clause, String... arguments) {
		clause(clause);
		this.arguments.addAll(Arrays.asList(arguments));
	}

	/**
	 * Gets the command clause. The arguments appear as <code>$n</code> markers.
	 * 
	 * @return the encoded content of the command clause
	 */
	public String getCommand() {
		return this.command.toString();
	}
	
	/**
	 * Gets the arguments. They match the argument markers inserted with the
	 * {@link #argument(String)} or {@link #optionalArgument(String)} methods.
	 * 
	 * @return the argument values
	 */
	public String[] getArguments() {
		return this.arguments.toArray(NO_ARGUMENTS);
	}

	/**
	 * Appends a clause to the command.
	 *
	 * @param clause the clause to append to the command
	 * @return this command instance
	 */
	public MqlBuilder clause(CharSequence clause) {
		// Clauses are separated by one space; the first clause gets no leading space.
		if (this.command.length() > 0) {
			this.command.append(' ');
		}
		this.command.append(clause);
		return this;
	}

	/**
	 * Appends a clause to the command if it is provided.
	 *
	 * @param clause the clause to append to the command
	 * @return this command instance
	 */
	public MqlBuilder optionalClause(String clause) {
		if (isProvided(clause)) {
			clause(clause);
		}
		return this;
	}

	/**
	 * Appends an argument to the command clause. An argument placeholder is
	 * inserted in the command clause. It will be substituted at execution.
	 *
	 * @param argument the value to append to the command argument list
	 * @return this command instance
	 */
	public MqlBuilder argument(String argument) {
		this.arguments.add(argument);
		// Markers are numbered from 1 in insertion order, so the nth argument appears as $n; for
		// example, a third argument appends " $3".
		this.command.append(" $").append(this.arguments.size());
		return this;
	}

	/**
	 * Appends some arguments to the command clause.
	 * @see #argument(String)
	 *
	 * @param arguments the values to append to the command argument list
	 * @return this command instance
	 */
	public MqlBuilder arguments(String... arguments) {
		return arguments(Arrays.asList(arguments));
	}

	/**
	 * Appends some arguments to the command clause.
	 * @see #argument(String)
	 *
	 * @param arguments the values to append to the command argument list
	 * @return this command instance
	 */
	public MqlBuilder arguments(Iterable<String> arguments) {
		for (String argument : arguments) {
			argument(argument);
		}
		return this;
	}

	/**
	 * Appends an optional argument to the command clause.
	 * @see #argument(String)
	 *
	 * @param argument the value to append
	 * @return this command instance
	 */
	public MqlBuilder optionalArgument(String argument) {
		if (isProvided(argument)) {
			argument(argument);
		}
		return this;
	}

	/**
	 * Appends an option clause with an argument value.
	 *
	 * @param keyword the keyword to append to the command clause
	 * @param argument the argument value to append
	 * @return this command instance
	 */
	public MqlBuilder optionalClause(CharSequence keyword, String argument) {
		if (isProvided(argument)) {
			// The keyword is added only together with its value, never alone.
			clause(keyword).argument(argument);
		}
		return this;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// For example, "print bus $1" [abc].
		return this.command.toString() + " " + this.arguments.toString();
	}
	
	/**
	 * Generates plain MQL with the arguments substituted.
	 * For debug purposes.
	 * 
	 * @return the command with quoted argument values in place of the markers.
	 */
	public String toPlainCommand() {
		StringBuilder prepared = new StringBuilder();
		int prev = 0;
		// Each $ in the command is taken as an argument marker, including a $ supplied inside a
		// clause.
		for (int nArg = this.command.indexOf("$", prev); nArg >= 0 && nArg < command.length(); nArg = this.command.indexOf("$", prev)) {
			prepared.append(this.command.substring(prev, nArg));
			nArg++;
			boolean unquoted;
			int argNumber = Character.digit(this.command.charAt(nArg), 10);
			// Handles up to two digits, so markers $1 through $99 work; a third digit is copied as
			// literal text.
			if (++nArg < this.command.length() && Character.isDigit(this.command.charAt(nArg))) {
				argNumber = argNumber * 10 + Character.digit(this.command.charAt(nArg), 10);
				nArg++;
			}

			// Every value is wrapped in double quotes, with no escaping of quotes inside the
			// value.
			String value = this.arguments.get(argNumber - 1);
			unquoted = true;
			if (unquoted) {
				prepared.append('"');
			}
			prepared.append(value);
			if (unquoted) {
				prepared.append('"');
			}
			
			prev = nArg;
		}
		prepared.append(this.command.substring(prev));
		return prepared.toString();
	}

	// tests if a value has been provided
	protected static boolean isProvided(String argument) {
		// Null and empty strings both count as absent, so optional clauses and arguments skip
		// them.
		return argument != null && !argument.isEmpty();
	}
}
