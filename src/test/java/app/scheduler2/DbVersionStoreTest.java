/*
 * Writes a plain text file into the cache directory and checks that DbVersionStore.isValidBackup
 * refuses it when given its file URI. Fixtures drops the DbVersionStore instance around the test,
 * so getInstance builds a new one.
 */
package app.scheduler2;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbVersionStoreTest {
    Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        File file = new File(context.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(file.toPath(), "not a database".getBytes());
        assertFalse(DbVersionStore.getInstance(context).isValidBackup(Uri.fromFile(file)));
    }
}
