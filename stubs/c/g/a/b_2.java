// Stand-in for the MaterialFilePicker library (not served by any registry), under the name the
// callers use. Builder as called: new b_2().a(activity).a(requestCode).a(pattern)... .c(hidden).b()
// (a(Activity): who asks, a(int): request code, a(Pattern): a file-name filter, several may be
// given and a file matching any of them is shown, c(boolean): show hidden files, b(): start).
// b() starts FilePickerActivity for result; picking a file returns RESULT_OK with the absolute
// path in the result Intent's extra "file_path" (FilePickerActivity.RESULT_PATH) to
// onActivityResult(requestCode, ...) of the activity that asked.
package c.g.a;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class b_2 {

    private Activity activity;
    private int requestCode;
    private final ArrayList<String> filters = new ArrayList<>();
    private boolean hidden;

    public b_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public b_2 a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public b_2 a(Pattern filter) {
        filters.add(filter.pattern());
        return this;
    }

    public b_2 c(boolean showHidden) {
        hidden = showHidden;
        return this;
    }

    public void b() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_FILTERS, filters);
        intent.putExtra(FilePickerActivity.EXTRA_HIDDEN, hidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
