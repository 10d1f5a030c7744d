/*
 * Lets the user view and change the antispam block flags kept in the application's
 * PreferenceStore: one checkbox, four flags for known contacts and four for unknown contacts.
 * onStart reads the store into two lists of ObjectPair and into colored status texts. In each
 * pair, first is 0 or 1 and second is a label. It then hands the lists to two multi-select
 * spinners, whose listeners in this package rewrite those lists and texts in place. Back or Done
 * writes the lists to the store, broadcasts an update intent and finishes; Cancel finishes without
 * saving.
 */
package com.quanorix.emsw.antispam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antivirus.ExtensionAdapter;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.RightCheckBox;
import com.quanorix.emsw.library.gui.RightSpinnerMulti;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntispamSettingsActivity extends Activity
{
   /**
    * Integer encodings of a flag stored in ObjectPair.first; toInt and toBool convert between
    * these and booleans, and only 1 reads as true.
    */
   private static final int   FALSE_VALUE       = 0;
   private static final int   TRUE_VALUE        = 1;
   /**
    * HTML template for one status line; setText replaces the masks below and Html.fromHtml turns
    * the result into styled text.
    */
   private static final String TEXT_MASK        = "<FONT COLOR=\"[COLOR]\">[STATE]</FONT>";
   private static final String COLOR_MASK       = "[COLOR]";
   private static final String STATE_MASK       = "[STATE]";
   private static final String NAME_MASK        = "[TEXT]";
   PreferenceStore             mySettings;
   /**
    * Rebuilt on every LoadSettings call; each holds four ObjectPair entries in the order SMS, MMS,
    * incoming calls, outgoing calls, and the selection listeners change their first values in
    * place.
    */
   List                        myKnownSelected, myUnknownSelected;
   ExtensionAdapter            myExtensionItemAdapter;
   ListView                    myExtensionsListView;
   RightCheckBox               chboxBlockCLIR;
   RightSpinnerMulti           myKnownOptions, myUnknownOptions;
   /**
    * Entry j of each array shows the state of entry j of the matching list, so the arrays and
    * lists must keep the same order.
    */
   TextView[]                  myKnownSelections, myUnknownSelections;

   @Override
   public void onCreate(Bundle intentData)
   {
      // Any exception during setup is swallowed and is logged only when LogFile.debugLogging is
      // on.
      try
      {
         super.onCreate(intentData);
         // Must come before setContentView, since Android fixes window features once content is
         // set.
         requestWindowFeature(Window.FEATURE_NO_TITLE);

         setContentView(R.layout.antispam_settings_layout);

         // Shared settings store held by the application object; both loading and saving go
         // through it.
         mySettings = ((EmsApplication) this.getApplication()).getSettings();

         chboxBlockCLIR = (RightCheckBox) findViewById(R.id.checkBlockCLIR);

         myKnownOptions = (RightSpinnerMulti) findViewById(R.id.spinnerKnownContacts);
         myUnknownOptions = (RightSpinnerMulti) findViewById(R.id.spinnerUnknownContacts);

         myKnownSelections = new TextView[4];
         myKnownSelections[0] = (TextView) findViewById(R.id.textViewKnown0);
         myKnownSelections[1] = (TextView) findViewById(R.id.textViewKnown1);
         myKnownSelections[2] = (TextView) findViewById(R.id.textViewKnown2);
         myKnownSelections[3] = (TextView) findViewById(R.id.textViewKnown3);

         myUnknownSelections = new TextView[4];
         myUnknownSelections[0] = (TextView) findViewById(R.id.textViewUnknown0);
         myUnknownSelections[1] = (TextView) findViewById(R.id.textViewUnknown1);
         myUnknownSelections[2] = (TextView) findViewById(R.id.textViewUnknown2);
         myUnknownSelections[3] = (TextView) findViewById(R.id.textViewUnknown3);

      }
      catch(Exception ex)
      {
      if(LogFile.debugLogging)
    	   Log.e("Ems", "-AntispamSettingsActivity onCreate catch");
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean handled = false;
      // Back saves instead of just closing; every other key returns false, reporting it as
      // unhandled.
      if(keyCode == KeyEvent.KEYCODE_BACK)
      {
         saveAndGetBack();
         handled = true;
      }
      return handled;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      new MenuInflater(this).inflate(R.menu.antivirus_settings_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Cancel leaves the store untouched; Done saves and broadcasts exactly as the back key does.
      switch(item.getItemId())
      {
         case R.id.Antivirus_Menu_Settings_Cancel:
            getBack();
            break;
         case R.id.Antivirus_Menu_Settings_Done:
            saveAndGetBack();
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Reloading on every start replaces both lists with new objects read from the store, so
      // edits not yet saved are dropped when the activity restarts.
      LoadSettings();
      myKnownOptions.setData(myKnownSelected);
      myKnownOptions.setSelectedItems(myKnownSelected);
      myUnknownOptions.setData(myUnknownSelected);

      // The listeners keep the activity and read its list fields only when they fire, so they
      // always see the lists from the latest LoadSettings.
      myKnownOptions.SetOnInitBeforeStartListener(new KnownInitListener(AntispamSettingsActivity.this));
      myKnownOptions.setOnMultipleSelectionChanged(new KnownSelectionListener(AntispamSettingsActivity.this));
      
      myUnknownOptions.SetOnInitBeforeStartListener(new UnknownInitListener(AntispamSettingsActivity.this));
      myUnknownOptions.setOnMultipleSelectionChanged(new UnknownSelectionListener(AntispamSettingsActivity.this));
   }

   private void LoadSettings()
   {
      // Both lists are filled in the fixed order SMS, MMS, incoming calls, outgoing calls, and
      // SaveSettings reads them back by index 0 to 3.
      myKnownSelected = new ArrayList();
      myUnknownSelected = new ArrayList();

      chboxBlockCLIR.setChecked(mySettings.getBoolean("AntispamBlockCLIR", false));

      // BlockKnownSMS
      myKnownSelections[0].setText(setText(mySettings.getBoolean("AntispamBlockKnownSMS", false),
            "AntispamBlockKnownSMS"));
      // Each pair holds the flag as 0 or 1 and the label from setName, which the selection
      // listeners match on. Example: AntispamBlockKnownSMS stored as true gives the pair (1, SMS
      // label) at index 0.
      myKnownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockKnownSMS", false)),
            setName("AntispamBlockKnownSMS")));

      // BlockKnownMMS
      myKnownSelections[1].setText(setText(mySettings.getBoolean("AntispamBlockKnownMMS", false),
            "AntispamBlockKnownMMS"));
      myKnownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockKnownMMS", false)),
            setName("AntispamBlockKnownMMS")));

      // BlockKnownInCalls
      myKnownSelections[2].setText(setText(mySettings.getBoolean("AntispamBlockKnownInCalls", false),
            "AntispamBlockKnownInCalls"));
      myKnownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockKnownInCalls", false)),
            setName("AntispamBlockKnownInCalls")));

      // BlockKnownOutCalls
      myKnownSelections[3].setText(setText(mySettings.getBoolean("AntispamBlockKnownOutCalls", false),
            "AntispamBlockKnownOutCalls"));
      myKnownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockKnownOutCalls", false)),
            setName("AntispamBlockKnownOutCalls")));

      // BlockUnknownSMS
      myUnknownSelections[0].setText(setText(mySettings.getBoolean("AntispamBlockUnknownSMS", false),
            "AntispamBlockUnknownSMS"));
      myUnknownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockUnknownSMS", false)),
            setName("AntispamBlockUnknownSMS")));

      // BlockUnknownMMS
      myUnknownSelections[1].setText(setText(mySettings.getBoolean("AntispamBlockUnknownMMS", false),
            "AntispamBlockUnknownMMS"));
      myUnknownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockUnknownMMS", false)),
            setName("AntispamBlockUnknownMMS")));

      // BlockUnknownInCalls
      myUnknownSelections[2].setText(setText(mySettings.getBoolean("AntispamBlockUnknownInCalls", false),
            "AntispamBlockUnknownInCalls"));
      myUnknownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockUnknownInCalls", false)),
            setName("AntispamBlockUnknownInCalls")));

      // BlockUnknownOutCalls
      myUnknownSelections[3].setText(setText(mySettings.getBoolean("AntispamBlockUnknownOutCalls", false),
            "AntispamBlockUnknownOutCalls"));
      myUnknownSelected.add(new ObjectPair(toInt(mySettings.getBoolean("AntispamBlockUnknownOutCalls", false)),
            setName("AntispamBlockUnknownOutCalls")));
   }

   /**
    * Writes the checkbox and the eight flags back; a group whose list is null or empty keeps its
    * stored values.
    */
   private void SaveSettings()
   {
      mySettings.putBoolean("AntispamBlockCLIR", chboxBlockCLIR.isChecked());

      if(myKnownSelected != null && !myKnownSelected.isEmpty())
      {
         // Index and key must follow the LoadSettings order, and a list shorter than four throws
         // here; the cast relies on first holding an Integer, which toInt, resetFields and the
         // listeners all store.
         mySettings.putBoolean("AntispamBlockKnownSMS", toBool((Integer) ((ObjectPair) myKnownSelected.get(0)).first));
         mySettings.putBoolean("AntispamBlockKnownMMS", toBool((Integer) ((ObjectPair) myKnownSelected.get(1)).first));
         mySettings.putBoolean("AntispamBlockKnownInCalls", toBool((Integer) ((ObjectPair) myKnownSelected.get(2)).first));
         mySettings.putBoolean("AntispamBlockKnownOutCalls", toBool((Integer) ((ObjectPair) myKnownSelected.get(3)).first));
      }

      if(myUnknownSelected != null && !myUnknownSelected.isEmpty())
      {
         mySettings.putBoolean("AntispamBlockUnknownSMS", toBool((Integer) ((ObjectPair) myUnknownSelected.get(0)).first));
         mySettings.putBoolean("AntispamBlockUnknownMMS", toBool((Integer) ((ObjectPair) myUnknownSelected.get(1)).first));
         mySettings.putBoolean("AntispamBlockUnknownInCalls", toBool((Integer) ((ObjectPair) myUnknownSelected.get(2)).first));
         mySettings.putBoolean("AntispamBlockUnknownOutCalls", toBool((Integer) ((ObjectPair) myUnknownSelected.get(3)).first));
      }
   }

   private boolean toBool(Integer numb)
   {
      // Unboxes numb, so a null value throws; any value other than 1 gives false, e.g. 0 or 2.
      return (numb == TRUE_VALUE) ? true : false;
   }

   private Integer toInt(boolean bool)
   {
      return Integer.valueOf((bool) ? TRUE_VALUE : FALSE_VALUE);
   }

   private void getBack()
   {
      finish();
   }

   private void saveAndGetBack()
   {
      // The store is written before the intent is sent, so it already holds the new values when
      // the broadcast goes out.
      SaveSettings();
      Intent logforService = new Intent("BROADCAST_ANTISPAM_UPDATE_SETTINGS");
      try
      {
         // A failed broadcast is only logged; the activity still finishes.
         sendBroadcast(logforService);
      }
      catch(Exception ex)
      {
    	  Log.e("Ems", "-AntispamSettingsActivity saveAndGetBack catch");
      }
      finish();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
   }

   /**
    * Filters selected rows. Returns list of selected items
    * 
    * @param list
    *           - list of elements
    * @return list of selected elements
    */
   protected List filterSelected(List list)
   {
      // Returns a new list of the same ObjectPair objects whose first is 1, in input order; null
      // input gives an empty list. Example: flags 1, 0, 1, 0 give the SMS and incoming-call pairs.
      List selected = new ArrayList();
      if(list != null)
      {
         Iterator i = list.iterator();
         while(i.hasNext())
         {
            ObjectPair obj = (ObjectPair) i.next();
            if(((Integer) obj.first).intValue() == TRUE_VALUE)
               selected.add(obj);
         }
      }
      return selected;
   }

   /**
    * Sets every pair's first to 0 and every view to the Allow text; the selection listeners call
    * this before marking the chosen pairs as 1. A null list throws.
    */
   protected void resetFields(List list, TextView[] views)
   {
      Iterator i = list.iterator();
      while(i.hasNext())
      {
         ((ObjectPair) i.next()).first = FALSE_VALUE;
      }
      for(int j = 0; j < views.length; j++)
      {
         views[j].setText(setText(false, 0));
      }
   }

   private String setColor(boolean block)
   {
      // getColor returns ARGB, toHexString prints it and substring(2) drops the alpha byte.
      // Example: 0xFF336699 prints ff336699 and becomes #336699. This holds for any alpha that
      // prints as two hex digits, as an opaque color does.
      return "#"
            + ((block) ? Integer.toHexString(getResources().getColor(R.color.dark_red)).substring(2) : Integer
                  .toHexString(getResources().getColor(R.color.dark_green)).substring(2));
   }

   /**
    * Gives the Block string when true and Allow otherwise; setColor pairs the same boolean with
    * dark red or dark green.
    */
   private String setState(boolean block)
   {
      String txt = (block) ? getString(R.string.Antispam_AddRulesDialog_Block) : getString(R.string.Antispam_AddRulesDialog_Allow);
      return txt;
   }

   /**
    * Maps index 0 to 3 to the SMS, MMS, incoming-call and outgoing-call labels; any other index
    * gives an empty string.
    */
   private String setName(int i)
   {
      String text = "";
      switch(i)
      {
         case 0:
            text = getString(R.string.Antispam_CheckBox_BlockSMS);
            break;
         case 1:
            text = getString(R.string.Antispam_CheckBox_BlockMMS);
            break;
         case 2:
            text = getString(R.string.Antispam_CheckBox_BlockInCalls);
            break;
         case 3:
            text = getString(R.string.Antispam_CheckBox_BlockOutCalls);
            break;
      }
      return text;
   }

   /**
    * Maps the known and the unknown key of each kind to the same label, so both lists carry the
    * same labels at the same indexes; an unmatched key gives an empty string.
    */
   private String setName(String s)
   {
      String text = "";
      if("AntispamBlockKnownSMS".equals(s) || "AntispamBlockUnknownSMS".equals(s))
      {
         text = getString(R.string.Antispam_CheckBox_BlockSMS);
      }
      else if("AntispamBlockKnownMMS".equals(s) || "AntispamBlockUnknownMMS".equals(s))
      {
         text = getString(R.string.Antispam_CheckBox_BlockMMS);
      }
      else if("AntispamBlockKnownInCalls".equals(s) || "AntispamBlockUnknownInCalls".equals(s))
      {
         text = getString(R.string.Antispam_CheckBox_BlockInCalls);
      }
      else if("AntispamBlockKnownOutCalls".equals(s) || "AntispamBlockUnknownOutCalls".equals(s))
      {
         text = getString(R.string.Antispam_CheckBox_BlockOutCalls);
      }
      return text;
   }

   private Spanned setText(boolean block, int i)
   {
      // The masks are replaced in turn, leaving the state word inside a FONT tag with the chosen
      // color. Example: block true gives the Block string colored with dark_red's RGB.
      String text = TEXT_MASK.replace(NAME_MASK, setName(i)).replace(COLOR_MASK, setColor(block))
            .replace(STATE_MASK, setState(block));
      return Html.fromHtml(text);
   }

   /**
    * Package-private because the selection listeners call it to show a chosen row as blocked.
    */
   Spanned setText(boolean block, String s)
   {
      String text = TEXT_MASK.replace(NAME_MASK, setName(s)).replace(COLOR_MASK, setColor(block))
            .replace(STATE_MASK, setState(block));
      return Html.fromHtml(text);
   }
}
