/*
 * Maps each CSS system color keyword, spelled as the lower-case constant name, to one fixed
 * integer color in code. Most values are built by Colors.toRGBInteger from red, green and blue
 * components; the rest are given as integer literals.
 */
package com.lanvebex.catrgn.richText.html.css;

import com.lanvebex.elorn.ngc.style.Colors;

public enum CssSystemColor {
  activeborder(Colors.toRGBInteger(180,180,180)),
  activecaption(Colors.toRGBInteger(153, 180, 209)),
  appworkspace(Colors.toRGBInteger(171, 171, 171)),
  background(0),
  buttonface(Colors.toRGBInteger(240, 240, 240)),
  buttonhighlight(16777215),
  buttonshadow(Colors.toRGBInteger(160, 160, 160)),
  buttontext(0),
  captiontext(0),
  graytext(Colors.toRGBInteger(109, 109, 109)),
  highlight(Colors.toRGBInteger(51, 153, 255)),
  highlighttext(16777215),
  inactiveborder(Colors.toRGBInteger(244, 247, 252)),
  inactivecaption(Colors.toRGBInteger(191, 205, 219)),
  inactivecaptiontext(Colors.toRGBInteger(67, 78, 84)),
  infobackground(Colors.toRGBInteger(255, 255, 225)),
  infotext(0),
  menu(Colors.toRGBInteger(240, 240, 240)),
  menutext(0),
  scrollbar(Colors.toRGBInteger(200, 200, 200)),
  threeddarkshadow(Colors.toRGBInteger(105, 105, 105)),
  threedface(Colors.toRGBInteger(240, 240, 240)),
  threedhighlight(16777215),
  threedlightshadow(Colors.toRGBInteger(227, 227, 227)),
  threedshadow(Colors.toRGBInteger(160, 160, 160)),
  window(16777215),
  windowframe(Colors.toRGBInteger(100, 100, 100)),
  windowtext(0);

  /**
   * Set once per constant and read directly by callers.
   */
  public final int code;

  /**
   * The argument is stored unchanged as code; nothing here reads the current platform palette.
   */
  CssSystemColor(int min) {
    code = min;
  }
}
