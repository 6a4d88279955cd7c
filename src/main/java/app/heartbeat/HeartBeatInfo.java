package app.heartbeat;

import androidx.annotation.NonNull;

/**
 * Source of the encoded heartbeat payload.
 */
public interface HeartBeatInfo {
    /**
     * Gets the latest heart beat information as a string.
     */
    @NonNull
    com.google.android.gms.tasks.Task<String> getHeartBeatPayload();
}
