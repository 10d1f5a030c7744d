/*
 * Backs a list of AuditItem rows, drawing each one either as a checkbox row or as a name and
 * description row, depending on which views the inflated layout holds. It also keeps one selected
 * position. setSelectedPosition stores that position and getSelectedItem turns it back into an
 * item, so callers select first and then read.
 */
package com.quanorix.emsw.securityaudit;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.gui.RightCheckBox;
import com.quanorix.emsw.securityaudit.audit.AuditItem;

import java.io.Serializable;
import java.util.ArrayList;

public class AuditItemAdapter extends ArrayAdapter implements Serializable
{
    LayoutInflater inflater;
    int layoutId;
    /**
     * -1 means no selection, and getSelectedItem then returns null; any other value is used as an
     * index into the adapter's items unchecked.
     */
    private int selectedPosition = -1;

    public AuditItemAdapter( Context context, int layoutId )
    {
        super( context, layoutId );
        this.inflater = LayoutInflater.from( context );
        this.layoutId = layoutId;
    }

    public AuditItem getSelectedItem()
    {
    	// Only -1 is special-cased; a stale position beyond the current item count goes straight
    	// to getItem.
    	return selectedPosition != -1 ? (AuditItem) getItem( selectedPosition ) : null;
    }
    
    public void setSelectedPosition( int position )
    {
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * Appends items in list order after any already held, then refreshes the list once at the end.
     */
    public void addItems( ArrayList items )
	{
        for ( int i = 0; i < items.size(); i++ )
        {
    		this.add( items.get( i ) );
        }

        this.notifyDataSetChanged();
	}
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View view = convertView;
        try
        {
	        // A recycled row is reused as is; a new row is inflated without a parent, so it is not
	        // attached to the list here.
	        if ( view == null ) 
	        {
	            view = inflater.inflate( layoutId, null);
	            // A row that is not clickable leaves taps to the ListView, so its
	            // OnItemClickListener still receives them.
	            view.setClickable( false );
	        }
	
	        TextView textViewName = (TextView) view.findViewById( R.id.textViewAuditName );
	        TextView textViewDescription = (TextView) view.findViewById( R.id.textViewAuditDescription );
	        RightCheckBox checkBox = (RightCheckBox) view.findViewById( R.id.checkBoxDoAudit );
	        
	        AuditItem item = ( (AuditItem) getItem( position ) );
	        
	        // The layout decides the style: a layout with checkBoxDoAudit shows the name plus
	        // enabled state, and any other layout must hold both text views.
	        if ( checkBox != null )
	        {
		        checkBox.setText( item.getName() );
		        checkBox.setChecked( item.isEnabled() );
		        // Gives the checkbox the row index it is currently showing, which changes each
		        // time the row is recycled.
		        checkBox.setPosition( position );
	        }
	        else
	        {
		        textViewName.setText( item.getName() );
		        textViewDescription.setText( item.getDescription() );
	        }
        }
		catch ( Exception e )
		{
			// Any failure is only logged, and the view is returned as it stands, possibly not
			// filled in.
			Log.d( "EMS_GUI", String.valueOf(e.getMessage()) );
		}

        return view;
    }
}
