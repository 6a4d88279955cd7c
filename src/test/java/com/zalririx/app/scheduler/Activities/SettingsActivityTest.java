/*
 * Runs SettingsActivity under Robolectric to check navigation. Every row of the main list should
 * open its own screen, and back should return to the list. A browsable import link should resolve
 * to SettingsActivity and open the data screen with the import sheet already holding the link's
 * code. shownScreen idles the main looper before reading the fragment list, so transactions that
 * are still pending are counted.
 */
package com.zalririx.app.scheduler.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalririx.app.scheduler.R;

import org.junit.Before;
import org.junit.Rule;

import app.scheduler2.Fixtures;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import app.settings.AboutFragment;
import app.settings.DataManagerFragment;
import app.settings.NotificationSettingsFragment;
import app.settings.ScheduleSettingsFragment;
import app.settings.SettingsFragment;
import app.settings.SettingsMainFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final Fixtures install = new Fixtures();

    @Before
    public void externalStorage() {
        // The data screen's storage check needs the external storage volume a device has.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @Test
    public void eachSettingsRowOpensItsScreenAndBackReturnsToTheList() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(shownScreen(settings) instanceof SettingsMainFragment);
        // Rows in order: application, timetables, data, notifications, pro pack (a dialog), about.
        Class<?>[] screens = {SettingsFragment.class, ScheduleSettingsFragment.class, DataManagerFragment.class,
                NotificationSettingsFragment.class, null, AboutFragment.class};
        // The row index advances even for the null entry, so each entry keeps lining up with the
        // child at that position in the list.
        for (int row = 0; row < screens.length; row++) {
            // The pro pack row opens a dialog rather than a screen, so there is no fragment class
            // to compare and the row is not clicked.
            if (screens[row] == null)
                continue;
            // Looked up again on each pass instead of once, because the list has been shown again
            // after back and its views may be new instances.
            ViewGroup rows = settings.findViewById(R.id.settings_main_container);
            rows.getChildAt(row).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[row], shownScreen(settings).getClass());
            // Back must pop the pushed screen; the check below makes sure every row starts from
            // the list rather than from the previous screen.
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shownScreen(settings) instanceof SettingsMainFragment);
        }
    }

    @Test
    public void aSharedImportLinkOpensTheImportSheetHoldingItsCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://scheduler.example/import?code=ABC1234")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest's intent filter for a
        // browsable VIEW on this host and path, not just the activity code.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SettingsActivity.class.getName(), handler.activityInfo.name);
        // Making the intent explicit lets buildActivity launch the resolved class while the data
        // URI and the category stay attached.
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        Fragment data = shownScreen(Robolectric.buildActivity(SettingsActivity.class, link).setup().get());
        assertTrue(data instanceof DataManagerFragment);
        // The import sheet is a DialogFragment owned by the data screen's child fragment manager,
        // and it is the first fragment there.
        DialogFragment sheet = (DialogFragment) data.getChildFragmentManager().getFragments().get(0);
        // The input must hold the value of the link's code query parameter, here "ABC1234".
        assertEquals("ABC1234", ((EditText) sheet.getDialog().findViewById(R.id.importCode_input)).getText().toString());
    }

    private static Fragment shownScreen(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
