package com.lanvebex.catrgn.api;

/**
 * Describes one typed input of a template; setInput's index points into the list of these
 * parameters.
 */
public interface TemplateParameterItf {
    /**
     * @return the id of the template parameter
     */
    String getName();

    /**
     * @return the title of the template parameter
     */
    String getTitle();

    /**
     * @return the display of the template parameter
     */
    String getDisplay();

    /**
     * @return the type of the template parameter (ex. Int)
     */
    String getTypeName();

    /**
     * @return True if the template parameter is a relationship, false if not
     */
    boolean isRelationship();

    /**
     * @return True if the template parameter is a PLM Object, false if not
     */
    boolean isPLMObject();

    /**
     * @return the cardinality type of the template parameter
     */
    int getCardinality();
}
