/*
 * Holds typed references to the views of the remote-control screen, whose root is a
 * RemoteControlLayout with colour keys, control icons, a numeric pad, a keyboard table and layout
 * containers. Callers get an instance through inflate, which builds the tree from
 * R.layout.remote_control and delegates to bind, or they call bind directly on an existing tree.
 * bind resolves each child by id in a fixed sequence. It either returns a binding with every field
 * set or throws for the first id it cannot find.
 */
package com.vallenex.android.itvfusion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.views.RemoteControlLayout;

public final class RemoteControlBinding implements ViewBinding {
  /**
   * Root of the inflated tree; rcLayout holds the same object.
   */
  @NonNull
  private final RemoteControlLayout rootView;

  /**
   * The only field typed as Button; the other keys are ImageViews.
   */
  @NonNull
  public final Button closeRemoteButton;

  @NonNull
  public final ImageView colorBlue;

  @NonNull
  public final LinearLayout colorControls;

  @NonNull
  public final ImageView colorGreen;

  @NonNull
  public final ImageView colorRed;

  @NonNull
  public final ImageView colorYellow;

  @NonNull
  public final ImageView controlChannelSwitch;

  @NonNull
  public final ImageView controlEpg;

  @NonNull
  public final ImageView controlExit;

  @NonNull
  public final ImageView controlKeyboard;

  @NonNull
  public final ImageView controlMenu;

  @NonNull
  public final ImageView controlMute;

  @NonNull
  public final ImageView controlRec;

  @NonNull
  public final ImageView controlStop;

  @NonNull
  public final LinearLayout interfaceControls;

  /**
   * keyboard is a TableLayout, distinct from controlKeyboard, which is an ImageView; bind needs
   * both ids present.
   */
  @NonNull
  public final TableLayout keyboard;

  @NonNull
  public final ImageView navigation;

  @NonNull
  public final ImageView padDelete;

  @NonNull
  public final ImageView padEight;

  @NonNull
  public final ImageView padFive;

  @NonNull
  public final ImageView padFour;

  @NonNull
  public final ImageView padNine;

  @NonNull
  public final ImageView padOk;

  @NonNull
  public final ImageView padOne;

  @NonNull
  public final ImageView padSeven;

  @NonNull
  public final ImageView padSix;

  @NonNull
  public final ImageView padThree;

  @NonNull
  public final ImageView padTwo;

  @NonNull
  public final ImageView padZero;

  @NonNull
  public final LinearLayout playbackControls;

  /**
   * Alias of rootView kept as a public field. It is not searched for, so it is present whenever
   * the root cast succeeds.
   */
  @NonNull
  public final RemoteControlLayout rcLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * Declared as a plain View, so a view of any type carrying R.id.top_view satisfies bind.
   */
  @NonNull
  public final View topView;

  /**
   * Private, so instances come only from bind, which passes the root first and then the children
   * in field order.
   */
  private RemoteControlBinding(@NonNull RemoteControlLayout rootView,
      @NonNull Button closeRemoteButton, @NonNull ImageView colorBlue,
      @NonNull LinearLayout colorControls, @NonNull ImageView colorGreen,
      @NonNull ImageView colorRed, @NonNull ImageView colorYellow,
      @NonNull ImageView controlChannelSwitch, @NonNull ImageView controlEpg,
      @NonNull ImageView controlExit, @NonNull ImageView controlKeyboard,
      @NonNull ImageView controlMenu, @NonNull ImageView controlMute, @NonNull ImageView controlRec,
      @NonNull ImageView controlStop, @NonNull LinearLayout interfaceControls,
      @NonNull TableLayout keyboard, @NonNull ImageView navigation, @NonNull ImageView padDelete,
      @NonNull ImageView padEight, @NonNull ImageView padFive, @NonNull ImageView padFour,
      @NonNull ImageView padNine, @NonNull ImageView padOk, @NonNull ImageView padOne,
      @NonNull ImageView padSeven, @NonNull ImageView padSix, @NonNull ImageView padThree,
      @NonNull ImageView padTwo, @NonNull ImageView padZero, @NonNull LinearLayout playbackControls,
      @NonNull RemoteControlLayout rcLayout, @NonNull RelativeLayout relativeLayout,
      @NonNull View topView) {
    this.rootView = rootView;
    this.closeRemoteButton = closeRemoteButton;
    this.colorBlue = colorBlue;
    this.colorControls = colorControls;
    this.colorGreen = colorGreen;
    this.colorRed = colorRed;
    this.colorYellow = colorYellow;
    this.controlChannelSwitch = controlChannelSwitch;
    this.controlEpg = controlEpg;
    this.controlExit = controlExit;
    this.controlKeyboard = controlKeyboard;
    this.controlMenu = controlMenu;
    this.controlMute = controlMute;
    this.controlRec = controlRec;
    this.controlStop = controlStop;
    this.interfaceControls = interfaceControls;
    this.keyboard = keyboard;
    this.navigation = navigation;
    this.padDelete = padDelete;
    this.padEight = padEight;
    this.padFive = padFive;
    this.padFour = padFour;
    this.padNine = padNine;
    this.padOk = padOk;
    this.padOne = padOne;
    this.padSeven = padSeven;
    this.padSix = padSix;
    this.padThree = padThree;
    this.padTwo = padTwo;
    this.padZero = padZero;
    this.playbackControls = playbackControls;
    this.rcLayout = rcLayout;
    this.relativeLayout = relativeLayout;
    this.topView = topView;
  }

  /**
   * Returns the RemoteControlLayout type rather than View, so callers can use it without a cast.
   */
  @Override
  @NonNull
  public RemoteControlLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static RemoteControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here. Attachment happens below through addView, so bind runs
    // on the same root either way; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.remote_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree inflated from remote_control, including one created elsewhere; it only
   * reads ids under rootView and does not change the tree.
   */
  @NonNull
  public static RemoteControlBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so when a lookup returns null and breaks out, id names
    // exactly that view. Later lookups are skipped, so only the first missing view is reported.
    missingId: {
      id = R.id.close_remote_button;
      // findChildViewById returns the type inferred from the variable. A view with this id but a
      // type other than Button therefore fails with ClassCastException at this assignment, not
      // later at use.
      Button closeRemoteButton = ViewBindings.findChildViewById(rootView, id);
      if (closeRemoteButton == null) {
        break missingId;
      }

      id = R.id.color_blue;
      ImageView colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.color_controls;
      LinearLayout colorControls = ViewBindings.findChildViewById(rootView, id);
      if (colorControls == null) {
        break missingId;
      }

      id = R.id.color_green;
      ImageView colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.color_red;
      ImageView colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.color_yellow;
      ImageView colorYellow = ViewBindings.findChildViewById(rootView, id);
      if (colorYellow == null) {
        break missingId;
      }

      id = R.id.control_channel_switch;
      ImageView controlChannelSwitch = ViewBindings.findChildViewById(rootView, id);
      if (controlChannelSwitch == null) {
        break missingId;
      }

      id = R.id.control_epg;
      ImageView controlEpg = ViewBindings.findChildViewById(rootView, id);
      if (controlEpg == null) {
        break missingId;
      }

      id = R.id.control_exit;
      ImageView controlExit = ViewBindings.findChildViewById(rootView, id);
      if (controlExit == null) {
        break missingId;
      }

      id = R.id.control_keyboard;
      ImageView controlKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (controlKeyboard == null) {
        break missingId;
      }

      id = R.id.control_menu;
      ImageView controlMenu = ViewBindings.findChildViewById(rootView, id);
      if (controlMenu == null) {
        break missingId;
      }

      id = R.id.control_mute;
      ImageView controlMute = ViewBindings.findChildViewById(rootView, id);
      if (controlMute == null) {
        break missingId;
      }

      id = R.id.control_rec;
      ImageView controlRec = ViewBindings.findChildViewById(rootView, id);
      if (controlRec == null) {
        break missingId;
      }

      id = R.id.control_stop;
      ImageView controlStop = ViewBindings.findChildViewById(rootView, id);
      if (controlStop == null) {
        break missingId;
      }

      id = R.id.interface_controls;
      LinearLayout interfaceControls = ViewBindings.findChildViewById(rootView, id);
      if (interfaceControls == null) {
        break missingId;
      }

      // Example: if the layout lacks the keyboard table but has every earlier view, the first
      // fifteen checks pass, id becomes R.id.keyboard, the block breaks, and the message names
      // keyboard.
      id = R.id.keyboard;
      TableLayout keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = R.id.navigation;
      ImageView navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.pad_delete;
      ImageView padDelete = ViewBindings.findChildViewById(rootView, id);
      if (padDelete == null) {
        break missingId;
      }

      id = R.id.pad_eight;
      ImageView padEight = ViewBindings.findChildViewById(rootView, id);
      if (padEight == null) {
        break missingId;
      }

      id = R.id.pad_five;
      ImageView padFive = ViewBindings.findChildViewById(rootView, id);
      if (padFive == null) {
        break missingId;
      }

      id = R.id.pad_four;
      ImageView padFour = ViewBindings.findChildViewById(rootView, id);
      if (padFour == null) {
        break missingId;
      }

      id = R.id.pad_nine;
      ImageView padNine = ViewBindings.findChildViewById(rootView, id);
      if (padNine == null) {
        break missingId;
      }

      id = R.id.pad_ok;
      ImageView padOk = ViewBindings.findChildViewById(rootView, id);
      if (padOk == null) {
        break missingId;
      }

      id = R.id.pad_one;
      ImageView padOne = ViewBindings.findChildViewById(rootView, id);
      if (padOne == null) {
        break missingId;
      }

      id = R.id.pad_seven;
      ImageView padSeven = ViewBindings.findChildViewById(rootView, id);
      if (padSeven == null) {
        break missingId;
      }

      id = R.id.pad_six;
      ImageView padSix = ViewBindings.findChildViewById(rootView, id);
      if (padSix == null) {
        break missingId;
      }

      id = R.id.pad_three;
      ImageView padThree = ViewBindings.findChildViewById(rootView, id);
      if (padThree == null) {
        break missingId;
      }

      id = R.id.pad_two;
      ImageView padTwo = ViewBindings.findChildViewById(rootView, id);
      if (padTwo == null) {
        break missingId;
      }

      id = R.id.pad_zero;
      ImageView padZero = ViewBindings.findChildViewById(rootView, id);
      if (padZero == null) {
        break missingId;
      }

      id = R.id.playback_controls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      // No lookup here: rcLayout is the root cast to RemoteControlLayout. This step cannot take
      // the missing-id path, and a root of another type throws ClassCastException instead.
      RemoteControlLayout rcLayout = (RemoteControlLayout) rootView;

      // This lookup runs after the rcLayout cast, so a root of the wrong type fails before
      // relativeLayout is ever searched for.
      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.top_view;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      // rootView is cast again for the constructor; this cannot fail, because the same cast above
      // already succeeded.
      return new RemoteControlBinding((RemoteControlLayout) rootView, closeRemoteButton, colorBlue,
          colorControls, colorGreen, colorRed, colorYellow, controlChannelSwitch, controlEpg,
          controlExit, controlKeyboard, controlMenu, controlMute, controlRec, controlStop,
          interfaceControls, keyboard, navigation, padDelete, padEight, padFive, padFour, padNine,
          padOk, padOne, padSeven, padSix, padThree, padTwo, padZero, playbackControls, rcLayout,
          relativeLayout, topView);
    }
    // getResourceName turns the numeric id into its package:id/name form for the message, and it
    // throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
