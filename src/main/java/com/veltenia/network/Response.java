/*
 * Mutable result carrier filled by setters. Until they are set, the fields keep their defaults:
 * status 0, null body, null error, zero millis and null headers. The type parameter fixes the
 * body's type for each request.
 */
package com.veltenia.network;

import org.apache.http.Header;

/**
 * The outcome of one request: the HTTP status (-1 when no HTTP answer was obtained), the body,
 * an error message on failure and the time the request took.
 */
public class Response<T> {
	private int httpStatusCode;
	private T responseBody;
	private String errorMessage;
	private long millis;
	/**
	 * The getter hands back this same array reference, so changes to it show in the response.
	 */
	private Header[] httpHeaders;

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public T getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(T responseBody) {
		this.responseBody = responseBody;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public long getMillis() {
		return millis;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}

	public Header[] getHttpHeaders() {
		return httpHeaders;
	}

	public void setHttpHeaders(Header[] httpHeaders) {
		this.httpHeaders = httpHeaders;
	}
}
