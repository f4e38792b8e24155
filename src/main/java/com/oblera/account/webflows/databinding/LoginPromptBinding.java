/*
 * Wraps the views of the login_prompt layout so callers reach its button and four text views
 * through typed fields instead of repeated lookups. Both inflate methods create the layout and
 * hand its root to bind. bind finds each required child by id and builds the binding only when all
 * five exist; if one is missing, it throws an exception that names that id. Callers may also call
 * bind directly on a root they inflated themselves, and that root must be a LinearLayoutCompat.
 */
package com.oblera.account.webflows.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.oblera.account.webflows.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoginPromptBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton loginPromptAuth;

  @NonNull
  public final TextView loginPromptPrivacy;

  @NonNull
  public final TextView loginPromptSkip;

  @NonNull
  public final TextView loginPromptText;

  @NonNull
  public final TextView loginPromptTitle;

  private LoginPromptBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton loginPromptAuth, @NonNull TextView loginPromptPrivacy,
      @NonNull TextView loginPromptSkip, @NonNull TextView loginPromptText,
      @NonNull TextView loginPromptTitle) {
    this.rootView = rootView;
    this.loginPromptAuth = loginPromptAuth;
    this.loginPromptPrivacy = loginPromptPrivacy;
    this.loginPromptSkip = loginPromptSkip;
    this.loginPromptText = loginPromptText;
    this.loginPromptTitle = loginPromptTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, even when attachToParent is true. Passing the parent
    // with false still lets it build layout params from that parent, and the view is added by hand
    // below.
    View root = inflater.inflate(R.layout.login_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginPromptBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.loginPromptAuth;
      MaterialButton loginPromptAuth = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (loginPromptAuth == null) {
        break missingId;
      }

      id = R.id.loginPromptPrivacy;
      TextView loginPromptPrivacy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginPromptPrivacy == null) {
        break missingId;
      }

      id = R.id.loginPromptSkip;
      TextView loginPromptSkip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginPromptSkip == null) {
        break missingId;
      }

      id = R.id.loginPromptText;
      TextView loginPromptText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginPromptText == null) {
        break missingId;
      }

      id = R.id.loginPromptTitle;
      TextView loginPromptTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginPromptTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast throws ClassCastException if the root
      // is not a LinearLayoutCompat.
      return new LoginPromptBinding((LinearLayoutCompat) rootView, loginPromptAuth,
          loginPromptPrivacy, loginPromptSkip, loginPromptText, loginPromptTitle);
    }
    // id still holds the last id tried, which is the missing one. For example, if loginPromptSkip
    // is absent, the first two lookups pass and the message names the loginPromptSkip resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
