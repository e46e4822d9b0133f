/*
 * Fixed value sets parsed with valueOf, so attribute text must match constant names exactly.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface Enums {
  enum Alignment {
    center, justify, left, right
  }
  enum Orientation {
    port, land
  }
  enum Class_ {
    Normal, Monospaced
  }
  enum Role {
    italic, strong, underline, deleted
  }
}
