/*
 * Lists antispam rules one per row, showing the contact's display name and a status for SMS, MMS,
 * incoming calls and outgoing calls. Each status reads Allow in dark green or Block in dark red.
 * The adapter also tracks one selected position, which the rules-list click listeners set and
 * removeSelectedItem uses to drop that rule.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emsw.R;

import java.io.Serializable;
import java.util.List;

public class RulesListAdapter extends ArrayAdapter implements Serializable
{
   /**
    * -1 means nothing is selected; removeSelectedItem does nothing then, and it resets to -1 after
    * a removal.
    */
   private int selectedPosition=-1;
   int layoutResource;
   LayoutInflater inflater;
   Context context;

   public RulesListAdapter(Context context_, int rowLayoutId_)
   {
      super(context_, rowLayoutId_);
      this.layoutResource=rowLayoutId_;
      this.inflater=LayoutInflater.from(context_);
      this.context=context_;
   }

   public int getSelectedPosition(){
      return selectedPosition;
   }

   /**
    * Stores pos without a range check and redraws the list.
    */
   public void setSelectedPosition(int pos){
      selectedPosition = pos;
      notifyDataSetChanged();
   }

   /**
    * Replaces all contents with the items of contacts_ in order; a null list throws after the
    * adapter has already been cleared.
    */
   public void setItems(List contacts_)
   {
      clear();
      for(int i = 0; i < contacts_.size(); i++)
      {
         add(contacts_.get(i));
      }
      notifyDataSetChanged();
   }

   /**
    * Returns true only when a row was selected and removed; removal shifts later rows up one
    * place, so the selection is cleared rather than left on a different rule.
    */
   public boolean removeSelectedItem(){
       boolean succesRemove=false;
         if(selectedPosition!=-1) {
            remove(getItem(selectedPosition));
            selectedPosition=-1;
            notifyDataSetChanged();  
            succesRemove=true;
          }
       return succesRemove;
   }
   
   public View getView(int position, View convertview, ViewGroup parent)
   {
      View rowView = convertview;
      // We are reusing views, but we need to initialize it if null
     
      try
      {
         // Row views are reused; a new one is inflated only when convertview is null, and the text
         // views below are looked up again on every call.
         if(rowView == null)
         {
            rowView = inflater.inflate(layoutResource, null);
            // An unclickable row lets touches reach the ListView, so its item click and long-click
            // listeners fire.
            rowView.setClickable(false);
         }
         TextView contactnameText = (TextView) rowView.findViewById(R.id.textViewPhone);
         TextView smsText = (TextView) rowView.findViewById(R.id.textViewSMSBlock);
         TextView mmsText = (TextView) rowView.findViewById(R.id.textViewMMSBlock);
         TextView inCallText = (TextView) rowView.findViewById(R.id.textViewInCallBlock);
         TextView outCallText = (TextView) rowView.findViewById(R.id.textViewOutCallBlock);


         // Each item must be an AntispamRule; anything else throws and is caught below.
         AntispamRule rule = (AntispamRule) getItem(position);         
         
         contactnameText.setText(rule.getContact().getDisplayName(context));
         
         String blockMessage;
         
         // Each of the four flags follows the same pattern: allowed shows the Allow string in dark
         // green, otherwise the Block string in dark red.
         if(rule.isAllowSms())
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Allow);
            smsText.setTextColor(context.getResources().getColor(R.color.dark_green));
         }
         else
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Block);
            smsText.setTextColor(context.getResources().getColor(R.color.dark_red));
         }
         smsText.setText(blockMessage);
         
         if(rule.isAllowMms())
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Allow);
            mmsText.setTextColor(context.getResources().getColor(R.color.dark_green));
         }
         else
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Block);
            mmsText.setTextColor(context.getResources().getColor(R.color.dark_red));
         }
         mmsText.setText(blockMessage);
         if(rule.isAllowInCall())
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Allow);
            inCallText.setTextColor(context.getResources().getColor(R.color.dark_green));
         }
         else
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Block);
            inCallText.setTextColor(context.getResources().getColor(R.color.dark_red));
         }
         inCallText.setText(blockMessage);
         if(rule.isAllowOutCall())
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Allow);
            outCallText.setTextColor(context.getResources().getColor(R.color.dark_green));
         }
         else
         {
            blockMessage = context.getString(R.string.Antispam_AddRulesDialog_Block);
            outCallText.setTextColor(context.getResources().getColor(R.color.dark_red));
         }
         outCallText.setText(blockMessage);
         
         }

      catch(Exception ex)
      {
    	  // Any failure is logged and the row is returned as it stands.
    	  Log.e("Ems", "-AntispamRulesListAdapter getView catch");
      }     
      return rowView;
   }
}
