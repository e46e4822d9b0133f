/*
 * Captures System.out and System.err around each test to check where Logger sends its lines. A
 * warning goes through SLF4J with its arguments substituted. basicLog writes its own console
 * lines, with parameters in brackets and a stack trace for a final throwable.
 * createRuntimeException uses a throwable as the cause only when it is the last argument.
 */
package com.lanvebex.catrgn.pervasive.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.ext.XLogger.Level;

/** The logging front: SLF4J when the level is on there, else its own console lines. */
class LoggerTest {

    /**
     * The real streams are kept so that restore can put them back after each test, and captured
     * output never leaks into later tests.
     */
    private final PrintStream savedOut = System.out, savedErr = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();

    @BeforeEach
    void capture() {
        // Autoflush makes everything printed visible in the buffers as soon as it is written.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restore() {
        System.setOut(savedOut);
        System.setErr(savedErr);
    }

    @Test
    void aWarningGoesThroughSlf4jWithItsArgumentsSubstituted() {
        Logger.warn("Loading {} of {}", "model", 3);

        // The SLF4J output lands on the captured error stream and includes Logger's class name.
        String logged = err.toString(StandardCharsets.UTF_8);
        assertTrue(logged.contains("Loading model of 3"), logged);
        assertTrue(logged.contains(Logger.class.getName()), logged);
    }

    @Test
    void consoleLinesBracketTheParametersAndPrintATrailingThrowable() {
        Logger.basicLog(Level.INFO, "x={}", 5, "y");
        Logger.basicLog(Level.WARN, "w", new IllegalStateException("inner"), new RuntimeException("last"));

        String info = out.toString(StandardCharsets.UTF_8), warn = err.toString(StandardCharsets.UTF_8);
        // Console lines look like ">> RGN  INFO", a time, then the message. The "{}" is left
        // unreplaced and each parameter follows in its own brackets.
        assertTrue(info.matches(">> RGN  INFO \\d\\d:\\d\\d:\\d\\d\\.\\d+: x=\\{\\} \\[5\\] \\[y\\]\\R"), info);
        // WARN and above go to the error stream; only a last throwable leaves the brackets for a stack trace
        assertTrue(warn.contains(": w [java.lang.IllegalStateException: inner]" + System.lineSeparator()), warn);
        assertTrue(warn.contains("java.lang.RuntimeException: last" + System.lineSeparator() + "\tat "), warn);
    }

    @Test
    void theDevModeExceptionTakesOnlyALastThrowableAsCause() {
        Throwable cause = new IllegalArgumentException();

        RuntimeException withCause = assertThrows(RuntimeException.class, () -> Logger.createRuntimeException("msg", "a", cause));
        assertEquals("msg", withCause.getMessage());
        assertSame(cause, withCause.getCause());

        RuntimeException notLast = assertThrows(RuntimeException.class, () -> Logger.createRuntimeException("msg", cause, "a"));
        assertNull(notLast.getCause());

        // A null message is accepted, and the last throwable still becomes the cause.
        assertSame(cause, assertThrows(RuntimeException.class, () -> Logger.createRuntimeException(null, cause)).getCause());
    }
}
