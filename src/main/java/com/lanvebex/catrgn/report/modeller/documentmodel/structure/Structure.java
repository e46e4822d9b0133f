/*
 * Abstract base for layout elements of the document model: it passes a type name up to
 * DocumentElement and adds a style string. It also exposes fixed lists of structure type names, of
 * names whose structures take text, and of the concrete structure classes.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;

import java.util.Arrays;

public abstract class Structure extends DocumentElement {

  private static final long serialVersionUID = -5708820904724222244L;

  public static final java.util.List<String> ACCEPT_TEXT_STRUCT_TYPES = Arrays.asList("paragraph", "sectionTitle", "cell", "columnTitle", "ulink", "context");

  public static final java.util.List<Class<? extends Structure>> CLASSES = Arrays.asList(Anchor.class, BodyCell.class, BodyRow.class, Context.class, HeaderCell.class, HeaderRow.class, Hyperlink.class, Paragraph.class, Section.class, SectionTitle.class,
      Table.class, List.class, ListItem.class);

  public static final java.util.List<String> TYPES = Arrays.asList("title", "paragraph", "itemizedlist", "listitem", "table",
                                                  "titleRow", "columnTitle", "line", "cell", "ulink", "sectionTitle", "anchor", "context");

  private String style;

  public Structure(final String type) {

    super(type);
  }

  @Override
  protected void copyProperties(final DocumentElement copy) {

    // The parent's properties are copied first, then the style; the cast requires copy to be a
    // Structure.
    super.copyProperties(copy);
    ((Structure)copy).setStyle(this.style);
  }

  public String getStyle() {

    return this.style;
  }

  public void setStyle(final String style) {

    this.style = style;
  }
}
