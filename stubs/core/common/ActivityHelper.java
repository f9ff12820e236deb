// Stand-in for core.common.ActivityHelper (an outside helper library, not served): PlayerM3u8
// only constructs it with its activity; nothing else of it is called.
package core.common;

import android.app.Activity;

public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
