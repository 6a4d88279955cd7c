package app.heartbeat;

import com.google.firebase.components.Component;

/**
 * Supplies the component that contributes an empty {@link HeartBeatObserver}.
 */
public class HeartBeatComponents {
    /**
     * Registering this observer, even though it is empty, makes flushAsync persist heartbeats.
     */
    public static Component<?> heartBeatComponent() {
        return Component.intoSet(
                new HeartBeatObserver() {
                },
                HeartBeatObserver.class);
    }
}
