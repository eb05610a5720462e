/*
 * Runs this package's ApiCallHandler with a listener that records the reply or error and the tag
 * it was given; Stub is reset before each test. Each test waits until tag is set, which both
 * callbacks do. It then checks the outcome and, through Stub.requests, the parameters that were
 * sent.
 */
package com.syvitra.NetworkConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syvitra.Stub;
import com.syvitra.interfaces.ApiResponseListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiCallHandlerTest {

    /**
     * Written by the listener. tag is the request name passed to the call, set by either callback.
     */
    private String response, error, tag;

    private final ApiResponseListener listener = new ApiResponseListener() {
        @Override
        public void onResponse(String r, String t) {
            response = r;
            tag = t;
        }

        @Override
        public void onError(String e, String t) {
            error = e;
            tag = t;
        }
    };

    @Before
    public void setUp() {
        Stub.reset();
    }

    @Test
    public void postReachesTheServerAndTheListenerGetsTheReply() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("phone_number", "9876543210");
        new ApiCallHandler(listener).postRequest("https://api.example/app/login_num.php", data, ApiUrl.method_sendOTP);
        // The assertions run only after one of the callbacks has set tag.
        Stub.await(() -> tag != null);

        assertEquals(ApiUrl.method_sendOTP, tag);
        assertEquals(1, new JSONObject(response).getInt("response"));
        // The first request recorded for that path carries the posted phone_number among its
        // params.
        assertEquals("9876543210", Stub.requests("login_num.php").getJSONObject(0).getJSONObject("params").getString("phone_number"));
    }

    @Test
    public void getSendsTheDataAsAQuery() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("phone_number", "9123456780");
        new ApiCallHandler(listener).getRequest("http://203.0.113.10/app/login_num.php", data, "get");
        Stub.await(() -> tag != null);

        assertEquals(1, new JSONObject(response).getInt("response"));
        // The GET's data is read back as params in the same way as the POST's.
        assertEquals("9123456780", Stub.requests("login_num.php").getJSONObject(0).getJSONObject("params").getString("phone_number"));
    }

    @Test
    public void aServerFailureReachesOnError() {
        // An unknown path must come back through onError with its own tag and leave response
        // unset.
        new ApiCallHandler(listener).postRequest("https://api.example/app/no_such_path.php", new HashMap<>(), "missing");
        Stub.await(() -> tag != null);

        assertEquals("missing", tag);
        assertNull(response);
        assertNotNull(error);
    }
}
