/*
 * Shows one list row per name, with a folder or file icon chosen from the kinds entry at the same
 * index. The row count comes from names, so kinds needs at least as many entries.
 */
package app.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FileListAdapter extends ArrayAdapter<String> {

    Activity activity;
    ArrayList<String> names;
    ArrayList<String> kinds;

    public FileListAdapter(Activity activity, ArrayList<String> names, ArrayList<String> kinds) {
        super(activity, LayoutIds.itemLayout, names);
        this.activity = activity;
        this.names = names;
        this.kinds = kinds;
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {
        // A new row is inflated for every position; the passed-in recycled view is always
        // discarded.
        item = activity.getLayoutInflater().inflate(LayoutIds.itemLayout, parent, false);
        ImageView icon = item.findViewById(ItemViewIds.icon);
        TextView name = item.findViewById(ItemViewIds.label);

        // Any kind other than exactly "folder", including a different case, gets the file icon.
        if (kinds.get(position).equals("folder"))
            icon.setImageResource(DrawableIds.folderIcon);
        else icon.setImageResource(DrawableIds.fileIcon);
        name.setText(names.get(position));
        return item;
    }
}
