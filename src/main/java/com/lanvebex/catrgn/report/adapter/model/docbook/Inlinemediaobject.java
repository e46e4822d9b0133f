/*
 * Models an inline media object whose two settings arrive by name through setAttribute. startGen
 * and endGen pass it to start_inlinemediaobject and end_inlinemediaobject on DocBookInterface.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Inlinemediaobject implements InlineElement {

   /**
    * Kept as the raw attribute string, and null until that attribute is set.
    */
   public String autoChangeMaxPaperSize = null;
   public boolean autoChangeOrientation = false;

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_inlinemediaobject(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_inlinemediaobject(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      switch (name) {
         case "autoChangeMaxPaperSize":
            this.autoChangeMaxPaperSize = value;
            return true;
         case "autoChangeOrientation":
            // Conversion of the text is left to ElementFactory.boolOf. The field is false until
            // this attribute is set.
            this.autoChangeOrientation = ElementFactory.boolOf(value);
            return true;
      }
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_INLINEMEDIAOBJECT;
   }
}
