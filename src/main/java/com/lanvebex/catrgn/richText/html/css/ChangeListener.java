package com.lanvebex.catrgn.richText.html.css;

/** Interface for notified of property changes.
 *
 */
public interface ChangeListener
{
    /** Save current state.
     *
     * 'changedProperty()' calls following a 'saveProperties()' are related and one shall be able
     * to reverse them with a call to 'restoredProperties()'.
     */
    void saveProperties();

    /** Restore current state previously saved with invocation to 'saveProperties()'.
     *
     */
    void restoredProperties();

    /** Notifies that a property has a new value.
     *
     * @param property the property that have changed
     * @param oldValue previous property value (null is not set)
     * @param newValue new property value (null denotes 'no longer set')
     */
    void changedProperty(CssConstants.Change property, Object oldValue, Object newValue);
}
