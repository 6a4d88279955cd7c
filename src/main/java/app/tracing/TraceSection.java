/*
 * Wraps androidx.tracing Trace calls and shortens each section and counter name before passing it
 * on. start opens a section that close ends, so try-with-resources pairs each begin with its end.
 * Callers of the static beginSection and endSection must keep those calls balanced themselves.
 */
package app.tracing;

public final class TraceSection implements AutoCloseable {
    private TraceSection(String sectionName) {
        beginSection(sectionName);
    }

    public static void beginSection(String sectionName) {
        androidx.tracing.Trace.beginSection(truncateName(sectionName));
    }

    public static void beginAsyncSection(String sectionName, int cookie) {
        androidx.tracing.Trace.beginAsyncSection(truncateName(sectionName), cookie);
    }

    private static String truncateName(String sectionName) {
        // Names of 124 or more characters keep their first 124 and gain "...", giving 127 in all;
        // a 200-character name becomes 127 characters.
        if (sectionName.length() >= 127 - 3) {
            return sectionName.substring(0, 127 - 3) + "...";
        }
        return sectionName;
    }

    @Override // java.lang.AutoCloseable
    public void close() {
        endSection();
    }

    public static void endSection() {
        androidx.tracing.Trace.endSection();
    }

    public static void setCounter(String name, int value) {
        androidx.tracing.Trace.setCounter(truncateName(name), value);
    }

    public static TraceSection start(String sectionName) {
        return new TraceSection(sectionName);
    }
}
