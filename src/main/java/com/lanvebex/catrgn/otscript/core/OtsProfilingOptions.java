/*
 * Holds profiling settings as immutable records: an optional CSV file plus SystemDump settings for
 * the system dump (activation, directory, prefix, numbering, history, period). SystemDump defaults
 * come from environment variables. Every change returns a new record. withOption maps named keys
 * to SystemDump fields, and OtsProfiling reads the resulting values.
 */
package com.lanvebex.catrgn.otscript.core;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("javadoc")
public record OtsProfilingOptions(
  SystemDump systemDump, File csvFile
) {
  /**
   * Takes the system dump settings from the environment and sets no CSV file.
   */
  public OtsProfilingOptions() {
    this(SystemDump.fromEnvironment(), null);
  }

  /**
   * Profiling is on when either output is configured; a period alone does not turn it on.
   */
  public boolean isActivated() {
    return this.csvFile != null || this.systemDump.isActivated();
  }

  public OtsProfilingOptions withCsvFile(File csvFile) {
    return new OtsProfilingOptions(this.systemDump, csvFile);
  }

  public OtsProfilingOptions withOption(String key, String value) {
    SystemDump dump = this.systemDump.withOption(key, value);
    // The identity check works because SystemDump.withOption returns the same instance for a null
    // value or an unknown key; a recognized key always gives a new record.
    return dump != this.systemDump ? new OtsProfilingOptions(dump, this.csvFile) : this;
  }

  /**
   * A null value gives defval; an unparsable one prints the key and stack trace to stderr and also
   * gives defval.
   */
  public static int parseInt(String key, String value, int defval) {
    try {
      return value == null ? defval : Integer.parseInt(value);
    } catch (NumberFormatException ex) {
      System.err.println("Invalid format for " + key);
      ex.printStackTrace();
      return defval;
    }
  }

  /** Options for the system profiling dump. */
  public record SystemDump(
    boolean isActivated, String dir, String prefix, boolean num, boolean history, int period
  ) {
    /**
     * Starts from defaults and applies the listed variables in order; the directory is not in the
     * list, so it stays java.io.tmpdir unless set through withOption.
     */
    public static SystemDump fromEnvironment() {
      List<String> keys = Arrays.asList("OTSCRIPT_PROFILING", "OTSCRIPT_PROFILING_PREFIX", "OTSCRIPT_PROFILING_HISTORY", "OTSCRIPT_PROFILING_NUM", "OTSCRIPT_PROFILING_PERIOD");
      // A period of -1 makes getDumpPeriod non-positive, so periodic dumps stay off.
      SystemDump dump = new SystemDump(false, System.getProperty("java.io.tmpdir"), "otsprof", false, false, -1);
      for (String key : keys) {
        dump = dump.withOption(key, System.getenv(key));
      }

      return dump;
    }

    /**
     * Each key is accepted with or without the RGN_ prefix. Flags are true only for exactly "1",
     * so "true" turns them off. A null value changes nothing.
     */
    public SystemDump withOption(String key, String value) {
      if (value == null)
        return this;
      return switch (key) {
        case "OTSCRIPT_PROFILING", "RGN_OTSCRIPT_PROFILING" ->
          this.setActivated("1".equals(value));
        case "OTSCRIPT_PROFILING_DIR", "RGN_OTSCRIPT_PROFILING_DIR" ->
          this.withDir(value);
        case "OTSCRIPT_PROFILING_PREFIX", "RGN_OTSCRIPT_PROFILING_PREFIX" ->
          this.withPrefix(value);
        case "OTSCRIPT_PROFILING_HISTORY", "RGN_OTSCRIPT_PROFILING_HISTORY" ->
          this.withHistory("1".equals(value));
        case "OTSCRIPT_PROFILING_NUM", "RGN_OTSCRIPT_PROFILING_NUM" ->
          this.withNum("1".equals(value));
        case "OTSCRIPT_PROFILING_PERIOD", "RGN_OTSCRIPT_PROFILING_PERIOD" ->
          this.withPeriod(parseInt(key, value, this.period));
        default ->
          this;
      };
    }

    /**
     * This and the following with-methods copy every field and replace just one.
     */
    public SystemDump setActivated(boolean isActivated) {
      return new SystemDump(isActivated, this.dir, this.prefix, this.num, this.history, this.period);
    }

    public SystemDump withDir(String dir) {
      return new SystemDump(this.isActivated, dir, this.prefix, this.num, this.history, this.period);
    }

    public SystemDump withPrefix(String prefix) {
      return new SystemDump(this.isActivated, this.dir, prefix, this.num, this.history, this.period);
    }

    public SystemDump withNum(boolean num) {
      return new SystemDump(this.isActivated, this.dir, this.prefix, num, this.history, this.period);
    }

    public SystemDump withHistory(boolean history) {
      return new SystemDump(this.isActivated, this.dir, this.prefix, this.num, history, this.period);
    }

    public SystemDump withPeriod(int period) {
      return new SystemDump(this.isActivated, this.dir, this.prefix, this.num, this.history, period);
    }
  }
}
