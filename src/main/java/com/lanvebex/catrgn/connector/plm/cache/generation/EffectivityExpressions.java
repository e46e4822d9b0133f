/*
 * Immutable triple of variant, evolution and projected-evolution expression strings. Each with*
 * method returns a new instance with one field replaced and the other two copied, leaving the
 * receiver unchanged.
 */
package com.lanvebex.catrgn.connector.plm.cache.generation;

public class EffectivityExpressions {
    /**
     * EMPTY has all three fields null; chaining with* calls from it builds a value without
     * changing EMPTY.
     */
    public static EffectivityExpressions EMPTY = new EffectivityExpressions(null, null, null);

    public final String variant;
    public final String evolution;
    public final String evolutionProjected;

    public EffectivityExpressions(String variant, String evolution, String evolutionProjected) {
        this.variant = variant;
        this.evolution = evolution;
        this.evolutionProjected = evolutionProjected;
    }

    public EffectivityExpressions withVariant(String variant) {
        return new EffectivityExpressions(variant, this.evolution, this.evolutionProjected);
    }

    public EffectivityExpressions withEvolution(String evolution) {
        return new EffectivityExpressions(this.variant, evolution, this.evolutionProjected);
    }

    public EffectivityExpressions withEvolutionProjected(String evolutionProjected) {
        return new EffectivityExpressions(this.variant, this.evolution, evolutionProjected);
    }
}
