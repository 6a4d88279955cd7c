/*
 * Logs a class creation through AnalyticsLogger and reads back the single analytics line that
 * Robolectric captured under the "FA" tag.
 */
package app.scheduler2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.model.ClassRecord;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    @Test
    public void createdClassIsLoggedAsAnAnalyticsEvent() {
        AnalyticsLogger.getInstance(RuntimeEnvironment.getApplication())
                .logCreateClass(new ClassRecord(1, "Maths", "Mr Brown", 2, 3, "Room 4"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FA");
        assertEquals(1, logs.size());
        String line = logs.get(0).msg;
        // The event is named create_class, and the class name, teacher and note must appear
        // lowercased in the parameters even though they were given in mixed case.
        assertTrue(line, line.startsWith("Logging event: name=create_class,"));
        assertTrue(line, line.contains("class_name=maths") && line.contains("class_teacher=mr brown") && line.contains("class_note=room 4"));
    }
}
