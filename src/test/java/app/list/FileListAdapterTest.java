/*
 * Builds a FileListAdapter over two parallel lists, names and kinds, and checks that each inflated
 * row shows its name and an icon chosen by its kind. The lists line up by position, so index 0 is
 * the folder "Backups" and index 1 the file.
 */
package app.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {

    @Test
    public void rowsInflateThePinnedLayoutWithTheirKindIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileListAdapter adapter = new FileListAdapter(activity,
                new ArrayList<>(Arrays.asList("Backups", "week.MCB")),
                new ArrayList<>(Arrays.asList("folder", "file")));
        FrameLayout parent = new FrameLayout(activity);

        // Passing null as convertView makes the adapter inflate a fresh row instead of reusing
        // one.
        View folder = adapter.getView(0, null, parent);
        View file = adapter.getView(1, null, parent);

        assertEquals("Backups", ((TextView) folder.findViewById(ItemViewIds.label)).getText().toString());
        // getCreatedFromResId comes from the Robolectric shadow of the drawable, which records the
        // resource id the drawable was loaded from.
        assertEquals(DrawableIds.folderIcon, shadowOf(((ImageView) folder.findViewById(ItemViewIds.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(DrawableIds.fileIcon, shadowOf(((ImageView) file.findViewById(ItemViewIds.icon)).getDrawable()).getCreatedFromResId());
    }
}
