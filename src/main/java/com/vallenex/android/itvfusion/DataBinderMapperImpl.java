/*
 * Maps layout resources to data-binding classes for three layouts: fragment_choose_avatar,
 * fragment_username and switch_user_buttons. A static SparseIntArray turns each R.layout id into a
 * small local code. getDataBinder switches on that code and checks the root view's tag before
 * building the matching binding. getLayoutId runs the reverse path, from a tag string back to an
 * R.layout id. The static tables are filled when their classes load and are only read afterwards,
 * and collectDependencies returns the androidx base-adapters mapper alongside this one.
 */
package com.vallenex.android.itvfusion;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vallenex.android.itvfusion.databinding.FragmentChooseAvatarBindingImpl;
import com.vallenex.android.itvfusion.databinding.FragmentUsernameBindingImpl;
import com.vallenex.android.itvfusion.databinding.SwitchUserButtonsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get yields 0 for an absent key, so 0 must mean
   * the layout is not one of these three.
   */
  private static final int LAYOUT_FRAGMENTCHOOSEAVATAR = 1;

  private static final int LAYOUT_FRAGMENTUSERNAME = 2;

  private static final int LAYOUT_SWITCHUSERBUTTONS = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_choose_avatar, LAYOUT_FRAGMENTCHOOSEAVATAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_username, LAYOUT_FRAGMENTUSERNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.switch_user_buttons, LAYOUT_SWITCHUSERBUTTONS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts skip the switch and end in the null return below.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is a hard error, not an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTCHOOSEAVATAR: {
          // The tag must match exactly, for example "layout/fragment_choose_avatar_0"; any other
          // value throws, including another known layout's tag.
          if ("layout/fragment_choose_avatar_0".equals(tag)) {
            return new FragmentChooseAvatarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_choose_avatar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERNAME: {
          if ("layout/fragment_username_0".equals(tag)) {
            return new FragmentUsernameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_username is invalid. Received: " + tag);
        }
        case  LAYOUT_SWITCHUSERBUTTONS: {
          if ("layout/switch_user_buttons_0".equals(tag)) {
            return new SwitchUserButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for switch_user_buttons is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only views[0] is checked for a tag, and for every layout, known or not, this overload ends
    // by returning null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only local id 0 is registered, so any other id yields null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/fragment_choose_avatar_0", R.layout.fragment_choose_avatar);
      sKeys.put("layout/fragment_username_0", R.layout.fragment_username);
      sKeys.put("layout/switch_user_buttons_0", R.layout.switch_user_buttons);
    }
  }
}
