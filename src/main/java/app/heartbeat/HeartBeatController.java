package app.heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.UserManagerCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import e8.i_2;
import f6.g_2;
import m6.c_2;
import m6.d_2;
import m6.e0_2;
import m6.q_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v7.b_2;
import x4.j_2;
import x4.m_2;

public class HeartBeatController implements HeartBeatInfo, HeartBeatChecker {
    private final Executor executor;
    private final Context context;
    private final b_2<HeartBeatStore> heartBeatStore;
    private final b_2<i_2> sdkInfoProvider;
    private final Set<HeartBeatObserver> observers;

    /**
     * No store is built here. The lambda defers its construction to the provider's get().
     */
    private HeartBeatController(
            Context context,
            String sharedPreferencesName,
            Set<HeartBeatObserver> observers,
            b_2<i_2> heartBeatConsumer,
            Executor backgroundExecutor) {
        this(
                () -> createHeartBeatStore(context, sharedPreferencesName),
                observers,
                backgroundExecutor,
                heartBeatConsumer,
                context);
    }

    public static c_2<HeartBeatController> getComponent() {
        final e0_2<Executor> backgroundExecutor =
                e0_2.a(h6.a_2.class, Executor.class);

        // The dependencies declared here must cover everything createInstance reads from the
        // container.
        return c_2.d(HeartBeatController.class, HeartBeatInfo.class, HeartBeatChecker.class)
                .b(q_2.k(Context.class))
                .b(q_2.k(g_2.class))
                .b(q_2.o(HeartBeatObserver.class))
                .b(q_2.m(i_2.class))
                .b(q_2.l(backgroundExecutor))
                .f(container -> createInstance(backgroundExecutor, container)).d();
    }

    private static HeartBeatController createInstance(
            e0_2<Executor> backgroundExecutor, d_2 container) {
        // The store's preferences name comes from the g_2 dependency.
        return new HeartBeatController(
                container.a(Context.class),
                container.a(g_2.class).o(),
                container.f(HeartBeatObserver.class),
                container.d(i_2.class),
                container.g(backgroundExecutor));
    }

    /**
     * Takes the store provider directly. The argument order differs from the private constructor,
     * so check the order when calling it.
     */
    HeartBeatController(
            b_2<HeartBeatStore> heartBeatStore,
            Set<HeartBeatObserver> observers,
            Executor backgroundExecutor,
            b_2<i_2> heartBeatConsumer,
            Context context) {
        this.heartBeatStore = heartBeatStore;
        this.observers = observers;
        this.executor = backgroundExecutor;
        this.sdkInfoProvider = heartBeatConsumer;
        this.context = context;
    }

    private static HeartBeatStore createHeartBeatStore(
            Context context,
            String sharedPreferenceName) {
        return new HeartBeatStore(context, sharedPreferenceName);
    }

    // This will be blocked on the completion of persistHeartBeat.
    private String buildHeartBeatPayload() throws IOException, JSONException {
        // Uses the same lock as persistHeartBeat and the synchronized checkHeartBeat, so reading,
        // clearing and adding store entries never interleave.
        synchronized (this) {
            HeartBeatStore storage = heartBeatStore.get();
            List<HeartBeatResult> heartBeatResults = storage.getHeartBeatResults();
            // Old entries are cleared only after the results to encode have been fetched.
            storage.clearOldHeartBeats();

            JSONArray encodedHeartBeats = new JSONArray();
            for (int i = 0; i < heartBeatResults.size(); i++) {
                HeartBeatResult heartBeat = heartBeatResults.get(i);
                JSONObject heartBeatObject = new JSONObject();
                heartBeatObject.put("agent", heartBeat.getUserAgent());
                heartBeatObject.put("dates", new JSONArray(heartBeat.getUsedDates()));
                encodedHeartBeats.put(heartBeatObject);
            }

            JSONObject membershipResult = new JSONObject();
            membershipResult.put("heartbeats", encodedHeartBeats);
            // The version is written as the string "2", not a number.
            membershipResult.put("version", "2");

            // Gzip the JSON and encode it as URL-safe Base64 without padding or line wraps.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Resources close in reverse order: gzip writes its trailer into the Base64 stream,
            // and that stream then emits its last characters. That is why output is read only
            // after this block ends.
            try (Base64OutputStream b64Output = new Base64OutputStream(output,
                        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                GZIPOutputStream gzipOutput = new GZIPOutputStream(b64Output);) {
                gzipOutput.write(membershipResult.toString().getBytes("UTF-8"));
            }
            // Base64 output is plain ASCII, so decoding it as UTF-8 is exact.
            return output.toString("UTF-8");
        }
    }

    @Nullable
    private Void persistHeartBeat() {
        synchronized (this) {
            heartBeatStore
                    .get()
                    .addHeartBeat(System.currentTimeMillis(), sdkInfoProvider.get().a());

            return null;
        }
    }

    /**
     * Returns the stored heartbeats as a gzipped, Base64-encoded JSON payload, or an empty
     * string while the user is still locked.
     */
    @Override
    @NonNull
    public j_2<String> getHeartBeatPayload() {
        // Before the user unlocks, the store is never touched and an empty string is returned
        // without using the executor.
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return m_2.e("");
        }

        return m_2.c(executor, this::buildHeartBeatPayload);
    }

    /**
     * Returns GLOBAL and marks the heartbeat as sent when the store says one is due, else NONE.
     */
    @Override
    public synchronized HeartBeatStatus checkHeartBeat(@NonNull String tag) {
        long timestamp = System.currentTimeMillis();

        HeartBeatStore storage = heartBeatStore.get();

        if (storage.shouldSendHeartBeat(timestamp)) {
            storage.markHeartBeatSent();
            return HeartBeatStatus.GLOBAL;
        }

        return HeartBeatStatus.NONE;
    }

    public j_2<Void> flushAsync() {
        // Skip when no observers are registered.
        if (observers.size() <= 0) {
            return m_2.e((Void) null);
        }

        // Same unlock guard as getHeartBeatPayload: nothing is written while the user is locked.
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return m_2.e((Void) null);
        }

        return m_2.c(executor, this::persistHeartBeat);
    }
}
