/*
 * Implements the remote calls over one HttpClientWrapper. Each typed method appends its endpoint
 * name to baseUrl and POSTs the command as JSON with the shared header list. The response is
 * parsed into the given result class. A RuntimeException from the request is logged along with any
 * MalformedJsonException cause, and the method returns null, so callers must handle a null
 * Response as well as its status code. downloadPicture fetches image URLs itself and stores them
 * in FileCacheStorage.
 */
package com.talvevia.countrywide.client;

import android.content.Context;
import android.util.Log;

import com.veltenia.network.HttpClientWrapper;
import com.veltenia.network.LogPrintStream;
import com.veltenia.network.Response;
import com.google.gson.stream.MalformedJsonException;
import com.talvevia.countrywide.database.FileCacheStorage;
import com.talvevia.countrywide.domain.command.AuditPhoneActivity;
import com.talvevia.countrywide.domain.command.AutoCompleteLookUp;
import com.talvevia.countrywide.domain.command.GetBranchListings;
import com.talvevia.countrywide.domain.command.GetPropertyDetailForSite;
import com.talvevia.countrywide.domain.command.GetPropertyDetails;
import com.talvevia.countrywide.domain.command.GetPropertyListings;
import com.talvevia.countrywide.domain.command.Location;
import com.talvevia.countrywide.domain.command.SaveBranchEnquiry;
import com.talvevia.countrywide.domain.command.SaveEnquiry;
import com.talvevia.countrywide.domain.response.AutoCompleteLookupResult;
import com.talvevia.countrywide.domain.response.GetBranchListingsResult;
import com.talvevia.countrywide.domain.response.GetPlaceNameResult;
import com.talvevia.countrywide.domain.response.GetPropertyDetailForSiteResult;
import com.talvevia.countrywide.domain.response.GetPropertyDetailsResult;
import com.talvevia.countrywide.domain.response.GetPropertyListingsResult;
import com.talvevia.countrywide.domain.response.SaveBranchEnquiryResult;
import com.talvevia.countrywide.domain.response.SaveEnquiryResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestAPIImpl implements RequestAPI {

	private final static String TAG = RequestAPIImpl.class.getSimpleName();

	/**
	 * One client serves every call made through this instance.
	 */
	private HttpClientWrapper client = new HttpClientWrapper();

	/**
	 * Built once in the constructor and passed unchanged with every request.
	 */
	private List<NameValuePair> headers = new ArrayList<NameValuePair>();
	/**
	 * Joined to endpoint names with no separator, so it needs its own trailing "/"; for example
	 * "…/api/" plus "GetPlaceName" gives "…/api/GetPlaceName".
	 */
	private String baseUrl;

	public RequestAPIImpl(String baseUrl) {
		headers.add(new BasicNameValuePair("Content-type", "application/json;"));
		this.baseUrl = baseUrl;

		// Called through the class rather than the client field, and run again each time an
		// instance is built.
		HttpClientWrapper.setLogger(new LogPrintStream());

	}

	/**
	 * Logs the status code, body and error message of a response.
	 * 
	 * @param result
	 */
	private void logResults(Response<?> result) {
		// Called only with a non-null Response; the typed methods return before this point when
		// the request throws.
		Log.d(TAG, "Response HTTP code was: " + result.getHttpStatusCode());
		Log.d(TAG, "Response body was: " + result.getResponseBody());
		Log.d(TAG, "Error message was: " + result.getErrorMessage());
	}

	@Override
	public void auditPhoneActivity(AuditPhoneActivity auditPhoneActivity) {
		
		
		
		// Starts as null so that a request that throws leaves nothing to log.
		Response<AuditPhoneActivity> result = null;
		
		final String urlAuditPhoneActivity = "AuditPhoneActivity";

        try{
        	// The reply is parsed as AuditPhoneActivity, the same type as the request, and is only
        	// logged.
        	result = client.requestJson(baseUrl
                    + urlAuditPhoneActivity, HttpClientWrapper.METHOD_POST,
                    auditPhoneActivity, headers, AuditPhoneActivity.class);
		} catch (RuntimeException e){
        	Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
        	// Gson's MalformedJsonException is a checked IOException, so here it can only arrive
        	// as the cause of a runtime exception.
        	if(e.getCause() instanceof MalformedJsonException){
				Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
				e.getCause().printStackTrace();
        	}
		}

		if (result != null) {
			logResults(result);
		}
		
	}

	@Override
	public Response<AutoCompleteLookupResult> autoCompleteLookUp(AutoCompleteLookUp request) {
		final String urlAutoCompleteLookUp = "AutoCompleteLookUp";

        Response<AutoCompleteLookupResult> result;

		try {
			// The lookup is a POST with the command as the JSON body, not a query string.
			result = client.requestJson(baseUrl
			        + urlAutoCompleteLookUp, HttpClientWrapper.METHOD_POST, request, headers,
			        AutoCompleteLookupResult.class);
		} catch (RuntimeException e) {
			Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
			if(e.getCause() instanceof MalformedJsonException){
				Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
				e.getCause().printStackTrace();
			}
			// Null means the request or its parsing threw; an HTTP error reply still comes back as
			// a Response.
			return null;
		}

		logResults(result);

		return result;
	}

    @Override
    public Response<GetBranchListingsResult> getBranchListings(GetBranchListings getBranchListings) {
        final String urlGetBranchListings = "GetBranchListings";

        Response<GetBranchListingsResult> result;

        try {
            // Same steps as autoCompleteLookUp, with only the endpoint name and result class
            // changed.
            result = client.requestJson(baseUrl + urlGetBranchListings, HttpClientWrapper.METHOD_POST,
                    getBranchListings, headers, GetBranchListingsResult.class);
        } catch (RuntimeException e) {
            Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
            if(e.getCause() instanceof MalformedJsonException){
                Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
                e.getCause().printStackTrace();
            }
            return null;
        }

        logResults(result);

        return result;
    }

    @Override
    public Response<GetPlaceNameResult> getPlaceName(Location request) {
        final String urlGetPlaceName = "GetPlaceName";

        Response<GetPlaceNameResult> result;

        try {
            // The request is a Location command, while the endpoint and the result are named for
            // place names.
            result = client.requestJson(baseUrl + urlGetPlaceName, HttpClientWrapper.METHOD_POST,
                    request, headers,
                    GetPlaceNameResult.class);
        } catch (RuntimeException e){
            Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
            if(e.getCause() instanceof MalformedJsonException){
                Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
                e.getCause().printStackTrace();
            }
            return null;
        }

        logResults(result);

        return result;
    }

    @Override
    public Response<GetPropertyDetailForSiteResult> getPropertyDetailForSite(GetPropertyDetailForSite getPropertyDetailForSite) {
        final String urlGetPropertyDetail = "GetPropertyDetailForSite";

        Response<GetPropertyDetailForSiteResult> result;

        try {
            // Goes to "GetPropertyDetailForSite", a different endpoint from the one
            // getPropertyDetails uses.
            result = client.requestJson(baseUrl + urlGetPropertyDetail, HttpClientWrapper.METHOD_POST,
                    getPropertyDetailForSite, headers,
                    GetPropertyDetailForSiteResult.class);
        } catch (RuntimeException e) {
            Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
            if(e.getCause() instanceof MalformedJsonException){
                Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
                e.getCause().printStackTrace();
            }
            return null;
        }

        logResults(result);

        return result;
    }

	@Override
	public Response<GetPropertyDetailsResult> getPropertyDetails(GetPropertyDetails getPropertyDetails) {
		final String urlGetPropertyDetail = "GetPropertyDetail";

		Response<GetPropertyDetailsResult> result;

		try {
			// The endpoint string is the singular "GetPropertyDetail", so search for that string,
			// not the method name, when tracing server calls.
			result = client.requestJson(baseUrl + urlGetPropertyDetail, HttpClientWrapper.METHOD_POST,
			        getPropertyDetails, headers, GetPropertyDetailsResult.class);
		} catch (RuntimeException e){
			Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
			if(e.getCause() instanceof MalformedJsonException){
				Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
				e.getCause().printStackTrace();
			}
			return null;
		}

		logResults(result);

		return result;
	}

	@Override
	public Response<GetPropertyListingsResult> getPropertyListings(GetPropertyListings getPropertyListings) {
		final String urlGetPropertyListings = "GetPropertyListings";

		Response<GetPropertyListingsResult> result;

		try {
			// Returns null on a thrown exception, so callers that page through listings must check
			// for null before reading the status code.
			result = client.requestJson(baseUrl
			        + urlGetPropertyListings, HttpClientWrapper.METHOD_POST, getPropertyListings, headers,
			        GetPropertyListingsResult.class);
		} catch (RuntimeException e) {
			Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
			if(e.getCause() instanceof MalformedJsonException){
				Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
				e.getCause().printStackTrace();
			}
			return null;
		}

		logResults(result);

		return result;
	}

	@Override
	public Response<SaveEnquiryResult> saveEnquiry(SaveEnquiry saveEnquiry) {
		final String urlSaveEnquiry = "SaveEnquiry";

		Response<SaveEnquiryResult> result;
		
		try {

			// The enquiry is sent once; nothing here retries after a null return or an error
			// status.
			result = client.requestJson(baseUrl
			        + urlSaveEnquiry, HttpClientWrapper.METHOD_POST, saveEnquiry, headers,
			        SaveEnquiryResult.class);
		} catch (RuntimeException e) {
			Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
			if(e.getCause() instanceof MalformedJsonException){
				Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
				e.getCause().printStackTrace();
			}
			return null;
		}

		logResults(result);

		return result;
	}

	@Override
	public Response<SaveBranchEnquiryResult> saveBranchEnquiry(SaveBranchEnquiry saveBranchEnquiry) {
		final String urlSaveBranchEnquiry = "SaveBranchEnquiry";

		Response<SaveBranchEnquiryResult> result;
		
		try {

			// Same flow as saveEnquiry, with the branch enquiry endpoint and result class.
			result = client.requestJson(baseUrl
			        + urlSaveBranchEnquiry, HttpClientWrapper.METHOD_POST, saveBranchEnquiry, headers,
					SaveBranchEnquiryResult.class);
		} catch (RuntimeException e) {
			Log.w(TAG, "A runtime exception occurred when parsing the JSON: ", e);
			if(e.getCause() instanceof MalformedJsonException){
				Log.w(TAG, "MalformedJsonException thrown: ", e.getCause());
				e.getCause().printStackTrace();
			}
			return null;
		}

		logResults(result);
		
		return result;
		
	}

    @Override
    public Response<Integer> downloadPicture(Context context, String[] picturePath) {

		// A single Response collects the outcome of every path in the array.
		Response<Integer> result = new Response<Integer>();

		// A null array throws here, outside the try, and reaches the caller.
		for(String path : picturePath) {

			try {

				// A fresh cache handle is made for each path.
				FileCacheStorage cacheStorage = new FileCacheStorage(context);
				Log.d(TAG, "Downloading image from link: " + path);
				// Empty paths and paths already cached are both skipped, and both produce the "not
				// present" log line.
				if (path.length() > 0 && !cacheStorage.exists(path)) {
					// The URL's content is read as a stream and stored in the cache under the path
					// string as its key.
					InputStream is = (InputStream) new URL(path).getContent();
					cacheStorage.put(path, is);
				} else {
					Log.d(TAG, "Picture path not present");
				}
			} catch (UnknownHostException | ConnectException e) {
				result.setHttpStatusCode(503);
				result.setErrorMessage("Could not connect");
				result.setResponseBody(-1);
				return result;
			} catch (MalformedURLException e) {
				Log.e(TAG, "URL provided was not a valid URL");
				Log.e(TAG, e.toString());
				result.setResponseBody(-1);
				result.setErrorMessage(e.toString());
			} catch (IOException e) {
				Log.e(TAG, "IOException: " + e.toString(), e);
				result.setResponseBody(-1);
				result.setErrorMessage(e.toString());
			} catch (NullPointerException e) {
				e.printStackTrace();
				result.setResponseBody(-1);
				result.setErrorMessage(e.toString());
			}
		}

		result.setHttpStatusCode(200);
		result.setResponseBody(0);

        return result;
    }

}
