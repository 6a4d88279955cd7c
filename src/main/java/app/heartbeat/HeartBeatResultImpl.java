/*
 * Holds one user-agent string and its list of used dates as an immutable value. Construction
 * rejects null for either field, and the list reference is stored and returned as given.
 */
package app.heartbeat;

import java.util.List;

final class HeartBeatResultImpl extends HeartBeatResult {
    private final String userAgent;
    private final List<String> usedDates;

    HeartBeatResultImpl(String userAgent, List<String> usedDates) {
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        }
        this.userAgent = userAgent;
        if (usedDates == null) {
            throw new NullPointerException("Null usedDates");
        }
        this.usedDates = usedDates;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any HeartBeatResult and compares both fields through the other object's
        // getters.
        if (o instanceof HeartBeatResult) {
            HeartBeatResult that = (HeartBeatResult) o;
            return userAgent.equals(that.getUserAgent()) && usedDates.equals(that.getUsedDates());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field by multiplying by 1000003 and XOR-ing its hash, with
        // int overflow wrapping, so equal fields give equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= userAgent.hashCode();
        h$ *= 1000003;
        h$ ^= usedDates.hashCode();
        return h$;
    }

    @Override
    public List<String> getUsedDates() {
        return this.usedDates;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public String toString() {
        return "HeartBeatResult{" + "userAgent=" + userAgent + ", " + "usedDates=" + usedDates + "}";
    }
}
