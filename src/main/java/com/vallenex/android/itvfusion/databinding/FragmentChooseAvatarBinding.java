/*
 * Declares typed handles for the fragment_choose_avatar data-binding layout: a WrappingGridView
 * and the binding of an included switch_user_buttons layout. The class is abstract. inflate and
 * bind go through ViewDataBinding, which creates the concrete binding for this layout id. Each
 * overload without a component argument fetches DataBindingUtil.getDefaultComponent and forwards
 * to the overload that takes one.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.WrappingGridView;

public abstract class FragmentChooseAvatarBinding extends ViewDataBinding {
  @NonNull
  public final WrappingGridView gvAvatars;

  @NonNull
  public final SwitchUserButtonsBinding includeButtons;

  /**
   * _localFieldCount tells ViewDataBinding how many observable slots to reserve for change
   * listeners. FragmentChooseAvatarBindingImpl passes 1, for includeButtons.
   */
  protected FragmentChooseAvatarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WrappingGridView gvAvatars, SwitchUserButtonsBinding includeButtons) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gvAvatars = gvAvatars;
    this.includeButtons = includeButtons;
  }

  @NonNull
  public static FragmentChooseAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Unlike the ViewBinding classes in this package, attachToRoot goes straight to the inflater,
    // so when it is true the root is added to root during inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChooseAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentChooseAvatarBinding>inflateInternal(inflater, R.layout.fragment_choose_avatar, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChooseAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentChooseAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the returned root has no layout params until a caller adds
    // it.
    return ViewDataBinding.<FragmentChooseAvatarBinding>inflateInternal(inflater, R.layout.fragment_choose_avatar, null, false, component);
  }

  public static FragmentChooseAvatarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChooseAvatarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of a fragment_choose_avatar layout.
    return (FragmentChooseAvatarBinding)bind(component, view, R.layout.fragment_choose_avatar);
  }
}
