package com.lanvebex.catrgn.otscript.core;

import java.util.List;

/**
 * Script-side messages: an evaluator forwards info, log, debug and okCancel to a handler of this
 * type, and DUMMY is the handler used until one is set.
 */
public interface InfoMethods extends SpecialMethods {

    /**
     * No-op handler: messages are shown nowhere and okCancel answers OK, so scripts keep running
     * where no message support is installed.
     */
    public static InfoMethods DUMMY = new InfoMethods() {
        public void info(List<String> obj) {
        }

        public void log(List<String> obj) {
        }

        public void debug(List<String> obj) {
        }

        public boolean okCancel(List<String> obj) {
            // Answering true lets a script that asks for confirmation carry on as if the user had
            // chosen OK.
            return true;
        }
    };

    /**
     * Receives every message string of one script call together, as one list rather than one
     * string per call.
     */
    public void info(List<String> obj);

    public void log(List<String> obj);

    public void debug(List<String> obj);

    /**
     * Returns true when the user chose OK.
     */
    public boolean okCancel(List<String> obj);
}
