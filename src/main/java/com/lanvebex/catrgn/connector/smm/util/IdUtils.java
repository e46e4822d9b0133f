package com.lanvebex.catrgn.connector.smm.util;

/**
 * ID manipulation utilities.
 * Tools are provided to construct a resource ID by combining a parent ID and the resource name.
 * <p>
 * ID structure is {baseid}/{id} where {id} is the encoded resource name.
 * {baseid} should never be null to distinguish the main folder context.
 * </p>
 * encoded resource name : described in {@link #encode} - decoding is not required/done by connectors.
 *
 */
public class IdUtils {
  /** Character used to separate IDs. */
  public static final char ID_SEPARATOR = '/';
  /** Resource ID of the context. */
  public static final String ROOT_RESOURCE_ID = "";

  /**
   * Constructs an absolute resource ID from the parent ID and the current resource name.
   *
   * @param parentResourceId the resource ID of the current context
   * @param resourceName the name identifying the resource in the current context
   * @return the resource ID for the given resource name in the current context.
   */
  public static String constructAbsoluteId(String parentResourceId, String resourceName) {
    StringBuilder sb = new StringBuilder();
    // An empty parent ID means the root context, so the result then starts with the separator
    // alone, e.g. parent "" and name "a" give "/a".
    if (!ROOT_RESOURCE_ID.equals(parentResourceId))
      sb.append(parentResourceId);
    sb.append(ID_SEPARATOR);
    // The name is encoded so that the separator and other unsafe characters never appear raw
    // inside an ID segment.
    encode(resourceName, sb);
    return sb.toString();
  }

  /**
   * Similar to {@code java.net.URLEncode} but encode letters [A-Za-z0-9.-_] as is.<br/>
   * Other characters are written as the upper case hexadecimal code of the char, padded to an even
   * number of digits and preceded by one ~ per pair of digits.
   * <p>
   * Example :
   * </p>
   * <ul>
   * <li>! → ~21</li>
   * </ul>
   *
   * @param input string to encode
   * @param sb buffer used to store the result
   */
  public static void encode(String input, StringBuilder sb) {
    // A null name adds nothing, so constructAbsoluteId then returns the parent ID followed by a
    // trailing separator.
    if (input == null) {
      return;
    }
    // Write namePart to sb while encoding chars
    for (int i = 0, ln = input.length(); i < ln; i++) {
      char c = input.charAt(i);
      if (isSafeChar(c)) {
        sb.append(c);
      } else {
        // 1) get the hexadecimal code of the char
        String codeAsHex = Integer.toString(c, 16);
        int len = codeAsHex.length();
        // 2) pad to an even number of digits and place one escape character (~) per pair of digits
        if (len % 2 != 0) {
          codeAsHex = "0"+codeAsHex;
          len++;
        }
        // The number of tildes tells how many digit pairs follow, so a decoder can tell a 2-digit
        // code from a 4-digit one.
        for (int j=0; j<len; j+=2) {
          sb.append('~');
        }
        // 3) write the hexadecimal digits in upper case
        for (int j=0; j<len; j++) {
          // Uppercasing keeps a single spelling per character, so equal names always give equal
          // IDs.
          sb.append(Character.toUpperCase(codeAsHex.charAt(j)));
        }
      }
    }
  }

  /**
   * List of chars which are not encoded.
   *
   * @param c char to encode
   * @return true if c is an ascii letter or digit or '.', '-', '_'
   */
  public static boolean isSafeChar(char c) {
    // Only ASCII ranges are accepted; any non-ASCII letter or digit is escaped.
    return
            ('A' <= c && c <= 'Z')
                    || ('a' <= c && c <= 'z')
                    || ('0' <= c && c <= '9')
                    || c == '.' || c == '-' || c == '_';
  }
}
