/*
 * Sends servlet responses as HTML, plain text or JSON: each public method sets the status code and
 * content type on the response, then writes the body through the response's writer. JSON bodies
 * for maps and lists come from a small recursive writer: printResponse dispatches on the runtime
 * type, and printArray and printObject call back into it for each element or value. The open,
 * close, comma and colon helpers write the punctuation. Only lists, maps, Booleans and jakarta
 * JSON structures keep their JSON form; every other value, numbers and null included, is written
 * as a quoted string.
 */
package com.lanvebex.catrgn.servlet.util;

import com.matrixone.apps.domain.util.XSSUtil;

import jakarta.json.JsonStructure;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Holds only static methods and constants; the char constants are the JSON punctuation written by
 * the private writers below.
 */
@SuppressWarnings ("javadoc")
public class ServletResponseUtil
{
    public static final char DOUBLE_QUOTE = '"';

    public static final char COLON = ':';

    public static final char CLOSE_SQB = ']';

    public static final char OPEN_SQB = '[';

    public static final char CLOSE_RNB = '}';

    public static final char OPEN_RNB = '{';

    public static final char COMMA = ',';

    public static void sendHTMLResponse (HttpServletResponse response, String message, int resultCode) throws IOException
    {
        // set the resultCode, the message and the CONTENT_TYPE and send the result to the Client
        response.setStatus(resultCode);
        response.setContentType("text/html");
        // The encoding is set before getWriter is called, because the servlet API ignores
        // setCharacterEncoding once the writer has been obtained.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(message);
    }

    public static void sendJSONResponse (HttpServletResponse response, String message) throws IOException
    {
        sendJSONResponse(response, message, HttpServletResponse.SC_OK);
    }

    public static void sendJSONResponse (HttpServletResponse response, Map<?, ?> jsonObj) throws IOException
    {
        sendJSONResponse(response, jsonObj, HttpServletResponse.SC_OK);
    }

    public static void sendJSONResponse (HttpServletResponse response, List<?> map) throws IOException
    {
        sendJSONResponse(response, map, HttpServletResponse.SC_OK);
    }

    public static void sendJSONResponse (HttpServletResponse response, String message, int resultCode) throws IOException
    {
        pushJsonMeta(response, resultCode);

        // Wraps the text in a one-entry object, so "ok" is sent as {"message":"ok"}.
        Map<String, String> map = Collections.singletonMap("message", message);

        printResponse(response.getWriter(), map);

    }

    // Every JSON sender calls this before calling getWriter, because the UTF-8 encoding set here
    // only applies to a writer obtained afterwards.
    private static void pushJsonMeta (HttpServletResponse response, int resultCode)
    {
        // Set the result code, the encoding and the CONTENT_TYPE
        response.setStatus(resultCode);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");


    }

    public static void sendJSONResponse (HttpServletResponse response, Map<?, ?> jsonObject, int resultCode) throws IOException
    {
        pushJsonMeta(response, resultCode);

        // Send the JSON Response to the Client
        printResponse(response.getWriter(), jsonObject);

    }

    public static void sendJSONResponse (HttpServletResponse response, List<?> map, int resultCode) throws IOException
    {
        pushJsonMeta(response, resultCode);

        // Send the JSON Response to the Client
        printResponse(response.getWriter(), map);

    }

    public static void sendJSONResponse (HttpServletResponse response, JsonValue jsonValue, int resultCode) throws IOException
    {
        pushJsonMeta(response, resultCode);
        // The JsonValue serializes itself through toString, so the map and list writer below is
        // not used here.
        response.getWriter().append(jsonValue.toString());
    }

    private static void printResponse (PrintWriter pw, Object obj)
    {
        // JsonStructure is tested first because jakarta JsonObject and JsonArray also implement
        // Map and List. With any other order they would go through printObject or printArray
        // instead of their own toString.
        if (obj instanceof JsonStructure)
        {
            pw.append(obj.toString());
        }
        else if (obj instanceof List)
        {
            printArray(pw, (List<?>) obj);
        }
        else if (obj instanceof Map)
        {
            printObject(pw, (Map<?, ?>) obj);
        }
        else if (obj instanceof Boolean)
        {
            printBoolean(pw, (Boolean) obj);
        }
        else
        {
            // Numbers, null and any other type end up here, so 42 is written as "42" and a null
            // value as the quoted text "null".
            printString(pw, obj);
        }

    }

    private static void printArray (PrintWriter pw, List<?> obj)
    {
        openArray(pw);
        // An empty list gives []; a comma goes before every element except the first.
        for (int i = 0; i < obj.size(); i++)
        {
            if (i > 0)
            {
                printComma(pw);
            }
            printResponse(pw, obj.get(i)); // can be any object
        }
        closeArray(pw);
    }

    private static void printComma (PrintWriter pw)
    {
        pw.print(COMMA);
    }

    private static void printObject (PrintWriter pw, Map<?, ?> obj)
    {
        openObject(pw);
        boolean notFirst = false;
        // Entries are written in the map's key iteration order, so a HashMap gives no fixed order.
        for (Object key : obj.keySet())
        {
            if (notFirst)
            {
                printComma(pw);
            }
            else
            {
                notFirst = true;
            }

            // Non-string keys go through String.valueOf, so an Integer key 5 is written as "5".
            printString(pw, key); // written as a string
            printColon(pw);
            printResponse(pw, obj.get(key)); // can be any object
        }

        closeObject(pw);
    }

    private static void printColon (PrintWriter pw)
    {
        pw.print(COLON);
    }

    private static void printString (PrintWriter pw, Object obj)
    {

        pw.print(DOUBLE_QUOTE);
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. For example, a"b\ becomes a\"b\\. Newline characters are replaced
        // with a space, not escaped. Other control characters are written as \\u escapes.
        final String s = escapeControlChars(((obj instanceof String) ? (String) obj : String.valueOf(obj)).replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\\n", " "));
        pw.print(s);
        pw.print(DOUBLE_QUOTE);
    }

    private static String escapeControlChars (String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c < 0x20)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void printBoolean (PrintWriter pw, Boolean obj)
    {
        // Booleans are written bare, as true or false without quotes.
        final String s = String.valueOf(obj);
        pw.print(s);
    }

    private static void closeArray (PrintWriter pw)
    {
        pw.print(CLOSE_SQB);
    }

    private static void closeObject (PrintWriter pw)
    {
        pw.print(CLOSE_RNB);
    }

    private static void openObject (PrintWriter pw)
    {
        pw.print(OPEN_RNB);
    }

    private static void openArray (PrintWriter pw)
    {
        pw.print(OPEN_SQB);
    }

    // Unlike sendHTMLResponse, this method HTML-encodes the message through XSSUtil with the given
    // context before placing it in an h3 inside a minimal page.
    public static void printHTMLResponse (HttpServletResponse response, Context context, String message, int resultCode) throws IOException
    {
        // Set the result code and the CONTENT_TYPE
        response.setStatus(resultCode);
        response.setContentType("text/html");
        // Send the Response to the Client
        PrintWriter pw = response.getWriter();
        pw.print("<html><body>");
        pw.print("<h3>");
        pw.print(XSSUtil.encodeForHTML(context, message));
        pw.print("</h3>");
        pw.print("</body></html>");
    }

    // Plain-text counterpart of the senders above: the message is written unchanged after the
    // status and content type are set.
    public static void printResponse (HttpServletResponse response, String message, int resultCode) throws IOException
    {
        // Set the result code and the CONTENT_TYPE
        response.setStatus(resultCode);
        response.setContentType("text/plain");
        // Send the Response to the Client
        PrintWriter pw = response.getWriter();
        pw.print(message);
    }
}
