/*
 * Holds one main menu row: either a normal entry with an icon, a title, an optional description
 * and a target, or a status header defined only by its HeaderType. A target is an activity class
 * or an intent, plus a protection module. On the first launch, launch wraps the target in a
 * PasswordGuardDialog, and every launch shows that same dialog.
 */
package com.quanorix.emsw.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.gui.PasswordGuardDialog;

/**
 * Class providing main menu items.
 */
public class MenuItem 
{
  Drawable icon;
  String title;
  String description;
  ProtectionModule accessGuard;
  Class activityClass;
  Intent intent;
  HeaderType type;

  /**
   * Created lazily by launch and reused afterwards, so the context and target given at the first
   * launch stay in effect.
   */
  PasswordGuardDialog passwordDialog;
  boolean enabled;

  /**
   * The no-argument form yields a GreenHeader and leaves enabled at its default of false, unlike
   * the other constructors.
   */
  public MenuItem() 
  {
    icon = null;
    title = null;
    activityClass = null;
    intent = null;
    type = HeaderType.GreenHeader;
  }

  public MenuItem(Drawable icon, String title) 
  {
    this.icon = icon;
    this.title = title;
    this.type = HeaderType.NonHeader;
    activityClass = null;
    passwordDialog = null;
    enabled = true;
    description = null;
  }

  public MenuItem(Drawable icon, String title, Intent intent, ProtectionModule accessGuard)
  {
    this(icon, title);
    this.intent = intent;
    this.accessGuard = accessGuard;
  }

  public MenuItem(Drawable icon, String title, Class activityClass, ProtectionModule accessGuard) 
  {
    this(icon, title);
    this.activityClass = activityClass;
    this.accessGuard = accessGuard;
  }

  public MenuItem(Drawable icon, String title, String description) 
  {
    this(icon, title);
    this.description = description;
  }

  /**
   * Header entries carry no icon or title; MenuItemAdapter draws them from the type alone.
   */
  public MenuItem(HeaderType type) 
  {
    this.type = type;
    this.enabled = true;
  }

  public Drawable getIcon()
  {
    return icon;
  }

  /**
   * Returns this so the call can be chained while building the menu.
   */
  public MenuItem setEnabled(boolean enable)
  {
    this.enabled = enable;
    return this;
  }

  public void launch(Context context)
  {
    // Items without a target, such as headers and description-only entries, do nothing when
    // launched.
    if (activityClass == null && intent == null)
    {
      return;
    }

    // Create password guard dialog if does not exist
    if ((passwordDialog == null) && (activityClass != null))
    {
      // When both an activity class and an intent are set, the class wins.
      passwordDialog = new PasswordGuardDialog(context, activityClass, accessGuard);
    }
    else if ((passwordDialog == null) && (intent != null))
    {
      passwordDialog = new PasswordGuardDialog(context, intent, accessGuard);
    }

    // Show dialog
    if (passwordDialog != null)
    {
      passwordDialog.show();
    }
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public HeaderType getType()
  {
    return type;
  }

  public boolean isEnabled()
  {
    return enabled;
  }
}
