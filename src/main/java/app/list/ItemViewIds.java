/*
 * Exposes the icon and label view ids for finding views in list rows.
 */
package app.list;

import com.zalririx.app.scheduler.R;

// View ids inside the list item layouts.
public final class ItemViewIds {
    public static final int icon = R.id.file_list_icon;
    public static final int label = R.id.file_list_label;
}
