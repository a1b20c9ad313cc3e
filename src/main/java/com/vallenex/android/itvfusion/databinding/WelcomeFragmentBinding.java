/*
 * Gives typed access to the welcome_fragment layout: a scrolling root holding a container, a logo,
 * a description and three MinervaButton fields. The inflate overloads inflate the layout, add it
 * to the parent when asked, and then call bind. bind resolves the six children by id, in the order
 * the fields are declared. If all six are found it builds the binding; if any lookup returns null
 * it stops at that point and throws NullPointerException with the resource name of that id. Every
 * field is final and is set only by the private constructor, so a binding that exists always has
 * all six views.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.MinervaButton;

public final class WelcomeFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MinervaButton welcomeBrowseButton;

  @NonNull
  public final ConstraintLayout welcomeContainer;

  @NonNull
  public final TextView welcomeDescription;

  @NonNull
  public final MinervaButton welcomeLoginButton;

  @NonNull
  public final ImageView welcomePageLogo;

  @NonNull
  public final MinervaButton welcomeRegisterButton;

  private WelcomeFragmentBinding(@NonNull ScrollView rootView,
      @NonNull MinervaButton welcomeBrowseButton, @NonNull ConstraintLayout welcomeContainer,
      @NonNull TextView welcomeDescription, @NonNull MinervaButton welcomeLoginButton,
      @NonNull ImageView welcomePageLogo, @NonNull MinervaButton welcomeRegisterButton) {
    this.rootView = rootView;
    this.welcomeBrowseButton = welcomeBrowseButton;
    this.welcomeContainer = welcomeContainer;
    this.welcomeDescription = welcomeDescription;
    this.welcomeLoginButton = welcomeLoginButton;
    this.welcomePageLogo = welcomePageLogo;
    this.welcomeRegisterButton = welcomeRegisterButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with a null parent and no attachment; the caller must
    // place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. When attachToParent is true the root is added
    // explicitly, so bind always receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.welcome_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path. Because id is
    // assigned before each search, it still holds the failing id after the jump. For example, if
    // only welcome_description is absent, the first two lookups succeed and id is
    // R.id.welcome_description when the block is left.
    missingId: {
      id = R.id.welcome_browse_button;
      MinervaButton welcomeBrowseButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBrowseButton == null) {
        break missingId;
      }

      id = R.id.welcome_container;
      ConstraintLayout welcomeContainer = ViewBindings.findChildViewById(rootView, id);
      if (welcomeContainer == null) {
        break missingId;
      }

      id = R.id.welcome_description;
      TextView welcomeDescription = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDescription == null) {
        break missingId;
      }

      id = R.id.welcome_login_button;
      MinervaButton welcomeLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLoginButton == null) {
        break missingId;
      }

      id = R.id.welcome_page_logo;
      ImageView welcomePageLogo = ViewBindings.findChildViewById(rootView, id);
      if (welcomePageLogo == null) {
        break missingId;
      }

      id = R.id.welcome_register_button;
      MinervaButton welcomeRegisterButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeRegisterButton == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other view type makes this cast throw
      // ClassCastException rather than the missing-view error.
      return new WelcomeFragmentBinding((ScrollView) rootView, welcomeBrowseButton, welcomeContainer,
          welcomeDescription, welcomeLoginButton, welcomePageLogo, welcomeRegisterButton);
    }
    // The message uses the id's resource name, not its integer value, so the missing view can be
    // found in the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
