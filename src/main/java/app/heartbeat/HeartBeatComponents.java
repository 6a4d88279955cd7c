package app.heartbeat;

import m6.c_2;

/**
 * Supplies the component that contributes an empty {@link HeartBeatObserver}.
 */
public class HeartBeatComponents {
    /**
     * Registering this observer, even though it is empty, makes flushAsync persist heartbeats.
     */
    public static c_2<?> heartBeatComponent() {
        return c_2.l(
                new HeartBeatObserver() {
                },
                HeartBeatObserver.class);
    }
}
