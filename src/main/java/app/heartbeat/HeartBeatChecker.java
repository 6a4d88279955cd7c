package app.heartbeat;

import androidx.annotation.NonNull;

public interface HeartBeatChecker {
    /**
     * Enumerated value representing the status of heartbeat.
     */
    enum HeartBeatStatus {
        /**
         * Codes are set explicitly rather than taken from ordinal(), so reordering the constants
         * leaves getCode() unchanged.
         */
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        HeartBeatStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Returns which heartbeat, if any, is due for the given caller.
     */
    HeartBeatStatus checkHeartBeat(@NonNull String sdkProviderName);
}
