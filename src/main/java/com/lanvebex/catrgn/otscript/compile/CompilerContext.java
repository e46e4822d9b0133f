/*
 * Tracks the variables visible while compiling as a flat table, where each entry's index is its
 * slot, plus a stack of marks recording where each nested scope starts. addMark and removeMark
 * must be called in pairs, because removeMark cuts the table back to the size it had at the
 * matching addMark.
 */
package com.lanvebex.catrgn.otscript.compile;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.ArrayList;

public class CompilerContext {

	public static class VarEntry {
		public String name;
		public int index;
		public OtsClass type;

		public VarEntry(String name, int index, OtsClass type) {
			this.name = name;
			this.index = index;
			this.type = type;
		}

	}

	public ArrayList<Integer> contexts = new ArrayList<Integer>();
	public ArrayList<VarEntry> varTable = new ArrayList<VarEntry>();
	/**
	 * The highest table size ever reached, kept after scopes shrink the table, so it gives the
	 * number of slots needed.
	 */
	public int maxDepth = 0;

	/**
	 * The table is empty at this point, so adding EACH cannot throw; EACH becomes slot 0, the
	 * entry getThis returns.
	 */
	public CompilerContext(OtsClass eachtype) {
		try {
			varTable = new ArrayList<VarEntry>();
			contexts.add(0);
			addVariable("EACH", eachtype, true);
			maxDepth = 1;
		} catch (VariableAlreadyDefined e) {
		}
	}

	public static class VariableNotFound extends Exception {
		private static final long serialVersionUID = 9159612113754785416L;

		public final String name;

		public VariableNotFound(String name) {
			this.name = name;
		}

		@Override
		public String getMessage() {
			return "Variable not found: " + name;
		}
	}

	public static class VariableAlreadyDefined extends Exception {
		private static final long serialVersionUID = -6108076134143347992L;

		public final String name;

		public VariableAlreadyDefined(String name) {
			this.name = name;
		}

		@Override
		public String getMessage() {
			return "Variable already defined: " + name;
		}
	}

	public VarEntry getThis() {
		return varTable.get(0);
	}

	/**
	 * With checkDefinedOnSameLevelOnly, only names from the current scope's start onward are
	 * checked, so an inner scope may shadow an outer name. For example, with marks [0,1] and table
	 * [EACH,a], adding EACH passes with true but throws with false.
	 */
	public VarEntry addVariable(String name, OtsClass type, boolean checkDefinedOnSameLevelOnly)
			throws VariableAlreadyDefined {
		final int idx = varTable.size();
		final int level = contexts.get(contexts.size() - 1);
		int start = 0;
		if (checkDefinedOnSameLevelOnly)
			start = level;
		for (int k = start; k < idx; k++)
			if (varTable.get(k).name.equals(name))
				throw new VariableAlreadyDefined(name);
		VarEntry ve = new VarEntry(name, idx, type);
		varTable.add(ve);
		if (idx >= maxDepth)
			maxDepth = idx + 1;
		return ve;
	}

	/**
	 * Searches newest first and skips the given number of matches, so with table [EACH,x,x],
	 * getVariable("x",1) returns slot 1.
	 */
	public VarEntry getVariable(String name, int occurences) throws VariableNotFound {
		int idx = varTable.size() - 1;
		while (idx >= 0) {
			VarEntry ve = varTable.get(idx);
			if (ve.name.equals(name)) {
				if (occurences == 0)
					return ve;
				occurences--;
			}
			idx--;
		}
		throw new VariableNotFound(name);
	}

	public void addMark() {
		contexts.add(varTable.size());
	}

	/**
	 * Pops the last mark; popping the initial 0 mark would clear EACH as well.
	 */
	public void removeMark() {
		varTable.subList(contexts.remove(contexts.size() - 1), varTable.size()).clear();
	}
}
