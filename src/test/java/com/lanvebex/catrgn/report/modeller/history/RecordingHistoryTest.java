/*
 * Checks undo, redo and the saved mark of a document history, using Changes that each pair a do
 * action with an undo action on a shared list. RecordingHistory applies each processed change and
 * keeps it for undo and redo, while NullHistory applies changes and records nothing.
 */
package com.lanvebex.catrgn.report.modeller.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.modeller.history.change.Change;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Undo/redo of document model edits. */
class RecordingHistoryTest {

    /**
     * JUnit Jupiter creates a new instance for each test by default, so every test starts with an
     * empty list.
     */
    private final List<String> model = new ArrayList<>();

    private Change add(String s) {
        // Undo drops the last element, which is correct only because the history undoes changes in
        // reverse order.
        return new Change(() -> model.add(s), () -> model.remove(model.size() - 1));
    }

    @Test
    void undoAndRedo() {
        History history = new RecordingHistory();
        history.process(add("a"));
        history.process(add("b"));
        assertEquals(List.of("a", "b"), model);

        history.undo();
        history.undo();
        assertEquals(List.of(), model);
        assertFalse(history.canUndo());
        // Undoing with nothing left neither throws nor changes the list.
        history.undo(); // nothing left: ignored

        history.redo();
        assertEquals(List.of("a"), model);
        assertTrue(history.canRedo());

        // a new change drops what could still be redone
        history.process(add("c"));
        assertFalse(history.canRedo());
        assertEquals(List.of("a", "c"), model);
    }

    @Test
    void savedMarkFollowsUndoAndRedo() {
        History history = new RecordingHistory();
        assertTrue(history.isSaved());
        history.process(add("a"));
        assertFalse(history.isSaved());
        history.save();
        assertTrue(history.isSaved());
        // The saved mark is a position in the history: undoing moves away from it and redoing
        // returns to it.
        history.undo();
        assertFalse(history.isSaved());
        history.redo();
        assertTrue(history.isSaved());
    }

    @Test
    void aHistoryThatRecordsNothingStillAppliesTheChange() {
        History history = NullHistory.INSTANCE;
        history.process(add("a"));
        assertEquals(List.of("a"), model);
        assertFalse(history.canUndo());
    }
}
