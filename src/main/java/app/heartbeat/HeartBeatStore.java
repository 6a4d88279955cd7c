/*
 * Records heartbeats as a set of UTC day strings under one key per user agent and reads them back
 * as one result per agent. addHeartBeat writes only when the day is new; clearOldHeartBeats
 * removes every agent key after the results are handed out. The last-sent day is stored
 * separately, so shouldSendHeartBeat and markHeartBeatSent allow one send per UTC day. All methods
 * synchronize on the store, so their read-modify-write steps do not interleave within one
 * instance.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps, in SharedPreferences only, the UTC days on which each user agent was used (one entry a
 * day) and the day the last global heartbeat was sent.
 */
class HeartBeatStore {
    private static final String AGENT_PREFIX = "agent:";
    private static final String LAST_SENT_DATE = "last-sent-date";

    private final SharedPreferences preferences;

    HeartBeatStore(Context context, String preferencesName) {
        // Each preferencesName gives a separate preferences file, so stores with different names
        // keep separate heartbeats.
        preferences = context.getSharedPreferences("HeartBeat" + preferencesName, Context.MODE_PRIVATE);
    }

    private static String formatDate(long millis) {
        // A fixed pattern with the US locale and UTC gives the same day string on any device; for
        // example, 0 millis gives 1970-01-01. A new formatter is built per call because
        // SimpleDateFormat keeps mutable state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    synchronized void addHeartBeat(long millis, String userAgent) {
        String key = AGENT_PREFIX + userAgent;
        // The set from getStringSet must not be modified, so it is copied first. A second
        // heartbeat on the same day adds nothing and writes nothing.
        Set<String> dates = new HashSet<>(preferences.getStringSet(key, Collections.emptySet()));
        if (dates.add(formatDate(millis))) {
            preferences.edit().putStringSet(key, dates).commit();
        }
    }

    synchronized List<HeartBeatResult> getHeartBeatResults() {
        List<HeartBeatResult> results = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(AGENT_PREFIX) && entry.getValue() instanceof Set) {
                List<String> dates = new ArrayList<>();
                for (Object date : (Set<?>) entry.getValue()) {
                    dates.add(String.valueOf(date));
                }
                // yyyy-MM-dd strings sort in date order, so a plain string sort orders the days
                // oldest first.
                Collections.sort(dates);
                results.add(HeartBeatResult.create(entry.getKey().substring(AGENT_PREFIX.length()), dates));
            }
        }
        return results;
    }

    /** Drops every stored day: they have just been handed out. */
    synchronized void clearOldHeartBeats() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(AGENT_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    synchronized boolean shouldSendHeartBeat(long millis) {
        // True when nothing was sent yet, since null never equals a day string, or when the last
        // send was on another UTC day.
        return !formatDate(millis).equals(preferences.getString(LAST_SENT_DATE, null));
    }

    synchronized void markHeartBeatSent() {
        preferences.edit().putString(LAST_SENT_DATE, formatDate(System.currentTimeMillis())).commit();
    }
}
