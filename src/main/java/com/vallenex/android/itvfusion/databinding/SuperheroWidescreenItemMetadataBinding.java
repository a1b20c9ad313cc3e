/*
 * Binds the superhero_widescreen_item_metadata layout. Its ConstraintLayout root holds text views
 * for the title, subtitle, description, program info and channel info, plus a channel logo, a
 * Group and an included tag inside a wrapper. bind resolves every child by id in a fixed order and
 * binds the included tag into a nested IncludeUiTagBinding. It treats every child as required, so
 * it either returns a binding with no null fields or throws a NullPointerException naming the
 * first missing id. The root is exposed twice, through getRoot and through superheroMainLayout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;

public final class SuperheroWidescreenItemMetadataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included tag layout; the tag's own views are reached through it.
   */
  @NonNull
  public final IncludeUiTagBinding episodicUiTag;

  @NonNull
  public final LinearLayoutCompat episodicUiTagWrapper;

  /**
   * A ConstraintLayout Group: visibility set on it is applied to every view it references.
   */
  @NonNull
  public final Group liveTvGroup;

  @NonNull
  public final TextView superheroItemChannelInfo;

  @NonNull
  public final ImageView superheroItemChannelLogo;

  @NonNull
  public final TextView superheroItemDescription;

  @NonNull
  public final TextView superheroItemProgramInfo;

  @NonNull
  public final TextView superheroItemSubtitle;

  @NonNull
  public final TextView superheroItemTitle;

  /**
   * The same object as rootView, so changes made through either reference affect one view.
   */
  @NonNull
  public final ConstraintLayout superheroMainLayout;

  private SuperheroWidescreenItemMetadataBinding(@NonNull ConstraintLayout rootView,
      @NonNull IncludeUiTagBinding episodicUiTag,
      @NonNull LinearLayoutCompat episodicUiTagWrapper, @NonNull Group liveTvGroup,
      @NonNull TextView superheroItemChannelInfo, @NonNull ImageView superheroItemChannelLogo,
      @NonNull TextView superheroItemDescription, @NonNull TextView superheroItemProgramInfo,
      @NonNull TextView superheroItemSubtitle, @NonNull TextView superheroItemTitle,
      @NonNull ConstraintLayout superheroMainLayout) {
    this.rootView = rootView;
    this.episodicUiTag = episodicUiTag;
    this.episodicUiTagWrapper = episodicUiTagWrapper;
    this.liveTvGroup = liveTvGroup;
    this.superheroItemChannelInfo = superheroItemChannelInfo;
    this.superheroItemChannelLogo = superheroItemChannelLogo;
    this.superheroItemDescription = superheroItemDescription;
    this.superheroItemProgramInfo = superheroItemProgramInfo;
    this.superheroItemSubtitle = superheroItemSubtitle;
    this.superheroItemTitle = superheroItemTitle;
    this.superheroMainLayout = superheroMainLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperheroWidescreenItemMetadataBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree with no parent, so the root's XML layout params are not
    // resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperheroWidescreenItemMetadataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached. When attachToParent is true, the root is added to parent
    // afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.superhero_widescreen_item_metadata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperheroWidescreenItemMetadataBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup stores its id first, so the error path after the block can name exactly
    // the missing view. For example, a missing liveTvGroup leaves id at R.id.liveTvGroup.
    missingId: {
      id = R.id.episodic_ui_tag;
      View episodicUiTag = ViewBindings.findChildViewById(rootView, id);
      if (episodicUiTag == null) {
        break missingId;
      }
      // The included tag is bound before the remaining lookups, so any exception from its own bind
      // comes before a missing wrapper, group or text view is noticed.
      IncludeUiTagBinding binding_episodicUiTag = IncludeUiTagBinding.bind(episodicUiTag);

      id = R.id.episodic_ui_tag_wrapper;
      LinearLayoutCompat episodicUiTagWrapper = ViewBindings.findChildViewById(rootView, id);
      if (episodicUiTagWrapper == null) {
        break missingId;
      }

      id = R.id.liveTvGroup;
      Group liveTvGroup = ViewBindings.findChildViewById(rootView, id);
      if (liveTvGroup == null) {
        break missingId;
      }

      id = R.id.superhero_item_channel_info;
      TextView superheroItemChannelInfo = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemChannelInfo == null) {
        break missingId;
      }

      id = R.id.superhero_item_channel_logo;
      ImageView superheroItemChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemChannelLogo == null) {
        break missingId;
      }

      id = R.id.superhero_item_description;
      TextView superheroItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemDescription == null) {
        break missingId;
      }

      id = R.id.superhero_item_program_info;
      TextView superheroItemProgramInfo = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemProgramInfo == null) {
        break missingId;
      }

      id = R.id.superhero_item_subtitle;
      TextView superheroItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemSubtitle == null) {
        break missingId;
      }

      id = R.id.superhero_item_title;
      TextView superheroItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (superheroItemTitle == null) {
        break missingId;
      }

      // The main layout is the root view itself.
      ConstraintLayout superheroMainLayout = (ConstraintLayout) rootView;

      // The root is cast a second time here; both casts need a ConstraintLayout root or throw
      // ClassCastException.
      return new SuperheroWidescreenItemMetadataBinding((ConstraintLayout) rootView,
          binding_episodicUiTag, episodicUiTagWrapper, liveTvGroup, superheroItemChannelInfo,
          superheroItemChannelLogo, superheroItemDescription, superheroItemProgramInfo,
          superheroItemSubtitle, superheroItemTitle, superheroMainLayout);
    }
    // getResourceName turns the numeric id into its package-qualified resource name, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
