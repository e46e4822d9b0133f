/*
 * Checks Diff.compare and Diff.diff against a reference LCS. A script is minimal when its edited
 * elements add up to the lengths of both sequences minus twice their LCS. Each script must patch
 * the first sequence into the second and, reversed, the second back into the first. The tests also
 * check how neighbouring edits are grouped into ranges, the difference between regular and
 * physical equality, and random inputs under several cost budgets.
 */
package com.lanvebex.catrgn.pervasive.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.pervasive.diff.DiffResult.DiffEntry;
import com.lanvebex.catrgn.pervasive.diff.DiffResult.DiffOperation;

/** Diff of two sequences: a minimal edit script that patches one into the other and back. */
class DiffTest {

    static DiffResult<Character> diff(String a, String b, int maximumCost) {
        return Diff.compare(Sequences.sequence(a), Sequences.sequence(b), Equalities.regularEquality(), maximumCost);
    }

    static List<Character> chars(String s) {
        return Sequences.fill(new ArrayList<>(), Sequences.sequence(s));
    }

    /**
     * Adds the length of each entry's x range and y range, which counts deletions and additions
     * together.
     */
    static int editedElements(DiffResult<?> d) {
        int n = 0;
        for (DiffEntry e : d)
            n += (e.xTo - e.xFrom) + (e.yTo - e.yFrom);
        return n;
    }

    /**
     * Renders each entry as "+" for an addition or "-" otherwise, followed by xFrom-xTo:yFrom-yTo.
     */
    static String describe(DiffResult<?> d) {
        StringBuilder sb = new StringBuilder();
        for (DiffEntry e : d)
            sb.append(e.operation == DiffOperation.Addition ? '+' : '-')
              .append(e.xFrom).append('-').append(e.xTo).append(':').append(e.yFrom).append('-').append(e.yTo).append(' ');
        return sb.toString().trim();
    }

    /**
     * In the classic dynamic-programming table, t[i][j] is the LCS length of the first i
     * characters of a and the first j of b.
     */
    static int lcs(String a, String b) {
        int[][] t = new int[a.length() + 1][b.length() + 1];
        for (int i = 1; i <= a.length(); i++)
            for (int j = 1; j <= b.length(); j++)
                t[i][j] = a.charAt(i - 1) == b.charAt(j - 1) ? t[i - 1][j - 1] + 1 : Math.max(t[i - 1][j], t[i][j - 1]);
        return t[a.length()][b.length()];
    }

    @Test
    void theDiffOfTwoSequencesPatchesTheFirstIntoTheSecondAndBack() {
        DiffResult<Character> d = Diff.diff(Sequences.sequence("ABCABBA"), Sequences.sequence("CBABAC"), Equalities.regularEquality());

        // The LCS of the two sequences has length 4, so 7 + 6 - 2 * 4 = 5 elements are edited.
        assertEquals(5, editedElements(d));
        assertEquals(chars("CBABAC"), d.patch(chars("ABCABBA"), false));
        // With true the script is applied in reverse, turning the second sequence back into the
        // first.
        assertEquals(chars("ABCABBA"), d.patch(chars("CBABAC"), true));
    }

    @Test
    void neighbouringEditsCollapseIntoRanges() {
        // Inserting XYZ at index 2 is an empty x range 2-2 paired with the y range 2-5.
        assertEquals("+2-2:2-5", describe(diff("abc", "abXYZc", 30)));
        assertEquals("-2-5:2-2", describe(diff("abXYZc", "abc", 30)));
        assertEquals("+0-0:0-3", describe(diff("", "abc", 30)));
        assertEquals("-0-3:0-0", describe(diff("abc", "", 30)));
        assertEquals("", describe(diff("abc", "abc", 30)));
        // Trace: "a" is deleted (x 0-1), "x" is added at x 1 (y 0-1), "y" is added at x 7 (y 7-8),
        // then "h" is deleted (x 7-8).
        assertEquals("-0-1:0-0 +1-1:0-1 +7-7:7-8 -7-8:8-8", describe(diff("abcdefgh", "xbcdefgy", 30)));
    }

    @Test
    void physicalEqualityComparesReferences() {
        String a = "a", otherA = new String("a");
        Sequence<String> first = Sequences.sequence(a, "b"), second = Sequences.sequence(otherA, "b");

        assertEquals(0, editedElements(Diff.diff(first, second, Equalities.regularEquality())));
        // new String("a") is a different reference, so "a" counts as one deletion and one
        // addition, while the interned "b" still matches.
        assertEquals(2, editedElements(Diff.diff(first, second, Equalities.physicalEquality())));
    }

    @Test
    void anyBudgetGivesAMinimalScriptThatPatchesBothWays() {
        Random random = new Random(7);
        // Budget 0 is included: every budget must still yield a minimal script.
        for (int maximumCost : new int[] { 0, 1, 2, 30 }) {
            for (int t = 0; t < 400; t++) {
                String a = random(random), b = random(random);
                DiffResult<Character> d = diff(a, b, maximumCost);
                String what = a + " -> " + b + " (budget " + maximumCost + ")";

                assertEquals(a.length() + b.length() - 2 * lcs(a, b), editedElements(d), what);
                assertEquals(chars(b), d.patch(chars(a), false), what);
                assertEquals(chars(a), d.patch(chars(b), true), what);
            }
        }
    }

    /**
     * Strings of length 0 to 11 over "a", "b" and "c" give many matches, and the fixed seed 7
     * makes each run repeat.
     */
    static String random(Random random) {
        StringBuilder sb = new StringBuilder();
        for (int i = random.nextInt(12); i > 0; i--)
            sb.append((char) ('a' + random.nextInt(3)));
        return sb.toString();
    }
}
