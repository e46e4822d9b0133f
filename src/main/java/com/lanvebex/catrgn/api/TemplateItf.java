package com.lanvebex.catrgn.api;

import java.util.List;

/**
 * Describes a template as returned by ReportItf.getTemplateInformation.
 */
public interface TemplateItf {
    /**
     * @return the name of the template
     */
    String getName();

    /**
     * @return the title of the template
     */
    String getTitle();

    /**
     * @return the revision of the template
     */
    String getRevision();

    /**
     * @return the parameters of the template
     */
    List<TemplateParameterItf> getParameters();
}
