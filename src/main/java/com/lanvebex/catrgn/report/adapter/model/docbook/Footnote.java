/*
 * Models a footnote as an inline text container. startGen and endGen pass this object to
 * start_footnote and end_footnote on DocBookInterface, and setAttribute can fill id.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Footnote implements InlineElement, InlineTextContainer {

   public String dataFootnoteId = null;
   public String id = null;

   public Footnote() {
   }

   public Footnote(String dataFootnoteId) {
      this.dataFootnoteId = dataFootnoteId;
   }

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_footnote(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_footnote(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      switch (name) {
         case "id":
            // A value of "3" becomes "footnote-rgn-3". Any other attribute name returns false, and
            // dataFootnoteId can be set only through the constructor.
            this.id = "footnote-rgn-" + value;
            return true;
      }
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_FOOTNOTE;
   }
}
