package com.lanvebex.catrgn.richText.html.css;

/** Simple accessor interface for fields properties.
 *
 * @param <T>
 */
public interface Accessor<T>
{
    /**
     * Reads the current value.
     */
    T get();
    void set(T value);
}
