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
    x4.j_2<String> getHeartBeatPayload();
}
