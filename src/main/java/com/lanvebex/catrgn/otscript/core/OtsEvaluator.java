package com.lanvebex.catrgn.otscript.core;

import com.lanvebex.catrgn.literals.OtsI18N;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.OtsSystemFeature;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.SysUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * The evaluator of OTScript.
 * 
 * An instance of OtsEvaluator can run only one method at a time. If you want to invoke any
 * method from within an otScript method, you must create another instance of OtsEvaluator,
 * using the newEvaluator() method. 
 * 
 */
public class OtsEvaluator implements AskMethods, InfoMethods {

    /**
     * Default charset names to try, in that order.
     */
    static final String[] DEFAULT_CHARSET_NAMES = new String[] { "Cp1250", "ISO8859_1", "ASCII" };

    /**
     * A reusable empty method array.
     */
    static final OtsMethod[] EMPTY_METHOD_ARRAY = new OtsMethod[0];

    
    /**
     * Also supplies the security manager that guards commands and file access, and the environment
     * passed to spawned processes.
     */
    public final OtsRuntime otRuntime;

    /**
     * The scope of the global variables.
     */
    public final OtsContext otContext;

    /**
     * Per-evaluator session; newEvaluator recreates it with the same language.
     */
    public final OtsI18N.Session i18n;
    
    /**
     * The current package in which undeclared variable resolution is made.
     */
    public OtsPackage defPkg;
    
    /**
     * Null when profiling is off; every call on it is guarded by a null check.
     */
    public final OtsProfiling profiling;
    
    /**
     * The system arguments, passed on the command line.
     */
    final String[] sysArgs;
    
    /**
     * Stack of input / output streams.
     */
    final Stack<OtsStream> streamStack = new Stack<OtsStream>(); 
    
    /**
     * The default charset.
     */
    final Charset csDefault = findDefaultCharset();

    /**
     * UTF-8. Wrapper for {@link StandardCharsets#UTF_8}.
     */
    final Charset csUTF8 = StandardCharsets.UTF_8;
    
    /**
     * UCS2. Wrapper for {@link StandardCharsets#UTF_16LE}.
     */
    final Charset csUCS2 = StandardCharsets.UTF_16LE;
    
    /**
     * Pattern used to match command fragments, including spaces / tabs / EOL inside double quotes.
     */
    final Pattern cmdPattern = Pattern.compile("(?:[^ \t\r\n\"]|\\\\[^ \t\r\n\"]|\"(?:([^\"]|\\\\\")*)\")+");
    
    /**
     * Default size of buffers for I/O streams.
     */
    final int BUF_SIZE = 1024;
    
    /**
     * Character sequence used to insert new lines.
     */
    final String lineEnd = System.getProperty("line.separator");

    // 1 = "\r\n", 2 = "\n", 3 = any other line separator
    final int lineEndMode = 
            lineEnd.equals("\r\n") ? 1 : (
            lineEnd.equals("\n")   ? 2 :
                                     3);
    
    /**
     * Kept in step with profiling's own stack by pushMethodCall, popMethodCall and
     * saveAndResetStackTrace.
     */
    private final Stack<OtsMethod> callStack = new Stack<>();
    
    /**
     * Handlers start as no-op dummies, so dialog, info and clipboard calls never see a null
     * handler unless a setter is given null.
     */
    AskMethods askMethods = AskMethods.DUMMY;

    InfoMethods infoMethods = InfoMethods.DUMMY;
    
    ClipboardMethods clipboardMethods = ClipboardMethods.DUMMY;
    
    /**
     * Clock timestamp, in milliseconds since January 1, 1970.
     * Used to store a reference, measuring time elapsed between two calls to method clockdiff.
     * @see #clockdiff()
     */
    long lastclock = System.currentTimeMillis();
    
    /**
     * Only stored here, through setLastException.
     */
    Throwable lastException = null;
    
    /**
     * Ordered innermost call first; filled by saveAndResetStackTrace.
     */
    OtsMethod[] lastStackTrace = new OtsMethod [0];
    
    /**
     * Instantiates a new OtsEvaluator bound to a runtime, a context and a default package.
     * @param sysArgs the values passed on the command line, for argc / argv.
     * @param otRuntime the OtsRuntime
     * @param otContext the base OtsContext, global variables
     * @param defPkg the default package.
     * @param lang the language of the i18n session
     * @throws NullPointerException if otContext, otRuntime or defPkg is null.
     */
    public OtsEvaluator(
            String[] sysArgs, OtsRuntime otRuntime, OtsContext otContext, OtsPackage defPkg, 
            String lang) {
        // The second constructor skips this check and leaves all three null; this one requires
        // them.
        if (otContext == null || otRuntime == null || defPkg == null) throw new NullPointerException();
        
        this.otRuntime = otRuntime;
        this.otContext = otContext;
        this.defPkg = defPkg;
        this.sysArgs = sysArgs;
        // Profiling state is per evaluator and is not shared with evaluators made by newEvaluator.
        this.i18n = otRuntime.i18n.newSession(lang);
        this.profiling = otRuntime.profilingOptions.isActivated() ? 
                new OtsProfiling(otRuntime.profilingOptions)
              : null;
    }

    /**
     * Instantiates a new OtsEvaluator, which has only a reference to the OtsRuntime, 
     * and cannot access actual variables.
     * @param otRuntime the OtsRuntime
     * @param lang the language of the i18n session
     */
    public OtsEvaluator(OtsRuntime otRuntime, String lang) {
        this.otRuntime = otRuntime;
        this.otContext = null;
        this.defPkg = null;
        this.sysArgs = null;
        this.i18n = otRuntime.i18n.newSession(lang);
        this.profiling = otRuntime.profilingOptions.isActivated() ? 
                new OtsProfiling(otRuntime.profilingOptions)
              : null;
    }

    public void setAskMethods(AskMethods askMethods) {
        this.askMethods = askMethods;
    }
    
    public void setInfoMethods(InfoMethods infoMethods) {
        this.infoMethods = infoMethods;
    }
    
    public void setClipboardMethods(ClipboardMethods clipboardMethods) {
        this.clipboardMethods = clipboardMethods;
    }
    
    /**
     * Creates a new OtsEvaluator clone of this evaluator. The new OtsEvaluator references the
     * same runtime, context, package and ask / info / clipboard handlers as this, but has its
     * own streams and call stack, so both can be evaluating a method at the same time.
     * @return a new, separately created OtsEvaluator referring to the same context.
     */
    public OtsEvaluator newEvaluator() {
        // Uses the checked constructor, so cloning an evaluator built by the runtime-only
        // constructor throws NullPointerException.
        OtsEvaluator ev = new OtsEvaluator(sysArgs, otRuntime, otContext, defPkg, i18n.getLang());
        ev.askMethods = this.askMethods;
        ev.infoMethods = this.infoMethods;
        ev.clipboardMethods = this.clipboardMethods;
        return ev;
    }
    
    /**
     * Runs a system command in a separate, non-blocking process. Errors are ignored.
     * 
     * @param command the system command to run, e.g. <code>"notepad&nbsp;readme.txt"</code> 
     */
    public void sys(final String command) {
        // A denied access check is swallowed along with process errors, so the call does nothing
        // and reports nothing.
        try {
            otRuntime.securityManager.checkAccess(OtsSystemFeature.RunCommand);
            
            // The process is not waited for and its output is not read.
            Runtime.getRuntime().exec(command);
            
        }  catch (Throwable ioexc) {
            // errors are silently ignored
        }
    }

    /**
     * Attempts to find a default charset, names given by {@link #DEFAULT_CHARSET_NAMES}, 
     * in that order.
     * @return the default charset to use when otherwise not specified.
     * @throws RuntimeException if no charset was found.
     */
    public static Charset findDefaultCharset() {
        // The first name the JVM supports wins; a later name is tried only if an earlier one is
        // unsupported.
        for (String csname: DEFAULT_CHARSET_NAMES) {
            try {
                return Charset.forName(csname);
            } catch (UnsupportedCharsetException usc) {
                continue;
            }
        }
        throw new RuntimeException("Cannot find a default charset");
    }
    
    /**
     * Runs a system command synchronously and copies the standard 
     * output of the execution to the specified ouput stream.
     * 
     * @param command
     *          The command to run.
     *          
     * @param output
     *          An output byte stream.
     *          
     * @return The result of {@link SysUtil#copyOut}.
     */
    public int putsys(
        final String command, final OutputStream output) throws EvalException {
        // Outside the try, so a denied access reaches the caller instead of being wrapped as
        // EvalException.
        otRuntime.securityManager.checkAccess(OtsSystemFeature.RunCommand);
        
        try {
            
            String[] cmdTokens = SysUtil.shell(command);
                
            ProcessBuilder pb = new ProcessBuilder(cmdTokens);
            
            SysUtil.setEnv(pb, otRuntime.envVariables);
            
            // This getter only reads the setting and does not enable merging; stderr stays
            // separate from the copied output.
            pb.redirectErrorStream();
            
            return SysUtil.copyOut(pb.start(), output);
            
        } catch (IOException ioexc) {
            throw new EvalException(ioexc);
        } catch (InterruptedException e) {
            throw new EvalException(e);
        }
    }
    
    /**
     * Runs a system command synchronously and copies the standard 
     * output of the execution to a string.
     * @param command
     *          The command to run.
     *          
     * @param waitTermination
     *          Unused.
     *          
     * @return The standard output of the command.
     */
    
    public String sysw(
        final String command, boolean waitTermination) throws EvalException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        putsys(command, output);
        // Decoded with the platform default charset, not the stream stack's default.
        return output.toString();
    }
    
    
    static void throwCannotOpenFile(File file) throws EvalException {
        throw new EvalException("Cannot open file '" + file.getAbsolutePath() + "'");
    }
    
    static <T> T throwStackEmpty() throws EvalException {
        throw new EvalException("Stream stack empty");
    }
    
    /**
     * Returns the clock time elapsed since the previous call, and saves the current time for a subsequent call to clockdiff.
     * The return value is the difference truncated to an int (milliseconds), enough to measure up to approximately 25 days. 
     * @return clock milliseconds since last call
     */
    public int clockdiff() {
        // The first call measures from construction time. The cast wraps after Integer.MAX_VALUE
        // ms, about 24.8 days.
        long newclock = System.currentTimeMillis();
        long diffclock = newclock - lastclock;
        lastclock = newclock;
        return (int)diffclock;
    }
    
    /**
     * The encoding variants push a new stream on top of the current one rather than replacing it.
     */
    public OtsEvaluator futf8() throws EvalException  {
        try {
            // peek throws EmptyStackException when no stream is open, which is reported as an
            // EvalException.
            OtsStream newStream = streamStack.peek().setEncoding(csUTF8);
            streamStack.push(newStream);
            
        } catch (EmptyStackException esex) {
            throwStackEmpty();
        }
        
        return this;
    }

    public OtsEvaluator fucs2() throws EvalException  {
        try {
            OtsStream newStream = streamStack.peek().setEncoding(csUCS2);
            streamStack.push(newStream);
            
        } catch (EmptyStackException esex) {
            throwStackEmpty();
        }
        
        return this;
    }

    public OtsEvaluator filterStream(StreamUtil.Filter filter) throws EvalException {
        try {
            OtsStream newStream = streamStack.peek().addStreamFilter(filter);
            streamStack.push(newStream);
            
        } catch (EmptyStackException esex) {
            throwStackEmpty();
        } catch (IOException ioex) {
            throw new EvalException(ioex);
        }
        
        return this;
    }

    public OtsEvaluator feol(int eolMode) throws EvalException {
        try {
            OtsStream newStream = streamStack.peek().setLineEndMode(eolMode);
            streamStack.push(newStream);
            
        } catch (EmptyStackException esex) {
            throwStackEmpty();
        }
        
        return this;
    }
    
    public OtsEvaluator fopenw(File file,  boolean append) throws EvalException {
        try {
            otRuntime.securityManager.checkWriteAccess(
                append ? OtsSystemFeature.AppendFile : OtsSystemFeature.WriteFile, file);
            
            // Written streams use csDefault and the platform's line-end mode.
            streamStack.push(new OtsStream.OtsWriteStream(
                new BufferedOutputStream(new FileOutputStream(file, append)), 
                csDefault, lineEndMode));
            
        } catch (FileNotFoundException fnfex) {
            throwCannotOpenFile(file);
        }
        
        return this;
    }

    public OtsEvaluator fopenr(File file) throws EvalException {
        try {
            otRuntime.securityManager.checkReadAccess(OtsSystemFeature.ReadFile, file);
            
            streamStack.push(new OtsStream.OtsReadStream(
                new BufferedInputStream(new FileInputStream(file)), 
                csDefault));
            
        } catch (FileNotFoundException fnfex) {
            throwCannotOpenFile(file);
        }
        
        return this;
    }

    /**
     * Creates a new buffer opened for read, with the specified content, and pushes
     * it on the stream stack.
     * 
     * @param content
     *          The new buffer content
     * @return
     *          The OtsEvaluator
     */
    public OtsEvaluator openbuff(String content)  {
        // Encoded and decoded with UTF-8 on both sides, so any string round-trips.
        streamStack.push(new OtsStream.OtsReadStream(
            new ByteArrayInputStream(content.getBytes(csUTF8)), 
            csUTF8));
        
        return this;
    }

    /**
     * Creates a new buffer opened for write and pushes it on the stream stack.
     * 
     * @return
     *          The OtsEvaluator.
     */
    public OtsEvaluator openbuff() {
        streamStack.push(new OtsStream.OtsWriteStreamBuffer(csUTF8));
        return this;
    }

    
    public String close() throws EvalException {
        try {
            // Pops exactly one entry; streams pushed by the encoding, filter or line-end methods
            // each need their own close.
            OtsStream stream = streamStack.pop();
            return stream.close();
            
        } catch (EmptyStackException esex) {
            // Typed return lets the throwing helper satisfy the String result.
            return throwStackEmpty();
        }
    }

    public OtsStream.OtsWriteStream getWriter() throws EvalException {
        try {
            // Only the top stream is used; a reader on top gives streamNotWriter.
            return (OtsStream.OtsWriteStream)streamStack.peek();
        } catch (ClassCastException ccex) {
            throw OtsStream.streamNotWriter();
        } catch (EmptyStackException esex) {
            return throwStackEmpty();
        }
    }
    
    /**
     * Counted from the top of the stack: 0 is the stream most recently opened.
     */
    public OtsStream.OtsReadStream getReader(int idx) throws EvalException {
        try {
            return (OtsStream.OtsReadStream)streamAt(idx);
        } catch (ClassCastException ccex) {
            throw OtsStream.streamNotReader();
        } catch (EmptyStackException esex) {
            return throwStackEmpty();
        }
    }

    public OtsStream streamAt(int idx) throws EvalException {
        int ss = streamStack.size();
        
        // Example: with 3 streams, idx 0 maps to entry 2 and idx 2 to entry 0. idx 3 gives -1 and
        // is reported as an empty stack. A negative idx passes this check and fails in get.
        int i = ss - idx - 1;
        if (i < 0) {
            return throwStackEmpty();
        }
        
        return streamStack.get(i);
    }
    
    public String get(int idx, String mode) throws EvalException {
        OtsStream is = streamAt(idx);
        return is.get(mode);
    }
    
    public AskMethods.AskDialog createAskDialog(String title) {
        return askMethods.createAskDialog(title);
    }
    
    public void info(List<String> obj) {
        infoMethods.info(obj);
    }

    public void log(List<String> obj) {
        infoMethods.log(obj);
    }

    public void debug(List<String> obj) {
        infoMethods.debug(obj);
    }

    public boolean okCancel(List<String> obj) {
        return infoMethods.okCancel(obj);
    }
    
    public String clipboard() {
        return clipboardMethods.clipboard();
    }
    
    public String clipboard(String str) {
        return clipboardMethods.clipboard(str);
    }
    
    public void setLastException(Throwable th) {
        lastException = th;
    }
    
    public void pushMethodCall(OtsMethod method) {
        callStack.push(method);
        
        if (profiling != null) 
            profiling.pushMethodCall(method);
    }
    
    public void popMethodCall() {
        callStack.pop();
        
        if (profiling != null) 
            profiling.popMethodCall();
    }
    
    /**
     * Snapshots the call stack for getLastStackTrace, then truncates the live stack to size,
     * dropping frames left by an aborted call.
     */
    public void saveAndResetStackTrace(int size) {
        List<OtsMethod> stack = new ArrayList<>(callStack);
        int lastIdx = stack.size() - 1;
        if (lastIdx >= 0) {
            OtsMethod lastMeth = stack.get(lastIdx);
            // A topmost RAISE frame on the evaluator class is dropped, so the trace ends at the
            // method that raised.
            if (lastMeth != null && 
                lastMeth.implCls == otRuntime.corePkg.clsEvaluator && 
                "RAISE".equals(lastMeth.name)) {
                stack.remove(lastIdx);
            }
        }
 
        Collections.reverse(stack);
        lastStackTrace = stack.toArray(EMPTY_METHOD_ARRAY);
        
        // setSize only shrinks here if size is at most the current depth; a larger size would pad
        // with null entries, which are printed as static blocks.
        callStack.setSize(size);
        if (profiling != null) 
            profiling.setStackSize(size);
    }
    
    public String getLastStackTrace() {
        StringBuilder sb = new StringBuilder();
        for (OtsMethod meth: lastStackTrace) {
            // One line per frame, innermost first, as class.method.
            if (meth == null) { // Null-entry indicates static block
                sb.append("<STATIC_BLOCK_CODE>\n");
            } else {
                sb.append(meth.implCls.name).append('.').append(meth.name).append('\n');
            }
        }
        return sb.toString();
    }
    
    public int getCallStackSize() {
        return callStack.size();
    }
    
    public List<OtsMethod> getCallStack() {
        // Read-only view of the live stack; it reflects later pushes and pops.
        return Collections.unmodifiableList(callStack);
    }
}
