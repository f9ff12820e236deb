/*
 * Data-binding mapper whose tables hold no layouts: getLayoutId answers 0 for every tag, both
 * getDataBinder methods return null, and only BR id 0 has a name. Tag lookup goes through
 * LayoutIds, name lookup through BrNames, and collectDependencies returns a single c_2 instance as
 * the one extra mapper.
 */
package com.zalsavo.freeIptv;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.p0.c.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindingMapper extends DataBinderMapper {
  /**
   * Nothing is ever put into this array, so get returns 0 for every layout id and the tag checks
   * below never reach their throw.
   */
  private static final SparseIntArray emptyIntArray = new SparseIntArray(0);

  public BindingMapper() {
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    } else {
      // The map starts empty and is never filled, so the lookup yields null and the method answers
      // 0.
      Integer layoutId = BindingMapper.LayoutIds.layoutIdMap.get(tag);
      return layoutId != null ? layoutId : 0;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (emptyIntArray.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    } else {
      return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views != null && views.length != 0 && emptyIntArray.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public String convertBrIdToString(int id) {
    // Id 0 maps to "_all"; SparseArray.get returns null for any other id.
    return BindingMapper.BrNames.nameMap.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList mappers = new ArrayList(1);
    mappers.add(new c_2());
    return mappers;
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> layoutIdMap = new HashMap(0);

    private LayoutIds() {
    }
  }

  private static class BrNames {
    static final SparseArray<String> nameMap = new SparseArray(1);

    static {
      nameMap.put(0, "_all");
    }

    private BrNames() {
    }
  }
}
