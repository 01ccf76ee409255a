/*
 * One factory method; whether the managers it returns are new or shared is up to the
 * implementation.
 */
package com.veltenia.network;

import org.apache.http.conn.ClientConnectionManager;

/**
 * Makes the connection manager of each new HttpClientWrapper.
 */
public interface ConnectionManagerFactory {
	ClientConnectionManager createConnectionManager();
}
