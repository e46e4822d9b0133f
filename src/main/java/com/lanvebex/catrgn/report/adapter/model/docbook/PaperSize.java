/*
 * Represents a page size in whole twips, at 1440 per inch. A size is built from inch or millimetre
 * dimensions, or looked up by name in a table of standard sizes. The factory methods scale the
 * dimensions and round them to int. equals and hashCode compare both dimensions, while compareTo
 * orders sizes by area.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PaperSize implements Comparable<PaperSize> {

   /**
    * Letter, at 8.5 x 11 inches, gives 12240 x 15840 twips.
    */
   public static PaperSize createInInchs(float widthInches, float heightInches) {
      return new PaperSize(Math.round(widthInches * TWIPS_PER_INCH), Math.round(heightInches * TWIPS_PER_INCH));
   }

   /**
    * One millimetre is about 56.69 twips, so A4 at 210 x 297 mm rounds to 11906 x 16838.
    */
   public static PaperSize createInMillimeters(float widthMm, float heightMm) {
      return new PaperSize(Math.round(widthMm * TWIPS_PER_MILLIMETERS), Math.round(heightMm * TWIPS_PER_MILLIMETERS));
   }

   /**
    * Keys are case-sensitive and must be written as listed in initPredefinedSizes, for example
    * "ANSI C" with a space. An unknown name returns null.
    */
   public static PaperSize getPredefined(String name) {
      return predefined.get(name);
   }

   public final int width;
   public final int height;

   /// Common paper sizes

   public static final PaperSize LETTER = createInInchs(8.5f, 11f);
   public static final PaperSize LEGAL = createInInchs(8.5f, 14f);
   public static final PaperSize TABLOID = createInInchs(11f, 17f);
   public static final PaperSize ANSI_C = createInInchs(17f, 22f);
   public static final PaperSize ANSI_D = createInInchs(22f, 34f);
   public static final PaperSize ANSI_E = createInInchs(34f, 44f);

   // ISO A series
   public static final PaperSize A6 = createInMillimeters(105, 148.5f);
   public static final PaperSize A5 = createInMillimeters(148.5f, 210);
   public static final PaperSize A4 = createInMillimeters(210, 297);
   public static final PaperSize A3 = createInMillimeters(297, 420);
   public static final PaperSize A2 = createInMillimeters(420, 594);
   public static final PaperSize A1 = createInMillimeters(594, 841);
   public static final PaperSize A0 = createInMillimeters(841, 1189);


   /**
    * Both values are compile-time constants, so the size fields declared above already see them
    * during class initialization.
    */
   public static final int TWIPS_PER_INCH = 1440;
   public static final float TWIPS_PER_MILLIMETERS = TWIPS_PER_INCH / 25.4f;

   /**
    * Built once in the static initializer, after every size constant exists, and shared by all
    * getPredefined calls.
    */
   static final Map<String, PaperSize> predefined;
   static {
      predefined = initPredefinedSizes();
   }

   static Map<String, PaperSize> initPredefinedSizes() {
      Map<String, PaperSize> sizes = new HashMap<>();
      sizes.put("Letter", LETTER);
      sizes.put("Legal", LEGAL);
      sizes.put("Tabloid", TABLOID);
      sizes.put("ANSI C", ANSI_C);
      sizes.put("ANSI D", ANSI_D);
      sizes.put("ANSI E", ANSI_E);
      sizes.put("A6", A6);
      sizes.put("A5", A5);
      sizes.put("A4", A4);
      sizes.put("A3", A3);
      sizes.put("A2", A2);
      sizes.put("A1", A1);
      sizes.put("A0", A0);
      return sizes;
   }

   public PaperSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public int hashCode() {
      return Objects.hash(width, height);
   }

   @Override
   public boolean equals(Object obj) {
      return obj != null &&
             obj instanceof PaperSize &&
             ((PaperSize) obj).width == this.width &&
             ((PaperSize) obj).height == this.height;
   }

   @Override
   public int compareTo(PaperSize o) {
      // The area is multiplied in float because A0, at 47679 x 67408 twips, is about 3.2e9, which
      // is beyond int range. Sizes of equal area, such as 100 x 200 and 200 x 100, compare as 0
      // even though equals returns false.
      return Float.compare((float) width * (float) height, (float) o.width * (float) o.height);
   }
}
