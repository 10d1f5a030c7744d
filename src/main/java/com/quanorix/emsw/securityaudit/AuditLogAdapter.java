/*
 * Lists LogFileInfo entries, showing each entry's name and time in a row. setItems replaces the
 * whole content and refreshes the list, and getView fills either a recycled row or a newly
 * inflated one.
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
import com.quanorix.emsw.securityaudit.audit.LogFileInfo;

public class AuditLogAdapter extends ArrayAdapter
{
    LayoutInflater inflater;
    int layoutId;
    Context context;
    
    public AuditLogAdapter( Context context, int layoutId )
    {
        super( context, layoutId );
        this.context = context;
        this.inflater = LayoutInflater.from( context );
        this.layoutId = layoutId;
    }

    /**
     * A null array leaves the adapter empty, and null entries are skipped, so getView never
     * receives a null item.
     */
    public void setItems( LogFileInfo items[] )
    {
    	// Clearing first makes each call a full replacement; calling twice with the same array
    	// does not duplicate rows.
    	this.clear();

    	if ( items != null )
    	{
	        for ( int i = 0; i < items.length; i++ )
	        {
	        	if ( items[ i ] != null )
	        	{
	        		this.add( items[ i ] );
	        	}
	        }
    	}
    	
        this.notifyDataSetChanged();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View view = convertView;
        try
        {
	        if ( view == null )
	        {
	            view = inflater.inflate( layoutId, null );
	            // Keeps taps flowing to the ListView's item click listener rather than being
	            // consumed by the row.
	            view.setClickable( false );
	        }

	        TextView textViewName = (TextView) view.findViewById( R.id.listViewItemNameText );
	        TextView textViewLastTime = (TextView) view.findViewById( R.id.listViewItemDateText );
	        
	        textViewName.setText( ( (LogFileInfo) getItem( position ) ).name );
	        // The item is fetched twice by position; both fetches read the same entry.
	        textViewLastTime.setText( ( (LogFileInfo) getItem( position ) ).time.toLocaleString() );
        }
		catch ( Exception e )
		{
			// Any failure, such as a missing text view in the layout, is logged and the row is
			// returned unfilled.
			Log.d( "EMS_GUI", String.valueOf(e.getMessage()) );
		}

        return view;
    }
}
