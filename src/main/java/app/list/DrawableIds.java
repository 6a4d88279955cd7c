package app.list;

// Drawable resource ids for the list item icons.
public final class DrawableIds {
    /**
     * FileListAdapter shows folderIcon only for kind "folder", otherwise this.
     */
    public static final int fileIcon = 2131230868;
    public static final int folderIcon = 2131230869;
}
