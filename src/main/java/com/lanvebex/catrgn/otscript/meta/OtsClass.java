/*
 * Describes one script class: its package, its direct superclasses, a flattened ancestor list, its
 * local methods, option bits for the class and its attributes, and a ClassMethods strategy that
 * supplies kind-specific behaviour such as creation, type tests, printing and compiled attribute
 * accessors. The constructor builds the ancestor list from the superclasses' own lists and picks
 * the strategy. It can also register a Java class with the runtime through a Resolver. It finally
 * passes itself to OtsContext.addClass, which links it into its package and into each superclass's
 * subclass list. Method lookup walks the ancestor list after an overridable lazy-loading step, and
 * commonClass finds the deepest ancestor two classes share.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.compile.CompileException.BasicCompileException;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.ListAdd.ListAddFunc;
import com.lanvebex.catrgn.otscript.meta.OtsObject.OtsUserObj;
import com.lanvebex.catrgn.otscript.meta.exceptions.MethodNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedMethodsException;
import com.lanvebex.catrgn.otscript.meta.options.OptAttribute;
import com.lanvebex.catrgn.otscript.meta.options.OptClass;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class OtsClass implements OtsReturnType {

	public static final OtsClass[] EMPTY_OTSCLASS_ARRAY = new OtsClass[0];

	/**
	 * Fallback strategy: type tests accept every value, printing uses Java toString, and
	 * compileAsDispatch returns the given call unchanged. The other operations fail: runtime ones
	 * raise EvalException and accessor builders raise BasicCompileException while code is
	 * compiled.
	 */
	public static class AnyClassMethods implements ClassMethods {
		@Override
		public Object create(final OtsEvaluator eval, final OtsClass cls, final String subNameOrNull) throws EvalException {
			throw EvalException.notImplemented(cls.name + ".create");
		}

		@Override
		public Object getObject(final OtsEvaluator eval, final OtsClass cls, final String key) throws EvalException {
			throw EvalException.notImplemented(cls.name + ".getObject");
		}

		@Override
		public boolean instanceOf(final OtsClass cls, final Object otsValue) {
			return true;
		}

		@Override
		public String asString(final OtsRuntime otRuntime, final OtsClass cls, final Object otsValue, final int flags) {
			return otsValue.toString();
		}

		@Override
		public void putOnWriter(final OtsRuntime otRuntime, final OtsClass cls, final Object otsValue, final Appendable ap, final int flags)
				throws IOException {
			ap.append(otsValue.toString());
		}

		@Override
		public Object clone(final OtsEvaluator eval, final OtsClass cls, final Object otsValue) throws EvalException {
			throw EvalException.notImplemented(cls.name + ".clone");
		}

		@Override
		public void destroy(final OtsEvaluator eval, final OtsClass cls, final Object otsValue) throws EvalException {
			throw EvalException.notImplemented(cls.name + ".destroy");
		}

		@Override
		public EvalCall makeGetAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException {
			throw new BasicCompileException("Cannot get attribute value for " + cls.name);
		}

		@Override
		public EvalCall makeSetAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException {
			throw new BasicCompileException("Cannot set attribute value for " + cls.name);
		}

		@Override
		public EvalCall makeAddAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException {
			throw new BasicCompileException("Cannot add attribute value for " + cls.name);
		}

		@Override
		public EvalCall makeRemoveAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException {
			throw new BasicCompileException("Cannot remove attribute value for " + cls.name);
		}

		@Override
		public ListAddFunc<Object> getListAddFunc(final OtsClass cls) {
			// UserObjClassMethods.makeAddAttValue asks the value type for this function when it
			// builds the accessor. So a value type whose strategy keeps this method makes that
			// accessor fail at compile time, not when the script runs.
			throw new RuntimeException("Cannot add elements of type Any_");
		}

		@Override
		public EvalCall compileAsDispatch(final OtsMethod meth, final String[] ss, final EvalCall call) {
			return call;
		}

	}

	/**
	 * Strategy for script objects: the type test goes to OtsObject.basicInstanceOf, and list adds
	 * use ListAdd.UNIQUE instead of failing.
	 */
	public static class OtsObjClassMethods extends AnyClassMethods {
		@Override
		public boolean instanceOf(final OtsClass cls, final Object otsValue) {
			return OtsObject.basicInstanceOf(OtsObject.class, cls, otsValue);
		}

		@Override
		public ListAddFunc<Object> getListAddFunc(final OtsClass cls) {
			return ListAdd.UNIQUE;
		}
	}

	/**
	 * Strategy for user-defined objects. Each method casts the value, or self, to OtsUserObj and
	 * forwards to it, so a value of another type gives ClassCastException.
	 */
	public static class UserObjClassMethods extends OtsObjClassMethods {

		@Override
		public Object create(final OtsEvaluator eval, final OtsClass cls, final String subNameOrNull) throws EvalException {
			return new OtsUserObj(classOrSubclass(cls, subNameOrNull));
		}

		/**
		 * Resolves an optional subclass name against cls and its descendants through getSubClass,
		 * and falls back to cls when the name is null or not found. For example, a class Shape
		 * with a subclass Circle gives Circle for "Circle" and Shape for an unknown name.
		 */
		public static OtsClass classOrSubclass(final OtsClass cls, final String subNameOrNull) {
			if (subNameOrNull != null) {
				OtsClass subCls = cls.getSubClass(subNameOrNull);
				if (subCls != null) {
					return subCls;
				}
			}
			return cls;
		}

		@Override
		public String asString(final OtsRuntime otRuntime, final OtsClass cls, final Object otsValue, final int flags) {
			try {
				StringWriter sw = new StringWriter();
				((OtsUserObj) otsValue).putOnWriter(otRuntime, sw, flags);
				return sw.toString();
			} catch (IOException neverException) {
				return null;
			}
		}

		@Override
		public void putOnWriter(final OtsRuntime otRuntime, final OtsClass cls, final Object otsValue, final Appendable ap, final int flags)
				throws IOException {
			((OtsUserObj) otsValue).putOnWriter(otRuntime, ap, flags);
		}

		@Override
		public Object clone(final OtsEvaluator eval, final OtsClass cls, final Object otsValue) throws EvalException {
			try {
				return ((OtsUserObj) otsValue).clone();
			} catch (CloneNotSupportedException ne) {
				throw new EvalException(ne);
			}
		}

		@Override
		public void destroy(final OtsEvaluator eval, final OtsClass cls, final Object otsValue) throws EvalException {
			((OtsUserObj) otsValue).destroy();
		}

		/**
		 * Each accessor builder returns a closure that captures attName. The setter, adder and
		 * remover take the new value list from params[0].
		 */
		@Override
		public EvalCall makeGetAttValue(final OtsClass cls, final String attName, final OtsClass bType) {
			return new EvalCall() {
				@Override
				protected List<Object> call(final OtsEvaluator eval, final Object self, final List<Object>[] params) throws EvalException {
					return ((OtsUserObj) self).getAttValue(attName);
				}
			};
		}

		@Override
		public EvalCall makeSetAttValue(final OtsClass cls, final String attName, final OtsClass bType) {
			return new EvalCall() {
				@Override
				protected List<Object> call(final OtsEvaluator eval, final Object self, final List<Object>[] params) throws EvalException {
					return ((OtsUserObj) self).setAttValue(attName, params[0]);
				}
			};
		}

		@Override
		public EvalCall makeAddAttValue(final OtsClass cls, final String attName, final OtsClass bType) {
			// The add function is looked up once, when the accessor is compiled, and every call
			// reuses it. bType's strategy decides how the value is added.
			final ListAddFunc<Object> listAddFunc = bType.getListAddFunc();
			return new EvalCall() {
				@Override
				protected List<Object> call(final OtsEvaluator eval, final Object self, final List<Object>[] params) throws EvalException {
					return ((OtsUserObj) self).addAttValue(attName, params[0], listAddFunc);
				}
			};
		}

		@Override
		public EvalCall makeRemoveAttValue(final OtsClass cls, final String attName, final OtsClass bType) {
			return new EvalCall() {
				@Override
				protected List<Object> call(final OtsEvaluator eval, final Object self, final List<Object>[] params) throws EvalException {
					return ((OtsUserObj) self).removeAttValue(attName, params[0]);
				}
			};
		}
	}

	/**
	 * Strategy for values that are plain Java objects. The type test uses Class.isInstance on
	 * systemClass, so the class must have been built with a non-null systemClass, otherwise a
	 * NullPointerException results.
	 */
	public static class KernelObjClassMethods extends AnyClassMethods {
		@Override
		public boolean instanceOf(final OtsClass cls, final Object otsValue) {
			return cls.systemClass.isInstance(otsValue);
		}
		@Override
		public ListAddFunc<Object> getListAddFunc(final OtsClass cls) {
			return ListAdd.UNIQUE;
		}
	}

	/**
	 * Shared stateless strategies; a class built without one copies superClss[0]'s.
	 */
	public static final ClassMethods CLS_ANY_METHODS = new AnyClassMethods();
	public static final ClassMethods CLS_USER_OBJ_METHODS = new UserObjClassMethods();
	public static final ClassMethods CLS_KERNEL_OBJ_METHODS = new KernelObjClassMethods();

	/**
	 * Maps a runtime value to the script class that describes it; the constructor registers one
	 * with the runtime for each non-null systemClass.
	 */
	static public interface Resolver {
		OtsClass classOf(final Object otsValue);
	}

	static public interface ResolverFactory {
		Resolver getInstance(final OtsClass ownerCls);
	}

	/**
	 * Returns the same resolver for every owner. It reads the class stored in the OtsObject
	 * itself, so a value of a subclass resolves to that subclass, and a value that is not an
	 * OtsObject gives ClassCastException.
	 */
	static final class ResolverFactoryOtsObject implements ResolverFactory {
		public final static Resolver OTS_OBJ_CLASS_RESOLVER = new Resolver() {
			@Override
			public OtsClass classOf(final Object otsValue) {
				return ((OtsObject) otsValue).cls;
			}
		};

		@Override
		public Resolver getInstance(final OtsClass ownerCls) {
			return OTS_OBJ_CLASS_RESOLVER;
		}
	}

	/**
	 * Builds one resolver per owner that ignores the value and always answers the owner, so every
	 * Java object of the registered systemClass maps to that single script class.
	 */
	static final class ResolverFactoryKernelObject implements ResolverFactory {
		@Override
		public Resolver getInstance(final OtsClass ownerCls) {
			return new Resolver() {
				@Override
				public OtsClass classOf(final Object otsValue) {
					return ownerCls;
				}
			};
		}
	}

	public static final ResolverFactory CLASS_RESOLVER_OTS_OBJ = new ResolverFactoryOtsObject();
	public static final ResolverFactory CLASS_RESOLVER_SELF = new ResolverFactoryKernelObject();

	/**
	 * Behaviour that each OtsClass delegates to. Every method receives the class it acts for, so
	 * one instance can serve many classes.
	 */
	public interface ClassMethods {
		Object create(final OtsEvaluator eval, final OtsClass cls, final String subNameOrNull) throws EvalException;

		Object getObject(final OtsEvaluator eval, final OtsClass cls, final String key) throws EvalException;

		boolean instanceOf(final OtsClass cls, final Object otsValue);

		ListAddFunc<Object> getListAddFunc(final OtsClass cls);

		String asString(final OtsRuntime otRuntime, final OtsClass cls, final Object otsValue, final int flags);

		void putOnWriter(final OtsRuntime otRuntime, final OtsClass cls, final Object otsValue, final Appendable ap, final int flags)
				throws IOException;

		Object clone(final OtsEvaluator eval, final OtsClass cls, final Object otsValue) throws EvalException;

		void destroy(final OtsEvaluator eval, final OtsClass cls, final Object otsValue) throws EvalException;

		EvalCall makeGetAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException;

		EvalCall makeSetAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException;

		EvalCall makeAddAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException;

		EvalCall makeRemoveAttValue(final OtsClass cls, final String attName, final OtsClass bType) throws BasicCompileException;

		EvalCall compileAsDispatch(final OtsMethod meth, final String[] argNames, final EvalCall evalMeth) throws BasicCompileException;
	}

	public final OtsPackage packageOwner;
	public final String name;
	/**
	 * Local methods only, keyed by name. The map starts as the shared immutable empty map, which
	 * OtsContext.basicAddMethod replaces with a HashMap on the first add; inherited methods are
	 * reached through allSuperClss.
	 */
	protected Map<String, OtsMethod> methods = Collections.emptyMap();
	public final Class<?> systemClass;

	public final OtsClass[] superClss;
	/**
	 * This class first, then each direct superclass's own list in declaration order, with repeats
	 * dropped. For C : A, B where A and B both extend R, the list is [C, A, R, B].
	 */
	public final OtsClass[] allSuperClss;
	/**
	 * Direct subclasses, added by OtsContext.addClass when a subclass is constructed; starts as an
	 * immutable empty list.
	 */
	public List<OtsClass> subClss;
	public final ClassMethods classMethods;

	/**
	 * Option bits per attribute name, ORed together by attrSetOption; the map stays immutable and
	 * empty until the first option is set.
	 */
	protected Map<String, Integer> attrOpts = Collections.emptyMap();

	/**
	 * Stays null unless the class has the KeepOrder option when an attribute is added.
	 */
	public List<String> attrOrdered = null;
	protected int clsOpts = 0;

	public boolean isFinal = false;
	public String location = null;

	public OtsStaticNlsString label;
	public OtsStaticNlsString category;

	public void addOrderedAttribute(final String attName) {
		// KeepOrder must be set before attributes are added, because names added earlier are not
		// recorded afterwards. Names are appended without a duplicate check.
		if (clsGetOption(OptClass.KeepOrder.bitMask)) {
			if (attrOrdered == null) {
				attrOrdered = new ArrayList<String>();
			}
			attrOrdered.add(attName);
		}
	}

	public void attrSetOption(final String attName, final int opt) {
		// The initial map is immutable, so it is swapped for a HashMap before the first put.
		if (attrOpts.isEmpty()) {
			attrOpts = new HashMap<String, Integer>();
		}
		Integer oldVal = attrOpts.get(attName);
		// Bits accumulate: setting 1 and then 4 leaves 5.
		attrOpts.put(attName, oldVal == null ? opt : oldVal.intValue() | opt);
	}

	public boolean attrGetOption(final String attName, final int opt) {
		Integer intVal = attrOpts.get(attName);
		// True when any bit of opt is set, so a mask of several bits matches if only one of them
		// is present. An attribute with no options gives false.
		return intVal != null && (intVal.intValue() & opt) != 0;
	}

	/** True when the attribute was declared with the mult option. */
	public boolean attrIsMult(final String attName) {
		return attrGetOption(attName, OptAttribute.Mult.bitMask);
	}

	public void clsSetOption(final int opt) {
		clsOpts |= opt;
	}

	public boolean clsGetOption(final int opt) {
		return (clsOpts & opt) != 0;
	}

	public OtsClass(final OtsContext context, final OtsPackage packageOwner, final String name, final OtsClass[] superClss) {
		this(context, packageOwner, name, superClss, null, null, null);
	}

	public OtsClass(final OtsContext context, final OtsPackage packageOwner, final String name, final OtsClass[] superClss, final ClassMethods methods) {
		this(context, packageOwner, name, superClss, methods, null, null);
	}

	public OtsClass(final OtsContext context, final OtsPackage packageOwner, final String name, final OtsClass[] superClss, final ClassMethods methods,
			final Class<?> systemClass, final ResolverFactory objClassResolver) {
		this.name = name;
		this.packageOwner = packageOwner;
		this.superClss = superClss;
		// superClss must already be assigned here, because findAllSuperClasses reads it together
		// with each superclass's finished allSuperClss.
		this.allSuperClss = findAllSuperClasses(new LinkedHashSet<>()).toArray(EMPTY_OTSCLASS_ARRAY);
		this.subClss = Collections.emptyList();
		// With no strategy given, the first superclass's strategy is used, which needs at least
		// one superclass, so a root class must pass its own.
		this.classMethods = methods != null ? methods : superClss[0].classMethods;
		this.systemClass = systemClass;
		// A non-null systemClass also needs a non-null resolver factory.
		if (systemClass != null) {
			context.otRuntime.addSystemClass(systemClass, objClassResolver.getInstance(this));
		}
		// Registration comes last, so the package and the superclasses receive a class whose name,
		// superclasses, ancestors and strategy are already set.
		context.addClass(this);
		this.label = null;
	}

	public String fullName() {
		return packageOwner.fullName() + "." + name;
	}

	public String nameOrFullName(final OtsPackage fromPackage) {
		// Packages are compared by identity.
		return packageOwner == fromPackage ? name : fullName();
	}

	/**
	 * Prints, for example, "CLASS Circle : Shape, other.Base"; a superclass from another package
	 * is given by its full name.
	 */
	@Override
	public String toString() {
		StringBuilder strBuild = new StringBuilder();
		strBuild.append("CLASS ");
		strBuild.append(name);
		if (superClss.length > 0) {
			strBuild.append(" : ");
			for (int i = 0; i < superClss.length; i++) {
				if (i > 0) {
					strBuild.append(", ");
				}
				strBuild.append(superClss[i].nameOrFullName(packageOwner));
			}
		}
		return strBuild.toString();
	}

	/**
	 * allSuperClss holds this class too, so a class is a kind of itself; classes are compared by
	 * identity.
	 */
	public final boolean isKindOf(final OtsClass cls) {
		for (OtsClass scls : allSuperClss) {
			if (cls == scls) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A name with a dot is matched against full names, otherwise against short names. The search
	 * includes this class and returns the first match of a depth-first walk over subClss, or null.
	 */
	public OtsClass getSubClass(final String name) {
		return name.contains(".") ? getSubClassFullyNamed(name) : getSubClassNamed(name);
	}

	public OtsClass getSubClassNamed(final String name) {
		if (this.name.equals(name)) {
			return this;
		}
		for (OtsClass subCls : subClss) {
			OtsClass found = subCls.getSubClassNamed(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public OtsClass getSubClassFullyNamed(final String fullyClassName) {
		if (fullName().equals(fullyClassName)) {
			return this;
		}
		for (OtsClass subCls : subClss) {
			OtsClass found = subCls.getSubClassFullyNamed(fullyClassName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Calls fx on each entry of allSuperClss: this class first, then its ancestors in lookup
	 * order.
	 */
	public void allSuperClassesDo(final HashSet<OtsClass> done, final Consumer<OtsClass> fx) {
		for (OtsClass scls : allSuperClss) {
			fx.accept(scls);
		}
	}

	protected Set<OtsClass> findAllSuperClasses(final LinkedHashSet<OtsClass> acc) {
		acc.add(this);
		for (final OtsClass scls : superClss) {
			acc.addAll(Arrays.asList(scls.allSuperClss));
		}
		return acc;
	}

	/**
	 * Pre-order walk over this class and its descendants. The done set makes a class reachable
	 * through several superclasses visited once, and a caller can pre-fill it to skip branches.
	 */
	public void allSubClassesDo(final HashSet<OtsClass> done, final Consumer<OtsClass> fx) {
		if (!done.contains(this)) {
			done.add(this);
			fx.accept(this);
			for (OtsClass subCls : subClss) {
				subCls.allSubClassesDo(done, fx);
			}
		}
	}

	/**
	 * Returns other when it is this class or one of its ancestors, and this when it is an ancestor
	 * of other. Otherwise the first pass records the depths of this class's ancestors, and the
	 * second pass walks other's ancestors for the deepest recorded one. Example: R is the root, A
	 * and B extend R, C extends A and D extends B. For C and D the first pass records R 0, A 1 and
	 * C 2, D reaches R through B, and R is returned; null means no shared ancestor.
	 */
	public OtsClass commonClass(final OtsClass other) {
		for (OtsClass cls : allSuperClss) {
			if (cls == other) {
				return other;
			}
		}
		for (OtsClass cls : other.allSuperClss) {
			if (cls == this) {
				return this;
			}
		}
		HashMap<OtsClass, Integer> commonMap = new HashMap<>();
		OtsClass res = commonClassTreePass1(commonMap, other);
		if (res != null) return res;
		return other.commonClassTreePass2(commonMap, this);
	}

	// Records for each ancestor its depth from the root of the hierarchy
	OtsClass commonClassTreePass1(final HashMap<OtsClass, Integer> acc, final OtsClass otherClass) {
		if (this == otherClass) return otherClass;
		if (superClss.length == 0) {
			acc.put(this, 0);
		} else {
			// Depth is the longest path up to a root, with a root at 0. A class is recorded only
			// after all its superclasses, and ancestors already in the map are not walked again.
			int maxDepth = -1;
			for (final OtsClass superCls : superClss) {
				Integer depth = acc.get(superCls);
				if (depth == null) {
					OtsClass res = superCls.commonClassTreePass1(acc, otherClass);
					if (res != null) {
						return res;
					}
					depth = acc.get(superCls);
				}
				if (depth > maxDepth) {
					maxDepth = depth;
				}
			}
			acc.put(this, maxDepth + 1);
		}
		return null;
	}

	// Picks the deepest ancestor already recorded by the first pass
	OtsClass commonClassTreePass2(final HashMap<OtsClass, Integer> acc, final OtsClass otherClass) {
		if (this == otherClass) return otherClass;
		OtsClass res = null;
		int maxDepth = -1;
		for (final OtsClass superCls : superClss) {
			Integer depth = acc.get(superCls);
			OtsClass testRes;
			// An unrecorded superclass is searched further up and rated by the depth of what that
			// search found; a recorded superclass is itself a candidate.
			if (depth == null) {
				testRes = superCls.commonClassTreePass2(acc, otherClass);
				if (testRes == otherClass) {
					return otherClass;
				}
				depth = acc.get(testRes);
			} else {
				testRes = superCls;
			}
			// Only a strictly deeper candidate replaces res, so on a tie the earlier superclass
			// wins.
			if (depth != null && depth > maxDepth) {
				maxDepth = depth;
				res = testRes;
			}
		}
		return res;
	}

	public boolean instanceOf(final Object otsValue) {
		return classMethods.instanceOf(this, otsValue);
	}

	public ListAddFunc<Object> getListAddFunc() {
		return classMethods.getListAddFunc(this);
	}

	// 2: methods loaded, 0: methods not loaded yet
	protected int loadMethodsState() {
		return 2;
	}

	/**
	 * Does nothing here. An override fills methods and must leave loadMethodsState at 2, or
	 * loadMethodsOnce throws UnloadedMethodsException.
	 */
	protected void loadMethods() throws UnloadedException { }

	protected final boolean loadMethodsOnce(final boolean mayLoadExternal) throws UnloadedException {
		// Returns true when methods are available and false when they are not and loading is not
		// allowed. Any state other than 0 or 2 raises UnloadedMethodsException.
		if (loadMethodsState() == 2) {
			return true;
		} else if (!mayLoadExternal) {
			return false;
		}
		if (loadMethodsState() != 0) {
			throw new UnloadedMethodsException(this);
		}
		// If every direct superclass is loaded, only this class at index 0 is processed. Otherwise
		// the whole ancestor list is walked from the farthest ancestor down to this class, so
		// ancestors load before their descendants.
		int initIdx = 0;
		for (OtsClass scls : superClss) {
			if (scls.loadMethodsState() != 2) {
				initIdx = allSuperClss.length - 1;
				break;
			}
		}
		for (int lastIdx = initIdx; lastIdx >= 0; lastIdx--) {
			OtsClass lastSCls = allSuperClss[lastIdx];
			if (lastSCls.loadMethodsState() == 0) {
				lastSCls.loadMethods();
			}
			if (lastSCls.loadMethodsState() != 2) {
				throw new UnloadedMethodsException(lastSCls);
			}
		}
		return true;
	}

	/**
	 * The loading result is not checked, so with mayLoadExternal false an unloaded class returns
	 * whatever local methods it already has.
	 */
	public Collection<OtsMethod> getLocalMethods(final boolean mayLoadExternal) throws UnloadedException {
		loadMethodsOnce(mayLoadExternal);
		return methods.values();
	}

	public Collection<OtsMethod> getLocalMethods() throws UnloadedException {
		return getLocalMethods(true);
	}

	public Map<String, OtsMethod> getAllMethods(final Map<String, OtsMethod> acc) throws UnloadedException {
		loadMethodsOnce(true);
		// allSuperClss is walked from the farthest ancestor back to this class, so nearer
		// definitions overwrite farther ones; the final putAll adds this class's methods again.
		for (int i = allSuperClss.length - 1; i >= 0; i--) {
			acc.putAll(allSuperClss[i].methods);
		}
		acc.putAll(methods);
		return acc;
	}

	/**
	 * Always allows loading, and wraps an UnloadedException in EvalException for evaluation
	 * callers.
	 */
	public OtsMethod getMethodNamed(final String name) throws EvalException {
		try {
			return getMethodNamed(name, true);
		} catch (UnloadedException e) {
			throw new EvalException(e);
		}
	}

	/**
	 * Searches allSuperClss in order, so for C : A, B with A and B extending R, a method in R wins
	 * over one in B. A found method is returned even when loading was skipped. A miss then raises
	 * UnloadedMethodsException, since the method may still be unloaded, while a miss after loading
	 * returns null.
	 */
	public OtsMethod getMethodNamed(final String name, final boolean mayLoadExternal) throws UnloadedException {
		boolean loaded = loadMethodsOnce(mayLoadExternal);
		for (OtsClass scls : allSuperClss) {
			OtsMethod meth = scls.methods.get(name);
			if (meth != null) {
				return meth;
			}
		}
		if (!loaded) {
			throw new UnloadedMethodsException(this);
		}
		return null;
	}

	/**
	 * Like getMethodNamed, but a confirmed miss becomes MethodNotFound.
	 */
	public OtsMethod findMethodNamed(final String name, final boolean lazyLoadMethods) throws MethodNotFound, UnloadedException {
		OtsMethod meth = getMethodNamed(name, lazyLoadMethods);
		if (meth == null) {
			throw new MethodNotFound(OtsClass.this, name);
		}
		return meth;
	}

	/**
	 * A class used as a return type is its own result, whatever the arguments.
	 */
	@Override
	public OtsClass deduceReturnType(final OtsClass sourceCls, final OtsReturnType.ArgInfo[] argInfos) {
		return this;
	}
}
