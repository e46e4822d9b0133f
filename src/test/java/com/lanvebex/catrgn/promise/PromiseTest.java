package com.lanvebex.catrgn.promise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** Promise resolution and rejection: callback order, single settlement and chaining. */
class PromiseTest {

    @Test
    void aChainTransformsTheResultAndRecoversFromAFailure() {
        List<Consumer<Integer>> resolver = new ArrayList<>();
        List<Object> seen = new ArrayList<>();

        // The executor only keeps resolve, so the promise stays pending until the test calls it.
        Promise<Integer> pending = new Promise<>((resolve, reject) -> resolver.add(resolve));
        pending.then(x -> x + 1)
                .thenPromise(x -> x > 2 ? Promise.<Integer>reject(new IllegalStateException("big " + x)) : Promise.resolve(x))
                .then(x -> x * 100)
                .failed(e -> -1)
                .onSuccess(seen::add);

        assertEquals(List.of(), seen);
        // 2 + 1 = 3, and 3 > 2 rejects, so x * 100 is skipped and failed turns the failure into
        // -1.
        resolver.get(0).accept(2);
        assertEquals(List.of(-1), seen);
    }

    @Test
    void callbacksRunInRegistrationOrderAndOnlyOnce() {
        List<String> log = new ArrayList<>();
        List<Consumer<String>> resolver = new ArrayList<>();
        List<Consumer<Throwable>> rejecter = new ArrayList<>();
        Promise<String> p = new Promise<>((resolve, reject) -> {
            resolver.add(resolve);
            rejecter.add(reject);
        });
        p.onSuccess(v -> log.add("1:" + v)).onFailure(e -> log.add("fail")).onSuccess(v -> log.add("2:" + v));

        resolver.get(0).accept("a");
        // settled once: later resolutions and rejections are ignored
        resolver.get(0).accept("b");
        // Arrives after settlement, so the onFailure callback never logs "fail".
        rejecter.get(0).accept(new RuntimeException());
        // a callback registered after settlement runs at once with the first value
        p.onSuccess(v -> log.add("3:" + v));

        assertEquals(List.of("1:a", "2:a", "3:a"), log);
    }

    @Test
    void rejectionRules() {
        RuntimeException boom = new RuntimeException("boom");
        List<Object> log = new ArrayList<>();

        // execution logic that throws rejects the promise
        new Promise<String>((resolve, reject) -> { throw boom; }).onFailure(log::add).onSuccess(log::add);
        // a failure skips the success transformers and reaches the failure handlers
        Promise.<Integer>reject(boom).then(x -> x + 1).onFailure(log::add);
        // a success passes through the failure transformers unchanged
        Promise.resolve(5).failed(e -> 0).onSuccess(log::add);
        // a fallback promise is followed on failure, a follow-up promise only on success
        Promise.<Integer>reject(boom).failedPromise(Promise.resolve(7)).onSuccess(log::add);
        // The rejection skips the follow-up promise, so only the failure handler logs.
        Promise.<Integer>reject(boom).thenPromise(Promise.resolve(8)).onSuccess(log::add).onFailure(e -> log.add("skipped 8"));
        // a retry function sees the cause and its promise's failure is conveyed
        IllegalStateException again = new IllegalStateException();
        Promise.<Integer>reject(boom).failedPromise(e -> e == boom ? Promise.reject(again) : Promise.resolve(0)).onFailure(log::add);

        // One entry per chain: the onSuccess of the first chain never runs after its failure.
        assertEquals(6, log.size());
        assertSame(boom, log.get(0));
        assertSame(boom, log.get(1));
        assertEquals(5, log.get(2));
        assertEquals(7, log.get(3));
        assertEquals("skipped 8", log.get(4));
        assertSame(again, log.get(5));
    }
}
