/*
 * Handles a pick in a RightSpinner's list: it shows the chosen item's text in the spinner, colors
 * that text, records the position and closes the list.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.gui.RightSpinner;

public class SpinnerItemClickListener implements AdapterView.OnItemClickListener
{
    final AntispamRuleEditorBase ruleEditor;
    Context context;
    RightSpinner spinner;
   
   public SpinnerItemClickListener(final AntispamRuleEditorBase ruleEditor, Context con, RightSpinner spin)
   {
      this.ruleEditor = ruleEditor;
      this.spinner = spin;
      context = con;
   }

   public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
   {
      spinner.getMySelected().setText(arg0.getItemAtPosition(arg2).toString());
      // Position 0 is shown in dark red and any other position in dark green; both branches select
      // the picked position.
      if(arg2!=0)
      {
         spinner.setTextColor(context.getResources().getColor(R.color.dark_green));
         spinner.setSelection(arg2);
      }
      else
      {
         spinner.setTextColor(context.getResources().getColor(R.color.dark_red));
         spinner.setSelection(arg2);
      }
      spinner.dismiss();
      
   }

}
