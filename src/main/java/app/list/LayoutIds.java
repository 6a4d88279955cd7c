package app.list;

import com.zalririx.app.scheduler.R;

// Layout resource ids for the list items.
public final class LayoutIds {
    /**
     * Passed to the ArrayAdapter constructor and inflated afresh for every row.
     */
    public static final int itemLayout = R.layout.file_list_item;
    public static final int itemLayoutAlt = R.layout.file_list_item_alt;
}
