/*
 * Declares one visit overload per kind of document model element, so a visitor can walk the tree
 * by double dispatch: an element's accept calls visit(this) on the visitor, as Document.accept
 * does, and Java picks the overload from the static type of this. Every overload but one is
 * abstract, so an implementing class must supply a method for each element kind listed here.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Image;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Code;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.VariableData;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprLiteral;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprVariable;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprVoid;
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
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

public interface DocumentModelVisitor {
	public void visit(Anchor anchor);
	/**
	 * Argument here is the variable package's class imported above.
	 */
	public void visit(Argument argument);
	/**
	 * The instruction package's Argument, which no model object holds (they hold the variable
	 * package's Argument above); visitors need not handle it.
	 */
	default void visit(com.lanvebex.catrgn.report.modeller.documentmodel.instruction.Argument argument) {
	}
	public void visit(BodyCell bodyCell);
	public void visit(BodyRow bodyRow);
	public void visit(Code code);
	public void visit(Context context);
	public void visit(ContextCall contextCall);
	public void visit(Document document);
	public void visit(DocumentParameter documentParameter);
	public void visit(ExprCode code);
	public void visit(ExprLiteral literal);
	public void visit(ExprVariable variable);
	public void visit(ExprVoid exprVoid);
	public void visit(HeaderCell headerCell);
	public void visit(HeaderRow headerRow);
	public void visit(Hyperlink link);
	public void visit(Image image);
	/**
	 * List is the structure element imported above, not java.util.List.
	 */
	public void visit(List list);
	public void visit(ListItem listItem);
	public void visit(Loop loop);
	public void visit(MultiColumn multiColumn);
	public void visit(PageFormat pageFormat);
	public void visit(Paragraph paragraph);
	public void visit(ReportCall reportCall);
	public void visit(Section section);
	public void visit(SectionTitle sectionTitle);
	public void visit(SetProperty setProperty);
	public void visit(Table table);
	/**
	 * This is the method.terminal Text; the data.terminal Text has its own overload below, spelled
	 * with its full package.
	 */
	public void visit(Text text);
	public void visit(com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text text);
	public void visit(UnexpectedObject unexpectedObject);
	public void visit(Variable variable);
	public void visit(VariableData variableData);
}
