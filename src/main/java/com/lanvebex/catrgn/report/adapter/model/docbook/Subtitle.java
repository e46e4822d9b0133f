/*
 * Models a subtitle block that is also a structure text container and takes no attributes.
 * Generation forwards the object to start_subtitle and end_subtitle on DocBookInterface.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Subtitle implements BlockElement, StructureTextContainer {

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_subtitle(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_subtitle(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_SUBTITLE;
   }
}
