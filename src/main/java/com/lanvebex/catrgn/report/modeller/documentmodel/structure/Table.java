/*
 * Models a table whose rows may sit directly under it or nested inside Context and Loop elements,
 * and keeps its fixed-column rows the same width as rows and columns are added or removed. The
 * column count comes from recursively gathering every Row descendant and taking the widest fixed
 * row, with dynamic-column rows counted as zero. insertRow and removeRow measure that width and
 * then call the column walks to pad or trim the other rows, so the row's parent must lie inside
 * this table.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.IgnorableEmptyElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Table extends Structure implements IgnorableEmptyElement {

  private static final long serialVersionUID = -2629300971972589774L;

  /**
   * A Row answers with its own flag, a Loop recurses into its children through
   * LOOP_HAS_DYNAMIC_COLUMNS, and anything else, Context included, gives false; the predicates can
   * refer to one another because the fields are read only when a lambda runs, after class
   * initialization.
   */
  private static Predicate<DocumentElement> ELEMENT_HAS_DYNAMIC_COLUMNS = (e) -> (e instanceof Row) ? Table.ROW_HAS_DYNAMIC_COLUMNS.test((Row)e)
                                                                                                    : (e instanceof Loop) ? Table.LOOP_HAS_DYNAMIC_COLUMNS.test((Loop)e)
                                                                                                                          : false;

  private static Predicate<Loop> LOOP_HAS_DYNAMIC_COLUMNS = (l) -> l.getChildren().stream().anyMatch(Table.ELEMENT_HAS_DYNAMIC_COLUMNS);

  private static Predicate<Row> ROW_HAS_DYNAMIC_COLUMNS = (r) -> r.hasDynamicColumns();

  public static Table getParentTable(final AbstractObject object) {

    // Walks up the ancestors and returns null, not an empty Optional, when no Table encloses the
    // object.
    return (Table)object.findParent(e -> e instanceof Table).orElse(null);
  }

  private boolean ignoreIfEmpty;

  public Table() {

    super("table");
  }

  @Override
  public void accept(final DocumentModelVisitor v) {

    v.visit(this);
  }

  @Override
  public boolean acceptChild(final DocumentElement element) {

    return super.acceptChild(element) //
           || (element instanceof Context || element instanceof Loop) && this.acceptGrandChildren(element) //
           || (element instanceof Row);
  }

  /**
   * Gathers every Row under the table in document order, descending through non-Row elements but
   * never into a Row.
   */
  private java.util.List<Row> collectRows() {

    return this.getChildren().stream() //
        .flatMap(e -> this.collectRows(e).stream()) //
        .collect(Collectors.toList());
  }

  private java.util.List<Row> collectRows(final DocumentElement element) {

    return (element instanceof Row) ? Collections.singletonList((Row)element) //
                                    : element.getChildren().stream() //
                                        .flatMap(c -> this.collectRows(c).stream()) //
                                        .collect(Collectors.toList());
  }

  @Override
  protected void copyProperties(final DocumentElement copy) {

    Table table = (Table)copy;
    super.copyProperties(copy);
    table.setIgnoreIfEmpty(this.ignoreIfEmpty);
  }

  public int getNumberOfColumns() {

    // Example: fixed rows of 3 and 4 cells plus a dynamic row give 4; a table with no rows gives
    // 0.
    return this.collectRows().stream().map(r -> r.hasDynamicColumns() ? 0 : r.getChildren().size()).max(Comparator.naturalOrder()).orElse(0);
  }

  public boolean hasDynamicColumns() {

    // Only direct Row children and Rows reached through Loops are checked, so a Row under a
    // Context is not seen here, unlike in collectRows.
    return this.getChildren().stream().anyMatch(ELEMENT_HAS_DYNAMIC_COLUMNS);
  }

  @Override
  public void initializeNewInstance() {

    super.initializeNewInstance();
    // Every new table starts with a HeaderRow as its first child, initialized after it is
    // attached.
    HeaderRow row = new HeaderRow();
    this.addChild(0, row);
    row.initializeNewInstance();
  }

  public void insertColumn(final int index,
                           final DocumentElement row,
                           final Cell cell) {

    // When row is given, get() requires an enclosing Row to exist; if that Row has dynamic
    // columns, cell goes into row alone and the other rows stay unchanged.
    boolean insideNativeRow = (row != null) && ((Row)row.findParent(c -> c instanceof Row).get()).hasDynamicColumns();
    if (insideNativeRow) {
      row.addChild(index, cell);
      return;
    }
    // Otherwise every fixed-column row gets a new cell at index and the row equal to row gets cell
    // instead; with row null, as insertRow passes, each fixed row just gets a fresh cell.
    this.insertColumn(index, this, row, cell);
  }

  public void insertColumn(final int index,
                           final Map<Row, Cell> rows) {

    // Places each mapped cell at the same index in its own row, without touching or checking the
    // width of any other row.
    for(Map.Entry<Row, Cell> e : rows.entrySet()) {
      e.getKey().addChild(index, e.getValue());
    }
  }

  private void insertColumn(final int index,
                            final DocumentElement parent,
                            final DocumentElement row,
                            final Cell cell) {

    for(DocumentElement child : parent.getChildren()) {
      if (child instanceof Row) {
        Row r = (Row)child;
        if (r.equals(row)) {
          r.addChild(index, cell);
        }
        else if (!r.hasDynamicColumns()) {
          r.addChild(index, r.createNewChildCell());
        }
      }
      else {
        // Descends through Context, Loop or other non-Row children to reach nested rows.
        this.insertColumn(index, child, row, cell);
      }
    }
  }

  public void insertRow(final int index,
                        final DocumentElement parent,
                        final Row row) {

    // Example: table width 3 and a new row of 5 cells appends columns at 3 and 4 across the
    // existing fixed rows; a new row of 2 cells instead gets one initialized cell at index 2.
    int nColumn = this.getNumberOfColumns();
    int rColumn = row.getChildren().size();
    if (nColumn < rColumn) {
      for(int i = 0; i < (rColumn - nColumn); i++) {
        // Each call appends a fresh cell after the last column in every fixed-column row.
        this.insertColumn(nColumn + i, null, null);
      }
    }
    else {
      if (rColumn < nColumn) {
        for(int i = 0; i < (nColumn - rColumn); i++) {
          Cell cell = row.createNewChildCell();
          cell.initializeNewInstance();
          row.addChild(rColumn + i, cell);
        }
      }
    }
    // The row is attached only after the widths match, so the column inserts above do not pad it
    // as well.
    parent.addChild(index, row);
  }

  @Override
  public boolean isIgnoredIfEmpty() {

    return this.ignoreIfEmpty;
  }

  @Override
  public void setIgnoreIfEmpty(final boolean ignoreIfEmpty) {

    this.ignoreIfEmpty = ignoreIfEmpty;
  }

  /**
   * Removes the cell at index from every fixed-column row, and from row when given even if it has
   * dynamic columns.
   */
  public void removeColumn(final int index,
                           final DocumentElement row) {

    this.removeColumn(index, this, row);
  }

  private void removeColumn(final int index,
                            final DocumentElement parent,
                            final DocumentElement row) {

    for(DocumentElement child : parent.getChildren()) {
      if (child instanceof Row) {
        if (!((Row)child).hasDynamicColumns() || child.equals(row)) {
          child.removeChild(index);
        }
      }
      else {
        this.removeColumn(index, child, row);
      }
    }
  }

  public void removeRow(final Row r,
                        final int size) {

    // The width is measured while r is still attached; if size is below it, the last columns are
    // removed from the remaining fixed rows, and if size exceeds it, cells are appended to the
    // detached r itself.
    int nColumn = this.getNumberOfColumns();
    r.getParent().removeChild(r);
    if (size < nColumn) {
      for(int i = 0; i < (nColumn - size); i++) {
        // Removal runs from the highest index down, e.g. width 5 and size 3 removes index 4 then
        // 3, so each index is still valid when reached.
        this.removeColumn(nColumn - 1 - i, null);
      }
    }
    else {
      if (nColumn < size) {
        for(int i = 0; i < (size - nColumn); i++) {
          r.addChild(nColumn + i, r.createNewChildCell());
        }
      }
    }
  }
}
