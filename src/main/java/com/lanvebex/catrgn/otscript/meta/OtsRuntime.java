package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.literals.OtsI18N;
import com.lanvebex.catrgn.otscript.core.OtsCoreSystem;
import com.lanvebex.catrgn.otscript.core.OtsProfilingOptions;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class represents the actual runtime context for any OTScript code that
 * gets analyzed/executed. It contains notably the package/class/function
 * hierarchy for the OTScript code, be it user scripts or (pre)packaged.
 */
public final class OtsRuntime {
	// <editor-fold desc="OS helpers">

	/** True when running on Windows */
	public static final boolean OS_WINDOWS;
	static {
		String OS = System.getProperty("os.name");
		OS_WINDOWS = OS.startsWith("Windows");
	}

	// </editor-fold>
	public final OtsI18N i18n;

	public final OtsSecurityManager securityManager = new OtsSecurityManager();
	public final OtsTempDirectory tempDir = new OtsTempDirectory();

	/** This list holds all the outer package for the current analysis. */
	public final List<OtsPackage> rootPackages = new ArrayList<>();
	/**
	 * This list holds this current OTScript code exposed public classes, to ease
	 * browsing script definitions programmatically
	 */
	public final Set<OtsClass> exposedClasses = new LinkedHashSet<>();
	/**
	 * This is the starting point for this cradle
	 */
	public final OtsContext initContext;
	public boolean withEvalAssertion = false;
	/**
	 * Index of the literal language picked by stringLang.
	 */
	public final int literalLang;

	/**
	 * This array holds the packages whose classes the programmer can manipulate
	 */
	public final OtsPackage importedPackages[];

	public OtsProfilingOptions profilingOptions = new OtsProfilingOptions();

	/**
	 * This is the core system for this cradle. One can access its instantiated
	 * functions and classes using this final variable.
	 */
	public final OtsCoreSystem corePkg;

	/** Compiled regular expression patterns */
	public final java.util.Map<String, Pattern> otsRegExps;
	public final java.util.Map<String, String> envVariables;

	public static final String[] DEFAULT_PKG = { "DEFAULT" };

	/**
	 * @param litLang
	 *                    the index of the literal language
	 */
	public OtsRuntime(int litLang, OtsI18N.Provider i18nProvider) {
		super();

		i18n = new OtsI18N(i18nProvider);
		literalLang = litLang;

		// Creation of core system which registers the different elements
		this.initContext = new OtsContext(this, false);
		this.corePkg = new OtsCoreSystem(initContext);
		this.importedPackages = new OtsPackage[] { corePkg.pkgOt };

		// Cache of compiled patterns keyed by their source text; it is a plain HashMap, so
		// concurrent use needs outside locking.
		otsRegExps = new java.util.HashMap<>();
		envVariables = new java.util.HashMap<>();
		// Keys are upper-cased on Windows so that getEnv and setEnv, which upper-case the same
		// way, match case-insensitively as the OS does.
		for (Map.Entry<String, String> envEntry : System.getenv().entrySet())
			envVariables.put(
					OS_WINDOWS ? envEntry.getKey().toUpperCase() : envEntry.getKey(),
					envEntry.getValue());
	}

	/**
	 * Compiles each distinct expression once; later calls return the cached instance. A syntax
	 * error is wrapped in EvalException and nothing is cached, so a bad expression fails again on
	 * every call.
	 */
	public Pattern getOrCreatePattern(final String regExp) throws EvalException {
		Pattern pattern = otsRegExps.get(regExp);
		if (pattern == null) {
			try {
				pattern = Pattern.compile(regExp);
				otsRegExps.put(regExp, pattern);
			} catch (PatternSyntaxException pex) {
				throw new EvalException(pex);
			}
		}
		return pattern;
	}

	/**
	 * Returns the 'lang'-th value from the passed string array. Returns the default
	 * one (index 0) if not present.
	 *
	 * @param langLiteral a string literal, one element per language
	 */
	public String stringLang(
			final String[] langLiteral) {
		// Falls back to index 0 when the array has fewer entries than literalLang; an empty array
		// throws ArrayIndexOutOfBoundsException.
		return literalLang < langLiteral.length ? langLiteral[literalLang] : langLiteral[0];
	}

	private HashMap<Class<?>, OtsClass.Resolver> systemClasses = new HashMap<>();

	public void addSystemClass(Class<?> clazz, OtsClass.Resolver mapping) {
		systemClasses.put(clazz, mapping);
	}

	public OtsClass getClassOf(Object o) {
		if (o instanceof OtsObject)
			return ((OtsObject) o).cls;
		// The exact runtime class is tried first; on a miss the first registered supertype or
		// interface in hash-map order wins, so overlapping registrations give no fixed priority.
		OtsClass.Resolver r = systemClasses.get(o.getClass());
		if (r == null) {
			for (Map.Entry<Class<?>, OtsClass.Resolver> e : systemClasses.entrySet()) {
				if (e.getKey().isInstance(o))
					return e.getValue().classOf(o);
			}
			// Reached when no registered class matches; a null argument fails earlier with
			// NullPointerException on getClass.
			throw new RuntimeException("Cannot resolve OtsClass of " + o.getClass());
		}
		return r.classOf(o);
	}

	/** Returns the relevant package from a fully named package */
	public OtsPackage findFullyNamedPackage(
			String[] packageName) throws PackageNotFound {
		// An empty name array returns null rather than throwing PackageNotFound.
		OtsPackage pkg = null;
		for (String pkgnj : packageName) {
			if (pkg == null)
				pkg = findChildPackageNamed(pkgnj);
			else
				pkg = pkg.findChildPackageNamed(pkgnj);
		}
		return pkg;
	}

	/** Returns the relevant package from a fully named one */
	public OtsPackage findOrAddFullyNamedPackage(
			OtsContext ctx, String[] packageName,
			boolean allowOnLastOnly) throws PackageNotFound {
		OtsPackage pkg = null;
		if (packageName.length > 0) {
			for (int i = 0; i < packageName.length; i++) {
				try {
					if (pkg == null)
						pkg = findChildPackageNamed(packageName[i]);
					else
						pkg = pkg.findChildPackageNamed(packageName[i]);
				} catch (PackageNotFound pnf) {
					// When allowOnLastOnly is true, any missing segment is created; otherwise only
					// the last one may be, and a missing middle segment rethrows.
					if (allowOnLastOnly || i == packageName.length - 1)
						pkg = new OtsPackage(ctx, pkg, packageName[i]);
					else
						throw pnf;
				}
			}
		} else {
			// An empty name is rejected here, unlike findFullyNamedPackage, which returns null.
			throw new PackageNotFound("");
		}
		return pkg;
	}

	/** Returns the relevant package from a fully named one, for an end script */
	public OtsPackage findOrAddFullyNamedPackage(
			OtsContext ctx, String[] packageName) throws PackageNotFound {
		return findOrAddFullyNamedPackage(ctx, packageName, false);
	}

	/** Returns the relevant class from a fully named class */
	public OtsClass findFullyNamedClass(
			String[] directClassName) throws PackageNotFound, ClassNotFound {
		// The last element is the class name and the rest is the package path, e.g. {"a","b","C"}
		// looks up class C in package a.b. A single-element name gives an empty path, a null
		// package and so a NullPointerException.
		return findFullyNamedPackage(Arrays.copyOf(directClassName, directClassName.length - 1))
				.findChildClassNamed(directClassName[directClassName.length - 1]);
	}

	/** Returns the relevant package believed to be existing in this cradle */
	public OtsPackage findChildPackageNamed(String pkgName) throws PackageNotFound {
		for (OtsPackage pkg : rootPackages) {
			if (pkg.name.equals(pkgName))
				return pkg;
		}
		throw new PackageNotFound(pkgName);
	}

	/** Returns the relevant package believed to be existing in the hierarchy tree */
	public OtsPackage findPackageNamed(String[] pkgName) throws PackageNotFound {
		if (pkgName.length == 1)
			return findChildPackageNamed(pkgName[0]);
		return findFullyNamedPackage(pkgName);
	}

	/** Returns the relevant class from the imported clauses */
	public OtsClass getImportedClassNamed(String clsName) {
		return importedPackages != null
				? getImportedClassNamed(importedPackages, clsName)
				: null;
	}

	/** Returns the relevant class from the given clauses */
	public static OtsClass getImportedClassNamed(OtsPackage pkgs[], String clsName) {
		// Depth-first search: each package's own classes, then its imports recursively, so the
		// first match in array order wins. Cyclic imports that never match recurse without end.
		for (OtsPackage pkg : pkgs) {
			OtsClass cls = pkg.getChildClassNamed(clsName);
			if (cls != null)
				return cls;
			else if (pkg.imports != null) {
				cls = getImportedClassNamed(pkg.imports, clsName);
				if (cls != null)
					return cls;
			}
		}
		return null;
	}

	/** Returns the relevant class from the given clauses, finding DEFAULT first */
	public OtsClass findClassNamed(
			final OtsPackage pkg,
			final OtsPackage lookupPkg,
			final String[] clsName) throws ClassNotFound, PackageNotFound {
		// "DEFAULT.X" resolves X locally in pkg; any other name is resolved from lookupPkg.
		return clsName.length == 2 && clsName[0].equals(DEFAULT_PKG[0])
				? pkg.findLocalClassNamed(this, clsName[1])
				: lookupPkg.findClassNamed(this, clsName);
	}

	/** Returns the relevant package from the given clause, finding DEFAULT first */
	public OtsPackage findPackageNamed(
			final OtsPackage pkg,
			final String[] pkgName) throws PackageNotFound {
		return pkgName.length == 1 && pkgName[0].equals(DEFAULT_PKG[0])
				? pkg
				: findPackageNamed(pkgName);
	}

	/** Sets the value for a given OS environment variable */
	public void setEnv(final String varName, final String varValue) {
		String key = OS_WINDOWS ? varName.toUpperCase() : varName;
		// A null value removes the variable, mirroring an unset; the process environment itself is
		// never changed.
		if (varValue == null)
			envVariables.remove(key);
		else
			envVariables.put(key, varValue);
	}

	/** Gets the value for a given OS environment variable */
	public String getEnv(final String varName) {
		return envVariables.get(OS_WINDOWS ? varName.toUpperCase() : varName);
	}
}
