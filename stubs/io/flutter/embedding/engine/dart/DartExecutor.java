// Stand-in for the Flutter embedding (an engine, not served here): records the entrypoint that
// would run; an engine runs one entrypoint only.
package io.flutter.embedding.engine.dart;

public class DartExecutor {

    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) return;
        entrypoint = dartEntrypoint;
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        /**
         * This stub takes only a function name, while the real constructor also takes the app
         * bundle path.
         */
        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
