/*
 * Pins down the OTScript language by compiling small sources as one top-level block and comparing
 * the list of values it yields. The cases cover arithmetic and logic precedence, set operators,
 * string escapes, iteration with EACH, conditionals, TMP variables, CATCH matching, core string,
 * collection and time methods, refusal of a file read outside the authorized paths, and the
 * positions that parse and compile errors report.
 */
package com.lanvebex.catrgn.otscript.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.eval.EvalCallOts;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.meta.OtsObject;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the language: grammar, lexer, compiler and the core system's methods. */
class OtscriptLanguageTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own runtime, and
     * the authorized path added in one test does not reach the others.
     */
    final OtsStartup ots = new OtsStartup(null, null);

    /** Compiles the source as one top-level block and returns its values. */
    List<Object> eval(String source) throws Exception {
        // Wrapping the source in braces makes statements separated by ";" one block, which is why
        // only blocks.get(0) is run, and why errors on the first line are shifted by the two added
        // characters.
        List<EvalCallOts> blocks = ots.compileString(true, ots.otRuntime.corePkg.clsObj, "test", "{ " + source + " }");
        return blocks.get(0).callStack(null, ots.makeEvaluator(null, true, "en"),
                new OtsObject.OtsUserObj(ots.otRuntime.corePkg.clsObj));
    }

    @Test
    void operatorsAndPrecedence() throws Exception {
        // Trace: 2 * 3 = 6 and 4 / 2 = 2 are computed first, then 1 + 6 - 2 = 5, with integer
        // division keeping an Integer.
        assertEquals(List.of(5), eval("1 + 2 * 3 - 4 / 2"));
        assertEquals(List.of(14), eval("2 * (3 + 4)"));
        // Unary minus binds tighter than +, so this is (-3) + 1 = -2.
        assertEquals(List.of(-2), eval("-3 + 1"));
        // One double operand makes the result the Double 5.0.
        assertEquals(List.of(5.0), eval("2.5 * 2"));
        // AND binds tighter than OR: FALSE AND FALSE is false, and TRUE OR false is true.
        assertEquals(List.of(true), eval("TRUE OR FALSE AND FALSE"));
        assertEquals(List.of(true), eval("NOT 1 = 2 AND 2 <= 3 AND 3 >= 3 AND 1 <> 2"));
        assertEquals(List.of(true), eval("3 ISA Integer"));
        // set operators: union, difference, intersection, equality of contents
        assertEquals(List.of(1, 2, 3), eval("1 $+ 2 $+ 3"));
        assertEquals(List.of(1, 3), eval("(1 $+ 2 $+ 3) $- 2"));
        assertEquals(List.of(2, 3), eval("(1 $+ 2 $+ 3) $* (2 $+ 3)"));
        // $= compares contents regardless of order.
        assertEquals(List.of(true), eval("(1 $+ 2) $= (2 $+ 1)"));
        // string escapes: doubled quote, "t tab, "u hex code, | separates languages
        assertEquals(List.of("it\"s\tA"), eval("\"it\"\"s\"t\"u0041\" | \"other language\""));
    }

    @Test
    void eachFilterSortBySelectUnique() throws Exception {
        // EACH keeps the collection's order, so 3, 1, 2 maps to 30, 10, 20.
        assertEquals(List.of(30, 10, 20), eval("(3 $+ 1 $+ 2).{ EACH * 10 }"));
        assertEquals(List.of(3, 2), eval("(3 $+ 1 $+ 2)[EACH > 1]"));
        assertEquals(List.of(1, 2, 3), eval("(3 $+ 1 $+ 2).SORTBY(EACH)"));
        // Duplicates are dropped, keeping the first occurrence: 1, 1, 2 becomes 1, 2.
        assertEquals(List.of(1, 2), eval("(1 $+ 1 $+ 2).SELECTUNIQUE(EACH)"));
        // ^EACH is the outer loop's element: 1+10, 1+20, 2+10, 2+20.
        assertEquals(List.of(11, 21, 12, 22), eval("(1 $+ 2).{ (10 $+ 20).{ ^EACH + EACH } }"));
        // EACHINDEX counts from 1.
        assertEquals(List.of(1, 2), eval("(\"x\" $+ \"y\").{ EACHINDEX }"));
        // Trace: the tokens c, a, b, d lose b, are sorted to a, c, d and reversed to d, c, a, and
        // a "-" goes before every element after the first, giving "d-c-a".
        assertEquals(List.of("d-c-a"), eval("TMP s := \"\"; $REV(\"c,a,b,d\".STRTOKENS(\",\")[EACH <> \"b\"].SORTBY(EACH)).{ "
                + "EACHINDEX > 1 IF TRUE: { s := s $+ \"-\" }; s := s $+ EACH; }; $STRSEP(s, \"\")"));
    }

    @Test
    void ifElseAndDefault() throws Exception {
        // The subject 6 is compared with each IF in turn, and the first match gives the value.
        assertEquals(List.of("six"), eval("6 IF 5: \"five\" IF 6: \"six\" ELSE: \"other\""));
        assertEquals(List.of("other"), eval("7 IF 5: \"five\" ELSE: \"other\""));
        // IFNOT 5 fails because the subject is 5, so ELSE applies.
        assertEquals(List.of("is5"), eval("5 IFNOT 5: \"not5\" ELSE: \"is5\""));
        assertEquals(List.of("re"), eval("\"abc\" IFRE \"a.*\": \"re\" ELSE: \"no\""));
        // VOID(String) is an empty value of type String, so DEFAULT supplies "dflt".
        assertEquals(List.of("dflt"), eval("VOID(String) DEFAULT \"dflt\""));
        assertEquals(List.of("set"), eval("\"set\" DEFAULT \"dflt\""));
    }

    @Test
    void tmpVariables() throws Exception {
        assertEquals(List.of(6), eval("TMP x := 5; x := x + 1; x"));
        // += adds 3 as a second value of y instead of summing, so y ends up holding 4 and 3.
        assertEquals(List.of(4, 3), eval("TMP y : Integer; y := 4; y += 3; y"));
    }

    @Test
    void catchMatchesTheMessage() throws Exception {
        // The CATCH patterns are tried in order against the message "boom": "x*" fails and "b*"
        // matches.
        assertEquals(List.of("caught"), eval("RAISE(\"boom\") CATCH \"x*\": \"other\" CATCH \"b*\": \"caught\""));
        assertEquals(List.of("any"), eval("RAISE(\"boom\") CATCH \"x*\": \"other\" CATCH \"any\""));
    }

    @Test
    void coreMethods() throws Exception {
        assertEquals(List.of("a", "b", "c"), eval("\"a,b,c\".STRTOKENS(\",\")"));
        assertEquals(List.of("HELLO"), eval("\"Hello\".STRUPPER"));
        // STRSUB takes one-based, inclusive positions: 2 to 3 of "abcdef" is "bc".
        assertEquals(List.of("bc"), eval("\"abcdef\".STRSUB(2, 3)"));
        assertEquals(List.of(6), eval("$SUM(1 $+ 2 $+ 3)"));
        assertEquals(List.of(2), eval("$CNT(4 $+ 5)"));
        // The output shows what each code prints: $d is the day without padding, $m the short
        // month name, $Y the year and $j the short weekday name.
        assertEquals(List.of("5 Mar 2024 Tue"), eval("\"2024-03-05\".STRTOTIME(\"$Y-$N-$D\").TIMETOSTR(\"$d $m $Y $j\")"));
    }

    @Test
    void subPairsEveryStartWithEveryEnd() throws Exception {
        // Start 2 is paired with each end: positions 2 to 3 give 20, 30, then 2 to 4 give 20, 30,
        // 40, and the pieces are concatenated.
        assertEquals(List.of(20, 30, 20, 30, 40), eval("$SUB(10 $+ 20 $+ 30 $+ 40 $+ 50, 2, 3 $+ 4)"));
    }

    @Test
    void aReadOutsideTheAuthorizedPathsIsRefused() {
        // Only "/data" is authorized, so reading a file under "/srv" raises an EvalException
        // naming the access kind and the path.
        ots.otRuntime.securityManager.addAuthorizedPath("/data", false);
        EvalException ex = assertThrows(EvalException.class, () -> eval("\"/srv/reports/notes.txt\".FILECONTENTS"));
        assertEquals("No ReadFile access for /srv/reports/notes.txt", ex.getMessage());
    }

    @Test
    void syntaxErrorNamesTheToken() {
        OtsParseException ex = assertThrows(OtsParseException.class, () -> eval("1 + ;"));
        assertTrue(ex.getMessage().contains(";"), ex.getMessage());
        ex = assertThrows(OtsParseException.class, () -> eval("1 +\n 2 # 3"));
        assertEquals("2:4: unexpected character '#'", ex.getMessage());
    }

    @Test
    void compileErrorNamesTheProblemAndPosition() {
        CompileException ex = assertThrows(CompileException.class, () -> eval("1;\n  unknownVar := 2"));
        assertTrue(ex.getMessage().startsWith("2:3 ") && ex.getMessage().contains("unknownVar"), ex.getMessage());
    }
}
