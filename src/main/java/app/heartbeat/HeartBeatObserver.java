package app.heartbeat;

/**
 * Marker for a party that wants heartbeats recorded: with none registered, flushAsync stores
 * nothing.
 */
public interface HeartBeatObserver {
}
