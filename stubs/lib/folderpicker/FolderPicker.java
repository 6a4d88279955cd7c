// Stand-in for the FolderPicker activity of the android-folder-picker library (lib.folderpicker),
// which no Maven repository serves. A small working replacement written from its callers: it
// lists folders and files through app.list.FileListAdapter and returns the chosen path.
// Extras in: "title" (String), "pickFiles" (boolean, pick a file instead of a folder), "location"
// (String, the folder to open; external storage by default). Result: RESULT_OK with the chosen
// path under "data", or RESULT_CANCELED.
package lib.folderpicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.list.FileListAdapter;

public class FolderPicker extends Activity {

    private boolean pickFiles;
    private File current;
    private TextView pathView;
    private ListView listView;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> kinds = new ArrayList<>();
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pickFiles = intent.getBooleanExtra("pickFiles", false);
        String title = intent.getStringExtra("title");
        String location = intent.getStringExtra("location");
        current = location != null ? new File(location) : Environment.getExternalStorageDirectory();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title != null ? title : (pickFiles ? "Select file" : "Select folder"));
        root.addView(titleView);
        pathView = new TextView(this);
        root.addView(pathView);
        if (!pickFiles) {
            Button select = new Button(this);
            select.setText("Select");
            select.setOnClickListener(v -> finishWith(current));
            root.addView(select);
        }
        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File chosen = files.get(position);
            if (chosen.isDirectory()) show(chosen);
            else if (pickFiles) finishWith(chosen);
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        show(current);
    }

    /**
     * Lists dir: folders first, then (in file mode) files, each group by name.
     */
    void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        names.clear();
        kinds.clear();
        files.clear();
        File[] entries = dir.listFiles();
        if (entries == null) entries = new File[0];
        Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File f : entries) {
            if (f.isHidden() || (!f.isDirectory() && !pickFiles)) continue;
            files.add(f);
            names.add(f.getName());
            kinds.add(f.isDirectory() ? "folder" : "file");
        }
        listView.setAdapter(new FileListAdapter(this, names, kinds));
    }

    void finishWith(File chosen) {
        Intent result = new Intent();
        result.putExtra("data", chosen.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        File parent = current.getParentFile();
        if (parent != null && parent.canRead()) show(parent);
        else super.onBackPressed();
    }
}
