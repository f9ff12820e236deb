// Part of the MaterialFilePicker stand-in (see b_2): lists the folders and the matching files of
// a folder (external storage first), opens a folder on a tap and returns a tapped file's path.
// The manifest declares it: <activity android:name="c.g.a.FilePickerActivity" />
package c.g.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {

    public static final String RESULT_PATH = "file_path";
    static final String EXTRA_FILTERS = "filters";
    static final String EXTRA_HIDDEN = "hidden";

    private final List<Pattern> filters = new ArrayList<>();
    private boolean hidden;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> patterns = getIntent().getStringArrayListExtra(EXTRA_FILTERS);
        if (patterns != null) {
            for (String p : patterns) {
                filters.add(Pattern.compile(p));
            }
        }
        hidden = getIntent().getBooleanExtra(EXTRA_HIDDEN, false);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(entries.get(position));
            }
        });
        setContentView(list);
        show(Environment.getExternalStorageDirectory());
    }

    private void pick(File file) {
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, file.getAbsolutePath()));
            finish();
        }
    }

    private void show(File dir) {
        setTitle(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, (x, y) -> x.isDirectory() != y.isDirectory()
                ? (x.isDirectory() ? -1 : 1) : x.getName().compareToIgnoreCase(y.getName()));
        for (File f : files) {
            if (!hidden && f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                entries.add(f);
                adapter.add(f.getName() + "/");
            } else if (matches(f.getName())) {
                entries.add(f);
                adapter.add(f.getName());
            }
        }
    }

    private boolean matches(String name) {
        if (filters.isEmpty()) {
            return true;
        }
        for (Pattern p : filters) {
            if (p.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
