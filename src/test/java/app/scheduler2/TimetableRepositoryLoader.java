package app.scheduler2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.model.Schedule;
import app.prefs.TimetableRepository;

/** Loads a schedule through TimetableRepository's loading constructor and waits for it. */
final class TimetableRepositoryLoader {
    static Schedule load(Context context, int id) throws InterruptedException {
        Schedule[] result = new Schedule[1];
        TimetableRepository[] repo = new TimetableRepository[1];
        repo[0] = new TimetableRepository(context, id, new TimetableRepository.Listener() {
            public void onLoaded() { result[0] = repo[0].timetable; }
            public void onFailed() { }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }
}
