/*
 * Models a literal-layout block carrying a Class_ enum value, which is Normal unless the
 * constructor or the "Class_" attribute sets it. Generation forwards the object to
 * start_literallayout and end_literallayout.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Literallayout implements BlockElement, StructureTextContainer {

   public Enums.Class_ clazz = Enums.Class_.Normal;

   public Literallayout() {
   }

   public Literallayout(Enums.Class_ clazz) {
      this.clazz = clazz;
   }

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_literallayout(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_literallayout(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      switch (name) {
         case "Class_":
            // Enum valueOf needs the exact constant name: other text throws
            // IllegalArgumentException, and null throws NullPointerException, leaving clazz
            // unchanged in both cases.
            this.clazz = Enums.Class_.valueOf(value);
            return true;
      }
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_LITERALLAYOUT;
   }
}
