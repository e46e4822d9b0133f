/*
 * Models a paragraph block carrying an alignment, a left indent and a style name, with getStyle
 * satisfying SupportStyle. Generation forwards the object to start_para and end_para.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Para implements BlockElement, StructureTextContainer, SupportStyle {

   /**
    * Null means no alignment was given, either through the constructor or through an attribute.
    */
   public Enums.Alignment alignment = null;
   public int leftIndent = 0;
   public String style = null;

   public Para() {
   }

   public Para(Enums.Alignment alignment) {
      this.alignment = alignment;
   }

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_para(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_para(this);
   }

   @Override
   public String getStyle() {
      return this.style;
   }

   @Override
   public boolean setAttribute(String name, String value) {
      switch (name) {
         case "style":
            this.style = value;
            return true;
         case "alignment":
            // Enum valueOf demands the exact constant name and throws IllegalArgumentException for
            // any other text.
            this.alignment = Enums.Alignment.valueOf(value);
            return true;
         case "left-indent":
            // Non-numeric text throws NumberFormatException before leftIndent changes.
            leftIndent = Integer.parseInt(value);
            //no break here
         default:
            return false;
      }
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_PARA;
   }
}
