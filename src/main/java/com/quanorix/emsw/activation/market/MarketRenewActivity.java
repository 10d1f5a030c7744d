/*
 * Renews a license through the market billing service, with the same flow as the buy screen. If
 * the database is not initialized or a market ticket exists, onCreate shows a progress dialog,
 * restores transactions and starts a 5000 ms hide thread; otherwise it clears bInitializing. When
 * bInitializing is false, onResume shows the store dialog if billing is unsupported, or a progress
 * dialog if a purchase is in progress. The purchase observer is registered in onCreate and onStart
 * and unregistered in onStop. onDestroy dismisses dialogs and unbinds the billing service.
 */
package com.quanorix.emsw.activation.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.activation.market.core.BillingService;
import com.quanorix.emsw.activation.market.core.ResponseHandler;

public class MarketRenewActivity extends ActivationActivity {
    
    /**
     * Debug switch that gates every Log.i call in this class.
     */
    boolean bLocDbgMsg = false;
    /**
     * While true, onResume skips the billing checks. In this file only onCreate sets it to false,
     * when no restore is needed.
     */
    boolean bInitializing = true;
    Context mContext;
    BillingService mBillingService;
    Dialog mDialog;
    
    public static final int MSG_ACTIVITY_HANDLER_WAIT_FINISHED = 10;
    /**
     * Created as a field initializer, before onCreate runs.
     */
    Handler ActivityHandler = new MarketRenewHandler(this);
    private Handler mHandler;
    private MarketRenewPurchaseObserver mPurchaseObserver;
    
/**
 * Builds the dialog shown when billing is unsupported. It cannot be cancelled: OK closes it, and
 * the other button runs MarketRenewStoreClickListener.
 */
private Dialog createDialog() {
        Dialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.isInstalledHeader) + " 512")
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(R.string.Market_activation_error)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.Button_StartMarketApp,
                        new MarketRenewStoreClickListener(this));
        dialog = builder.create();
        return dialog;
    }
    
    /**
     * Starts MarketRenewHideThread on a new thread with the wait in milliseconds. onCreate passes
     * 5000.
     */
    void StartHideThread(long MILISECONDS_WAIT){
        if (bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity StartHideThread");
        new Thread(new MarketRenewHideThread(this, MILISECONDS_WAIT)).start();
        if (bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity StartHideThread");
	}

        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            if (bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity onCreate");
            super.onCreate(savedInstanceState);
            
            // Get application context
            mContext = (Context) this.getApplicationContext();
            
            // Create an instance of the BillingService
            mBillingService = new BillingService();
            // The activity itself, not the application context kept in mContext, is given to the
            // billing service.
            mBillingService.setContext(this);
            
            // Only an initialized database with no market ticket skips the restore and clears
            // bInitializing. Both other cases start a restore and keep the flag true.
            if (ResponseHandler.checkIfDbInitialized(mContext)){
	            if (!ResponseHandler.checkIfExistMarketTicket(mContext)){
	                if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity onCreate !bInitializing");
	                
	                bInitializing = false;
	            }else{
	                if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity onCreate bInitializing");
	                
	                showProgressDialog("");
	                
	                mBillingService.restoreTransactions();
	                StartHideThread(5000);
	                
	            }
            }else{
                if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity onCreate bInitializing");
                
                showProgressDialog("");
                
                mBillingService.restoreTransactions();
                StartHideThread(5000);
            }
            
            // Created on the UI thread in onCreate, so it posts to that thread's looper. It is
            // handed to the purchase observer.
            mHandler = new Handler();
            mPurchaseObserver = new MarketRenewPurchaseObserver(this, mHandler);
            ResponseHandler.registerObserver(mPurchaseObserver);
            
            this.setHeader(R.string.ActivationTypeActivity_RenewMarket);
            // Email, username and key fields are all hidden here. The buy screen keeps the email
            // field.
            this.hideEmail();
            this.hideUsername();
            this.hideKeyPass();
            myActInfo.setText(R.string.Activation_Info_Renewal);
            myActProduct.setVisibility(View.VISIBLE);
            // The product line is shown centered with renewal text, and the header text is made
            // visible.
            myActProduct.setText(R.string.Activation_Product_Info_Renew);
            myActProduct.setGravity(Gravity.CENTER);
            myTextHeader.setText(R.string.ActivationHeaderRenew);
            myTextHeader.setVisibility(View.VISIBLE);
            myActivateButton.setText(R.string.ActivationButton_MarketRenewal);
            // The button starts disabled, and nothing in this file enables it.
            myActivateButton.setEnabled(false);
            // show dialog to redirect user to Android Market
            if (mDialog == null) mDialog = createDialog();
            setActivateButtonClickListener(new MarketRenewClickListener(this));
            
            if (bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity onCreate");
        }

        @Override
  		protected void onDestroy(){
              if (bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity OnDestroy");
              super.onDestroy();
              // The progress dialog and store dialog are closed so neither outlives the activity.
              hideProgressDialog();
              if (null != mDialog){
                  if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity OnDestroy mDialog");
                  mDialog.dismiss();
                  mDialog = null;
              }

              if (mBillingService != null){
                  if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity OnDestroy mBillingService");
                  // After unbind the field is nulled, so a second pass through this block does
                  // nothing.
                  mBillingService.unbind();
                  mBillingService = null;
              }
              if (bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity OnDestroy");
          }

        @Override
        public void onResume(){
            if (bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity OnResume");
            super.onResume();
            
            // Billing checks run only when onCreate found nothing to restore.
            if (!bInitializing){

	        		if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity OnResume !bInitializing");
	            // mDialog is non-null here because onCreate built it.
	            if (!mBillingService.checkBillingSupported()) {
	                if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity OnResume mDialog.show");
	                mDialog.show();
	            } else {
	                // check if activation is in progress
	                if (ResponseHandler.checkIfPurchaseInProgress()) {
	                    if (bLocDbgMsg) Log.i("Ems", " MarketRenewActivity OnResume showProgressDialog");
	                    // Unlike the buy screen, nothing is hidden before this progress dialog is
	                    // shown.
	                    showProgressDialog(R.string.Activation_Activate_InProgress);
	                }
	            }
            }

            if (bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity OnResume");
        }

        @Override
        protected void onStart() {
            if (bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity onStart");
            super.onStart();

            // Start listening for market callbacks
            ResponseHandler.registerObserver(mPurchaseObserver);
            
            if (bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity onStart");

        }

        @Override
        protected void onStop() {
            if (bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity onStop");
            super.onStop();

            // Stop listening for market callbacks
            ResponseHandler.unregisterObserver(mPurchaseObserver);
            
            if (bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity onStop");
        }
}
