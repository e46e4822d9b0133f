/*
 * Measures how much time OTScript method calls take and writes the figures as CSV. pushMethodCall
 * and popMethodCall keep a stack of CallStat frames above a root frame at index 0. Each exit
 * charges the call's elapsed time to a per-method MethStat and adds it to the parent frame, so
 * self time leaves out callees. inStack spots re-entry of a method so that nested recursive calls
 * do not add to its total time a second time. dumpCSV writes the table, first closing any pending
 * calls on a copy. Push, pop and setStackSize also write timed periodic dumps when a period is
 * configured.
 */
package com.lanvebex.catrgn.otscript.core;

import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.pervasive.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** OTScript instruction profiling core helper. Manages call hierarchy stack and related statistics. */
@SuppressWarnings("static-method")
public class OtsProfiling {
  protected final OtsProfilingOptions options;
  // Prefix of the system dump file names
  protected String systemDumpPrefix = null;
  /** Per-method call statistics */
  protected static class MethStat {
    /**
     * Incremented on every exit of the method, whether by pop or by forced unwinding, and
     * including recursive entries.
     */
    protected long count;
    /** Time in this excluding time in called methods, inclusive recursion handling */
    protected long selfNanoTime;
    /** Total time spent in this including sub call, excluding time counted in recursive calls */
    protected long totalNanoTime;

    protected MethStat() {
      this(0, 0, 0);
    }

    protected MethStat(long count, long selfNanoTime, long totalNanoTime) {
      this.count = count;
      this.selfNanoTime = selfNanoTime;
      this.totalNanoTime = totalNanoTime;
    }

    /**
     * Used by the copy constructor so that unwinding a clone leaves this instance's figures
     * unchanged.
     */
    protected MethStat copy() {
      return new MethStat(this.count, this.selfNanoTime, this.totalNanoTime);
    }

    /**
     * The denominator is the root frame's includedNanoTime, the summed elapsed time of exited
     * top-level calls; e.g. 30 ms total over a 120 ms root gives 0.25.
     */
    protected final double totalTimeRatio(CallStat top) {
      try {
        return (double) this.totalNanoTime / top.includedNanoTime;
      } catch (ArithmeticException ex) {
        return 1.0;
      }
    }

    /**
     * Same as totalTimeRatio but for self time; e.g. 3 ms self over a 120 ms root gives 0.025.
     */
    protected final double selfTimeRatio(CallStat top) {
      try {
        return (double) this.selfNanoTime / top.includedNanoTime;
      } catch (ArithmeticException ex) {
        return 1.0;
      }
    }

    @Override
    public String toString() {
      return "count " + this.count + " self " + this.selfNanoTime + "ns  total " + this.totalNanoTime + "ns";
    }
  }

  /**
   * Keyed by method; dumpCSV writes a null key as <STATIC_BLOCK_CODE>.
   */
  protected final Map<OtsMethod, MethStat> stats;
  /** Call stack information - element 0 corresponds to the bootstrap root */
  protected static class CallStat {
    // True in recursion, set at construction time
    protected boolean isRecursion;
    // When isRecursion is false this correspond to the profiled method
    protected final OtsMethod meth;
    /**
     * Exit time minus this value gives the call's inclusive elapsed time.
     */
    protected final long startNanoTime;
    /**
     * Sum of the elapsed times of direct callees that have already exited, subtracted at exit to
     * get self time; on the root frame it is the percentage denominator.
     */
    protected long includedNanoTime;

    // Method invocation constructor
    protected CallStat(OtsMethod meth, boolean isRecursion) {
      // Captures the start time now, so the frame must be built at the moment of entry.
      this(meth, isRecursion, System.nanoTime(), 0);
    }

    protected CallStat(OtsMethod meth, boolean isRecursion, long startNanoTime, long includedNanoTime) {
      this.isRecursion = isRecursion;
      this.meth = meth;
      this.startNanoTime = startNanoTime;
      this.includedNanoTime = includedNanoTime;
    }

    protected CallStat copy() {
      return new CallStat(this.meth, this.isRecursion, this.startNanoTime, this.includedNanoTime);
    }
  }

  /**
   * Index 0 is the root frame; setStackSize never removes it, because it unwinds only down to
   * depth + 1.
   */
  protected final List<CallStat> stack;

  // Recursion detection (recursion exclusions are handled at attribution time)
  protected final Set<OtsMethod> inStack;

  /**
   * Nanoseconds per millisecond, as a double so that the division keeps fractions.
   */
  protected static final double NANO_MILLI = 1000 * 1000;

  public OtsProfiling() {
    this(new OtsProfilingOptions());
  }

  public OtsProfiling(OtsProfilingOptions options) {
    this.stack = new ArrayList<>();
    this.inStack = new HashSet<>();
    this.stats = new HashMap<>();
    // The root frame exists before any push, so the first popMethodCall has a parent to credit.
    this.stack.add(new CallStat(null, false));   // Bootstrap root
    this.options = options;
    // Long.MAX_VALUE disables periodic dumps; 0 means the first tryPeriodicDump only schedules
    // one.
    this.nextPeriodicDump = this.getDumpPeriod() <= 0 ? Long.MAX_VALUE : 0;
  }

  /**
   * Deep-copies the frames and stats; nextPeriodicDump stays 0 and systemDumpPrefix stays null in
   * the copy.
   */
  protected OtsProfiling(OtsProfiling other) {
    this.options = other.options;
    this.stack = new ArrayList<>();
    for (CallStat st : other.stack) {
      this.stack.add(st.copy());
    }
    this.inStack = new HashSet<>();
    this.inStack.addAll(other.inStack);
    this.stats = new HashMap<>();
    for (Map.Entry<OtsMethod, MethStat> stKV : other.stats.entrySet()) {
      this.stats.put(stKV.getKey(), stKV.getValue().copy());
    }
  }

  /**
   * The when argument is the call's elapsed time. Self time grows by elapsed minus callee time,
   * e.g. 10 ms with 7 ms in callees adds 3 ms. Total grows only for the non-recursive frame: if f
   * runs 10 ms and calls itself for 4 ms, total gains 10, not 14.
   */
  protected void updateMethStat(CallStat sub, long when) {
    MethStat stat = this.stats.get(sub.meth);
    if (stat == null)
      this.stats.put(sub.meth, stat = new MethStat());
    ++stat.count;
    stat.selfNanoTime += when - sub.includedNanoTime;
    // Don't include total time for recursive call
    if (!sub.isRecursion)
      stat.totalNanoTime += when;
  }

  /** Force stack size to specific size (and account for every call over this depth as exiting). */
  protected void setStackSize(int depth) {
    // One timestamp for every unwound frame, so they all end at the same instant.
    long when = System.nanoTime();
    // Forget all but topmost calls
    for (int index = this.stack.size() - 1, nout = depth + /*Bootstrap shift*/1; index >= nout; --index) {
      CallStat sub = this.stack.remove(index);
      // Only the non-recursive frame put the method into inStack, so only that frame removes it
      // while outer frames stay marked.
      if (!sub.isRecursion)
        this.inStack.remove(sub.meth);
      // Update as if it was exiting (See also popMethodCall())
      long spentTime = when - sub.startNanoTime;
      this.updateMethStat(sub, spentTime);
      // Push own execution time for parent
      if (index > 0)
        this.stack.get(index - 1).includedNanoTime += spentTime;
    }
    this.tryPeriodicDump();
  }

  /**
   * The dump check runs before the frame is created, so writing a dump is charged to the caller,
   * not to the new call.
   */
  protected void pushMethodCall(OtsMethod meth) {
    this.tryPeriodicDump();
    // The call is recursive when the method already has an open non-recursive frame.
    boolean isRecursion = this.inStack.contains(meth);
    CallStat stat = new CallStat(meth, isRecursion);
    this.stack.add(stat);
    if (!isRecursion)
      this.inStack.add(meth);
  }

  protected void popMethodCall() {
    // Closes the most recent push, so pops must mirror pushes in LIFO order.
    CallStat sub = this.stack.remove(this.stack.size() - 1);
    if (!sub.isRecursion)
      this.inStack.remove(sub.meth);
    long when = System.nanoTime();
    long spentTime = when - sub.startNanoTime; // Including subcalls
    this.updateMethStat(sub, spentTime);
    // Push own execution time for parent
    CallStat parent = this.stack.get(this.stack.size() - 1);
    // The parent's inclusive time receives the child's inclusive time, which is later subtracted
    // from the parent's self time.
    parent.includedNanoTime += spentTime;
    this.tryPeriodicDump();
  }

  /**
   * Wall-clock milliseconds of the next periodic dump; 0 means not yet scheduled and
   * Long.MAX_VALUE means disabled.
   */
  protected long nextPeriodicDump;
  /**
   * Shared by all instances; it numbers dump prefixes when the num option is set.
   */
  protected static long dumpCount = 0;

  /**
   * The configured period is in seconds; e.g. 60 becomes 60000 ms.
   */
  protected int getDumpPeriod() {
    return this.options.systemDump().period() * 1000;
  }

  protected void tryPeriodicDump() {
    if (this.nextPeriodicDump <= Long.MAX_VALUE) {
      // The first call only schedules the next dump one period ahead.
      if (this.nextPeriodicDump == 0) {
        this.nextPeriodicDump = System.currentTimeMillis() + this.getDumpPeriod();
      } else if (this.nextPeriodicDump < Long.MAX_VALUE && System.currentTimeMillis() > this.nextPeriodicDump) {
        // Reset next dump time even if dump fails
        try {
          this.periodicSystemDump();
        } finally {
          // Rescheduling in finally means a throwing dump is retried only after a full period, not
          // on every push or pop.
          this.nextPeriodicDump = System.currentTimeMillis() + this.getDumpPeriod();
        }
      }
    }
  }

  protected static void appendTime(Appendable ap, long nanoTime) throws IOException {
    double milliTime = nanoTime / NANO_MILLI;
    if (milliTime == 0)
      ap.append('0');
    // Above 1 ms the value is cut to whole milliseconds, e.g. 2,700,000 ns gives "2".
    if (milliTime > 1)
      ap.append(String.format(Locale.ROOT, "%d", (long) milliTime));
    else
      ap.append(String.format(Locale.ROOT, "%s0.%06d", nanoTime < 0 ? "-" : "", Math.abs(nanoTime)));
  }

  /**
   * Ascending order; dumpCSV reverses compareTotal to list the largest first.
   */
  public static int compareSelf(MethStat o1, MethStat o2) {
    return Long.compare(o1.selfNanoTime, o2.selfNanoTime);
  }

  public static int compareTotal(MethStat o1, MethStat o2) {
    return Long.compare(o1.totalNanoTime, o2.totalNanoTime);
  }

  /** Dump the stats to CSV format.
   * When calls are still pending, they are closed on a copy of this profiling before dumping. */
  public void dumpCSV(Appendable ap) throws IOException {
    // Unwinding a clone to the root counts open calls up to now, while this instance keeps its
    // stack and can go on profiling; the recursive call then takes the else branch.
    if (this.stack.size() > 1) {
      // Still methods pushed
      OtsProfiling prof2 = new OtsProfiling(this);
      prof2.setStackSize(0);
      prof2.dumpCSV(ap);
    } else {
      ap.append("\"Package\",\"Class\",\"Method\",\"Count\",\"Self %\",\"Total %\",\"Self ms\",\"Total ms\"\r\n");
      // total ratio is a bit strange maybe as it doesn't take into account that method is pushed several times. Should be the external method call ideally
      List<Map.Entry<OtsMethod, MethStat>> sortedStats = new ArrayList<>(this.stats.entrySet());
      // Rows are ordered by total time, largest first.
      sortedStats.sort(Comparator.<Map.Entry<OtsMethod, MethStat>, MethStat>
                                                                                    comparing(e -> e.getValue(), OtsProfiling::compareTotal)
                                                                                .reversed());
      CallStat top = this.stack.get(0);
      for (Map.Entry<OtsMethod, MethStat> stat : sortedStats) {
        OtsMethod meth = stat.getKey();
        MethStat methStat = stat.getValue();
        ap.append('"');
        if (meth == null) {
          ap.append("-\",\"-\",\"<STATIC_BLOCK_CODE>");
        } else {
          ap.append(meth.implCls.packageOwner.fullName()).append("\",\"").append(meth.implCls.name).append("\",\"").append(meth.name);
        }
        ap.append("\",\"").append(Long.toString(methStat.count));
        // Locale.ROOT keeps '.' as the decimal mark; e.g. 3 ms self over a 120 ms root prints
        // 2.50%.
        ap.append("\",\"").append(String.format(Locale.ROOT, "%.2f%%", 100.0 * methStat.selfTimeRatio(top)));
        ap.append("\",\"").append(String.format(Locale.ROOT, "%.2f%%", 100.0 * methStat.totalTimeRatio(top)));
        ap.append("\",\"");
        appendTime(ap, methStat.selfNanoTime);
        ap.append("\",\"");
        appendTime(ap, methStat.totalNanoTime);
        ap.append("\"\r\n");
      }
    }
  }

  public boolean dumpCSV(File out) {
    return this.dumpCSV(out, true);
  }

  public boolean dumpCSV(File out, boolean logInfo) {
    // With no charset given, OutputStreamWriter uses the platform default; try-with-resources
    // closes the file.
    try (Writer fw = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(out)))) {
      this.dumpCSV(fw);
      if (logInfo)
        Logger.info("OTScript profiling dump {}", out);
      return true;
    } catch (IOException ex) {
      Logger.error("Failed to write OTScript profiling dump {}", out, ex);
      return false;
    }
  }

  protected File csvFile(String base, String suffix, boolean timestamped) {
    // %3$t reads the third argument, the current millis, giving year, month, day, hour, minute and
    // second joined by '-' after base/suffix.
    String pattern = "%s/%s" + (timestamped ? "-%3$tY-%3$tm-%3$td-%3$tH-%3$tM-%3$tS" : "") + ".csv";
    return new File(String.format(Locale.ROOT, pattern, base, suffix, System.currentTimeMillis()));
  }

  /**
   * The non-short-circuit &= still runs the system dump after a failed CSV write; the result is
   * true only if every attempted write succeeded.
   */
  public boolean dumpCSV() {
    boolean result = true;
    if (this.options.csvFile() != null)
      result &= this.dumpCSV(this.options.csvFile(), false);
    result &= this.systemDump();
    return result;
  }

  protected void ensureSystemDumpPrefix() {
    if (this.systemDumpPrefix == null) {
      // Computed once per instance; with num set, the second instance to reach this gets, e.g.,
      // prefix-num2.
      this.systemDumpPrefix = this.options.systemDump().prefix() + (this.options.systemDump().num() ? "-num" + (++dumpCount) : "");
    }
  }

  protected boolean periodicSystemDump() {
    this.ensureSystemDumpPrefix();
    // Always timestamped with a -periodic suffix, so each periodic dump goes to its own file.
    return this.dumpCSV(this.csvFile(this.options.systemDump().dir(), this.systemDumpPrefix + "-periodic", true));
  }

  private boolean systemDump() {
    if (!this.options.systemDump().isActivated())
      return true;
    this.ensureSystemDumpPrefix();
    // Returns true when inactive, so dumpCSV() is not marked failed; without history each dump
    // overwrites the same file.
    return this.dumpCSV(this.csvFile(this.options.systemDump().dir(), this.systemDumpPrefix, this.options.systemDump().history()));
  }
}
