/*
 * An item click handler for the issues list: the clicked position is looked up in the
 * IssuesFixActivity adapter, and that SecurityIssue is launched with the separately supplied
 * activity as context.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class IssuesFixItemClickListener implements AdapterView.OnItemClickListener
{
  final Activity activity;
  final IssuesFixActivity issuesFixActivity;

  IssuesFixItemClickListener(IssuesFixActivity issuesFixActivity, Activity activity)
  {
    this.issuesFixActivity = issuesFixActivity;
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    ((SecurityIssue) issuesFixActivity.myIssueAdapter.getItem(position)).launch(activity);
  }
}
