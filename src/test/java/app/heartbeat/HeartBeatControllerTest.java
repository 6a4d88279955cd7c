/*
 * Drives a HeartBeatController built from a store factory, one empty observer, an executor that
 * runs work at once and a fixed user agent. It checks both the per-day check result and the
 * payload the controller hands out. Payloads are decoded by reversing URL-safe base64 and then
 * gzip, and the text is parsed as JSON. The test expects a payload to carry the recorded beat once
 * and then come back empty.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.platforminfo.UserAgentPublisher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatControllerTest {

    /**
     * Reverses the payload encoding: URL-safe base64 with no padding or line wraps, then gzip. It
     * reads in 256-byte chunks until read returns no more bytes, and returns the result as UTF-8
     * text.
     */
    private static String decode(String payload) throws Exception {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(
                Base64.decode(payload, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    @Test
    public void recordsOneHeartBeatADayAndHandsThemOutOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserAgentPublisher agent = () -> "scheduler/1";
        // Runnable::run as the executor makes each flush run on the calling thread, so its work is
        // done before the assertions that follow.
        HeartBeatController controller = new HeartBeatController(
                () -> new HeartBeatStore(context, "test"),
                Collections.singleton(new HeartBeatObserver() { }),
                Runnable::run, () -> agent, context);

        // Two flushes on the same day are expected to leave one heartbeat, as the single date in
        // the payload shows below.
        controller.flushAsync();
        controller.flushAsync();
        // The first check for "sdk" on a day reports GLOBAL; a second one on the same day reports
        // NONE.
        assertEquals(HeartBeatChecker.HeartBeatStatus.GLOBAL, controller.checkHeartBeat("sdk"));
        assertEquals(HeartBeatChecker.HeartBeatStatus.NONE, controller.checkHeartBeat("sdk"));

        JSONObject payload = new JSONObject(decode(controller.getHeartBeatPayload().getResult()));
        // The format and zone are pinned to yyyy-MM-dd in UTC, so the device locale and zone can't
        // change the expected text.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject beat = payload.getJSONArray("heartbeats").getJSONObject(0);
        assertEquals("2", payload.getString("version"));
        assertEquals("scheduler/1", beat.getString("agent"));
        assertEquals(new JSONArray().put(day.format(new Date())).toString(), beat.getJSONArray("dates").toString());

        // A second fetch yields an empty heartbeats array, because the earlier fetch took the
        // stored beats.
        JSONObject again = new JSONObject(decode(controller.getHeartBeatPayload().getResult()));
        assertEquals(0, again.getJSONArray("heartbeats").length());
    }
}
