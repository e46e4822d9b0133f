/*
 * Represents a CSS display value as an immutable pair of an outer role (Outside) and an inner
 * layout (Inside). Each enum keeps CSS_NAMES aligned by index with its constants, so
 * CSS_NAMES.get(ordinal()) gives the keyword and indexOf on the list gives back the ordinal.
 */
package com.lanvebex.catrgn.richText.html.css;

import java.util.Arrays;
import java.util.List;

public class Display {
  public enum Outside {
    Unset, None, Block, Inline, RunIn;

    /**
     * Entries follow the enum's declaration order, one name per constant.
     */
    public static final List<String> CSS_NAMES = Arrays.asList("unset", "none", "block", "inline", "run-in");
  }

  public enum Inside {
    Unset, Flow, FlowRoot, Table, Flex, Grid, Ruby, Subgrid, ListItem, TableBody, TableHeader, TableFooter, Row, Cell, Colgroup, Column, Caption, RubyBase, RubyText, RubyBaseContainer, RubyTextContainer;
    /**
     * Must stay in step with the constants: 21 names for 21 constants, e.g. TableBody at index 9
     * maps to table-row-group.
     */
    public static final List<String> CSS_NAMES = Arrays.asList("unset", "flow", "flow-root", "table", "flex", "grid", "ruby", "subgrid", "listitem", "table-row-group",
        "table-header-group", "table-footer-group", "table-row", "table-cell", "table-column-group", "table-column", "table-caption", "ruby-base", "ruby-text", "ruby-base-container",
        "ruby-text-container");
  }
  public final Outside outside;
  public final Inside inside;
  public Display(Outside o, Inside s) {
    outside = o;
    inside = s;
  }
}
