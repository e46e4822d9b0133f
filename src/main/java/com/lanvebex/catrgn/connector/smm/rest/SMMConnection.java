/*
 * Keeps one client session with the server at serverUrl. Each public provide or get method builds
 * a path under that root, sends it through smmRequest, parses the JSON body with the matching
 * reader, then disconnects. smmRequest updates a per-instance CookieManager around every exchange.
 * When the server answers 302 toward a URL outside serverUrl, it logs in through authentFunc, the
 * 3DSpace login servlet or a CAS proxy ticket, and then repeats the request. Every request pushes
 * expirationTime ten minutes ahead, so hasExpired reports idle connections. serverUrl must be set
 * before any request.
 */
package com.lanvebex.catrgn.connector.smm.rest;

import com.lanvebex.catrgn.connector.smm.json.JsonParser;
import com.lanvebex.catrgn.connector.smm.json.JsonReader;
import com.lanvebex.catrgn.connector.smm.preview.Preview;
import com.lanvebex.catrgn.connector.smm.preview.io.PreviewJsonReader;
import com.lanvebex.catrgn.connector.smm.rdf.OntologyBuilder;
import com.lanvebex.catrgn.connector.smm.rdf.OntologySerializer;
import com.lanvebex.catrgn.connector.smm.rdf.SelectorBit;
import com.lanvebex.catrgn.connector.smm.rdf.Statement;
import com.lanvebex.catrgn.connector.smm.rdf.io.RdfJsonReader;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import jakarta.servlet.http.HttpSession;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;

public class SMMConnection {
	
	protected static final int	TIME_TO_LIVE			= 10 * 60 * 1000;	// 10 min
	protected static final String ENO_SERVLET_LOGIN		= "/servlet/login";
	/**
	 * Installed only when verifyHostname is false; it hands each check to HttpsURLConnection's
	 * default verifier.
	 */
	protected static final HostnameVerifier DUMMY_VERIFIER	= 
			new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			};
	protected static boolean					verifyHostname = true;
	/**
	 * Static, so it applies to every SMMConnection in the JVM; when set, it is tried before both
	 * built-in login routes.
	 */
	protected static Function<HttpURLConnection,HttpURLConnection>	authentFunc;

	public boolean	is3DSpace   = false;
	public String	serverUrl;

	protected long		expirationTime;
	/**
	 * A null store gives the default in-memory store, so cookies persist across this instance's
	 * requests but are not shared between instances.
	 */
	protected final CookieManager	cookieMgr 		= new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	/**
	 * Handed to every readStatements call, so its contents persist across statement requests on
	 * this connection.
	 */
	protected final Map<String,String>	stringSet	= new HashMap<>();
	/**
	 * Entries are never removed, and failed reads are cached too, because readPicture then returns
	 * the input URL.
	 */
	protected final Map<String,String>	pictureCache= new HashMap<>();

	public static void setVerifyHostname(boolean verifyHostname)
	{
		SMMConnection.verifyHostname = verifyHostname;
	}

	public static void setAuthenticationFunction(Function<HttpURLConnection,HttpURLConnection> authentFunc)
	{
		SMMConnection.authentFunc = authentFunc;
	}

	public SMMConnection()
	{
		expandLife();
	}

	public void expandLife()
	{
		expirationTime = System.currentTimeMillis() + TIME_TO_LIVE;
	}

	public boolean hasExpired()
	{
		return System.currentTimeMillis() > expirationTime;
	}
	
	/**
	 * Each SelectorBit with a non-null name and its bit set in selector joins a comma list, e.g.
	 * bits named n1 and n2 give /syc/rest/resource<ctx>?selector=n1,n2; with none set there is no
	 * query. Statements are added to the collection, not replacing it.
	 */
	public void provideStatements(Collection<Statement> statements, int selector, String sycContext, RequestNfo nfo) throws IOException
	{
		Logger.trace("SMMConnector: request statements selector {} for resource {}", selector, sycContext);
		StringBuilder sb = new StringBuilder();
		sb.append("/syc/rest/resource");
		sb.append(sycContext);
		for ( int i = 0, take = 1; i < SelectorBit.values().length; ++i )
		{
			SelectorBit b = SelectorBit.values()[i];
			if ( b.name != null && b.getBit(selector) ) { sb.append(take > 0 ? "?selector=" : ","); sb.append(b.name); take = 0; }
		}
		HttpURLConnection conn = smmRequest(sb.toString(), null, null, "application/json", nfo);
		// Size before reading, so the trace counts only statements added by this call.
		int count = statements.size(); 
		try ( Reader reader = new InputStreamReader(new BufferedInputStream(conn.getInputStream())) ) {
			RdfJsonReader.readStatements(reader, stringSet, statements);
		} finally {
			conn.disconnect(); expandLife();
		}
		Logger.trace("SMMConnector: {} statements provided", (statements.size() - count)); 
	}
	
	public Preview providePreview(String sycContext, String repType, RequestNfo nfo) throws IOException
	{
		Logger.trace("SMMConnector: request preview {}", sycContext);
		HttpURLConnection conn = smmRequest("/syc/rest/preview"+sycContext+"?pvwTypes="+repType, null, null, "application/json", nfo);
		try ( Reader reader = new InputStreamReader(new BufferedInputStream(conn.getInputStream())) ) {
			return PreviewJsonReader.readPreview(reader);
		} finally {
			expandLife();
			conn.disconnect(); 
		}
	}

	public Map<String,Object> getGlobalSettings(RequestNfo nfo) throws IOException
	{
		expandLife();
		Logger.trace("SMMConnector: request global settings");
		HttpURLConnection conn = smmRequest("/syc/service/globalsettings", null, null, "application/json", nfo);
		try ( Reader reader = new InputStreamReader(new BufferedInputStream(conn.getInputStream())) ) {
			return JsonParser.readObject(new JsonReader(reader));
		} finally {
			expandLife();
			conn.disconnect();
		}
	}

	public void provideOntology(OntologyBuilder ontologyBuilder, RequestNfo nfo) throws IOException
	{
		Logger.trace("SMMConnector: request ontology");
		HttpURLConnection conn = smmRequest("/syc/service/ontology", null, null, "application/json", nfo);
		try ( Reader reader = new InputStreamReader(new BufferedInputStream(conn.getInputStream())) ) {
			OntologySerializer.readerToOntologyBuilder(reader, ontologyBuilder);
		} finally {
			expandLife(); conn.disconnect();
		}
	}
	
	public String getPictureData(String sycContext, RequestNfo nfo) throws IOException
	{
		String cached = pictureCache.get(sycContext);
		if ( cached != null ) return cached;
		else if ( sycContext.startsWith("data:") ) return sycContext;
		else if ( sycContext.startsWith("$sycContext") )
		{
			HttpURLConnection conn = smmRequest(sycContext.substring("$sycContext".length()), null, null, null, nfo);
			pictureCache.put(sycContext, cached = WebUtils.readPicture(sycContext, conn));
			return cached;
		}
		else if ( sycContext.startsWith("http://") )
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(sycContext).openConnection();
			pictureCache.put(sycContext, cached = WebUtils.readPicture(sycContext, conn));
			return cached;
		}
		else if ( sycContext.startsWith(serverUrl) )
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(sycContext).openConnection();
			injectCookie(conn);
			pictureCache.put(sycContext, cached = WebUtils.readPicture(sycContext, conn));
			return cached;
		}
		else return sycContext;
	}

	/**
	 * Builds but does not send the request, choosing '?' or '&' by whether a query exists. E.g.
	 * /x?y=1, tenant T, ticked gives /x?y=1&ticket=PT&syc_curr_platform=T&rgn=true, with the
	 * ticket issued for serverUrl+/x.
	 */
	protected HttpURLConnection smmRequest(String path, String contentType, String accept, boolean ticked, RequestNfo nfo) throws IOException
	{
		String pathTicket = path;
		char op = path.contains("?") ? '&' : '?';
		if ( ticked ) {
			int qpos = path.indexOf('?');
			pathTicket = path + op + "ticket=" + getProxyTicket(nfo, serverUrl + (qpos > 0 ? path.substring(0,qpos) : path));
			op = '&';
		}
		pathTicket += op+"syc_curr_platform="+nfo.getTenant()+"&rgn=true";
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + pathTicket).openConnection();
		if ( !verifyHostname && conn instanceof HttpsURLConnection ) ((HttpsURLConnection)conn).setHostnameVerifier(DUMMY_VERIFIER);
		// The caller must see a 302 and its Location to decide whether to log in.
		conn.setInstanceFollowRedirects(false);
		if ( contentType != null ) conn.setRequestProperty("Content-Type", contentType);
		if ( accept != null ) conn.setRequestProperty("Accept", accept);
		return conn;
	}

	/**
	 * Returns the connection only on a final HTTP 200; any other status disconnects and throws
	 * IOException with the server's error text.
	 */
	public HttpURLConnection smmRequest(String path, String contentType, byte[] postdata, String accept, RequestNfo nfo) throws IOException
	{
		try {
			long time = System.currentTimeMillis(); 
			HttpURLConnection conn = smmRequest(path, contentType, accept, false, nfo);
			injectCookie(conn);
			if ( postdata != null ) { conn.setDoOutput(true); conn.getOutputStream().write(postdata); }
			int code = conn.getResponseCode();
			// Saving after every response lets a cookie set alongside a redirect go out on the
			// retry.
			saveCookie(conn);
			if ( code == 302 )
			{
				String s = conn.getHeaderField("Location");
				Logger.trace("SMMConnector: redirected to {}", s);
				// A 302 inside serverUrl skips login and is just repeated; one outside it triggers
				// login.
				boolean redir = isRedirectedOutside(s);
				if ( redir ) {
					conn.disconnect();
					Logger.trace("SMMConnector: do login");
					{
						long time1 = System.currentTimeMillis(); 
						if ( authentFunc != null ) {
							// custom managed authentication
							conn = authentFunc.apply(conn);
							injectCookie(conn);
							code = conn.getResponseCode();
							saveCookie(conn);
						}
						else if ( is3DSpace ) {
							s = serverUrl + ENO_SERVLET_LOGIN;
							s += '?'+"ticket="+getProxyTicket(nfo, s);
							conn = (HttpURLConnection) new URL(s).openConnection();
							conn.setInstanceFollowRedirects(false);
							injectCookie(conn);
							code = conn.getResponseCode();
							saveCookie(conn);
						}
						else {
							conn = smmRequest(path, contentType, accept, true, nfo);
							injectCookie(conn);
							if ( postdata != null ) { conn.setDoOutput(true); conn.getOutputStream().write(postdata); }
							code = conn.getResponseCode();
							saveCookie(conn);
						}
						Logger.trace("SMMConnector: login response {} - {}ms", code, (System.currentTimeMillis()-time1));
						// A 200 clears redir, and a 302 clears it only if its target is inside
						// serverUrl. Any other code leaves redir set, so that response reaches the
						// final check and throws.
						switch ( code )
						{
						case HttpURLConnection.HTTP_OK: { redir = false; break; }
						case HttpURLConnection.HTTP_MOVED_TEMP:
							{
								s = conn.getHeaderField("Location"); 
								Logger.trace("SMMConnector: login redirection {}", s); 
								redir = isRedirectedOutside(s);
							}
						} 
					}
				}
				// Exactly one retry with the cookies gathered so far; a further 302 is not
				// followed and ends in the IOException below.
				if ( !redir )
				{
					conn.disconnect();
					conn = smmRequest(path, contentType, accept, false, nfo);
					injectCookie(conn);
					if ( postdata != null ) { conn.setDoOutput(true); conn.getOutputStream().write(postdata); }
					code = conn.getResponseCode();
					saveCookie(conn);
				}
			}
			switch ( code )
			{
			case HttpURLConnection.HTTP_OK:
				Logger.trace("SMMConnector: connection established to {} - {}ms", conn.getURL(), System.currentTimeMillis() - time); 
				return conn;
			default:
				try {
					String mess = WebUtils.getErrorMessage(conn); 
					Logger.error("SMMConnector: failed to connect {} {} {} message {}", conn.getURL(), code, conn.getResponseMessage(), mess);
					throw new IOException("SMMConnector: failed to connect " + code + ' ' + conn.getResponseMessage() + " - " + mess);
				}
				finally{
					conn.disconnect();
				}
			}
		}
		finally {
			expandLife();
		}
	}

	protected boolean isRedirectedOutside(String s) throws MalformedURLException
	{
		URL url = new URL(s);
		if ( !SMMConnection.isSubPathUrl(new URL(serverUrl), url) ) {
			Logger.trace("SMMConnector: outside serverUrl {}", serverUrl);
			return true;
		}
		return false;
	}

	public static boolean isSubPathUrl(URL url0, URL url1)
	{
		return
				url0.getProtocol().equalsIgnoreCase(url1.getProtocol()) && 
				url0.getHost().equalsIgnoreCase(url1.getHost()) && 
				getPort(url0) == getPort(url1) &&
				StringUtil.startsWith(true, url1.getPath(), url0.getPath()) 
				;
	}

	protected static int getPort(URL url)
	{
		return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
	}

	/**
	 * The service must be the URL the ticket will be presented to, since the CAS principal issues
	 * the proxy ticket for it.
	 */
	protected String getProxyTicket(RequestNfo nfo, String service) throws IOException
	{
		long time = System.currentTimeMillis();
		Logger.trace("SMMConnector: request new CAS ticket for {}", service);
		HttpSession session = WebUtils.getSession(nfo);
		Assertion assertion = (Assertion) session.getAttribute("_const_cas_assertion_");
		if ( assertion == null ) throw new IOException("SMMConnector: no CAS assertion in HTTP session");
		AttributePrincipal principal = assertion.getPrincipal();
		if ( principal == null ) throw new IOException("SMMConnector: no principal in CAS assertion");
		String ticket = principal.getProxyTicketFor(service);
		// The else pairs with the inner if, so both throws happen only when no ticket came back.
		if ( ticket == null )
			if ( principal.getAttributes().get("PGT") == null )
				throw new IOException("SMMConnector: no proxy granting ticket");
		else
			throw new IOException("SMMConnector: failed to get logon ticket on service");
		Logger.trace("SMMConnector: ticket obtained {}ms", System.currentTimeMillis() - time);
		return ticket;
	}

	/**
	 * Failures are logged at debug level and swallowed, so cookie trouble never stops a request.
	 */
	protected void saveCookie(URLConnection conn)
	{
		try {
			URI uri = conn.getURL().toURI();
			cookieMgr.put(uri, conn.getHeaderFields());
		}
		catch ( IOException | URISyntaxException e ) {
			Logger.debug("Save cookie failed {} {}", conn.getURL(), e);
		}
	}

	protected void injectCookie(URLConnection conn)
	{
		try {
			URI uri = conn.getURL().toURI();
			// Replaces any Cookie property already set on conn with the stored cookies matching
			// the URL, joined by ';'.
			Map<String,List<String>> map = cookieMgr.get(uri, conn.getRequestProperties());
			StringBuilder sb = new StringBuilder();
			for ( String s : map.get("Cookie") ) {
				if ( sb.length() > 0 ) sb.append(";");
				sb.append(s);
			}
			conn.setRequestProperty("Cookie", sb.toString());
		}
		catch ( IOException | URISyntaxException e ) {
			Logger.debug("Inject cookie failed {} {}", conn.getURL(), e);
		}
	}
}
