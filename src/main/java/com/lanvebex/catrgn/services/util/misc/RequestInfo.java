package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.matrixone.jdl.MatrixSession;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

public final class RequestInfo implements RequestNfo
{
    /**
     * The pattern to use to retrieve the preferred language. The returned string is the complete locale from which the first token is
     * extracted. Excluded characters: semicolon, equal, space, comma
     */
    public static final Pattern LANGUAGE_PATTERN = Pattern.compile("^([\\w-]+)");
    
    // classes allowed to call newInstanceForJPO
    private static List<String> ACCEPTED_CLASSES = Arrays.asList(
            "CATRgnGenerationJob_mxJPO",
            "CATRgnReport_mxJPO",
            "com.lanvebex.catrgn.reportNav.services.ReportJob",
            "com.lanvebex.catrgn.reportNav.remoteProc.CATRgnReportProc");

    private Context context;

    private String uiLanguage;
    private MatrixSession session;

    private Map<Class<?>,Object> properties;

    private RequestInfo( Context context , HttpServletRequest request, final String preferredLanguage)
    {
        this.context = context;
        // The servlet request is stored before the connector configuration is created, so that
        // step can read it from this object.
        if (request != null) {
            this.setProperty(HttpServletRequest.class, request);
        }

        // A configuration failure is only logged; the request object is still built.
        try
        {
            ConnectorConfigurationFactory.newInstance(this);
        }
        catch( Exception e )
        {
            Logger.error("Failed to instanciate Connector Configuration", e);
        }

        this.uiLanguage = basicGetLanguage(context, request, preferredLanguage);
        if (this.uiLanguage == null) {
            this.uiLanguage = context.getLocale().toLanguageTag();
        } else {
            // a tag pattern says tag's sub tag are separated using dash sign and following an IANA pattern
            Matcher tagFinder = LANGUAGE_PATTERN.matcher(this.uiLanguage);
            this.uiLanguage = tagFinder.find() ? tagFinder.group(1) : this.uiLanguage; // result will be the leading tag (e.g., "en-US" for "en-US,en;q=0.9")
        }

        // The Context property is stored last, after configuration and language setup.
        this.setProperty(Context.class, this.context);
    }

    /**
     * Checks that the calling object is of one of the accepted classes: RGNJobPool and CATRgnReport JPO methods.
     */
    public static RequestNfo newInstanceForJPO(Context context, final String preferredLanguage, final Object theThis)
    {
        // Throws for a null or non-listed caller; no instance is created in that case.
        if (theThis == null || !ACCEPTED_CLASSES.contains(theThis.getClass().getName())) {
            throw new RuntimeException("Invalid call of RequestInfo.newInstanceForJPO");
        }
        return new RequestInfo(context, null, preferredLanguage);
    }

    /**
     * Background requests have no servlet request, so the language comes from preferredLanguage or
     * the context locale.
     */
    public static RequestNfo newInstanceForBackground(Context context, String preferredLanguage, HttpRequestInfo info) {
        RequestInfo request = new RequestInfo(context, null, preferredLanguage) ;
        request.setProperty(HttpRequestInfo.class, info);
        return request;
    }

    public static RequestNfo newInstance(final Context context, final HttpServletRequest request, final String preferredLanguage)
    {
        if( request == null )
        {
            // Only a warning with the caller's stack trace; creation still goes ahead.
            Logger.warn("RGN Request Info created without any HttpServletRequest", Logger.stackTrace());
        }
        return new RequestInfo(context, request, preferredLanguage);
    }

    /**
     * Try to get the preferred language from the request to the servlet. Use the header <em>Accept-Language</em> if defined and fall-back
     * to the given preferred language, then to the user's locale defined in the context.
     */
    private String basicGetLanguage(Context context, HttpServletRequest request, final String preferredLanguage)
    {
        String goodLanguage = null;

        // A non-empty Accept-Language header wins over preferredLanguage; a null preferredLanguage
        // falls back to the context locale.
        if ( request != null && request.getHeader("Accept-Language") != null && !request.getHeader("Accept-Language").isEmpty()) {
            goodLanguage = request.getHeader("Accept-Language");
        } else {
            goodLanguage = preferredLanguage == null ? context.getLocale().toLanguageTag() : preferredLanguage;
        }
        return goodLanguage;
    }

    public Object getSession()
    {
        // The session is fetched from the context once and cached.
        if( session == null )
        {
            session = context.getSession();
        }

        return session;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T> T getProperty( Class<T> name )
    {
        // Properties stay null until the first setProperty, so lookups before that return null.
        if( this.properties == null ) {
            return null;
        } else {
            return (T) this.properties.get(name);
        }
    }

    @Override
    public <T> void setProperty( Class<T> name, T property )
    {
        if( properties == null )
        {
            properties = new HashMap<>(3);
        }
        properties.put(name, property);
    }

    public String getSessionId()
    {
        // Makes sure the session is loaded before it is dereferenced.
        getSession();
        return session.getSessionId();
    }

    @Override
    public String getLanguage()
    {
        return uiLanguage;
    }

    @Override
    public String getTenant()
    {
        return context.getTenant();
    }

}
