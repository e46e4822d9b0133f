/*
 * Owns one script runtime and drives parsing, compiling and evaluating OTScript sources in either
 * the shared config context or a temporary project context. The constructor builds the runtime,
 * the Util system and the application system, whose package becomes the default config package.
 * Project-side compile, evaluator and load calls read tmpProjectContext and defProjectPkg, so
 * makeProjectContext must run before them; removeProjectContext drops that context again. Each
 * compile call records its source location in lastLocation, which the debug printers use to name
 * and, for files, quote the failing source.
 */
package com.lanvebex.catrgn.otscript.startup;

import com.lanvebex.catrgn.literals.OtsI18N;
import com.lanvebex.catrgn.otscript.ast.OTCompilationUnit;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;
import com.lanvebex.catrgn.otscript.core.AskMethods;
import com.lanvebex.catrgn.otscript.core.ClipboardMethods;
import com.lanvebex.catrgn.otscript.core.InfoMethods;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.eval.EvalCallOts;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.parser.OTCompiler;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.util.OtsUtilSystem;
import com.lanvebex.catrgn.pervasive.util.DirUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.List;

// This class is the basis for programs calling the OTScript engine
public class OtsStartup
{
    /**
     * Skips directories named .svn while walking a directory of sources.
     */
    public final static DirUtil.FilePatterns DIR_FILTER_CONFIG = new DirUtil.FilePatterns().addDontMatch(".svn"); //$NON-NLS-1$
    /**
     * When a directory is given, only files matching *.br in it are compiled.
     */
    public final static DirUtil.FilePatterns FILE_FILTER_CONFIG_BR = new DirUtil.FilePatterns().addMatch("*.br"); //$NON-NLS-1$

    /**
     * Charset passed along when a source file is read again to print an error extract.
     */
    public final static String DEFAULT_CHARSET = "ISO-8859-1"; //$NON-NLS-1$

    public final static String[] EMPTY_ARGS =
    {};

    // Sort directories first, and then files alphabetically
    public final static Comparator<File> FILE_COMPARE_CONFIG_BR = (f1, f2) -> (f1.isDirectory() == f2.isDirectory()) ? f1.getName().compareTo(f2.getName())
	    : (f1.isDirectory() ? -1 : +1);

    public OtsRuntime otRuntime = null;
    public OtsPackage defConfigPkg = null;
    /**
     * Set together with tmpProjectContext by makeProjectContext, and null until then.
     */
    public OtsPackage defProjectPkg = null;
    public OtsContext tmpProjectContext = null; // Used to maintain a default initial project context
    /**
     * Passed through to every topLevelCompile call.
     */
    public boolean forceCompile = true;

    /**
     * These three are handed to each evaluator that makeEvaluator creates, so replacements must be
     * assigned before that call.
     */
    public AskMethods askMethods = AskMethods.DUMMY;
    public InfoMethods infoMethods = InfoMethods.DUMMY;
    public ClipboardMethods clipMethods = ClipboardMethods.DUMMY;

    OtsUtilSystem utilPkg = null;
    OtsSystem appSystem = null;

    /**
     * Every compile call updates this before parsing, so after a failure it names the failing
     * source.
     */
    String lastLocation = null; // Debug help

    public OtsStartup(final OtsSystemFactory appSystemFactory, final OtsI18N.Provider i18nProvider)
    {
	// The Util system and the application system both register in initContext, the runtime's
	// shared config context.
	otRuntime = new OtsRuntime(0, i18nProvider);

	utilPkg = new OtsUtilSystem(otRuntime.initContext); // Additional Util functions
	// Without a factory, a sample system is used whose package is named SampleApp.
	appSystem = (appSystemFactory != null ? appSystemFactory : new OtsSampleSystem()).makeSystem(otRuntime.initContext);

	// Config-mode compiles use this package as their default package.
	this.defConfigPkg = appSystem.getPackage();
    }

    /**
     * When loaded in config mode, the system will be used directly in the otRuntime.initContext context,
     * otherwise in the temporary project context.
     */
    public OtsSystem loadSystem(final boolean inConfigContext, final OtsSystemFactory systemFactory)
    {
	// Project mode requires makeProjectContext to have run first; otherwise the factory receives a
	// null context.
	if (inConfigContext)
	    return systemFactory.makeSystem(otRuntime.initContext);
	else
	    return systemFactory.makeSystem(tmpProjectContext);
    }

    // A default sample system setup
    final class OtsSampleSystem implements OtsSystemFactory
    {
	@Override
	public OtsSystem makeSystem(final OtsContext root)
	{
	    return new OtsSystem()
	    {
		// The sample package imports the Util package and is created in initContext whatever root
		// is passed in.
		final OtsPackage samplePkg = new OtsPackage(otRuntime.initContext, null, "SampleApp", new OtsPackage[]
		{ utilPkg.getPackage() });

		final OtsPackage[] importSamplePkg =
		{ samplePkg };

		@Override
		public OtsPackage getPackage()
		{
		    return samplePkg;
		}

		@Override
		public OtsPackage makeTempPackage(final OtsContext tmpContext)
		{
		    // Each project context gets its own package importing the sample package, so project
		    // code sees SampleApp definitions.
		    return new OtsPackage(tmpContext, null, "SampleAppProject", importSamplePkg);
		}
	    };
	}
    }

    public boolean hasProjectContext()
    {
	return tmpProjectContext != null;
    }

    public OtsStartup makeProjectContext()
    {
	// A second call replaces the previous project context; only removeProjectContext calls
	// undoContext on one.
	tmpProjectContext = new OtsContext(otRuntime, true);
	this.defProjectPkg = appSystem.makeTempPackage(tmpProjectContext);
	return this;
    }

    public OtsStartup removeProjectContext()
    {
	// Must follow makeProjectContext, since tmpProjectContext is dereferenced here.
	tmpProjectContext.undoContext();
	tmpProjectContext = null;
	return this;
    }

    /**
     * Compiles into the shared initContext with the config package as the default package.
     */
    List<EvalCallOts> compileInConfig(final OTCompilationUnit p, final String sourceName, final OtsClass deflt) throws CompileException
    {
	return UnitCompiler.topLevelCompile(otRuntime.initContext, defConfigPkg, deflt, p, sourceName, forceCompile);
    }

    /**
     * Both the context and the package come from makeProjectContext, so that call must come first.
     */
    List<EvalCallOts> compileInProject(final OTCompilationUnit p, final String sourceName, final OtsClass deflt) throws CompileException
    {
	return UnitCompiler.topLevelCompile(tmpProjectContext, defProjectPkg, deflt, p, sourceName, forceCompile);
    }

    public List<EvalCallOts> compileFile(final boolean inConfigContext, final OtsClass deflt, final File f) throws CompileException, OtsParseException
    {
	// Set before parsing so that a parse error is reported against this path.
	lastLocation = f.getAbsolutePath();
	if (inConfigContext)
	    return compileInConfig(OTCompiler.parseFile(f), lastLocation, deflt);
	else
	    return compileInProject(OTCompiler.parseFile(f), lastLocation, deflt);
    }

    public List<EvalCallOts> compileFile(final boolean inConfigContext, final OtsClass deflt, final String fName) throws CompileException, OtsParseException
    {
	return compileFile(inConfigContext, deflt, new File(fName));
    }

    public List<EvalCallOts> compileString(final boolean inConfigContext, final OtsClass deflt, final String location, final String source)
	    throws CompileException, OtsParseException
    {
	lastLocation = location;
	if (inConfigContext)
	    return compileInConfig(OTCompiler.parseString(source, location, System.currentTimeMillis()), lastLocation, deflt);
	else
	    return compileInProject(OTCompiler.parseString(source, location, System.currentTimeMillis()), lastLocation, deflt);
    }

    public List<EvalCallOts> compileStream(final boolean inConfigContext, final OtsClass deflt, final String location, final InputStream input)
	    throws CompileException, OtsParseException
    {
	lastLocation = location;
	if (inConfigContext)
	    return compileInConfig(OTCompiler.parseByteStream(input, location, System.currentTimeMillis()), lastLocation, deflt);
	else
	    return compileInProject(OTCompiler.parseByteStream(input, location, System.currentTimeMillis()), lastLocation, deflt);
    }

    /**
     * Receives the compiled calls of one source file; NOTHING discards them, so sources are
     * compiled without being run.
     */
    public interface BlocksDo
    {
	public void run(List<EvalCallOts> block) throws EvalException;

	public static BlocksDo NOTHING = new BlocksDo()
	{
	    @Override
	    public void run(final List<EvalCallOts> block)
	    {
	    }
	};
    }

    /**
     * For a directory, each .br file is compiled and handed to blocksDo in turn, with .svn
     * directories skipped and FILE_COMPARE_CONFIG_BR ordering directories before files and each
     * group by name; a single file is compiled whatever its extension.
     */
    public void compileFilesDo(final boolean inConfigContext, final OtsClass deflt, final File dirOrFile, final BlocksDo blocksDo)
	    throws CompileException, OtsParseException, EvalException, IOException
    {
	if (dirOrFile.isDirectory())
	{
	    try
	    {
		DirUtil.recurseFiles(dirOrFile, DIR_FILTER_CONFIG, FILE_FILTER_CONFIG_BR, FILE_COMPARE_CONFIG_BR, new DirUtil.FileDo()
		{
		    @SuppressWarnings({ "synthetic-access", "hiding" })
		    public void postFunc(final File f, final boolean isDir)
		    {
			if (!isDir)
			    try
			    {
				// postFunc cannot throw checked exceptions, so failures are wrapped in
				// RuntimeException; leaving postFunc this way ends the walk at the first failing
				// file.
				blocksDo.run(compileFile(inConfigContext, deflt, f));
			    }
			    catch (CompileException | EvalException | OtsParseException e1)
			    {
				throw new RuntimeException(e1); // Will be caught at the outer level
			    }
		    }
		});
	    }
	    catch (RuntimeException e)
	    {
		// Restores the original checked type; a RuntimeException with no cause, or with any other
		// cause, is rethrown as it is.
		Throwable cause = e.getCause();

		if (cause == null)
		    throw e;

		if (cause instanceof CompileException)
		    throw (CompileException) cause;
		else if (cause instanceof OtsParseException)
		    throw (OtsParseException) cause;
		else if (cause instanceof EvalException)
		    throw (EvalException) cause;
		else
		    throw e;
	    }
	}
	else
	{
	    blocksDo.run(compileFile(inConfigContext, deflt, dirOrFile));
	}
    }

    public OtsEvaluator makeEvaluator(final String[] options, final boolean inConfigContext, final String bp)
    {
	// Config mode evaluates in initContext with the application package, and project mode uses the
	// temporary project context and its package.
	OtsContext userRuntime = inConfigContext ? otRuntime.initContext : tmpProjectContext;
	OtsPackage userRoot = inConfigContext ? appSystem.getPackage() : defProjectPkg;

	// A null options array becomes an empty one.
	OtsEvaluator evaluator = new OtsEvaluator((options == null) ? EMPTY_ARGS : options, //
		otRuntime, userRuntime, userRoot, bp);

	evaluator.setAskMethods(askMethods);
	evaluator.setInfoMethods(infoMethods);
	evaluator.setClipboardMethods(clipMethods);

	return evaluator;
    }

    public OtsEvaluator makeBasicEvaluator(final String bp)
    {
	// Built from the runtime alone, without the ask, info and clipboard handlers that
	// makeEvaluator sets.
	return new OtsEvaluator(otRuntime, bp);
    }

    public void debugParseException(final OtsParseException arg)
    {
	System.err.println("Parse error in: " + lastLocation); //$NON-NLS-1$
	System.err.println(arg.getMessage());
    }

    public void debugCompileException(final CompileException arg)
    {
	System.err.println("Compile error in: " + lastLocation); //$NON-NLS-1$
	System.err.println(arg.getMessage());

	// lastLocation may be a label from compileString or compileStream rather than a path, so the
	// extract is printed only when a file of that name exists.
	File f = new File(lastLocation);

	if (!f.exists())
	    return;

	try (InputStreamReader isr = StreamUtil.matchBomAndReadStream(new BufferedInputStream(new FileInputStream(f)), DEFAULT_CHARSET))
	{
	    StringBuilder sb = new StringBuilder();

	    arg.printCodeExtract(isr, sb, 1, 1);
	    System.err.append(sb);
	}
	catch (IOException e0)
	{
	    System.err.println("Cannot show error message"); //$NON-NLS-1$
	}
    }

    public void debugEvalException(final EvalException arg, final OtsEvaluator root, final int stackHead)
    {
	System.err.println("Evaluation exception: " + arg.getMessage()); //$NON-NLS-1$
	System.err.println("OTScript stack:"); //$NON-NLS-1$

	// Stores the exception and captures the script stack from stackHead, then prints the captured
	// trace.
	root.setLastException(arg);
	root.saveAndResetStackTrace(stackHead);

	System.err.println(root.getLastStackTrace());
    }

    public void debugRuntimeException(final Throwable arg, final OtsEvaluator root, final int stackHead)
    {
	System.err.println("Unhandled exception: " + arg); //$NON-NLS-1$
	System.err.println("OTScript stack:"); //$NON-NLS-1$

	// Other throwables are wrapped in EvalException so the evaluator can record them like
	// evaluation errors; the Java stack trace is printed after the script stack.
	root.setLastException(new EvalException(arg));
	root.saveAndResetStackTrace(stackHead);

	System.err.println(root.getLastStackTrace());
	System.err.println("Java stack:"); //$NON-NLS-1$

	arg.printStackTrace();
    }
}
