/*
 * Shows running processes, services and tasks in three tabs. One TaskManager is shared by all
 * three, and each tab's ProcessListAdapter is registered with it as a listener, so the manager
 * fills the lists. onStart shows a progress dialog and starts the manager, which reports through
 * myProgressHandler. CLOSE_DIALOG hides the dialog, and CANCEL_MANAGER, also sent by the dialog's
 * cancel button, stops the work and finishes the screen. Tapping a user app row opens a
 * confirmation dialog whose yes button kills that entry.
 */
package com.quanorix.emsw.securityaudit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.securityaudit.audit.Monitor;
import com.quanorix.emsw.securityaudit.audit.ProcessInfo;
import com.quanorix.emsw.securityaudit.audit.TaskManager;

public class TaskManagerTabActivity extends TabActivity
{
	/**
	 * These fields are package-private because the helper listener and handler classes read them
	 * directly.
	 */
	ProgressDialog myProgressDlg;
	/**
	 * Declared as Monitor but always created as TaskManager, which the handler and onCreate rely
	 * on when casting.
	 */
	Monitor          myTaskMgr;
	
	/**
	 * Kept so that TaskManagerHandler can finish this activity.
	 */
	Activity myActivity;
	
    TabHost myTabHost;
    
    /**
     * Message codes understood by TaskManagerHandler; the two values must stay distinct.
     */
    public static final int CANCEL_MANAGER = 0xDEAD;
    public static final int CLOSE_DIALOG = 817246;

    /**
     * Created with the activity on the main thread, so its messages are handled there, where the
     * dialog can be touched.
     */
    final Handler myProgressHandler = new TaskManagerHandler( this );
    
    /**
     * Adds one tab that uses a custom indicator with stringId as its title and an existing view of
     * the layout as its content; the tag "tab" plus the string id keeps tags unique per title.
     */
    private void addTab( int stringId, int contentId )
    {
    	TabHost.TabSpec spec = myTabHost.newTabSpec( "tab" + stringId );
    	
        View viewTab = LayoutInflater.from( this )
        		.inflate( R.layout.tab_indicator, getTabWidget(), false );
        TextView textTab = (TextView) viewTab.findViewById( R.id.title );
        textTab.setText( stringId );
    	
        spec.setIndicator( viewTab );
        spec.setContent( contentId );
        
        myTabHost.addTab( spec );
    }
    
    /**
     * Builds and shows the kill confirmation dialog, choosing its wording by type. Any type other
     * than Process or Service, null included, gets the task wording. A null item shows nothing.
     */
    final void showAskToKillDialog( ProcessInfo item, TaskType type )
    {
		if ( item != null )
		{
			int message;
			int title;
			if ( type == TaskType.Process )
			{
				message = R.string.SecurityAudit_TaskMgr_KillDlg_Msg_Proc;
				title = R.string.SecurityAudit_TaskMgr_KillDlg_Title_Proc;
			}
			else if ( type == TaskType.Service )
			{
				message = R.string.SecurityAudit_TaskMgr_KillDlg_Msg_Service;
				title = R.string.SecurityAudit_TaskMgr_KillDlg_Title_Service;
			}
			else
			{
				message = R.string.SecurityAudit_TaskMgr_KillDlg_Msg_Task;
				title = R.string.SecurityAudit_TaskMgr_KillDlg_Title_Task;
			}

	        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        View layout2 = inflater.inflate( R.layout.defaul_dialog2_layout,
	                                          (ViewGroup) findViewById( R.id.layoutDefaultDialog2 ) );

	        Button buttonPositive = (Button) layout2.findViewById( R.id.buttonPositive );
	        buttonPositive.setText( R.string.Button_Yes );
	        Button buttonNegative = (Button) layout2.findViewById( R.id.buttonNegative );
	        buttonNegative.setText( R.string.Button_No );

	        TextView textTitle = (TextView) layout2.findViewById( R.id.textViewDialogTitle );
	        textTitle.setText( title );

	        TextView textMessage = (TextView) layout2.findViewById( R.id.textViewMessage );
	        textMessage.setText( message );

	        // show() first displays an empty dialog; its content and width are replaced right
	        // after, while it is already on screen.
	        AlertDialog dialog = new AlertDialog.Builder( this ).show();

	        dialog.setContentView( layout2 );
	        // The width is the display width minus 40 pixels, for example 440 on a 480-pixel
	        // display, and the height follows the content.
	        dialog.getWindow().setLayout( getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40, 
	        		LinearLayout.LayoutParams.WRAP_CONTENT );
	        
	        // The listeners are set only now because they need the dialog reference to close it.
	        buttonPositive.setOnClickListener( new KillConfirmClickListener( this, item, dialog ) );
	        buttonNegative.setOnClickListener( new DismissDialogListener2( this, dialog ) );
		}
    }
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // All setup below sits in one try block; an exception stops setup at that step and is only
        // logged.
        super.onCreate( savedInstanceState );
        
        try
		{
	        // Must come before setContentView, or Android rejects the window feature request.
	        requestWindowFeature( Window.FEATURE_NO_TITLE );

	        setContentView( R.layout.securityaudit_taskmgr_layout );

	        myActivity = this;

	        // Create tabs
	        myTabHost = getTabHost();
	        addTab( R.string.SecurityAudit_TaskMgr_ProcessTab, 
	        		R.id.runningProcessesLayout );
	        addTab( R.string.SecurityAudit_TaskMgr_ServiceTab,
	        		R.id.runningServicesLayout );
	        addTab( R.string.SecurityAudit_TaskMgr_TaskTab,
	        		R.id.runningTaskLayout );        
	
	        // The process tab is shown first.
	        myTabHost.setCurrentTab( 0 );
	        
	        myTaskMgr = new TaskManager( getBaseContext() );
	        
	        // Process list
	        ListView listViewProc = (ListView) findViewById( R.id.listViewRunningProcesses );
	        ProcessListAdapter procAdapter = new ProcessListAdapter( this, R.layout.listview_process_item );
	        listViewProc.setAdapter( procAdapter );
	        // Each adapter is registered before onStart calls start, so the first results already
	        // reach the lists.
	        myTaskMgr.setProcessListener( procAdapter );
	        listViewProc.setOnItemClickListener( new ProcessItemClickListener( this, procAdapter ) );

	        // service
	        ListView listViewService = (ListView) findViewById( R.id.listViewRunningServices );
	        ProcessListAdapter serviceAdapter = new ProcessListAdapter( this, R.layout.listview_process_item );
	        listViewService.setAdapter( serviceAdapter );
	        myTaskMgr.setServiceListener( serviceAdapter );
	        listViewService.setOnItemClickListener( new ServiceItemClickListener( this, serviceAdapter ) );
	        
	        // task
	        ListView listViewTask = (ListView) findViewById( R.id.listViewRunningTasks );
	        ProcessListAdapter taskAdapter = new ProcessListAdapter( this, R.layout.listview_process_item );
	        listViewTask.setAdapter( taskAdapter );
	        myTaskMgr.setTaskListener( taskAdapter );
	        listViewTask.setOnItemClickListener( new TaskItemClickListener( this, taskAdapter ) );
	        
	        // set progress dialog
	        ((TaskManager) myTaskMgr).setHandler( myProgressHandler );
	        myProgressDlg = new ProgressDialog( this );
	        myProgressDlg.setIndeterminate( true );
	        myProgressDlg.setMessage( getResources().
	        		getString( R.string.SecurityAudit_TaskMgr_ProgressDialog ) );
	        // The dialog's cancel button goes through CancelProgressClickListener, which posts
	        // CANCEL_MANAGER.
	        myProgressDlg.setButton(
	        	getResources().getString( R.string.Button_Cancel ),  
	        	new CancelProgressClickListener( this ) );
		}
		catch ( Exception e )
		{
			Log.d( "EMS_GUI", String.valueOf(e.getMessage()) );
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
    	MenuInflater inflater = new MenuInflater( this );
    	// Adds the Refresh and Cancel items handled in onOptionsItemSelected.
    	inflater.inflate( R.menu.securityaudit_taskmgr_menu, menu );
    	
        return super.onCreateOptionsMenu( menu );
    }
    
    @Override
    public void onDestroy()
    {
    	// Stops the manager before the activity is torn down.
    	myTaskMgr.stop();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() ) 
        {
        case R.id.SecurityAudit_Menu_TaskManager_Refresh:
        	// Asks the manager to reload; the listener adapters receive the new lists.
        	myTaskMgr.refresh();
            break;

        case R.id.SecurityAudit_Menu_TaskManager_Cancel:
        	// Closes the screen; onDestroy then stops the manager.
        	finish();
            break;
        }

        // The base class result is returned even for items handled here.
        return super.onOptionsItemSelected( item );
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	// onStart runs each time the screen becomes visible, so each return shows the dialog and
    	// starts the manager again; the dialog stays until CLOSE_DIALOG or cancel.
    	myProgressDlg.show();
        myTaskMgr.start();
    }
}
