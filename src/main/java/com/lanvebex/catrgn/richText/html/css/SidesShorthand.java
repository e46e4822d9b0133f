/*
 * Holds four per-side values in top, right, bottom, left order and spreads a CSS shorthand's one
 * to four values over them. applyProperty asks accessors which sides each value covers and passes
 * every side and value pair to the consumer.
 */
package com.lanvebex.catrgn.richText.html.css;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Several types of element have such shorthands for left, right top, bottom
 * values (e.g. border-width, padding, margins, etc.)
 * 
 */
public class SidesShorthand<T> {
    /**
     * Indexes 0 to 3 are top, right, bottom and left; the getters and accessors need at least four
     * entries.
     */
    public final List<T> sides;

    @SafeVarargs
    public SidesShorthand(T... sides) {
        this.sides = Arrays.asList(sides);
    }

    public SidesShorthand(List<T> sides) {
        this.sides = sides;
    }

    public T top() {
        return sides.get(0);
    }

    public T right() {
        return sides.get(1);
    }

    public T bottom() {
        return sides.get(2);
    }

    public T left() {
        return sides.get(3);
    }

    /**
     * Names match exactly, so unknown or differently cased names give null.
     */
    public T side(String s) {
        switch (s) {
        case "top": return top();
        case "right": return right();
        case "bottom": return bottom();
        case "left": return left();
        default: return null;
        }
    }
    
    /**
     * Value i goes to every side in group i; with zero or more than four values there are no
     * groups and nothing is applied. E.g. [1px, 2px] gives top and bottom 1px, right and left 2px.
     */
    public void applyProperty(List<String> values, BiConsumer<T, String> consumer) {
        int i = 0;
        for (List<T> sl: accessors(values.size())) {
            for (T side: sl) {
                consumer.accept(side, values.get(i));
            }
            i = i+1;
        }
    }
    
    /**
     * One value covers all four sides in a single group, two split top and bottom from right and
     * left, three give top, then left and right, then bottom.
     */
    protected List<List<T>> accessors(int n) {
        switch (n) {
        case 1:
            return Arrays.asList(sides);
        case 2:
            return Arrays.asList(Arrays.asList(sides.get(0), sides.get(2)), Arrays.asList(sides.get(1), sides.get(3)));
        case 3:
            return Arrays.asList(Arrays.asList(sides.get(0)), Arrays.asList(sides.get(3), sides.get(1)), Arrays.asList(sides.get(2)));
        case 4:
            return Arrays.asList(Arrays.asList(sides.get(0)), Arrays.asList(sides.get(1)), Arrays.asList(sides.get(2)), Arrays.asList(sides.get(3)));
        default: return Collections.emptyList();
        }
    }
}
