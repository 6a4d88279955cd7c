/*
 * Read-only pairing of a user agent with its sorted day strings; create returns a
 * HeartBeatResultImpl.
 */
package app.heartbeat;

import java.util.List;

/** The days on which one user agent was used. */
public abstract class HeartBeatResult {

    public abstract String getUserAgent();

    public abstract List<String> getUsedDates();

    public static HeartBeatResult create(String userAgent, List<String> usedDates) {
        return new HeartBeatResultImpl(userAgent, usedDates);
    }
}
