/*
 * Describes a configuration source with an enabled flag, a duration and a scale, plus a refresh
 * that takes a continuation.
 */
package app.config;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ConfigSource {

    public Boolean isEnabled();

    public kotlin.time.Duration getConfig();

    public Double getScale();

    public Object refresh(Continuation<? super Unit> continuation);

    public static final class ConfigSourceKt {
        /**
         * Completes at once with Unit and does no refresh work.
         */
        public static Object refreshDefault(ConfigSource configSource, Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    }

}
