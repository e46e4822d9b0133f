/*
 * Models an inline link whose target arrives as the linkend attribute. Generation forwards the
 * object to start_link and end_link on DocBookInterface.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Link implements InlineElement, InlineTextContainer {

   public String linkend = null;

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_link(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_link(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      switch (name) {
         case "linkend":
            // The value is stored exactly as given, and any other attribute name returns false.
            this.linkend = value;
            return true;
      }
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_LINK;
   }
}
