/*
 * Calls HttpRequester directly in three cases: posting an API request to the stub and parsing its
 * ad list reply, a GET for a path the stub does not serve, and a send with every network
 * disconnected.
 */
package com.selmetia.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.selmetia.sdk.TestSupport;
import com.selmetia.sdk.ad.custom.other.ApiRequest;
import com.selmetia.sdk.ad.custom.other.ApiResponse;
import com.selmetia.sdk.ad.custom.other.CustomAdManager;
import com.selmetia.sdk.ad.custom.other.ServerStatus;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void postsAnApiCallAndParsesTheReply() throws Exception {
		TestSupport.server();
		CustomAdManager.getInstance().setPlatformId("demo-platform");
		// Command 102 with a count of 1 must yield a successful reply whose data parses as an
		// AdListResponse holding one ad.
		ApiRequest request = new ApiRequest((short) 102, (byte) 0);
		request.setBody(Collections.singletonMap("count", 1));
		ApiResponse response = (ApiResponse) HttpRequester.getInstance().send(context, request,
				ApiResponse.class);
		assertEquals(200, response.getStatusCode());
		assertEquals(ServerStatus.SUCCESS, response.status);
		AdListResponse data = response.parse(AdListResponse.class);
		assertEquals(1, data.ads.size());
		assertNotNull(data.ads.get(0).adToken);
	}

	@Test
	public void nonOkReplyGivesItsStatusAndNoBody() throws Exception {
		// The stub serves no such image, so the reply must carry status 404 and a null body rather
		// than throw.
		String url = TestSupport.server().getBaseUrl() + "img/not-served.png";
		ResponseData response = HttpRequester.getInstance().send(context, url, new RequestData(),
				"GET", ResponseData.class);
		assertEquals(404, response.getStatusCode());
		assertNull(response.getBody());
	}

	@Test(expected = NetworkException.class)
	public void noConnectedNetworkThrowsNetworkException() throws Exception {
		// With every network marked disconnected, send must throw NetworkException.
		TestSupport.offline(context);
		HttpRequester.getInstance().send(context, new RequestData(), ResponseData.class);
	}
}
