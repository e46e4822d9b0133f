/*
 * Provides shared immutable value lists and helpers that reduce lists, collections and arrays to
 * compact forms. Empty and one-element inputs become immutable JDK lists, while larger ones are
 * returned as they are or copied through OtsList.copyOrOptimIfNecessary. It also holds lenient
 * parsers that read a boolean, an int or a real from the start of a string. Further helpers
 * compare values by reference or string content and convert script indexes to Java indexes.
 */
package com.lanvebex.catrgn.otscript.list;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Uniform access to immutable lists and convenience methods on values. */
public abstract class OtsVal {

  /** Code refactoring, new policy, for empty always use <code>Collections.emptyList()</code>. */
  public static final List<Object> VAL_EMPTY = Collections.emptyList();
  /**
   * The three typed empties are the same empty list object, viewed through unchecked casts.
   */
  public static final List<Integer> VAL_EMPTY_INT = OtsCast.list(VAL_EMPTY);
  public static final List<Double> VAL_EMPTY_REAL = OtsCast.list(VAL_EMPTY);
  public static final List<String> VAL_EMPTY_STR = OtsCast.list(VAL_EMPTY);
  // shared single-value lists
  public static final List<Boolean> VAL_TRUE_BOOL = Collections.singletonList(Boolean.TRUE);
  public static final List<Boolean> VAL_FALSE_BOOL = Collections.singletonList(Boolean.FALSE);
  public static final List<String> VAL_TRUE_STR = Collections.singletonList("true");
  public static final List<String> VAL_FALSE_STR = Collections.singletonList("false");
  public static final List<String> VAL_EMPTYCONTENT_STR = Collections.singletonList("");
  public static final List<String> VAL_DIRSEP_STR = Collections.singletonList(File.separator);
  public static final List<Object> VAL_TRUE = OtsCast.list(VAL_TRUE_BOOL);
  public static final List<Object> VAL_FALSE = OtsCast.list(VAL_FALSE_BOOL);

  public static final List<Boolean> singleBoolVal(Boolean b) {
    return b ? VAL_TRUE_BOOL : VAL_FALSE_BOOL;
  }

  public static final List<Object> singleVal(Boolean b) {
    return b ? VAL_TRUE : VAL_FALSE;
  }

  public static final String stringOf(boolean val) {
    return val ? "true" : "false";
  }

  public static final boolean boolOf(String str) {
    // Only "0" and "false" in any case give false; anything else, including "no" and null, gives
    // true.
    return !"0".equals(str) && !"false".equalsIgnoreCase(str);
  }

  public static final int intOf(String val) {
    try {
      // matchInt keeps the leading sign and digits, so "42px" parses as 42; a null from matchInt
      // makes parseInt throw NumberFormatException, which gives 0, as does a number too large for
      // int.
      return Integer.parseInt(matchInt(val));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static final double realOf(String val) {
    try {
      // A d or D exponent mark is turned into e or E for parseDouble, so "1d3" gives 1000.0; a
      // null from matchReal raises NullPointerException on replace, caught to give 0.
      return Double.parseDouble(matchReal(val).replace('d', 'e').replace('D', 'E'));
    } catch (NumberFormatException | NullPointerException e) {
      return 0;
    }
  }

  public static final String matchInt(String val) {
    int idx = 0;
    int nb = 0;
    int idx0 = 0;
    for (int sz = val.length(); idx < sz; ++idx) {
      char ch = val.charAt(idx);
      if (ch >= '0' && ch <= '9') {
        ++nb;
      } else if ((ch == '-' || ch == '+') && idx == 0) {
        ++nb;
        ++idx0;
      } else {
        break;
      }
    }
    // nb counts the sign too, and idx0 is 1 only when a sign leads, so a lone "-" has nb equal to
    // idx0 and yields null, while "+7x" yields "+7".
    return (nb > idx0) ? val.substring(0, nb) : null;
  }

  /** Returns the prefix of val, up to its last digit, that follows a real number syntax (one point, one exponent mark
   * e/E/d/D after a digit, signs at the start or right after the exponent mark), or null when there is no digit. */
  public static final String matchReal(String val) {
    boolean allowPoint = true;
    int end = -1; // idx of the last digit
    int exp = 0; // idx after the exponent mark
    int idx = 0;
    for (int sz = val.length(); idx < sz; ++idx) {
      char ch = val.charAt(idx);
      if (ch >= '0' && ch <= '9') {
        end = idx;
      } else if (ch == '.' && allowPoint) {
        allowPoint = false;
      } else if ((ch == 'e' || ch == 'E' || ch == 'd' || ch == 'D') && exp == 0 && end >= 0) {
        // The mark counts only after a digit and only once; exp remembers the position after it,
        // where a sign is allowed again.
        exp = idx + 1;
      } else if ((ch != '-' && ch != '+') || (idx != 0 && idx != exp)) {
        break;
      }
    }
    // Cutting at the last digit drops a trailing point or dangling exponent: "2e+" becomes "2",
    // and "-.5x" becomes "-.5".
    return end >= 0 ? val.substring(0, end + 1) : null;
  }

  public static final List<Object> singleObjectVal(Object val) {
    return Collections.<Object> singletonList(val);
  }

  public static final List<Object> singleObjectValOpt(Object val) {
    if (val == null) {
      return VAL_EMPTY;
    } else {
      return Collections.<Object> singletonList(val);
    }
  }

  public static final <T> List<T> emptyOrSingleVal(T val) {
    if (val == null) {
      return Collections.<T> emptyList();
    } else {
      return Collections.<T> singletonList(val);
    }
  }

  /**
   * Zero and one elements become immutable JDK lists; a longer list is returned as it is, not
   * copied.
   */
  public static final <T> List<T> emptyOrSingleIfPossible(List<T> val) {
    switch (val.size()) {
      case 0:
        return Collections.<T> emptyList();
      case 1:
        return Collections.<T> singletonList(val.get(0));
      default:
        return val;
    }
  }

  public static final <T> List<T> emptyOrSingleIfPossible(T[] val) {
    switch (val.length) {
      case 0:
        return Collections.<T> emptyList();
      case 1:
        return Collections.<T> singletonList(val[0]);
      default:
        return Arrays.asList(val);
    }
  }

  public static final <T> List<T> listCopy(List<T> val) {
    switch (val.size()) {
      case 0:
        return Collections.<T> emptyList();
      case 1:
        return Collections.<T> singletonList(val.get(0));
      default:
        // More than OPTIM_THRESHOLD elements become an OtsListImpl, fewer an ArrayList, both
        // copies of the input.
        return OtsList.copyOrOptimIfNecessary(val);
    }
  }

  public static final <T> List<T> listCopy(Collection<T> val) {
    switch (val.size()) {
      case 0:
        return Collections.<T> emptyList();
      case 1:
        return Collections.<T> singletonList(val.iterator().next());
      default:
        return OtsList.copyOrOptimIfNecessary(val);
    }
  }

  public static final <T> List<T> listCopy(T[] val) {
    switch (val.length) {
      case 0:
        return Collections.<T> emptyList();
      case 1:
        return Collections.<T> singletonList(val[0]);
      default:
        return OtsList.copyOrOptimIfNecessary(Arrays.asList(val));
    }
  }

  public static final <T> List<T> listCopy(int[] val) {
    switch (val.length) {
      case 0:
        return Collections.<T> emptyList();
      case 1:
        // Values are boxed to Integer; a longer array is boxed into a list that is then copied
        // again.
        return OtsCast.list(Collections.<Integer> singletonList(val[0]));
      default:
        return OtsList.copyOrOptimIfNecessary(OtsCast.list(asIntegerList(val)));
    }
  }

  public static final List<Integer> asIntegerList(int[] array) {
    List<Integer> out = new ArrayList<Integer>(array.length);
    for (int i : array) {
      out.add(Integer.valueOf(i));
    }
    return out;
  }

  public static final boolean objSameAs(Object o, Object p) {
    // Objects match by reference, except two strings, which match by content; two distinct Integer
    // objects holding 1000 do not match.
    if (o == p) { // comparison by reference
      return true;
    } else if (o != null && o instanceof String && p != null && p instanceof String) {
      return o.equals((String) p); // comparison by content
    } else {
      return false;
    }
  }

  public static final boolean listObjSameAs(List<Object> val1, List<Object> val2) {
    int sz = val1.size();
    if (sz != val2.size()) {
      return false;
    }
    for (int idx = 0; idx < sz; ++idx) {
      if (!objSameAs(val1.get(idx), val2.get(idx))) {
        return false;
      }
    }
    return true;
  }

  public static int javaIndex(int val, int sz, boolean strict) {
    // Maps a 1-based index to a 0-based one, counting negative values from the end; with sz = 5, 2
    // gives 1, -2 gives 3, -9 is clamped to 0, 0 gives 0, and 7 gives -1 when strict or 4
    // otherwise; an empty list always gives -1.
    return val > 0 ? ((val <= sz) ? val - 1 : strict ? -1 : sz - 1) : val < 0 ? sz > 0 ? Math.max(sz + val, 0) : -1 : sz > 0 ? 0 : -1;
  }
}
