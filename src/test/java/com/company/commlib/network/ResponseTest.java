/*
 * Tests Response, which wraps an Apache HttpClient response and parses its body as a JSON object
 * or array. Requests are made with a plain DefaultHttpClient to StandInServer endpoints set up by
 * RoboHost.prepare(). A body that does not parse must surface as a NetworkException whose message
 * ends with the body text.
 */
package com.company.commlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.duowan.lolvideo.RoboHost;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

	@Before
	public void setUp() {
		RoboHost.prepare();
	}

	private static Response get(String url) throws Exception {
		// Sends the request with a plain DefaultHttpClient rather than the library's HttpClient,
		// so only Response's parsing is tested.
		return new Response(new DefaultHttpClient().execute(new HttpGet(url)));
	}

	@Test
	public void readsJsonFromAResponse() throws Exception {
		// The url parameter is percent-encoded by hand, because HttpGet takes the URI as given.
		assertEquals("dw1003", get("http://api.videohost.example:5678/do/qrcode_videoinfo.jsp?url=http%3A%2F%2Fvideos.example%2Fv%2Fdw1003.html")
				.asJSONObject().getString("vid"));
		assertEquals(5, get("http://api.videohost.example:5678/do/getjson_videotags.jsp").asJSONArray().length());
	}

	@Test
	public void aBodyThatIsNoJsonGivesItsTextInTheError() throws Exception {
		try {
			get("http://api.videohost.example:5678/do/unknown.jsp").asJSONObject();
			fail();
		} catch (NetworkException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(":not found"));
		}
	}
}
