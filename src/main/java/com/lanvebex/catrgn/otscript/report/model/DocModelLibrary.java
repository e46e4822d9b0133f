/*
 * Contract for looking up a document model by its name.
 */
package com.lanvebex.catrgn.otscript.report.model;

import com.lanvebex.catrgn.report.modeller.documentmodel.Document;

public interface DocModelLibrary
{
    public Document getDocument(String name) throws DocLibraryException;
}
