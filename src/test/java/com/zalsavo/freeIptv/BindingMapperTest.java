/*
 * Robolectric test that calls BindingMapper directly and asserts its fixed answers for a layout
 * tag, two binder lookups, two BR ids and its dependency list.
 */
package com.zalsavo.freeIptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data binding glue answers from its tables: no layouts, only BR id 0. */
@RunWith(RobolectricTestRunner.class)
public class BindingMapperTest {
    @Test
    public void answersFromItsTables() {
        BindingMapper mapper = new BindingMapper();
        View view = new View(RuntimeEnvironment.getApplication());
        // A layout tag lookup answers 0, and both getDataBinder overloads answer null even for a
        // real layout id.
        assertEquals(0, mapper.getLayoutId("layout/frag_layout_add_lista_0"));
        assertNull(mapper.getDataBinder(null, view, R.layout.frag_layout_add_lista));
        assertNull(mapper.getDataBinder(null, new View[] {view}, R.layout.frag_layout_add_lista));
        // Id 0 names "_all"; id 1 has no name.
        assertEquals("_all", mapper.convertBrIdToString(0));
        assertNull(mapper.convertBrIdToString(1));
        assertEquals(1, mapper.collectDependencies().size());
    }
}
