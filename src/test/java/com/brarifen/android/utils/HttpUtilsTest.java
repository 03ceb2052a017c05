/*
 * Runs a local HTTP server that echoes the request method and body, answering 404 for /missing. It
 * checks the order of HttpUtils callbacks recorded in events. The asserts follow the calls
 * directly, so they rely on every callback arriving before httpGet or httpPost returns. Requests
 * use the site's name with the server's port, so they reach this server only where that name
 * resolves to the loopback address.
 */
package com.brarifen.android.utils;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private HttpServer server;
	private String site;
	private final List<String> events = new ArrayList<String>();
	private final HttpUtils.CallBack callBack = new HttpUtils.CallBack() {
		public void onStart() {
			events.add("start");
		}

		public void onNetError() {
			events.add("netError");
		}

		public void onTimeOut() {
			events.add("timeOut");
		}

		public void onFinish(String response) {
			events.add("finish " + response);
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Echoing "METHOD body" lets one assert check both the method and the encoded
			// parameters.
			byte[] body = (exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			boolean found = !exchange.getRequestURI().getPath().equals("/missing");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(found ? body : new byte[0]);
			}
		});
		server.start();
		site = "m.travelapp.example:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndPostReportTheBody() {
		HttpUtils.httpGet("http://" + site + "/web/index", callBack);
		List<NameValuePair> params = Arrays.<NameValuePair>asList(
				new BasicNameValuePair("city", "上海"), new BasicNameValuePair("q", "a b&c"));
		HttpUtils.httpPost("http://" + site + "/web/search", params, callBack);
		// GET sends no body, hence "GET " with a trailing space. POST form-encodes in UTF-8: 上海
		// becomes %E4%B8%8A%E6%B5%B7, a space becomes + and & becomes %26.
		assertEquals(Arrays.asList("start", "finish GET ", "start",
				"finish POST city=%E4%B8%8A%E6%B5%B7&q=a+b%26c"), events);
	}

	@Test
	public void statusOtherThan200GivesNull() {
		HttpUtils.httpGet("http://" + site + "/missing", callBack);
		HttpUtils.httpPost("http://" + site + "/missing", null, callBack);
		// Null params still send a POST; a 404 yields onFinish with null, not onNetError.
		assertEquals(Arrays.asList("start", "finish null", "start", "finish null"), events);
	}

	@Test
	public void httpsAndRefusedConnectionsTimeOut() throws Exception {
		// An https request to a plain HTTP server is reported as timeOut, and so is the refused
		// connection below.
		HttpUtils.httpGet("https://" + site + "/web/index", callBack);
		// Binding and then closing yields a port with nothing listening.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close();
		HttpUtils.httpPost("http://m.travelapp.example:" + closed.getLocalPort() + "/", null, callBack);
		assertEquals(Arrays.asList("start", "timeOut", "start", "timeOut"), events);
	}
}
