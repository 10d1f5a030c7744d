/*
 * Lists activation actions, and each row shows an action's name and, in dark red, its description.
 */
package com.quanorix.emsw.activation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class ActivationIssueAdapter extends ArrayAdapter
{

	private final LayoutInflater inflater;

    public ActivationIssueAdapter(Context context)
    {
        super(context, R.layout.listview_issue_item);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = convertView;
        // Recycled rows keep their non-clickable setting, so only new rows set it, while the texts
        // and colour are set again for every position.
        if(itemView == null)
        {
        	itemView = inflater.inflate(R.layout.listview_issue_item, null);
        	itemView.setClickable(false);
        }

        TextView nameView = (TextView)itemView.findViewById(R.id.textViewName);
        TextView descriptionView = (TextView)itemView.findViewById(R.id.textViewDescription);
        
        // Every item must be an ActivationAction, because the row casts each one.
        nameView.setText(((ActivationAction) getItem(position)).getName());
        descriptionView.setText(((ActivationAction) getItem(position)).getDescription());
        descriptionView.setTextColor(getContext().getResources().getColor(R.color.dark_red));
        
        return itemView;
    }
}
