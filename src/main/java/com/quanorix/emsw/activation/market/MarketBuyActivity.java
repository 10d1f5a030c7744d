/*
 * Lets the user buy a license through the market billing service. onCreate decides whether to wait
 * for restored transactions first. If the local database is not initialized, or a market ticket
 * already exists, it shows a progress dialog, asks the billing service to restore transactions and
 * starts a hide thread with 5000 ms. Otherwise it clears bInitializing. When bInitializing is
 * false, onResume shows the store dialog if billing is unsupported, or a progress dialog if a
 * purchase is in progress. The purchase observer is registered with ResponseHandler in onCreate
 * and onStart and unregistered in onStop. onDestroy dismisses the dialogs and unbinds the billing
 * service.
 */
package com.quanorix.emsw.activation.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.activation.market.core.BillingService;
import com.quanorix.emsw.activation.market.core.ResponseHandler;

public class MarketBuyActivity extends ActivationActivity {
    
    /**
     * Debug switch; every Log.i call in this class depends on it.
     */
    boolean bLocDbgMsg = false;
    /**
     * Stays true while onCreate has started a transaction restore, and onResume then skips its
     * billing checks. In this file only onCreate sets it to false. Being package-visible, other
     * classes in the package can change it too.
     */
    boolean bInitializing = true;
    Context mContext;
    BillingService mBillingService;
    Dialog mDialog;
    
    public static final int MSG_ACTIVITY_HANDLER_WAIT_FINISHED = 10;
    /**
     * Created as a field, so it exists before onCreate runs.
     */
    Handler ActivityHandler = new MarketBuyHandler(this);
    private Handler mHandler;
    private MarketBuyPurchaseObserver mPurchaseObserver;
    
/**
 * Builds the dialog shown when billing is unsupported. It cannot be cancelled: OK only closes it,
 * and the other button hands control to MarketBuyDialogListener.
 */
private Dialog createDialog() {
        
        if (bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity createDialog");
        Dialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.isInstalledHeader) + " 512")
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(R.string.Market_activation_error)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.Button_StartMarketApp,
                        new MarketBuyDialogListener(this));
        dialog = builder.create();
        if (bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity createDialog");
        return dialog;
    }
    
    /**
     * Runs MarketBuyHideThread on a new thread with the given wait in milliseconds. onCreate
     * passes 5000.
     */
    void StartHideThread(long MILISECONDS_WAIT){
        if (bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity StartHideThread");
        new Thread(new MarketBuyHideThread(this, MILISECONDS_WAIT)).start();
        if (bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity StartHideThread");
	}

        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            if (bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity onCreate");
            super.onCreate(savedInstanceState);
            
            // Get application context
            mContext = (Context) this.getApplicationContext();
            
            // Create an instance of the BillingService
            mBillingService = new BillingService();
            mBillingService.setContext(this);
            
            // There are three cases. An initialized database with no ticket needs no restore and
            // clears bInitializing. An initialized database with a ticket, or an uninitialized
            // one, both start a restore and leave bInitializing true.
            if (ResponseHandler.checkIfDbInitialized(mContext)){
            	
	            if (!ResponseHandler.checkIfExistMarketTicket(mContext)){
	                if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity onCreate !bInitializing");
	                
	                bInitializing = false;
	            }else{
	                if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity onCreate bInitializing");
	                
	                showProgressDialog("");
	                
	                mBillingService.restoreTransactions();
	                StartHideThread(5000);
	                
	            }
            }else{
                if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity onCreate bInitializing");
                
                showProgressDialog("");
                
                mBillingService.restoreTransactions();
                StartHideThread(5000);
            }
            
            // A Handler created here is bound to the looper of the calling thread, which in
            // onCreate is the UI thread. The purchase observer receives it.
            mHandler = new Handler();
            mPurchaseObserver = new MarketBuyPurchaseObserver(this, mHandler);
            ResponseHandler.registerObserver(mPurchaseObserver);
            
            this.setHeader(R.string.ActivationTypeActivity_BuyMarket);
            this.hideUsername();
            this.hideKeyPass();
            myActProduct.setVisibility(View.VISIBLE);
            myActivateButton.setText(R.string.ActivationButton_Market);
            // The button starts disabled, and nothing in this file enables it again.
            myActivateButton.setEnabled(false);
            // show dialog to redirect user to Android Market
            if (mDialog == null) mDialog = createDialog();
            setActivateButtonClickListener(new MarketBuyClickListener(this));
            
            if (bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity onCreate");
        }

        @Override
  		protected void onDestroy(){
            if (bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity OnDestroy");
              super.onDestroy();
              // Open dialogs are dismissed here, so none stays attached to the destroyed
              // activity's window.
              hideProgressDialog();
              if (null != mDialog){
                  if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity OnDestroy mDialog");
                  mDialog.dismiss();
                  mDialog = null;
              }

              if (mBillingService != null){
                  if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity OnDestroy mBillingService");
                  // The field is nulled after unbind, so the block runs at most once.
                  mBillingService.unbind();
                  mBillingService = null;
              }
              if (bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity OnDestroy");
          }

        @Override
        public void onResume(){
            if (bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity OnResume");
            super.onResume();
            
            // All billing checks are skipped while a restore started in onCreate is pending.
            if (!bInitializing){

	        		if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity OnResume !bInitializing");
	            // mDialog was created in onCreate, so it is set here unless onDestroy has already
	            // run.
	            if (!mBillingService.checkBillingSupported()) {
	                if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity OnResume mDialog.show");
	                mDialog.show();
	            } else {
	                // check if activation is in progress
	                if (ResponseHandler.checkIfPurchaseInProgress()) {
	                    if (bLocDbgMsg) Log.i("Ems", " MarketBuyActivity OnResume showProgressDialog");
	                    // Any earlier progress dialog, such as the empty one from onCreate, is
	                    // hidden before the in-progress message is shown.
	                    hideProgressDialog();
	                    showProgressDialog(R.string.Activation_Activate_InProgress);
	                }
	            }
            }

            if (bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity OnResume");
        }

        @Override
        protected void onStart() {
            if (bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity onStart");
            super.onStart();

            // Start listening for market callbacks
            ResponseHandler.registerObserver(mPurchaseObserver);
            
            if (bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity onStart");

        }

        @Override
        protected void onStop() {
            if (bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity onStop");
            super.onStop();

            // Stop listening for market callbacks
            ResponseHandler.unregisterObserver(mPurchaseObserver);
            
            if (bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity onStop");
        }
}
