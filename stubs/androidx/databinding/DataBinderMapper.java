// Stand-in for the data binding runtime's DataBinderMapper (androidx.databinding:library, not
// served): maps layout ids and tags to bindings; the app's BindingMapper and the library's own
// mapper (androidx.databinding.p0.c.c_2) extend it.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** the mappers of the libraries this one depends on */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
