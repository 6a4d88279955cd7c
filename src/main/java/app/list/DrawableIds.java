package app.list;

import com.zalririx.app.scheduler.R;

// Drawable resource ids for the list item icons.
public final class DrawableIds {
    /**
     * FileListAdapter shows folderIcon only for kind "folder", otherwise this.
     */
    public static final int fileIcon = R.drawable.file_icon;
    public static final int folderIcon = R.drawable.folder_icon;
}
