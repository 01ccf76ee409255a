/*
 * Sends GET, POST and DELETE requests through an Apache HttpClient and reports I/O failures inside
 * the returned Response with status -1 instead of throwing them. Every public request path ends in
 * requestInputStream(url, method, entity, headers), which builds the request, applies the stored
 * Authorization header and the caller's headers, executes it and buffers the body in memory; the
 * String and JSON variants then convert that buffered stream. Each client's connection manager
 * comes from a static, replaceable ConnectionManagerFactory, so setConnectionManagerFactory or
 * create must run before a wrapper is constructed for the new factory to apply. Logging goes
 * through a static LogInterface that stays silent until setLogger is called, and JSON conversion
 * uses one shared Gson instance.
 */
package com.veltenia.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Wrapper for Apache HTTP client.
 */
public class HttpClientWrapper {
	/**
	 * Perform a HTTP GET request.
	 */
	public static final int METHOD_GET = 1;
	/**
	 * Perform a HTTP POST request.
	 */
	public static final int METHOD_POST = 2;
	/**
	 * Perform a HTTP DELETE request.
	 */
	public static final int METHOD_DELETE = 3;

    public static final String HEADER_ACCEPT = "Accept";
    public static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * Passed as the tag on every log call made by debug and warn.
	 */
	static final String TAG = HttpClientWrapper.class.getName();
	/**
	 * Null until setLogger is called; debug and warn check it, so logging before that does
	 * nothing.
	 */
	private static LogInterface LOGGER;

	/**
	 * Stored as the status when no HTTP exchange completed (encoding error, I/O error or
	 * unsupported method), so callers can tell such failures from real server codes.
	 */
	private static final int NO_HTTP_STATUSCODE = -1;
	private static final String ENCODING = "UTF-8";
	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=" + 
		ENCODING.toLowerCase();
	
	/**
	 * Caps the whole pool; the per-route limit returned below is 40, so one host can use at most
	 * 40 of these 50 connections.
	 */
	private static final int MAX_CONNECTIONS = 50;
	/**
	 * Milliseconds, used for both connect and socket read timeouts by the default factory and
	 * whenever a wrapper is built with a timeout of 0.
	 */
	private static final int TIMEOUT = 30000;
	
	/**
	 * Default factory, used for every client built until setConnectionManagerFactory replaces it;
	 * it builds a thread-safe pooled manager, so one client can serve requests from several
	 * threads.
	 */
	private static ConnectionManagerFactory factory = new ConnectionManagerFactory () {
		@Override
		public ClientConnectionManager createConnectionManager() {

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
			// Takes the scheme registry of a fresh DefaultHttpClient, so the pool supports the
			// same schemes a default client does.
			SchemeRegistry schemeRegistry = new DefaultHttpClient().getConnectionManager().getSchemeRegistry();
			ConnManagerParams.setMaxTotalConnections(httpParams, MAX_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRoute()
			{
				@Override
				public int getMaxForRoute(HttpRoute route)
				{
					return 40;
				}
			});
			return new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		}
		
	};
	
	/**
	 * Shared by both requestJson methods; LONG date style applies when Date fields are written and
	 * read.
	 */
	private static final Gson GSON = new GsonBuilder().setDateFormat(DateFormat.LONG).create();
	
	/**
	 * Set a logger.
	 */
	public static void setLogger(LogInterface logger) {
		LOGGER = logger;
		// Runs after the assignment so the message reaches the new logger; passing null just turns
		// logging off.
		debug("Initiated logger.");
	}

	/**
	 * Logging on debug level.
	 */
	protected static void debug(String format, Object... args) {
		if (LOGGER != null) {
			// Format and args are passed on only when both are non-null; otherwise a placeholder
			// naming the null one is logged, e.g. debug("x", (Object[]) null) logs "args == null".
			if (format != null && args != null) {
				LOGGER.debug(TAG, format, args);
			} else if (format == null) {
				LOGGER.debug(TAG, "format == null", "");
			} else if (args == null) {
				LOGGER.debug(TAG, "args == null", "");
			}
		}
	}

	/**
	 * Logging on warn level.
	 */
	protected static void warn(String format, Object... args) {
		if (LOGGER != null) {
			if (format != null && args != null) {
				LOGGER.warn(TAG, format, args);
			} else if (format == null) {
				LOGGER.warn(TAG, "format == null", "");
			} else if (args == null) {
				LOGGER.warn(TAG, "args == null", "");
			}
		}
	}

	/**
	 * Set once in the constructor; every request in this instance executes through it.
	 */
	private final HttpClient client;

    /**
     * Full header value, sent as the Authorization header on every request while non-null; it is
     * separate from the credentials that setAuthentication stores on the client.
     */
    private String authorization = null;
    
	/**
     * Create a new http client with the default timeout and without authentication.
     */
	public HttpClientWrapper() {
		// A timeout of 0 selects the 30000 ms default in getThreadSafeHttpClient.
		this(null, null, null, 0);
	}
	
	/**
     * Create a new http client with timeout option and without authentication.
     */
	public HttpClientWrapper(int timeout) {
		this(null, null, null, timeout);
	}
	
	/**
     * Create a new http client with username and password, using the default timeout.
     */
	public HttpClientWrapper(String username, String password) {
		this(username, password, null, 0);
	}

	/**
	 * The child class may want to override the client, e.g. by passing in
	 * a mock.
	 */
	protected HttpClientWrapper(String username, String password, HttpClient client, int timeout) {
		// An injected client is used as it is and the timeout argument is ignored; otherwise a new
		// client is built from the factory currently set.
		if (client != null) {
			this.client = client;
		} else {
			if (timeout != 0) {
				this.client = getThreadSafeHttpClient(timeout);
			} else {
				this.client = getThreadSafeHttpClient(0);
			}
		}

		// set authentication
		if (username != null && password != null) {
			// Applied only when both values are non-null, and it sets challenge-based credentials
			// rather than a preemptive header.
			setAuthentication(username, password);
		}
	}

	/**
	 * Set useragent.
	 */
	public void setUseragent(String useragent) {
		// Replaces the "Connector" user agent that getThreadSafeHttpClient sets on new clients.
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, useragent);
	}

	/**
	 * Set the authorization header.
	 */
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	/**
	 * Get the authorization header
	 */
	protected String getAuthorization() {
		return authorization;
	}
    
	/**
	 * Set the credentials using BASIC auth.
	 */
	public void setAuthorization(String username, String password) {
        // The encoded value is stored and sent with every later request right away, without
        // waiting for a 401 challenge.
        setAuthorization(generateBasicAuth(username, password));
	}
    
    
	/**
	 * Set authentication. The server must respond with a 401 and WWW-Authenticate header in order for
	 * this to work.
	 */
	public void setAuthentication(String username, String password) {
		// Credentials are stored only on a DefaultHttpClient; with an injected client of any other
		// type this call does nothing.
		if (client instanceof DefaultHttpClient) {
			DefaultHttpClient hc = (DefaultHttpClient) client;
			hc.getCredentialsProvider().setCredentials(
				new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), 
				new UsernamePasswordCredentials(username, password));
		}
	}

    
    /**
     * Make sure that the request headers contains a json "Accept" header. Note that this method
     * might create a list of headers and return it if headers==null.
     */
    protected static List<NameValuePair> addAcceptJsonHeader(List<NameValuePair> headers) {
        
        // A new list is created only when none is given; a given list is changed in place and
        // returned.
        if (headers == null) {
            headers = new ArrayList<NameValuePair>();
        }

        boolean present = false;
        for (NameValuePair nvp : headers) {
            // Case-insensitive, so a header named "accept" or "ACCEPT" counts as present and is
            // kept in place of the JSON default.
            if (HEADER_ACCEPT.equalsIgnoreCase(nvp.getName())) {
                present = true;
                break;
            }
        }
        
        if (!present){
            headers.add(new BasicNameValuePair(HEADER_ACCEPT, CONTENT_TYPE_JSON));
        }
       
        return headers;
    }
	

	private static DefaultHttpClient getThreadSafeHttpClient(int timeout) {

		HttpParams httpParams = new BasicHttpParams();
		// A timeout of 5000 sets both connect and read timeouts to 5000 ms, while 0 sets both to
		// 30000 ms.
		if (timeout != 0) {
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
		} else {
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		}
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "Connector");

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        
		// The factory is called on each construction, so a factory set later affects only clients
		// built after the change.
		return new DefaultHttpClient(factory.createConnectionManager(), httpParams);
	}

	public static void setConnectionManagerFactory (ConnectionManagerFactory factory) {
		// Static, so this affects every wrapper built afterwards through the default constructors,
		// not existing ones.
		HttpClientWrapper.factory = factory;
	}
	
	public static HttpClientWrapper create (ConnectionManagerFactory factory, String username, String password) {
		// A null factory keeps the one already set; a non-null one is stored globally, not only
		// for the returned wrapper.
		if (factory != null) {
			setConnectionManagerFactory(factory);
		}
		return new HttpClientWrapper(username, password);
	}
	
	public static HttpClientWrapper create (ConnectionManagerFactory factory) {
		return create(factory, null, null);
	}
	
	public static String generateBasicAuth(String user, String passwd)
	{
		// Create and encode a BASIC Authorization String
		StringBuilder sb = new StringBuilder();
		// For user "u" and password "p" this encodes the bytes of "u:p" and returns "Basic dTpw";
		// the bytes come from the platform default charset.
		sb.append(user).append(':').append(passwd);
		byte[] res = Base64.encodeBase64(sb.toString().getBytes());
		return "Basic " + new String(res);
	}
	
	public Response<InputStream> requestInputStream(String url,
	    int httpMethod, List<NameValuePair> parameters, List<NameValuePair> headers) {
        Response<InputStream> r = new Response<InputStream>();
        HttpEntity httpEntity = null;
        
        // With null or empty parameters the url is left as it is and no body is sent.
        if (parameters != null && parameters.size() > 0) {
            if (LOGGER != null) {
                // The parameter dump is built only when a logger exists, and it ends with a
                // trailing '&'.
                StringBuffer sb = new StringBuffer();
                for (NameValuePair nvp : parameters) {
                    sb.append(nvp.getName());
                    sb.append('=');
                    sb.append(nvp.getValue());
                    sb.append('&');
                }
                debug("RequestParams: %s", sb.toString());
            }
            
    		if (httpMethod == METHOD_POST) {
                try {
                    // POST parameters become a UTF-8 form-encoded request body.
                    httpEntity = new UrlEncodedFormEntity(parameters, ENCODING);
                } catch (IOException ioe) {
                    warn(ioe.getMessage());
                    r.setHttpStatusCode(NO_HTTP_STATUSCODE);
                    r.setErrorMessage(ioe.toString());
                    // Returns at once with status -1, so no request is sent.
                    return r;
                }
    		} else if (httpMethod == METHOD_GET || httpMethod == METHOD_DELETE) {
    			// GET and DELETE parameters are appended as a query string, e.g. url "/items" with
    			// a=1 and b=2 becomes "/items?a=1&b=2".
    			String requestParams = URLEncodedUtils.format(parameters, ENCODING);
    			url = url + "?" + requestParams;
    		}
		}
		return requestInputStream(url, httpMethod, httpEntity, headers);
	}

	public Response<InputStream> requestInputStream(String url, int httpMethod, String xml,
		List<NameValuePair> headers) {

		Response<InputStream> r = new Response<InputStream>();
		HttpEntity httpEntity = null;

		try {
			// The string becomes a UTF-8 body, but the core method attaches an entity only for
			// POST, so with GET or DELETE it is not sent.
			httpEntity = new StringEntity(xml, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			warn(e.getMessage());
			r.setHttpStatusCode(NO_HTTP_STATUSCODE);
			r.setErrorMessage(e.toString());
			return r;
		}
		return requestInputStream(url, httpMethod, httpEntity, headers);
	}

	
	public Response<InputStream> requestInputStream(String url,
		int httpMethod, HttpEntity httpEntity, List<NameValuePair> headers) {
		debug("request for url %s", url);

		Response<InputStream> r = new Response<InputStream>();
		HttpUriRequest httpRequest = null;
		try {

			// Any method code other than the three constants throws here; the catch below turns
			// that into status -1 before anything is sent.
			if (httpMethod == METHOD_GET) {
				debug("GET %s", url);
				httpRequest = new HttpGet(url);
			} else if (httpMethod == METHOD_POST) {
				debug("POST %s", url);

				HttpPost httpPost = new HttpPost(url);
				if (httpEntity != null) {
					httpPost.setEntity(httpEntity);
				}
				httpRequest = httpPost;
			} else if (httpMethod == METHOD_DELETE) {
				httpRequest = new HttpDelete(url);
			} else {
				throw new IOException("unsupported method " + httpMethod);
			}

			if (authorization != null) {
				debug("Authorization header set");
				// Set before the caller's headers, so a caller header named Authorization
				// overwrites this stored value.
				httpRequest.setHeader("Authorization", authorization);
			}

			if (headers != null) {
				for (NameValuePair h : headers) {
					debug("%s: %s", h.getName(), h.getClass());
					httpRequest.setHeader(h.getName(), h.getValue());
				}
			}

			// The time covers only execute, up to receipt of the status and headers; reading the
			// body below is not counted.
			long start = System.currentTimeMillis();

			HttpResponse httpResponse = client.execute(httpRequest);
			r.setHttpStatusCode(httpResponse.getStatusLine().getStatusCode());
            
            r.setHttpHeaders(null);
            
			long time = System.currentTimeMillis() - start;
			r.setMillis(time);
			debug("Response time: %d ms", time);

            // avoid exception when nothing is returned (204, 304 and other answers without a body)
            if(httpResponse.getEntity()!=null){
                // Reads the whole body into memory, so the returned stream stays readable after
                // abort in the finally block releases the connection.
                BufferedHttpEntity bhe = new BufferedHttpEntity(httpResponse.getEntity());
                r.setResponseBody(bhe.getContent());
            }
            
			debug("HTTP %d %s", r.getHttpStatusCode(), httpResponse.getStatusLine().getReasonPhrase());

		} catch (IOException ioe) {
			// errors are reported through the response instead of being thrown
			warn(ioe.getMessage());
			r.setHttpStatusCode(NO_HTTP_STATUSCODE);
			r.setErrorMessage(ioe.toString());
		} finally {
			if (httpRequest != null) {
				// Runs after success and failure alike; on success the body has already been
				// copied, so aborting only frees the connection.
				httpRequest.abort();
			}
		}
		return r;
	}
	
	/**
	 * Status, error message and time are copied from the stream response, and the body is read as
	 * text with the platform default charset; a read failure replaces the status with -1.
	 */
	public Response<String> request(String url, int httpMethod, 
		HttpEntity httpEntity, List<NameValuePair> headers) {
		Response<InputStream> r = requestInputStream(url, httpMethod, httpEntity, headers);
		Response<String> rs = new Response<String>();
		rs.setHttpStatusCode(r.getHttpStatusCode());
		rs.setErrorMessage(r.getErrorMessage());
		rs.setMillis(r.getMillis());
		try {
			if (r.getResponseBody() != null) {
				rs.setResponseBody(IOUtils.toString(r.getResponseBody()));
			}
		} catch (IOException ioe) {
			warn(ioe.getMessage());
			rs.setHttpStatusCode(NO_HTTP_STATUSCODE);
			rs.setErrorMessage(ioe.toString());
		}
		return rs;
	}

	/**
	 * Same conversion as the entity variant, with parameters encoded by the parameter overload of
	 * requestInputStream.
	 */
	public Response<String> request(String url, int httpMethod, List<NameValuePair> parameters,
	    List<NameValuePair> headers) {
		Response<InputStream> r = requestInputStream(url, httpMethod, parameters, headers);
		Response<String> rs = new Response<String>();
		rs.setHttpStatusCode(r.getHttpStatusCode());
        rs.setHttpHeaders(null);
		rs.setErrorMessage(r.getErrorMessage());
		rs.setMillis(r.getMillis());
		try {
			if (r.getResponseBody() != null) {
				rs.setResponseBody(IOUtils.toString(r.getResponseBody()));
			}
		} catch (IOException ioe) {
			warn(ioe.getMessage());
			rs.setHttpStatusCode(NO_HTTP_STATUSCODE);
			rs.setErrorMessage(ioe.toString());
		}
		return rs;
	}

	public Response<String> request(String url, int httpMethod) {
		// The casts pick the parameter overload; a bare null would match both the List and the
		// HttpEntity versions.
		return request(url, httpMethod, (List<NameValuePair>) null,
		    (List<NameValuePair>) null);
	}


	/**
	 * An Accept: application/json header is added unless one exists, and the body is parsed only
	 * for 2xx statuses that have a body.
	 */
	public <T> Response<T> requestJson(String url, int httpMethod, List<NameValuePair> parameters,
		List<NameValuePair> headers, Class<T> clazz) {

		Response<InputStream> httpResponse = requestInputStream(url, httpMethod, parameters, addAcceptJsonHeader(headers));
		
		debug("Response content: %s", httpResponse.getResponseBody());
		
		Response<T> response = new Response<T>();
        response.setHttpStatusCode(httpResponse.getHttpStatusCode());
        response.setHttpHeaders(httpResponse.getHttpHeaders());
        response.setErrorMessage(httpResponse.getErrorMessage());
        response.setMillis(httpResponse.getMillis());
		
		// Integer division sorts codes by class: 200 and 204 give 2, 404 gives 4 and the -1
		// failure code gives 0, so only 2xx bodies are parsed and all others leave the body null.
		if (httpResponse.getHttpStatusCode() / 100 == 2 && httpResponse.getResponseBody() != null) {
			
			// The reader uses the platform default charset to decode the buffered bytes before
			// Gson maps them to clazz.
			T jsonResponse = GSON.fromJson(new InputStreamReader(httpResponse.getResponseBody()), clazz);
	        response.setResponseBody(jsonResponse);
		}
		return response;
	}

	public <T> Response<T> requestJson(String url, int httpMethod, Object jsonRequestBody,
	    List<NameValuePair> headers, Class<T> clazz) {

	    Response<T> response = new Response<T>();

	    // Any object, including null, is serialized with the shared Gson instance and sent as a
	    // UTF-8 body with content type application/json.
	    String jsonString = GSON.toJson(jsonRequestBody);
	    debug("Request content: %s", jsonString);

	    StringEntity entity;
        try {
            entity = new StringEntity(jsonString, ENCODING);
            entity.setContentType(CONTENT_TYPE_JSON);
        } catch (UnsupportedEncodingException uee) {
            warn(uee.getMessage());
    	    response.setHttpStatusCode(NO_HTTP_STATUSCODE);
            response.setErrorMessage(uee.toString());
            return response;
        }

	    // The entity is attached only when httpMethod is POST, so other methods send the JSON
	    // headers without the body.
	    Response<InputStream> httpResponse = requestInputStream(url, httpMethod, entity, addAcceptJsonHeader(headers));

	    debug("Response content: %s", httpResponse.getResponseBody());

        response.setHttpStatusCode(httpResponse.getHttpStatusCode());
        response.setHttpHeaders(httpResponse.getHttpHeaders());
        response.setErrorMessage(httpResponse.getErrorMessage());
        response.setMillis(httpResponse.getMillis());

        // Same 2xx-and-body rule as the parameter variant; failures keep status -1 and a null
        // body.
        if (httpResponse.getHttpStatusCode() / 100 == 2 && httpResponse.getResponseBody() != null) {
            T jsonResponse = GSON.fromJson(new InputStreamReader(httpResponse.getResponseBody()), clazz);
            response.setResponseBody(jsonResponse);
        }
        return response;
    }
}
