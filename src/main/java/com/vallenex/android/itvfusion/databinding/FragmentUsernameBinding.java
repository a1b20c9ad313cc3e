/*
 * Declares typed handles for the fragment_username data-binding layout: an avatar image, a
 * LinearLayoutCompat, a title, a username field with its TextInputLayout, and the binding of an
 * included switch_user_buttons layout. The class is abstract. ViewDataBinding.inflateInternal and
 * bind create the concrete binding for this layout id, which calls the protected constructor with
 * the mapped views. Overloads without a component argument fetch
 * DataBindingUtil.getDefaultComponent and delegate.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenex.android.itvfusion.R;

public abstract class FragmentUsernameBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextInputEditText etUsername;

  /**
   * includeButtons is a binding, not a View. It is the same binding type that
   * FragmentChooseAvatarBinding includes.
   */
  @NonNull
  public final SwitchUserButtonsBinding includeButtons;

  @NonNull
  public final LinearLayoutCompat llAvatar;

  @NonNull
  public final TextInputLayout tilUsername;

  @NonNull
  public final TextView tvTitle;

  /**
   * _localFieldCount tells ViewDataBinding how many observable slots to reserve for change
   * listeners. The concrete subclass supplies the number.
   */
  protected FragmentUsernameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, TextInputEditText etUsername, SwitchUserButtonsBinding includeButtons,
      LinearLayoutCompat llAvatar, TextInputLayout tilUsername, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.etUsername = etUsername;
    this.includeButtons = includeButtons;
    this.llAvatar = llAvatar;
    this.tilUsername = tilUsername;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static FragmentUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot goes straight to the inflater, so when it is true the root is added to root
    // during inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentUsernameBinding>inflateInternal(inflater, R.layout.fragment_username, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUsernameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the root has no layout params until it is added somewhere.
    return ViewDataBinding.<FragmentUsernameBinding>inflateInternal(inflater, R.layout.fragment_username, null, false, component);
  }

  public static FragmentUsernameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUsernameBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for fragment_username through ViewDataBinding and casts it. The view
    // must be the root of that layout.
    return (FragmentUsernameBinding)bind(component, view, R.layout.fragment_username);
  }
}
