/*
 * A long press on a rules row selects it, then opens the activity's action dialog with the display
 * name of that rule's contact.
 */
package com.quanorix.emsw.antispam;

import android.view.View;
import android.widget.AdapterView;

class RuleItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final AntispamRulesListActivity activity;
    RuleItemLongClickListener(final AntispamRulesListActivity activity)
    {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long id) 
    {
     boolean long_click=false;
         activity.myRulesListAdapter.setSelectedPosition(position);
         AntispamRule editingRule = (AntispamRule) activity.myRulesListAdapter.getItem(position);
         String m_Text = editingRule.getContact().getDisplayName(activity);
         activity.showAskActionDialog(0,m_Text);
     // Returns false, reporting the long press as not consumed.
     return long_click;
    }
}
