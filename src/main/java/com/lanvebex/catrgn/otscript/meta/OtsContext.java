/*
 * Applies additions of packages, classes and methods to the runtime's meta structures, and also
 * interns static value nodes. When built as undoable it records each addition, so undoContext can
 * reverse them. OtsClass's constructor calls addClass, so every class built with a context is
 * registered here.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.eval.EvalValueNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class OtsContext {
	public final OtsRuntime otRuntime;
	final boolean isUndoable;
	List<OtsPackage> addedPackages = new ArrayList<OtsPackage>();
	List<OtsClass> addedClasses = new ArrayList<OtsClass>();
	/**
	 * Pairs an added method with the method of the same name that it displaced in its class, or
	 * with null when the name was new.
	 */
	static class MethodMod {
		public final OtsMethod method;
		public final OtsMethod oldMethod;
		public MethodMod(final OtsMethod method, final OtsMethod oldMethod) {
			this.method = method;
			this.oldMethod = oldMethod;
		}
	}

	List<MethodMod> addedMethods = new ArrayList<MethodMod>();
	Map<EvalValueNode, EvalValueNode> addedStaticNodes = new WeakHashMap<>();

	public OtsContext(final OtsRuntime otRuntime, final boolean isUndoable) {
		this.otRuntime = otRuntime;
		this.isUndoable = isUndoable;
	}

	/**
	 * Interns nodes: returns the node already stored under an equal key, or stores and returns the
	 * given one, so equal static values share one node.
	 */
	public EvalValueNode addStaticNode(final EvalValueNode valNode) {
		EvalValueNode oldNode = addedStaticNodes.get(valNode);
		if (oldNode == null) {
			oldNode = valNode;
			addedStaticNodes.put(valNode, valNode);
		}
		return oldNode;
	}

	public void basicAddMethod(final OtsClass scls, final OtsMethod meth) {
		// An empty method map may be the shared immutable one, so it is replaced before the first
		// put.
		if (scls.methods.isEmpty()) {
			scls.methods = new HashMap<String, OtsMethod>();
		}
		scls.methods.put(meth.name, meth);
	}

	public void basicRemoveMethod(final OtsClass scls, final OtsMethod meth) {
		scls.methods.remove(meth.name);
	}

	public void addMethod(final OtsMethod meth) {
		// The displaced method must be read before basicAddMethod overwrites the entry.
		if (isUndoable)
			addedMethods.add(new MethodMod(meth, meth.implCls.methods.get(meth.name)));
		basicAddMethod(meth.implCls, meth);
	}

	/**
	 * A second class with the same name replaces the first in classByName, but both stay in the
	 * classes list.
	 */
	public void addClass(final OtsClass cls) {
		if (isUndoable) addedClasses.add(cls);
		if (cls.packageOwner.classes.isEmpty()) {
			cls.packageOwner.classes = new ArrayList<OtsClass>();
			cls.packageOwner.classByName = new HashMap<String, OtsClass>();
		}
		cls.packageOwner.classes.add(cls);
		cls.packageOwner.classByName.put(cls.name, cls);
		for (final OtsClass scls : cls.superClss) {
			if (scls.subClss.isEmpty()) {
				scls.subClss = new ArrayList<OtsClass>();
			}
			scls.subClss.add(cls);
		}
	}

	public void addPackage(final OtsPackage pack) {
		if (isUndoable) addedPackages.add(pack);
		if (pack.parent == null) {
			otRuntime.rootPackages.add(pack);
		} else {
			if (pack.parent.packages.isEmpty()) {
				pack.parent.packages = new ArrayList<OtsPackage>();
			}
			pack.parent.packages.add(pack);
		}
	}

	/**
	 * Methods are restored in reverse order of addition, so a name added more than once ends up
	 * with its original version.
	 */
	public void undoContext() {
		for (int i = addedMethods.size() - 1; i >= 0; i--) {
			final MethodMod methMod = addedMethods.get(i);
			if (methMod.oldMethod == null)
				basicRemoveMethod(methMod.method.implCls, methMod.method);
			else
				basicAddMethod(methMod.method.implCls, methMod.oldMethod);
		}
		// Classes are grouped by package, so each package's list is cleaned with a single
		// removeAll.
		Map<OtsPackage, Set<OtsClass>> removedClasses = new HashMap<>();
		for (final OtsClass cls : addedClasses) {
			removedClasses.computeIfAbsent(cls.packageOwner, pack -> new HashSet<OtsClass>()).add(cls);
			cls.packageOwner.classByName.remove(cls.name);
			for (final OtsClass scls : cls.superClss) {
				scls.subClss.remove(cls);
			}
		}

		for (Map.Entry<OtsPackage, Set<OtsClass>> pentry : removedClasses.entrySet()) {
			pentry.getKey().classes.removeAll(pentry.getValue());
		}

		for (final OtsPackage pack : addedPackages) {
			if (pack.parent == null) {
				otRuntime.rootPackages.remove(pack);
			} else {
				pack.parent.packages.remove(pack);
			}
		}
		// Interned nodes are dropped too; when the context is not undoable, nothing was recorded
		// and this is the only effect.
		addedStaticNodes = new WeakHashMap<>();
	}
}
