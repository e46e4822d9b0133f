/*
 * Compiles an OTScript package from an ISO-8859-1 stream that declares a class with an attribute,
 * a method and a rule, then runs its one top-level block. Trace: price 4 is below 10, so cheap
 * holds and total(3, 2) gives 4 * 3 - 2 = 10.
 */
package com.lanvebex.catrgn.otscript.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.catrgn.otscript.eval.EvalCallOts;
import com.lanvebex.catrgn.otscript.meta.OtsObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** An OTScript library given to OtsStartup is parsed, compiled and run. */
class OtsStartupTest {

    static final String SCRIPT = String.join("\n",
            "PACKAGE Shop;",
            "CLASS Item : Entity_;",
            "ATTRIBUTE Item.price : Integer;",
            "METHOD Item.total(count : Integer, rebate : Integer) : { THIS.price * count - rebate };",
            "RULE Item.cheap { THIS.price < 10 } LABEL \"Cheap\";",
            "{ TMP i := NEW(Item); i.price := 4; i.cheap IF TRUE: i.total(3, 2) ELSE: 0 };");

    @Test
    void compileStreamDefinesAndRuns() throws Exception {
        OtsStartup ots = new OtsStartup(null, null);
        List<EvalCallOts> blocks = ots.compileStream(true, ots.otRuntime.corePkg.clsObj, "shop.br",
                new ByteArrayInputStream(SCRIPT.getBytes(StandardCharsets.ISO_8859_1)));

        // The declarations yield no block, so the trailing braces are the only block returned.
        assertEquals(1, blocks.size());
        List<Object> result = blocks.get(0).callStack(null, ots.makeEvaluator(null, true, "en"),
                new OtsObject.OtsUserObj(ots.otRuntime.corePkg.clsObj));
        assertEquals(List.of(10), result);
    }
}
