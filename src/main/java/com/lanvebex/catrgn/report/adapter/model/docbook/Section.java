/*
 * Models a structural section whose type string comes only from the constructor, because
 * setAttribute returns false for every name. Generation forwards the object to start_section and
 * end_section.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Section implements StructureElement {

   public String type = null;

   public Section() {
   }

   public Section(String type) {
      this.type = type;
   }

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_section(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_section(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_SECTION;
   }
}
