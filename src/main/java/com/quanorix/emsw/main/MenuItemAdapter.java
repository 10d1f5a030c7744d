/*
 * Backs the main menu list. It keeps an ordered list of MenuItem objects and builds each row from
 * one shared layout that contains a normal item area and four header blocks. getView hides all of
 * them, then shows only the part that matches the item's HeaderType. Normal items get their icon
 * (grayed out when disabled), their title and an optional description. Headers get a tiled pattern
 * background and a click handler, and, as a side effect, set the ongoing notification to the
 * matching state. Rows are recycled through a RowViewHolder stored as the view tag.
 */
package com.quanorix.emsw.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;

import java.util.ArrayList;

/**
 * Creates map with specific elements. Mostly map icons, names, desc and target activity.
 */
public class MenuItemAdapter extends BaseAdapter 
{
  /**
   * The three click handlers are built once and shared by all header rows. Orange and red status
   * headers use headerClickListener, not-activated and both expired headers use
   * notActivatedClickListener, and both will-expire headers use willExpireClickListener.
   */
  private final View.OnClickListener headerClickListener;
  private final View.OnClickListener notActivatedClickListener;
  private final View.OnClickListener willExpireClickListener;

  /**
   * A saturation of 0.2 (0 is fully gray, 1 is unchanged) leaves icons mostly gray; the filter is
   * built once and reused for every disabled row.
   */
  private final ColorMatrix  grayscaleMatrix;
  private final ColorMatrixColorFilter grayFilter;

  /**
   * Used to reach the application context for notification updates and to build the fallback view
   * when binding fails.
   */
  final Context context;
  private LayoutInflater inflater;
  /**
   * Holds MenuItem objects; positions passed to getItem and getView index it directly, so an
   * out-of-range position in getItem throws IndexOutOfBoundsException.
   */
  private ArrayList items;
  /**
   * The same layout is inflated for every row, whatever its type, so it must contain every view
   * looked up in getView.
   */
  private int layoutResId;

  
  /**
   * textViewResourceId is used as the row layout resource that getView inflates.
   */
  public MenuItemAdapter(Context context, int textViewResourceId) {
    super();
    this.headerClickListener = new IssuesFixClickListener(this);
    this.notActivatedClickListener = new ActivationLicenseClickListener(this);
    this.willExpireClickListener = new ActivationWizardClickListener(this);
    inflater = LayoutInflater.from(context);
    this.items = new ArrayList();
    layoutResId = textViewResourceId;
    this.context = context;

    this.grayscaleMatrix = new ColorMatrix();
    this.grayscaleMatrix.setSaturation(0.2f);
    this.grayFilter = new ColorMatrixColorFilter(grayscaleMatrix);
  }

  
  /**
   * No change notification is sent here or in addItem, so the list view only picks up a refill
   * after notifyDataSetChanged is called.
   */
  public void clear() 
  {
    items.clear();
  }

  
  /**
   * Null items are dropped silently, so the next item takes the position a null would have had.
   */
  public void addItem(MenuItem it)
  {
    if (it != null)
    {
      items.add(it);
    }
  }

  public int getCount() 
  {
    return items.size();
  }
 
  
  public Object getItem(int position) 
  {
    return items.get(position);
  }
 
  
  /**
   * The position doubles as the id, so ids are not stable across clear and refill.
   */
  public long getItemId(int position) 
  {
    return position;
  }
 
  
  public View getView(int position, View convertView, ViewGroup parent) 
  {
    try
    {
      RowViewHolder holder;
  
      // A recycled view without a holder tag, such as the plain View returned after a binding
      // error, is not reused, and a fresh row is inflated instead.
      if (convertView == null || convertView.getTag() == null) 
      {
        // Inflating without a parent means the root element's layout_ attributes are not applied.
        convertView = inflater.inflate(this.layoutResId, null);
        
        holder = new RowViewHolder(this);
        holder.iconFirst = (ImageView) convertView.findViewById(R.id.listViewMenuItemImage);
        holder.iconSecond = (ImageView) convertView.findViewById(R.id.imageViewActivationIcon);
        holder.summaryView = (TextView) convertView.findViewById(R.id.listViewMenuItemDescText);
        holder.valueView = (TextView) convertView.findViewById(R.id.textViewActivationStatus);
        holder.titleView= (TextView) convertView.findViewById(R.id.listViewMenuItemHeaderText);
        holder.row= (TableRow) convertView.findViewById(R.id.tableRowMenuItemInfo);
        holder.table= (TableLayout) convertView.findViewById(R.id.tableLayoutMenuItem);

        // Four header blocks: container for green, tableFirst for orange, tableSecond for red, and
        // tableThird, which is shared by the not-activated, expired and will-expire headers.
        holder.container = (LinearLayout) convertView.findViewById(R.id.relativeLayoutHeaderGreen);
        holder.tableFirst = (TableLayout) convertView.findViewById(R.id.relativeLayoutHeaderOrange);
        holder.tableSecond = (TableLayout) convertView.findViewById(R.id.relativeLayoutHeaderRed);
        holder.tableThird = (TableLayout) convertView.findViewById(R.id.relativeLayoutHeaderNotActivated);

        // Storing the holder as the tag lets later calls for this view skip all the findViewById
        // lookups.
        convertView.setTag(holder);
      } 
      else 
      {
        holder = (RowViewHolder) convertView.getTag();
      } 
 
      // Prescribe default visibility
      holder.container.setVisibility(View.GONE);
      holder.tableFirst.setVisibility(View.GONE);
      holder.tableSecond.setVisibility(View.GONE);
      holder.tableThird.setVisibility(View.GONE);
      // The item row is hidden too, because a recycled view may have shown a normal item last
      // time; each branch below shows only its own block again.
      holder.row.setVisibility(View.GONE);

      // Exactly one branch runs, since every HeaderType value has its own branch.
      if (((MenuItem) items.get(position)).getType() == HeaderType.NonHeader)
      {
        Drawable itemBg;

        // Normal item
        if(((MenuItem) items.get(position)).isEnabled())
        {
          // mutate gives this drawable its own state, so changes to it do not spill onto other
          // users of the same icon resource. A null icon throws here and ends in the catch, which
          // yields a blank row.
          itemBg = ((MenuItem) items.get(position)).getIcon().mutate();
          // Both branches set the text color, since a recycled row may still have the other color.
          holder.titleView.setTextColor(Color.BLACK);
        }
        else
        {
          // Disabled, set gray overlay
          Bitmap itemBitmapOrig = ((BitmapDrawable) ((MenuItem) items.get(position)).getIcon()).getBitmap();
          // A disabled icon must be a BitmapDrawable, or the cast throws into the catch. The gray
          // filter goes on a mutable ARGB_8888 copy, so the original bitmap and drawable are left
          // untouched.
          Bitmap itemBitmapCopy = itemBitmapOrig.copy(Bitmap.Config.ARGB_8888, true);
          itemBg = new BitmapDrawable(itemBitmapCopy);
          itemBg.setColorFilter(grayFilter);
          holder.titleView.setTextColor(Color.GRAY);
        }

        // Set item icon and text
        holder.iconFirst.setBackgroundDrawable(itemBg);
        holder.titleView.setText(((MenuItem) items.get(position)).getTitle());

        if (((MenuItem) items.get(position)).getDescription() != null)
        {
          holder.summaryView.setVisibility(View.VISIBLE);
          holder.summaryView.setText(((MenuItem) items.get(position)).getDescription());
        }
        else
        {
          // Hidden explicitly because a recycled row may still show another item's description.
          holder.summaryView.setVisibility(View.GONE);
        }

        // Make info visible, normal style
        holder.row.setVisibility(View.VISIBLE);
        // Normal rows get 5 px of left padding and 15 px of top and bottom padding; every header
        // branch resets the padding to 0, so a recycled row does not keep the other style.
        holder.table.setPadding(5,15,0,15);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.GreenHeader)
      {
        // GREEN HEADER - ALL OK
        
        BitmapDrawable itemBg;
        // The cast requires the pattern resource to be a bitmap; repeating it on both axes fills
        // the block whatever its size.
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_green);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        // Binding a header row also sets the ongoing notification, so the notification follows
        // whichever header was bound last, and this happens again each time the row is redrawn.
        holder.container.setVisibility(View.VISIBLE);
        holder.container.setBackgroundDrawable(itemBg);

        // Change icon in the ProtectionStatus
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.AllOk);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.OrangeHeader)
      {
        // ORANGE HEADER - WARNING
        
        BitmapDrawable itemBg;
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_orange);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        // Orange and red status headers share headerClickListener, so both lead to the same click
        // handling.
        holder.tableFirst.setVisibility(View.VISIBLE);
        holder.tableFirst.setBackgroundDrawable(itemBg);
        
        // Click-ability of orange header
        holder.tableFirst.setOnClickListener(headerClickListener);

        // Change icon in the ProtectionStatus
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.Warning);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.RedHeader)
      {
        // RED HEADER - ERROR
        
        BitmapDrawable itemBg;
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_red);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        holder.tableSecond.setVisibility(View.VISIBLE);
        holder.tableSecond.setBackgroundDrawable(itemBg);
        
        // Click-ability of the red header
        holder.tableSecond.setOnClickListener(headerClickListener);

        // Change icon in the notStatusBar
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.Error);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.NotActivatedHeader)
      {
        // RED HEADER - Not ACTIVATED

        BitmapDrawable itemBg;
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_red);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        // The not-activated, expired and will-expire headers all reuse tableThird; only the
        // listener and, for some of them, the icon and status text differ.
        holder.tableThird.setVisibility(View.VISIBLE);
        holder.tableThird.setBackgroundDrawable(itemBg);

        // Click-ability of the red header
        holder.tableThird.setOnClickListener(notActivatedClickListener);

        // Change icon in the notStatusBar
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.NotActivated);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.ActivationWillExpireHeader)
      {
        // ORANGE HEADER - LICENSE WILL EXPIRE

        BitmapDrawable itemBg;
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_orange);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        holder.tableThird.setVisibility(View.VISIBLE);
        holder.tableThird.setBackgroundDrawable(itemBg);

        // Click-ability of the orange header
        holder.tableThird.setOnClickListener(willExpireClickListener);
        // Only the will-expire branches set this icon; the expired branches set just the status
        // text and not-activated sets neither, so those branches show whatever icon and text the
        // layout or an earlier binding of this view left.
        holder.iconSecond.setImageResource(R.drawable.icon_status_orange);
        holder.valueView.setText(R.string.GlobalStatus_WillExpire);

        // Change icon in the notStatusBar
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.WillExpire);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.ActivationExpiredHeader)
      {
        // RED HEADER - LICENSE EXPIRED

        BitmapDrawable itemBg;
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_red);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        holder.tableThird.setVisibility(View.VISIBLE);
        holder.tableThird.setBackgroundDrawable(itemBg);

        // Click-ability of the red header
        holder.tableThird.setOnClickListener(notActivatedClickListener);
        // The expired header uses the same click handler as the not-activated header, not the one
        // used by the will-expire headers.
        holder.valueView.setText(R.string.GlobalStatus_Expired);

        // Change icon in the notStatusBar
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.Expired);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.ActivationTrialWillExpireHeader)
      {
        // ORANGE HEADER - TRIAL WILL EXPIRE

        BitmapDrawable itemBg;
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_orange);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        holder.tableThird.setVisibility(View.VISIBLE);
        holder.tableThird.setBackgroundDrawable(itemBg);

        // Click-ability of the orange header
        holder.tableThird.setOnClickListener(willExpireClickListener);
        holder.iconSecond.setImageResource(R.drawable.icon_status_orange);
        holder.valueView.setText(R.string.GlobalStatus_TrialWillExpire);

        // Change icon in the notStatusBar
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.TrialWillExpire);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }
      else if (((MenuItem) items.get(position)).getType() == HeaderType.ActivationTrialExpiredHeader)
      {
        // RED HEADER - TRIAL EXPIRED

        BitmapDrawable itemBg;
        itemBg = (BitmapDrawable)convertView.getResources().getDrawable (R.drawable.pattern_red);
        itemBg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        holder.tableThird.setVisibility(View.VISIBLE);
        holder.tableThird.setBackgroundDrawable(itemBg);

        // Click-ability of the red header
        holder.tableThird.setOnClickListener(notActivatedClickListener);
        holder.valueView.setText(R.string.GlobalStatus_TrialExpired);

        // Change icon in the notStatusBar
        OngoingNotification.getInstance().setState((Application) this.context.getApplicationContext(), NotificationState.TrialExpired);

        // Header style, no padding
        holder.table.setPadding(0,0,0,0);
      }

      return convertView;
    } 
    catch (Exception e) 
    {
      // Any failure while binding is logged with its stack trace, and getView then returns an empty
      // placeholder view instead of a row.
      LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault, "MenuItemAdapter.getView().catch+=" + e.getMessage());
      // The message and the formatted stack trace both go to the app log with the same event code,
      // and the message also goes to logcat; String.valueOf turns a null message into the text
      // "null".
      LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault, "MenuItemAdapter.getView().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
      Log.d("EMS_GUI", String.valueOf(e.getMessage()));

      try 
      {
        return new View(context);
      } 
      catch (Exception e2) 
      {
        // Null is returned only when building a plain View itself throws.
        return null;
      } 
    }
  }

  
  /**
   * A false result makes the list treat the row as not clickable, so disabled items are not
   * launched; a header built with the no-argument MenuItem constructor reports false as well.
   */
  public boolean isEnabled(int position)
  {
    return ((MenuItem) items.get(position)).isEnabled();
  }
}
