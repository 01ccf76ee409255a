/*
 * Tests HttpClientWrapper against a local HttpServer that is started on a free port before each
 * test and stopped after it, so each test gets fresh handlers and a fresh base URL. The /json
 * handler records the raw request body in lastBody and answers with the posted Text value and its
 * length. The /missing handler answers 404 with a JSON body, and /unchanged answers 304 with none.
 * The /echo handler reflects the method, raw query, body and three request headers back as one
 * line, so a test can read what the client actually sent.
 */
package com.veltenia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientWrapperTest {
	/**
	 * Field names match the keys that the /json handler writes, so the parsed answer fills them
	 * directly.
	 */
	static class Answer {
		String Echo;
		int Length;
	}

	/**
	 * The field name is used unchanged as the JSON key, as the exact lastBody check in the tests
	 * shows.
	 */
	static class Question {
		String Text = "hello";
	}

	private HttpServer server;
	private String base;
	private String lastBody;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the real port is read back into base once the
		// server starts.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/json", exchange -> {
			lastBody = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// The regex replaces the whole body with the captured Text value, so {"Text":"hello"}
			// gives hello and the answer {"Echo":"hello","Length":5}; a body without Text would be
			// echoed whole.
			String text = lastBody.replaceAll(".*\"Text\":\"([^\"]*)\".*", "$1");
			byte[] out = ("{\"Echo\":\"" + text + "\",\"Length\":" + text.length() + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.createContext("/missing", exchange -> {
			byte[] out = "{\"Echo\":\"no\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.createContext("/unchanged", exchange -> {
			// A length of -1 tells the server that no body follows, so a 304 is sent with none.
			exchange.sendResponseHeaders(304, -1);
			exchange.close();
		});
		server.createContext("/echo", exchange -> {
			String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// The parts are joined by single spaces, and a missing query or header shows as null;
			// an empty body leaves two adjacent spaces, as the expected strings below show.
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body + " "
				+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + exchange.getRequestHeaders().getFirst("Authorization")
				+ " " + exchange.getRequestHeaders().getFirst("User-Agent")).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void requestSendsParametersInQueryOrFormAndReturnsText() {
		HttpClientWrapper client = new HttpClientWrapper();
		List<NameValuePair> parameters = Arrays.<NameValuePair>asList(new BasicNameValuePair("q", "St Ives"),
			new BasicNameValuePair("page", "2"));
		Response<String> get = client.request(base + "/echo", HttpClientWrapper.METHOD_GET, parameters, null);
		assertEquals(200, get.getHttpStatusCode());
		// GET puts the pairs in the query, form-encoded (the space becomes +), sends no body,
		// Content-Type or Authorization header, and uses the default user agent Connector.
		assertEquals("GET q=St+Ives&page=2  null null Connector", get.getResponseBody());
		assertEquals("DELETE q=St+Ives&page=2  null null Connector",
			client.request(base + "/echo", HttpClientWrapper.METHOD_DELETE, parameters, null).getResponseBody());
		// POST moves the same pairs into a form body with a UTF-8 form content type and sends no
		// query.
		assertEquals("POST null q=St+Ives&page=2 application/x-www-form-urlencoded; charset=UTF-8 null Connector",
			client.request(base + "/echo", HttpClientWrapper.METHOD_POST, parameters, null).getResponseBody());
	}

	@Test
	public void requestSendsBasicAuthorizationAndUserAgent() {
		HttpClientWrapper client = new HttpClientWrapper();
		client.setAuthorization("agent", "s3cret");
		client.setUseragent("Handset/1.0");
		Response<String> r = client.request(base + "/echo", HttpClientWrapper.METHOD_GET);
		assertEquals(200, r.getHttpStatusCode());
		// The credentials arrive as a Basic Authorization header, and the user agent that was set
		// replaces the default one.
		assertEquals("GET null  null Basic YWdlbnQ6czNjcmV0 Handset/1.0", r.getResponseBody());
	}

	@Test
	public void requestReportsAnAnswerWithoutBody() {
		Response<String> r = new HttpClientWrapper().request(base + "/unchanged", HttpClientWrapper.METHOD_GET);
		assertEquals(304, r.getHttpStatusCode());
		// An answer without a body gives a null body, not an empty string.
		assertNull(r.getResponseBody());
	}

	@Test
	public void requestJsonPostsBodyAndParsesAnswer() {
		Response<Answer> r = new HttpClientWrapper().requestJson(base + "/json", HttpClientWrapper.METHOD_POST,
			new Question(), null, Answer.class);
		assertEquals(200, r.getHttpStatusCode());
		// The body is compact JSON, with no spaces around the colon.
		assertEquals("{\"Text\":\"hello\"}", lastBody);
		assertEquals("hello", r.getResponseBody().Echo);
		assertEquals(5, r.getResponseBody().Length);
	}

	@Test
	public void requestJsonSendsTextBeyondLatin1() {
		Question question = new Question();
		// These characters lie outside Latin-1; because the handler decodes the body as UTF-8, the
		// equality check below proves that requestJson encodes the body in UTF-8.
		question.Text = "Zo\u00eb \u0141\u00f3d\u017a";
		new HttpClientWrapper().requestJson(base + "/json", HttpClientWrapper.METHOD_POST, question, null, Answer.class);
		assertEquals("{\"Text\":\"Zo\u00eb \u0141\u00f3d\u017a\"}", lastBody);
	}

	@Test
	public void requestJsonLeavesBodyOutOnErrorStatus() {
		Response<Answer> r = new HttpClientWrapper().requestJson(base + "/missing", HttpClientWrapper.METHOD_POST,
			new Question(), null, Answer.class);
		assertEquals(404, r.getHttpStatusCode());
		// On an error status the JSON the server sent is not parsed, so the body stays null.
		assertNull(r.getResponseBody());
	}

	@Test
	public void requestJsonReportsMinusOneWhenNothingListens() throws IOException {
		int port;
		// Binding port 0 and then closing the socket yields a port on which nothing listens when
		// the request is made.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Response<Answer> r = new HttpClientWrapper().requestJson("http://localhost:" + port + "/json",
			HttpClientWrapper.METHOD_POST, new Question(), null, Answer.class);
		// A failed connection is reported as status -1 with a null body and an error message, not
		// as an exception.
		assertEquals(-1, r.getHttpStatusCode());
		assertNull(r.getResponseBody());
		assertNotNull(r.getErrorMessage());
	}
}
