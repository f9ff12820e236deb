// Stand-in for the MDToast library (not served by any registry), under the name the callers use:
// b_2.a(context, text, duration, type).show() shows a plain android Toast with the text.
// h is the long duration; the type (0 info, 1 success, 2 warning, 3 error) is accepted, not drawn.
package c.m.a.a;

import android.content.Context;
import android.widget.Toast;

public class b_2 {

    public static final int h = Toast.LENGTH_LONG;

    private final Toast toast;

    private b_2(Toast toast) {
        this.toast = toast;
    }

    public static b_2 a(Context context, String text, int duration, int type) {
        return new b_2(Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
