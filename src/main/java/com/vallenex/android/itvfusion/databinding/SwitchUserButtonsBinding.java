/*
 * Declares typed view references for the switch_user_buttons layout on top of the data binding
 * library's ViewDataBinding. The library's inflate and bind machinery produces the concrete
 * subtype. Every static entry point resolves to one of two library calls: inflateInternal with the
 * layout id and an optional parent, or bind on an existing view. The non-deprecated overloads pass
 * DataBindingUtil.getDefaultComponent(), while the deprecated ones accept an explicit binding
 * component.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vallenex.android.itvfusion.R;

/**
 * Abstract, so callers never construct it directly; they obtain instances through the static
 * inflate and bind methods.
 */
public abstract class SwitchUserButtonsBinding extends ViewDataBinding {
  @NonNull
  public final Button button2;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final LinearLayoutCompat llButton1;

  @NonNull
  public final LinearLayoutCompat llButton3;

  @NonNull
  public final ImageView switchUserButtonDeleteAccountIcon;

  @NonNull
  public final TextView switchUserButtonDeleteAccountText;

  @NonNull
  public final LinearLayoutCompat switchUserButtonManageProfile;

  @NonNull
  public final ImageView switchUserButtonManageProfileIcon;

  @NonNull
  public final TextView switchUserButtonManageProfileText;

  @NonNull
  public final LinearLayoutCompat switchUserDeleteAccountProfile;

  @NonNull
  public final TextView tvButton1;

  /**
   * The component, root and local field count go straight to ViewDataBinding, which uses the count
   * to size its tracking of observable fields. The remaining arguments are stored as the public
   * view fields.
   */
  protected SwitchUserButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button2, ImageView icon, ImageView icon2, LinearLayoutCompat llButton1,
      LinearLayoutCompat llButton3, ImageView switchUserButtonDeleteAccountIcon,
      TextView switchUserButtonDeleteAccountText,
      LinearLayoutCompat switchUserButtonManageProfile,
      ImageView switchUserButtonManageProfileIcon, TextView switchUserButtonManageProfileText,
      LinearLayoutCompat switchUserDeleteAccountProfile, TextView tvButton1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button2 = button2;
    this.icon = icon;
    this.icon2 = icon2;
    this.llButton1 = llButton1;
    this.llButton3 = llButton3;
    this.switchUserButtonDeleteAccountIcon = switchUserButtonDeleteAccountIcon;
    this.switchUserButtonDeleteAccountText = switchUserButtonDeleteAccountText;
    this.switchUserButtonManageProfile = switchUserButtonManageProfile;
    this.switchUserButtonManageProfileIcon = switchUserButtonManageProfileIcon;
    this.switchUserButtonManageProfileText = switchUserButtonManageProfileText;
    this.switchUserDeleteAccountProfile = switchUserDeleteAccountProfile;
    this.tvButton1 = tvButton1;
  }

  @NonNull
  public static SwitchUserButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Unlike the view binding classes above, attachToRoot is passed through to the library, so the
    // inflater itself attaches the layout to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SwitchUserButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SwitchUserButtonsBinding>inflateInternal(inflater, R.layout.switch_user_buttons, root, attachToRoot, component);
  }

  @NonNull
  public static SwitchUserButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SwitchUserButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attaching, the layout root's XML layout params have nothing to be
    // resolved against.
    return ViewDataBinding.<SwitchUserButtonsBinding>inflateInternal(inflater, R.layout.switch_user_buttons, null, false, component);
  }

  public static SwitchUserButtonsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SwitchUserButtonsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to build for the view, and the result is cast
    // to this type.
    return (SwitchUserButtonsBinding)bind(component, view, R.layout.switch_user_buttons);
  }
}
