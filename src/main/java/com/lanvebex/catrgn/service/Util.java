package com.lanvebex.catrgn.service;

import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.service.schemas.AuthenticationIssueStatus;
import com.lanvebex.catrgn.service.schemas.CsrfIssueStatus;
import com.lanvebex.catrgn.service.schemas.ResponseStatus;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.util.ENOCsrfGuard;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReaderFactory;
import jakarta.json.JsonStructure;
import jakarta.json.JsonValue;
import jakarta.json.JsonValue.ValueType;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import matrix.db.Context;

/**
 * 
 * Utility functions for Web Service
 * 
 *
 */
public class Util 
{

  /**
   * JsonReaderFactory with custom parsing configuration<br>
   * Increase max String length to 100k
   */
  public static final JsonReaderFactory READER_FACTORY = Json.createReaderFactory(Collections.singletonMap("org.apache.johnzon.max-string-length", 100 * 1024));
  
  /**
   * This one factory instance is shared by every request that goes through
   * checkLicenseAndGetRequestNfo.
   */
  private static RequestNfoFactory REQNFO_FACTORY = RequestNfoFactory.newInstance();

  /** Utility constant for an empty JSON Object */
  public static final JsonObject EMPTY_OBJECT = Json.createObjectBuilder().build();
  
  /** Configuration for BULK calls */
  public static final int BULK_MAX_NUMBER = 10;
  
  /** Physical ID check pattern */
  private static final Pattern PHYSICALID = Pattern.compile("^[0-9A-F]{32}$");

  /** WebSite's header name for CSRF TOKEN */
  private static final String ENO_CSRF_TOKEN = "ENO_CSRF_TOKEN";
  
  /** Kind of root entity in a Request */
  private static final int UNSET = 0;
  /**
   * These are bit flags so that array kinds can be composed with OR. For example, ARRAY|OBJECT
   * gives 5 and ARRAY|OBJECT|STRING gives 7. The validators below pass these numbers as literals,
   * so they must stay in step with these constants.
   */
  private static final int OBJECT = 1;
  private static final int STRING = 2;
  private static final int ARRAY  = 4;
  /**
   * basicValidateArray only ever returns OBJECT_ARRAY or STRING_ARRAY. It never returns
   * OBJECT_OR_STRING_ARRAY.
   */
  private static final int OBJECT_ARRAY = ARRAY|OBJECT;
  private static final int STRING_ARRAY = ARRAY|STRING;
  private static final int OBJECT_OR_STRING_ARRAY = ARRAY|OBJECT|STRING;

    
  /** NLS Strings methods */
  public static final I18nString NO_ARRAY_FOUND_NLS = new I18nString("emxRGN.Error.NoArrayFoundInRequest");
  private static final I18nString NO_OBJECT_FOUND_NLS = new I18nString("emxRGN.Error.NoObjectFoundInRequest");
  private static final I18nString OBJECT_EXPECTED_IN_ARRAY_NLS = new I18nString("emxRGN.Error.ObjectExpectedInArray");
  private static final I18nString STRING_EXPECTED_IN_ARRAY_NLS = new I18nString("emxRGN.Error.StringExpectedInArray");
  
  /**
   * Validation functional interface over Request content (accepted list of keys + the i18n context)
   */
  @FunctionalInterface
  public interface RequestValidator
  {
    /**
     * Implementation to validate the input JSON request <br>
     * Request should be a JSON Object
     * 
     * @param jo JSON Request
     * @param acceptedKeys Set of accepted keys in Object records
     * @param context NLS Context
     * @return Request structure constant
     * @throws BadRequestException throw with error when Bad Request
     */
    public int validate(String jo, Set<String> acceptedKeys,I18nContext context) throws BadRequestException;
  }
  
  /**
   * Validation functional interface over Request content (accepted list of keys + the i18n context)<br>
   * Array length is limited
   */
  @FunctionalInterface
  public interface ArrayWithLimitValidator
  {
    /**
     * Implementation to validate the input JSON request <br>
     * Request should be a JSON Array
     * 
     * @param jo JSON Request with array content
     * @param acceptedKeys Set of accepted keys in Object records
     * @param context NLS Context
     * @param maxSize  maximum size of the array
     * @return Request structure constant
     * @throws BadRequestException throw with error when Bad Request
     */
    public int validate(String jo, Set<String> acceptedKeys, I18nContext context, int maxSize) throws BadRequestException;
  }
  
  /** Various Validation of the Request content  */
  
  /** Request should be a Json Object with content (check keys with an empty set to disable it)  */
  public static RequestValidator OBJECT_VALIDATOR = Util::basicValidateObject;

  /** Request should be a Json Array with Object content (check keys with an empty set to disable it)  */
  public static RequestValidator OBJECT_ARRAY_VALIDATOR = (s,k,i) -> basicValidateArray(s,5,k,i,0); // no size limitation

  /** Request should be a Json Array with Object content (check keys with an empty set to disable it)  with size limitation*/
  public static ArrayWithLimitValidator OBJECT_ARRAY_VALIDATOR_WITH_LIMIT = (s,k,i,l) -> basicValidateArray(s,5,k,i,l); // maxSize limitation

  /** Request should be a Json Array with content as ID's or Object (check keys with an empty set to disable it) */
  public static ArrayWithLimitValidator OBJECT_OR_STRING_ARRAY_VALIDATOR_WITH_LIMIT = (s,k,i,l) -> basicValidateArray(s,7,k,i,l); // maxSize limitation
  
  /**
   * Basic Validation of Request content expected to be a JSON Object
   * 
   * @param jo JSON Request
   * @param acceptedKeys Set of accepted keys in Object records
   * @param context NLS Context
   * @return Request structure constant
   * @throws BadRequestException throw with error when Bad Request
   */
  @Deprecated
  private static int basicValidateObject(final String jo, final Set<String> acceptedKeys, final I18nContext context) throws BadRequestException
  {
    if (!StringUtil.nullOrEmpty(jo))
    {
      final JsonStructure js = READER_FACTORY.createReader(new StringReader(jo)).read();
      if (js.getValueType() == ValueType.OBJECT)
      {
        // An empty acceptedKeys set turns key checking off and accepts any key. It does not reject
        // all keys.
        if (!acceptedKeys.isEmpty())
        {
          validateObject((JsonObject) js, acceptedKeys, context);
        }
        // We are happy
        return OBJECT;
      }
    }
    // Null, empty or non-object input is rejected. An array therefore fails here even when it is
    // valid JSON.
    throw new BadRequestException(NO_OBJECT_FOUND_NLS.get(context));
  }
  
  /** Check the request structure */
  public static boolean isStringArray(final int requestStructure)
  {
    // The comparison is exact, so a mixed-kind constant never counts as a string array.
    return requestStructure == STRING_ARRAY;
  }
  public static boolean isObjectArray(final int requestStructure)
  {
    return requestStructure == OBJECT_ARRAY;
  }

  /**
   * Basic Validation of Request content expected to be a JSON Array <br>
   * In case schema supports Array with Object/String content then the kind is taken from the first element
   * 
   * @param jo JSON Request with array content
   * @param lookingForType expected kind of Array
   * @param acceptedKeys Set of accepted keys in Object records
   * @param context NLS Context
   * @param maxSize maximum size of the array
   * @return Request structure constant
   * @throws BadRequestException throw with error when Bad Request
   */
  @Deprecated
  private static int basicValidateArray(final String jo, final int lookingForType, final Set<String> acceptedKeys, final I18nContext context, final int maxSize) throws BadRequestException
  {
    if (!StringUtil.nullOrEmpty(jo))
    {
      final JsonStructure js = READER_FACTORY.createReader(new StringReader(jo)).read();
      if (js.getValueType() == ValueType.ARRAY)
      {
        JsonArray ja = (JsonArray) js;
        // The size is checked before any element is inspected, so an oversized array fails without
        // the per-element key checks. A maxSize of 0 or less disables this check.
        failWhenTooManyElements(context, ja, maxSize);
        // If not expected then set none so we will analyze what is in it
        int kind = lookingForType == (ARRAY|OBJECT) ? OBJECT : lookingForType == (ARRAY|STRING) ? STRING : UNSET;
        for (final JsonValue jv : (JsonArray)js)
        {
          // Only the first element fixes the kind in the mixed case. A string makes the array a
          // string array, and anything else (number, null, object) makes it an object array. Every
          // later element must then match that kind, so ["A", {}] is rejected.
          if (kind == UNSET) kind = jv.getValueType() == ValueType.STRING ? STRING : OBJECT;
          // Does we get what we expect ?
          if ((kind == OBJECT && jv.getValueType() == ValueType.OBJECT) ||
              (kind == STRING && jv.getValueType() == ValueType.STRING))
          {
            if (kind == OBJECT && !acceptedKeys.isEmpty())
            {
              validateObject((JsonObject) jv, acceptedKeys, context);
            }
            continue;
          }
          // The error names the kind that was expected, not the kind that was found.
          throw new BadRequestException((kind == STRING ? STRING_EXPECTED_IN_ARRAY_NLS : OBJECT_EXPECTED_IN_ARRAY_NLS).get(context));
        }
        // We are happy
        return (kind == OBJECT) ? OBJECT_ARRAY : STRING_ARRAY;
      }
    }
    // Null, empty or non-array input all end here. Malformed JSON instead escapes as the reader's
    // own parsing exception, not as a BadRequestException.
    throw new BadRequestException(NO_ARRAY_FOUND_NLS.get(context));
  }
  
  /**
   * Check number of element to avoid heavy run<br>
   * If there is too many elements then a {@link BadRequestException} is thrown
   * 
   * @param context NLS context to prepare Error description
   * @param list list of elements to check
   * @param maxNumber maximum size of the list (0 or less disables the check)
   * @throws BadRequestException throw with error when Bad Request
   */
  public static void failWhenTooManyElements(final I18nContext context, final List<?> list, final int maxNumber) throws BadRequestException
  {
    // If check activated and count of elements above limit
    if (maxNumber > 0 && list.size() > maxNumber)
    {
      throw new BadRequestException(new I18nFormattedString("emxRGN.Error.TooManyElementsInRequest",new NlsString[] { new HardcodedString(String.valueOf(maxNumber)) }).get(context));
    }
  }
  
  /**
   * Create Request info object and check it against its License requirement
   * 
   * @param context from HttpServletRequest
   * @param req Servlet Request to get Accept-Language & IP address
   * @param lr License requirement (mandatory and specialty)
   * @see LicenseServices#checkLicense(LicenseRole, RequestNfo)
   * @return RequestNfo based on Request info
   * @throws LicenseException when License issue 
   */
  public final static RequestNfo checkLicenseAndGetRequestNfo(final Context context, final HttpServletRequest req, final LicenseRole lr) throws LicenseException
  {
   
    // The Accept-Language header may be absent, in which case null is passed on to the factory.
    final RequestNfo ri = REQNFO_FACTORY.createRequest(context, req, req.getHeader("Accept-Language"));

    // Check License has soon as some data need to be processed
    LicenseServices.checkLicense(lr, ri);
    // This point is reached only when checkLicense did not throw, so any RequestNfo returned has
    // passed the license check.
    return ri;
  }
  
  /**
   * Functional interface for building JAXRS Response from Exception
   */
  @FunctionalInterface
  public static interface ResponseBuilder
  {
    public Response build(ResponseStatus status);
  }
  
  /**
   * Bad Request special Exception
   */
  public static class BadRequestException extends Exception
  {
    private static final long serialVersionUID = -1777124047210243486L;

    public BadRequestException(final String message)
    {
      super(message); 
    }
    public BadRequestException(final String message, Throwable t)
    {
      super(message, t); 
    }
  }
  
  /**
   * CSRF Exception 
   */
  public static class CsrfException extends Exception
  {
    private static final long serialVersionUID = -6448996104684155239L;

    CsrfException(final Exception e)
    {
      // The cause's toString() becomes the message, so its class name appears in the log line.
      super(e.toString(), e);
    }
  }
  
  /**
   * Generate a JAX JSON server error response from a response status
   */
  public final static ResponseBuilder JSON_EXCEPTION =
      (s) -> 
  {
    // serverError() is followed by status(s.code), so the HTTP code comes from the status object.
    // That code can be something other than 500, such as an authentication or CSRF status.
    return Response.serverError().status(s.code).type(MediaType.APPLICATION_JSON).entity(s.toJsonString()).build();
  };
  
  /**
   * build an Http Server Error response with its exception content<br>
   * Logger is impacted
   * @return the response context 
   */
  public static Response buildLicenseExceptionResponse(final LicenseException le)
  {
    final String m = le.getMessage();
    Logger.error(m, le);
    // The exception message is both logged and sent back in the response body.
    return JSON_EXCEPTION.build(new AuthenticationIssueStatus(m));
  }
  
  /**
   * build an Http Server Error response with its exception content<br>
   * Logger is impacted
   * @return the response context 
   */
  public static Response buildAuthenticationExceptionResponse(final WebApplicationException wae)
  {
    final String m = wae.getMessage();
    Logger.error(m, wae);
    return JSON_EXCEPTION.build(new AuthenticationIssueStatus(m));
  }
  
  /**
   * build an Http Server Error response with its exception content<br>
   * Logger is impacted
   * @return the response context 
   */
  public static Response buildCsrfExceptionResponse(final CsrfException e)
  {
    final String m = e.getMessage();
    Logger.error(m, e);
    // The CSRF status carries no message. The cause is written only to the log and never returned
    // to the client.
    return JSON_EXCEPTION.build(new CsrfIssueStatus());
  }
  
  /**
   * build an Http Server Error response with its exception content<br>
   * Logger is impacted
   * @return the response context 
   */
  public static Response buildServerErrorResponse(final Throwable t)
  {
    final String m = t.getMessage();
    Logger.error(m, t);
    // The response body includes the full stack trace of t through ErrorStatus.
    return JSON_EXCEPTION.build(new ErrorStatus(t));
  }

  // CSRF TOOLING

  /**
   * Receive Csrf Token from a Request
   * @param req The current request
   * @return Csrf Token value to be return
   * @throws CsrfException thrown when issue with the Context
   */
  public static Map<String, String> getCsrfToken(final Context rc, final HttpServletRequest req) throws CsrfException
  {
    // Any exception from the CSRF guard is wrapped in CsrfException, so callers deal with a single
    // checked type.
    try
    {
    // Request the Javascript to include CSRF token as a Header for next request
    return ENOCsrfGuard.getCSRFTokenMap(rc, req.getSession());
    }
    catch (Exception e)
    {
      throw new CsrfException(e);
    }
  }

  /**
   * Check CSRF_TOKEN in a Request
   * @param req The current request
   * @throws CsrfException thrown when the token is not valid
   */
  public static final void validateCSRFToken(final Context rc, final HttpServletRequest req) throws CsrfException
  {
    // A missing header passes a null token to the guard, which is then left to reject the request.
    try
    {
      // WebSite name is ENO_CSRF_TOKEN
      final String token = req.getHeader(ENO_CSRF_TOKEN);
      // Will throw Exception in case the request is rejected
      ENOCsrfGuard.validateRequest(rc, req.getSession(), ENO_CSRF_TOKEN, token);
    }
    catch (Exception e)
    {
      throw new CsrfException(e);
    }
  }
  //--------------------------------------
  // ID management
  //--------------------------------------

  public static void checkId(final String id, final I18nServerContext rc) throws BadRequestException
  {
    // The rejected id is echoed back inside the localized error message.
    if(!isValidId(id))
      throw new BadRequestException(new I18nFormattedString("emxRGN.Error.InvalidID",new NlsString[] { new HardcodedString(id) }).get(rc));
  }
  
  public static void checkIds(final List<String> ids, final I18nString localizedError, final I18nServerContext rc) throws BadRequestException
  {
    // The check passes if at least one id is valid. Invalid entries mixed with a valid one are not
    // rejected here. A null or empty list always fails.
    if(ids == null || ids.isEmpty() || ids.stream().noneMatch((v) -> isValidId(v)))
      throw new BadRequestException(localizedError.get(rc));
  }
  /**
   * Check if a String can represent and id
   * @param id Object id
   * @return true if PhysicalID
   */
  public static boolean isValidId(final String id)
  {
    // Only exactly 32 uppercase hexadecimal characters are accepted. Lowercase hex, dashes and
    // surrounding spaces all fail the match.
    return !StringUtil.nullOrEmpty(id) && PHYSICALID.matcher(id).matches();
  }
  
  
  /**
   * Build the NLS error for an unknown Json key
   * 
   * @param k rejected key
   * @return NLS error message
   */
  private static final I18nString invalidKeyFoundNls(String k)
  {
    return new I18nFormattedString("emxRGN.Error.InvalidKeyInObject", new NlsString[] { new HardcodedString(k) });
  }
  
  /**
   * Check Json key of an Object
   * 
   * @param jo JsonObject to parse
   * @param acceptedKeys list of accepted keys
   * @param context Context to NLS the error in case
   * @throws BadRequestException when invalid JSON Object
   */
  private static void validateObject(final JsonObject jo, final Set<String> acceptedKeys , final I18nContext context) throws BadRequestException
  {
    // The first unknown key stops validation. Only that key is reported, even if others are also
    // invalid.
    for (final String k : jo.keySet())
    {
      if (!acceptedKeys.contains(k))
      {
        throw new BadRequestException(invalidKeyFoundNls(k).get(context));
      }
    }
  }
  
}
