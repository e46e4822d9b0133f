/*
 * Turns a document element ID string into a fresh, empty document-model object. The constructor is
 * private, so the single FACTORY instance is the only entry point. make returns the bare object:
 * it sets no parent and does not call initializeNewInstance, so that preparation is left to the
 * caller. The IDs are not the class names; several IDs are lower-case tag-like names, and the rest
 * use the DataMethodCall, DataTerminal and instruction prefixes.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Image;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Code;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.VariableData;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.MultiColumn;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.PageFormat;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.SetProperty;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Anchor;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.BodyCell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.BodyRow;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.HeaderCell;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.HeaderRow;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Hyperlink;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.List;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.ListItem;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Paragraph;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Section;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.SectionTitle;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Table;

/**
 * Strategy responsible to create a new instance of an object in terms of its type, without parameter.
 */
public final class AbstractObjectFactory {

    /**
     * The factory holds no state, so sharing one instance is enough.
     */
    public static final AbstractObjectFactory FACTORY = new AbstractObjectFactory();

    private AbstractObjectFactory() {
        // Singleton
    }

    /**
     * Matching is exact and case-sensitive; a null name makes the String switch throw
     * NullPointerException before any case is tested.
     */
    public AbstractObject make(String name) {
        switch (name) {
            case "anchor":
                return new Anchor();
            case "context":
                return new Context();
            case "ulink":
                return new Hyperlink();
            case "itemizedlist":
                // This List is the document structure class imported from the structure package,
                // not java.util.List.
                return new List();
            case "listitem":
                return new ListItem();
            case "paragraph":
                return new Paragraph();
            // The ID title yields a Section, while sectionTitle yields the SectionTitle element.
            case "title":
                return new Section();
            case "sectionTitle":
                return new SectionTitle();
            case "table":
                return new Table();
            case "titleRow":
                return new HeaderRow();
            case "columnTitle":
                return new HeaderCell();
            case "line":
                return new BodyRow();
            case "cell":
                return new BodyCell();
            case "DataMethodCallLoop":
                return new Loop();
            // Two different Text classes exist: DataMethodCallText gives the method-call terminal
            // Text, and DataTerminalText gives the data terminal Text created fully qualified
            // below.
            case "DataMethodCallText":
                return new Text();
            case "DataMethodCallImage":
                return new Image();
            case "DataTerminalText":
                return new com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text();
            case "DataTerminalCode":
                return new Code();
            case "DataTerminalVariable":
                return new VariableData();
            case "CallContext":
                return new ContextCall();
            case "SetProperty":
                return new SetProperty();
            case "PageFormat":
                return new PageFormat();
            case "CallReportModel":
                return new ReportCall();
            case "MultiColumn":
                return new MultiColumn();
            default:
                // Any ID not listed above, including an empty string, ends here, and the message
                // quotes the offending ID.
                throw new IllegalArgumentException("Unexpected '" + name + "' ID for AbstractObject.");
        }
    }
}
