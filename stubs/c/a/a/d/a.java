// Stand-in for TextDrawable's colour generator (not served by any registry), under the name the
// callers use: the instances c and d each pick colours from their own palette; a() answers a
// random one. The palettes are mid to dark tones, so white text stays readable on them.
package c.a.a.d;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class a {

    public static final a c = new a(Arrays.asList(
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFF8A65, 0xFFA1887F, 0xFF90A4AE));

    public static final a d = new a(Arrays.asList(
            0xFFD32F2F, 0xFFC2185B, 0xFF7B1FA2, 0xFF512DA8, 0xFF303F9F, 0xFF1976D2,
            0xFF0288D1, 0xFF00796B, 0xFF388E3C, 0xFFE64A19, 0xFF5D4037, 0xFF455A64));

    private final List<Integer> colors;
    private final Random random = new Random();

    private a(List<Integer> colors) {
        this.colors = colors;
    }

    /** a random colour of this palette */
    public int a() {
        return colors.get(random.nextInt(colors.size()));
    }
}
