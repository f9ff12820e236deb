// Stand-in for the data binding library's own mapper (androidx.databinding:library, not served),
// under the name BindingMapper uses: the library has no bound layouts, so its tables are empty
// and every lookup answers 0 or null.
package androidx.databinding.p0.c;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

public class c_2 extends DataBinderMapper {

    private final HashMap<String, Integer> layoutIds = new HashMap<>();
    private final HashMap<Integer, String> brNames = new HashMap<>();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : layoutIds.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int id) {
        return brNames.get(id);
    }
}
