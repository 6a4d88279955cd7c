/*
 * Records heartbeats in a HeartBeatStore named by the app's persistence key, and reports them.
 * flushAsync adds a timestamped user-agent entry on the background executor. getHeartBeatPayload
 * reads the stored entries, prunes old ones and returns them as compressed text. checkHeartBeat
 * answers whether a heartbeat is due and marks it sent. The two background tasks and
 * checkHeartBeat all lock this controller, so their store reads and writes never interleave, and
 * both background entry points first require the user to be unlocked.
 */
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

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class HeartBeatController implements HeartBeatInfo, HeartBeatChecker {
    private final Executor executor;
    private final Context context;
    /**
     * Each get() on the provider built by the private constructor runs its lambda again, so every
     * call constructs a new HeartBeatStore over the same preferences name.
     */
    private final Provider<HeartBeatStore> heartBeatStore;
    private final Provider<UserAgentPublisher> sdkInfoProvider;
    /**
     * Only the size of this injected set is read, to decide whether flushAsync records anything.
     */
    private final Set<HeartBeatObserver> observers;

    private HeartBeatController(
            Context context,
            String sharedPreferencesName,
            Set<HeartBeatObserver> observers,
            Provider<UserAgentPublisher> userAgentProvider,
            Executor backgroundExecutor) {
        this(
                () -> createHeartBeatStore(context, sharedPreferencesName),
                observers,
                backgroundExecutor,
                userAgentProvider,
                context);
    }

    /**
     * Registers the controller under HeartBeatController, HeartBeatInfo and HeartBeatChecker. The
     * executor is requested by its Background qualifier, and the same Qualified key goes to
     * createInstance so that get fetches that exact binding.
     */
    public static Component<HeartBeatController> getComponent() {
        final Qualified<Executor> backgroundExecutor =
                Qualified.qualified(Background.class, Executor.class);

        return Component.builder(HeartBeatController.class, HeartBeatInfo.class, HeartBeatChecker.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.required(FirebaseApp.class))
                .add(Dependency.setOf(HeartBeatObserver.class))
                .add(Dependency.requiredProvider(UserAgentPublisher.class))
                .add(Dependency.required(backgroundExecutor))
                .factory(container -> createInstance(backgroundExecutor, container)).build();
    }

    private static HeartBeatController createInstance(
            Qualified<Executor> backgroundExecutor, ComponentContainer container) {
        // The store's preferences name comes from the FirebaseApp dependency.
        return new HeartBeatController(
                container.get(Context.class),
                container.get(FirebaseApp.class).getPersistenceKey(),
                container.setOf(HeartBeatObserver.class),
                container.getProvider(UserAgentPublisher.class),
                container.get(backgroundExecutor));
    }

    /**
     * Takes a ready-made store provider, so a caller can supply its own HeartBeatStore source
     * instead of one built from a preferences name.
     */
    HeartBeatController(
            Provider<HeartBeatStore> heartBeatStore,
            Set<HeartBeatObserver> observers,
            Executor backgroundExecutor,
            Provider<UserAgentPublisher> userAgentProvider,
            Context context) {
        this.heartBeatStore = heartBeatStore;
        this.observers = observers;
        this.executor = backgroundExecutor;
        this.sdkInfoProvider = userAgentProvider;
        this.context = context;
    }

    private static HeartBeatStore createHeartBeatStore(
            Context context,
            String sharedPreferenceName) {
        return new HeartBeatStore(context, sharedPreferenceName);
    }

    // This will be blocked on the completion of persistHeartBeat.
    private String buildHeartBeatPayload() throws IOException, JSONException {
        synchronized (this) {
            HeartBeatStore storage = heartBeatStore.get();
            List<HeartBeatResult> heartBeatResults = storage.getHeartBeatResults();
            // The results are read first and pruning runs after, both on the same store instance
            // fetched above.
            storage.clearOldHeartBeats();

            // Each result becomes an object with an "agent" string and a "dates" array, and the
            // wrapper adds "heartbeats" and "version" "2". For example, one agent with two dates
            // gives a single element whose dates array holds both.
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
            membershipResult.put("version", "2");

            // Gzip the JSON and encode it as URL-safe Base64 without padding or line wraps.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Resources close in reverse order. The gzip stream finishes first and writes its
            // trailer into the Base64 stream, which then flushes its last partial group into
            // output, so output is complete only after the try block ends.
            try (Base64OutputStream b64Output = new Base64OutputStream(output,
                        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                GZIPOutputStream gzipOutput = new GZIPOutputStream(b64Output);) {
                gzipOutput.write(membershipResult.toString().getBytes("UTF-8"));
            }
            // Base64 output is ASCII, so decoding it as UTF-8 returns the encoded text unchanged.
            // An empty store still gives a non-empty string, because the JSON wrapper and the gzip
            // header are always written.
            return output.toString("UTF-8");
        }
    }

    /**
     * Returns a null Void so the method fits the Callable that Tasks.call expects, and the task
     * completes with null.
     */
    @Nullable
    private Void persistHeartBeat() {
        synchronized (this) {
            // Each flush adds one entry stamped with the current wall-clock time and the user
            // agent read from the publisher at call time.
            heartBeatStore
                    .get()
                    .addHeartBeat(System.currentTimeMillis(), sdkInfoProvider.get().getUserAgent());

            return null;
        }
    }

    /**
     * Returns the stored heartbeats as a gzipped, Base64-encoded JSON payload, or an empty
     * string while the user is still locked.
     */
    @Override
    @NonNull
    public Task<String> getHeartBeatPayload() {
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return Tasks.forResult("");
        }

        // An IOException or JSONException raised while building the payload makes the returned
        // task fail with that exception instead of throwing here.
        return Tasks.call(executor, this::buildHeartBeatPayload);
    }

    /**
     * Returns GLOBAL and marks the heartbeat as sent when the store says one is due, else NONE.
     */
    @Override
    public synchronized HeartBeatStatus checkHeartBeat(@NonNull String tag) {
        long timestamp = System.currentTimeMillis();

        HeartBeatStore storage = heartBeatStore.get();

        // The check and the mark run under one lock, so no other synchronized method of this
        // controller can run between them.
        if (storage.shouldSendHeartBeat(timestamp)) {
            storage.markHeartBeatSent();
            return HeartBeatStatus.GLOBAL;
        }

        return HeartBeatStatus.NONE;
    }

    public Task<Void> flushAsync() {
        // Skip when no observers are registered.
        if (observers.size() <= 0) {
            return Tasks.forResult((Void) null);
        }

        // While the user is locked nothing is recorded, and the task completes at once with null,
        // the same result a successful flush gives.
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return Tasks.forResult((Void) null);
        }

        return Tasks.call(executor, this::persistHeartBeat);
    }
}
