package com.lanvebex.catrgn.report.adapter.pdf;

import com.lanvebex.catrgn.report.adapter.model.docbook.PaperSize;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Page
{
  public static final Logger LOGGER = Logger.getLogger(Page.class.getName());

  public static final String FORMAT_A0 = "A0";
  public static final String FORMAT_A1 = "A1";
  public static final String FORMAT_A2 = "A2";
  public static final String FORMAT_A3 = "A3";
  public static final String FORMAT_A4 = "A4";
  public static final String FORMAT_A5 = "A5";
  public static final String FORMAT_A6 = "A6";
  public static final String FORMAT_US_LETTER = "US_Letter";

  public static final String ORIENTATION_LANDSCAPE = "landscape";
  public static final String ORIENTATION_PORTRAIT = "portrait";

  public static final String DEFAULT_FORMAT = FORMAT_A4;
  /**
   * Values are in twentieths of a point, e.g. 11905.5 / 20 ≈ 595.3 pt, the A4 width.
   */
  public static final double DEFAULT_HEIGHT = 16837.794921875; // A4 height.
  /**
   * 2880 twentieths of a point is 144 pt, or 2 inches.
   */
  public static final double DEFAULT_MARGIN = 2880;
  public static final String DEFAULT_ORIENTATION = ORIENTATION_PORTRAIT;
  public static final PaperSize DEFAULT_SIZE = PaperSize.A4;
  public static final double DEFAULT_WIDTH = 11905.51171875; // A4 width.
  
  /**
   * Keys are the format strings accepted by setFormat; any other string is rejected there.
   */
  public static final Map<String,PaperSize> PAPERSIZES = new HashMap<String,PaperSize>();
  static
  {
    PAPERSIZES.put(FORMAT_A0,PaperSize.A0);
    PAPERSIZES.put(FORMAT_A1,PaperSize.A1);
    PAPERSIZES.put(FORMAT_A2,PaperSize.A2);
    PAPERSIZES.put(FORMAT_A3,PaperSize.A3);
    PAPERSIZES.put(FORMAT_A4,PaperSize.A4);
    PAPERSIZES.put(FORMAT_A5,PaperSize.A5);
    PAPERSIZES.put(FORMAT_A6,PaperSize.A6);
    PAPERSIZES.put(FORMAT_US_LETTER,PaperSize.LETTER);
  }
  
  /**
   * Free text indicating page format.
   */
  private String format = DEFAULT_FORMAT;
  
  /**
   * Page height.
   */
  private double height = DEFAULT_HEIGHT;
  
  /**
   * Margin.
   */
  private double margin = DEFAULT_MARGIN;
  
  /**
   * Orientation.
   */
  private String orientation = DEFAULT_ORIENTATION;
  
  /**
   * Convenient handling of actual size.
   */
  private PaperSize size = DEFAULT_SIZE;
  
  /**
   * Page width.
   */
  private double width = DEFAULT_WIDTH;

  /**
   * Conversion from PaperSize to Format.
   * 
   * @param size Input size.
   * @return A String.
   */
  public static String getFormat(PaperSize size)
  {
    // Unknown sizes fall back to A4 without a warning.
    if(size.equals(PaperSize.A0)) return FORMAT_A0;
    else if(size.equals(PaperSize.A1)) return FORMAT_A1; 
    else if(size.equals(PaperSize.A2)) return FORMAT_A2; 
    else if(size.equals(PaperSize.A3)) return FORMAT_A3; 
    else if(size.equals(PaperSize.A4)) return FORMAT_A4; 
    else if(size.equals(PaperSize.A5)) return FORMAT_A5; 
    else if(size.equals(PaperSize.A6)) return FORMAT_A6; 
    else if(size.equals(PaperSize.LETTER)) return FORMAT_US_LETTER; 
    else return DEFAULT_FORMAT;
  }

  /**
   * Builds the internal format name from the given format and orientation:<BR>
   * the format followed by "_Landscape" if landscape, by "_Portrait" if not.
   * 
   * @param format Page format as A4, US_Letter...
   * @param landscape Page orientation as true means landscape;false means portrait.
   * @return A String.
  */
  public static String getFormatName(String format, boolean landscape)
  {
    // e.g. "A4" and true give "A4_Landscape".
    return format+(landscape ? "_Landscape" : "_Portrait");
  }

  /**
   * Builds the internal format name from the given format and orientation:<BR>
   * the format followed by "_Landscape" if landscape, by "_Portrait" if not.
   * 
   * @param format Page format as A4, US_Letter...
   * @param orientation Page orientation as landscape or portrait literals.
   * @return A String.
   */
  public static String getFormatName(String format, String orientation)
  {
    return getFormatName(format,isLandscape(orientation));
  }
  
  /**
   * Says if the given orientation value is landscape or not.
   * 
   * @param model Page orientation to test.
   * @return <code>true</code> iff. orientation is landscape.
   */
  public static boolean isLandscape(String model)
  {
    // The comparison is case-sensitive, so "Landscape" counts as portrait; a null orientation
    // throws a NullPointerException.
    return model.equals(ORIENTATION_LANDSCAPE);
  }

  /**
   * Structor.
   */
  private Page()
  {
    super();
  }

  /**
   * Structor.
   */
  public Page(PaperSize size, boolean landscape)
  {
    // Passes through the format string, so an unknown size yields A4.
    this(getFormat(size), landscape ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT);
  }

  /**
   * Structor.
   * Public generic default portrait orientation with given format.
   */
  public Page(String format)
  {
    this();
    setFormat(format);
  }

  /**
   * Structor.
   * Generic default with given format and orientation.
   */
  public Page(String format, String orientation)
  {
    this(format);
    // Orientation is stored without checking, and any value other than "landscape" acts as
    // portrait.
    this.orientation = orientation;
  }
  
  /**
   * Getter.
   * 
   * @return Page's available height as <code>getHeight()</code> minus margins.
   */
  public double getAvailableHeight()
  {
    // The single margin value is subtracted once, not once per side.
    return getHeight()-margin;
  }
  
  /**
   * Getter.
   * 
   * @return Page's available width as <code>getWidth()</code> minus margins.
   */
  public double getAvailableWidth()
  {
    return getWidth()-margin;
  }

  /**
   * Getter.
   * 
   * @return Page's height.
   */
  public double getHeight()
  {
    // Width and height are stored in portrait; landscape swaps them only when read.
    return isLandscape() ? width : height;
  }

  /**
   * Getter.
   * 
   * @return Page's format.
   */
  public String getFormat()
  {
    return format;
  }

  /**
   * Returns the internal format name from the current format and orientation:<BR>
   * the format followed by "_Landscape" if landscape, by "_Portrait" if not.
   * 
   * @return A String.
   */
  public String getFormatName()
  {
    return format+(isLandscape() ? "_Landscape" : "_Portrait");
  }
  
  /**
   * If internal size matches given one.
   * 
   * @param size Value to test.
   * @return <code>true</code> iff. the given size equals the internal size.
   */
  public boolean match(PaperSize size)
  {
    return this.size.equals(size);
  }

  /**
   * Getter.
   * 
   * @return The margin width as a double.
   */
  public double getMargin()
  {
    return margin;
  }

  /**
   * Getter.
   * 
   * @return Page's orientation.
   */
  public String getOrientation()
  {
    return orientation;
  }
  
  /**
   * Getter.
   * 
   * @return The internal size.
   */
  public PaperSize getPaperSize()
  {
    return size;
  }

  /**
   * Getter.
   * 
   * @return Page's width.
   */
  public double getWidth()
  {
    return isLandscape() ? height : width;
  }

  /**
   * Says if current orientation is landscape.
   * 
   * @return <code>true</Code> iff. orientation is landscape.
   */
  public boolean isLandscape()
  {
    return isLandscape(orientation);
  }

  /**
   * Setter.
   * <BR>Sets size accoding to format.
   * @param format Value to set.
   */
  public void setFormat(String format)
  {
    PaperSize size = PAPERSIZES.get(format);
    // An unknown format keeps the previous format and dimensions and only logs a warning.
    if(size==null) LOGGER.log(Level.WARNING,"The '"+format+"' is not a valid page format. The page format has not been changed.");
    else
    {
      this.format = format;
      // Dimensions, format and size change together, so they always describe the same paper.
      this.height = size.height;
      this.size = size;
      this.width = size.width;
    }
  }

  /** Setter.
   * @param orientation Value to set.
   */
  public void setOrientation(String orientation)
  {
    this.orientation = orientation;
  }
}
