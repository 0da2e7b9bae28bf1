/*
 * Tests HttpClient's GET and POST requests, its cookie store and its file downloads with progress,
 * mostly against StandInServer hosts. other() starts a second HTTP server on a free local port; it
 * sets its own cookie and logs each request's Cookie header. This lets a test see which cookies
 * reach a host that did not set them. Recorder turns download callbacks into strings, and other
 * test classes reuse it. tearDown stops the second server when a test has started one.
 */
package com.company.commlib.http;

import static com.duowan.lolvideo.RoboHost.MEDIA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.duowan.lolvideo.RoboHost;

import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	private final Recorder listener = new Recorder();
	private final List<String> events = listener.events;

	/** A download listener that keeps what it is told, in order, from any thread. */
	public static class Recorder implements ProgressDownLoadListener {
		/**
		 * CopyOnWriteArrayList lets download threads append while the test thread reads. Tests
		 * compare these exact strings, so changing a format breaks their assertions.
		 */
		public final List<String> events = new CopyOnWriteArrayList<String>();

		public void update(long size) {
			events.add("update " + size);
		}

		public void onError(int code, String url, String msg) {
			// Only the code is kept, so assertions see just "error <code>" and never the url or
			// message.
			events.add("error " + code);
		}

		public void onFinish(int code, String url, String path) {
			events.add("finish " + code + " " + path);
		}

		public void onStart(long length) {
			events.add("start " + length);
		}
	}

	@Before
	public void setUp() {
		RoboHost.prepare();
	}

	/** Another web server (127.0.0.1, not a stand-in host): it sets its own cookie, answers /empty with 204. */
	private HttpServer other;
	private final List<String> otherCookies = new CopyOnWriteArrayList<String>();

	private String other() throws Exception {
		// Port 0 lets the system pick a free port; the base URL returned below carries it.
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			// A request without a Cookie header logs the string "null", because String.valueOf is
			// given the missing header list.
			otherCookies.add(String.valueOf(ex.getRequestHeaders().get("Cookie")));
			ex.getResponseHeaders().add("Set-Cookie", "sid=7");
			boolean empty = ex.getRequestURI().getPath().equals("/empty");
			// /empty gets 204 with length -1, meaning no body; every other path gets 200 with the
			// 2-byte body ok.
			ex.sendResponseHeaders(empty ? 204 : 200, empty ? -1 : 2);
			if (!empty) {
				ex.getResponseBody().write("ok".getBytes("UTF-8"));
			}
			ex.close();
		});
		other.start();
		return "http://127.0.0.1:" + other.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// other is set only in tests that called other().
		if (other != null) {
			other.stop(0);
		}
	}

	private static ArrayList<BasicNameValuePair> params(String... kv) {
		ArrayList<BasicNameValuePair> l = new ArrayList<BasicNameValuePair>();
		// Reads the arguments as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException when the last name has no value.
		for (int i = 0; i < kv.length; i += 2) {
			l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return l;
	}

	@Test
	public void getPostCookiesAndDownloadsWithProgress() throws Exception {
		HttpClient client = new HttpClient();
		assertEquals(5, client.get("http://api.videohost.example:5678/do/getjson_videotags.jsp", null).asJSONArray().length());
		assertEquals("dw1002", client.get("http://api.videohost.example:5678/do/qrcode_videoinfo.jsp",
				params("url", "http://videos.example/v/dw1002.html")).asJSONObject().getString("vid"));

		client.post("http://api.videohost.example:5678/do/play_err_collect.jsp", params("vid", "dw1001", "msg", "解码失败"));
		// The report list is copied before streaming over it, so the check runs on a fixed list.
		assertTrue(new ArrayList<java.util.Map<String, String>>(StandInServer.errorReports()).stream()
				.anyMatch(r -> "dw1001".equals(r.get("vid")) && "解码失败".equals(r.get("msg"))));

		client.get("http://stat.videoapp.example/user_action/action4.php", params("id", "cookie1", "type", "up"));
		List<String> cookies = new ArrayList<String>();
		for (Cookie c : client.getAllCookies()) {
			cookies.add(c.getName() + "=" + c.getValue());
		}
		// The statistics endpoint sets ups and downs cookies, which must now be in the client's
		// store. The list's text serves as the failure message.
		assertTrue(cookies.toString(), cookies.contains("ups=1") && cookies.contains("downs=0"));

		File dir = Files.createTempDirectory("http").toFile();
		byte[] seg = StandInServer.media("dw1001-0.mp4");
		client.getDownload(MEDIA + "dw1001-0.mp4", null, listener, dir + "/get.mp4");
		assertEquals("start " + seg.length, events.get(0));
		assertEquals("update " + seg.length, events.get(events.size() - 2));
		// A full download reports start with the length, updates up to that length, and last a
		// finish with code 1 and the target path.
		assertEquals("finish 1 " + dir + "/get.mp4", events.get(events.size() - 1));
		assertArrayEquals(seg, Files.readAllBytes(new File(dir, "get.mp4").toPath()));

		client.postDownload(MEDIA + "dw1003-0.mp4", "<x/>", listener, dir + "/post.mp4");
		assertArrayEquals(StandInServer.media("dw1003-0.mp4"), Files.readAllBytes(new File(dir, "post.mp4").toPath()));
		// The server's request log confirms postDownload sent a POST to the media path.
		assertTrue(StandInServer.requests().contains("POST api.videohost.example /m/dw1003-0.mp4"));
	}

	@Test
	public void cookiesGoOnlyToTheHostThatSetThem() throws Exception {
		HttpClient client = new HttpClient();
		client.get("http://stat.videoapp.example/user_action/action4.php", params("id", "cookie2", "type", "up"));
		String base = other();
		assertEquals("ok", client.get(base + "/first", null).asString());
		assertEquals("ok", client.get(base + "/again", null).asString());
		// The first request to the other host has no cookie. The second carries the sid it set but
		// not the ups cookie from the statistics host.
		assertEquals("null", otherCookies.get(0));
		assertTrue(otherCookies.get(1), otherCookies.get(1).contains("sid=7") && !otherCookies.get(1).contains("ups"));
	}

	@Test
	public void anAnswerWithoutBodyIsNoError() throws Exception {
		// A 204 with no body must still return a Response rather than throw.
		assertEquals(204, new HttpClient().get(other() + "/empty", null).getHttpResponse().getStatusLine().getStatusCode());
	}

	@Test
	public void missingFilesAreErrors() throws Exception {
		File dir = Files.createTempDirectory("http").toFile();
		try {
			new HttpClient().getDownload(MEDIA + "missing.mp4", null, listener, dir + "/missing.mp4");
			fail();
		} catch (NetworkException e) {
			// reported below
		}
		// A missing file throws NetworkException. The listener's last event is then the client's
		// error code, and no finish event appears.
		assertEquals("error " + HttpClient.RESP_ERROR_CODE, events.get(events.size() - 1));
		assertFalse(events.toString(), events.toString().contains("finish"));
		try {
			new HttpClient().get("http://api.videohost.example:5678/do/unknown.jsp", null).asJSONObject();
			fail();
		} catch (NetworkException e) {
			// When the body is not JSON, the exception message ends with the body text, here not
			// found.
			assertTrue(e.getMessage(), e.getMessage().endsWith(":not found"));
		}
	}
}
