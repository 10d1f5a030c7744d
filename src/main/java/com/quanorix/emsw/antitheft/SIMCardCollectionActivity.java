/*
 * Displays the stored list of trusted SIM entries and lets the user add, edit, delete or clear
 * them through dialogs or by starting SIMAddActivity and SIMEditActivity. onCreate may start a
 * background SimReadTask behind a cancelable progress dialog; its result comes back through
 * SimReadHandler, and mySimInDevice holds what was read. The list comes from SimCardStore through
 * TrustedSimAdapter, and mutations go through a DedupList over the same items. Editor activities
 * set the static ChangesWereMade flag. onPause then recomputes the security status, and
 * onWindowFocusChanged reloads the adapter so edits made elsewhere appear on return.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.SimCardStore;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.DedupList;
import com.quanorix.emsw.library.ItemCollection;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.gui.NotificationActivity;

public class SIMCardCollectionActivity extends NotificationActivity {

    /**
     * Backs the ListView and holds the current selection that the edit and delete dialogs read
     * through getSelectedSim and getSelectedPosition.
     */
    TrustedSimAdapter myListViewItemAdapter;
    /**
     * Obtained with the same SimCardStore.getInstance call that SIMEditorBaseActivity uses, so
     * this screen and the editors read items from one shared store.
     */
    ListSource mySIMHolder;

    /**
     * SimReadTask sets this tag in Message.what and SimReadHandler checks it, so both sides read
     * this one field.
     */
    static final int SIM_HAVE_BEEN_READED = 1641;

    /**
     * Created only when onCreate decides to read the SIM, so it stays null when airplane mode is
     * on or no SIM is present.
     */
    ProgressDialog progressDlg = null;
    ListView mySimsList;
    /**
     * Set to true by notInListAlready when there is no usable device SIM. It steers
     * onAddSimButtonClicked and is forwarded to SIMEditActivity as SIMDATA_ISFROM_DEVICE.
     */
    boolean mySimInDeviceAdded = false;
    int mySimInDeviceIndex = -1;
    /**
     * Declared volatile so that a write from the reading thread is visible to code running on the
     * UI thread without extra locking.
     */
    volatile DeviceIdentity mySimInDevice = null;

    final Handler myProgressHandler = new SimReadHandler(this);

    /**
     * Wraps the holder's item list, and the dialog listeners receive this activity to change
     * entries through it.
     */
    ItemCollection mySimOperations;

    /**
     * Intent extra keys that showEditSelectedDialog writes and SIMEditActivity.onStart reads back;
     * both sides must use these constants.
     */
    public static final String SIMDATA_ISFROM_DEVICE = "SIMDATA_ISFROM_DEVICE";
    public static final String SIMDATA_INDEX = "SIMDATA_INDEX";

    /**
     * Static so that editor activities can set it without a reference to this screen; onPause
     * clears it only after the status recomputation succeeds.
     */
    public static boolean ChangesWereMade = false;

    /**
     * Empties the adapter first, then refills it only if setReady(true) returns true; a null
     * holder or a false result leaves the list visibly empty rather than stale.
     */
    private void fillListView() {
        this.myListViewItemAdapter.clear();
        if (this.mySIMHolder != null) {
            if (this.mySIMHolder.setReady(true)) {
                this.myListViewItemAdapter
                        .setItems(this.mySIMHolder.getItems());
            }
        }
    }

    /**
     * Must run after setContentView because it uses mySimsList. The DedupList is built from the
     * holder's items, so the holder has to be fetched first.
     */
    private void initActivity() {
        this.myListViewItemAdapter = new TrustedSimAdapter(this,
                R.layout.listview_simpair_item);
        this.myListViewItemAdapter.setNotifyOnChange(true);
        this.mySimsList.setAdapter(this.myListViewItemAdapter);
        this.mySimsList.setEnabled(true);
        this.mySimsList
                .setOnItemLongClickListener(new SimItemLongClickListener2(this));
        this.mySIMHolder = SimCardStore.getInstance(this);
        this.mySimOperations = new DedupList(this.mySIMHolder.getItems(), this);
    }

    /**
     * Returns false only when a real device SIM is already in the adapter. For example, a null
     * mySimInDevice returns true and also sets mySimInDeviceAdded, so the add button skips the
     * add-current option.
     */
    private boolean notInListAlready() {
        boolean result = true;

        // a missing or all-zero device SIM is treated as already handled
        if (mySimInDevice == null
                || mySimInDevice.getDeviceId().contains("000000000000000")) {
            mySimInDeviceAdded = true;
        } else {
            if (myListViewItemAdapter.containsSim(mySimInDevice)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Offers edit and delete for the selected entry, reusing a shared selector layout with
     * relabeled buttons; it assumes the adapter has a selection, because the title reads
     * getSelectedSim().
     */
    final void showAskActionDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.antivirus_actionselector_dialog,
                (ViewGroup) findViewById(R.id.layoutActionSelector));
        Button buttonEditReceipient = (Button) layout
                .findViewById(R.id.editReceipentButton);
        buttonEditReceipient.setText(R.string.Antispam_Button_EditRule);
        Button buttonDeleteReceipient = (Button) layout
                .findViewById(R.id.deleteReceipentButton);
        buttonDeleteReceipient.setText(R.string.Antispam_Button_DeleteRule);

        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.textViewDialogTitle);

        // The dialog is shown first and then has its content replaced, because setContentView on
        // an AlertDialog only takes effect once the dialog has been created.
        AlertDialog dialog = new AlertDialog.Builder(this).show();

        dialog.setContentView(layout);

        Window window = this.getWindow();
        if (window != null) {
            // Sizes the dialog to the screen width minus 40 pixels, for example 440 on a
            // 480-pixel-wide display. Listeners are attached only inside this branch, so with no
            // window the buttons do nothing.
            dialog.getWindow().setLayout(
                    window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            dialogTitle
                    .setText(myListViewItemAdapter.getSelectedSim()
                            .getSubscriberId());
            buttonEditReceipient
                    .setOnClickListener(new CollectionEditSelectedListener(
                            this, dialog));
            buttonDeleteReceipient
                    .setOnClickListener(new CollectionDeleteSelectedListener(
                            this, dialog));
        }

    }

    /**
     * Reuses the same selector layout. The first button adds the SIM currently in the device
     * through AddFromDeviceClickListener2, and the second opens manual entry.
     */
    private void showAskOptionDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.antivirus_actionselector_dialog,
                (ViewGroup) findViewById(R.id.layoutActionSelector));
        Button buttonEditReceipient = (Button) layout
                .findViewById(R.id.editReceipentButton);
        buttonEditReceipient.setText(R.string.Antitheft_DialogOption_AddCurrent);
        Button buttonDeleteReceipient = (Button) layout
                .findViewById(R.id.deleteReceipentButton);
        buttonDeleteReceipient
                .setText(R.string.Antitheft_DialogOption_ProvideData);

        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.textViewDialogTitle);

        AlertDialog dialog = new AlertDialog.Builder(this).show();

        dialog.setContentView(layout);

        Window window = this.getWindow();
        if (window != null) {
            dialog.getWindow().setLayout(
                    window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            dialogTitle.setText(getResources().getString(
                    R.string.Antitheft_DialogOption_Title));
            buttonEditReceipient
                    .setOnClickListener(new AddFromDeviceClickListener2(this,
                            dialog));
            buttonDeleteReceipient
                    .setOnClickListener(new CollectionAddUserInputListener(this,
                            dialog));
        }
    }

    /**
     * Asks for confirmation before ClearAllConfirmListener empties the whole collection; the
     * negative button only dismisses.
     */
    private void showDeleteAllDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Antitheft_TrustedSimsDeleteAllDialog_Title)
                .setMessage(R.string.Antitheft_TrustedSimsDeleteAllDialog_Text)
                .setPositiveButton(R.string.Button_Yes, new ClearAllConfirmListener(this))
                .setNegativeButton(R.string.Button_No, new SimDialogDismissListener(this)).show();
    }

    /**
     * Confirmation for deleting the selected entry; the actual removal happens in
     * DeleteSimClickListener, and the negative button only closes the dialog.
     */
    final void showDeleteSelectedDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.defaul_dialog2_layout,
                (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        Button button = (Button) layout.findViewById(R.id.buttonPositive);
        button.setText(R.string.Button_Yes);

        Button button2 = (Button) layout.findViewById(R.id.buttonNegative);
        button2.setText(R.string.Button_No);

        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.textViewDialogTitle);
        dialogTitle.setText(R.string.Antitheft_DeleteSelectedDialog_Title);

        TextView dialogText = (TextView) layout.findViewById(R.id.textViewMessage);
        dialogText.setText(R.string.Antitheft_DeleteSelectedDialog_Text);

        AlertDialog dialog = new AlertDialog.Builder(this).show();

        dialog.setContentView(layout);

        Window window = this.getWindow();
        if (window != null) {
            dialog.getWindow().setLayout(
                    window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            button.setOnClickListener(new DeleteSimClickListener(this, dialog));
            button2.setOnClickListener(new ActionDialogDismissListener(this,
                    dialog));
        }
    }

    /**
     * Passes the selected position, which SIMEditActivity ignores when it is negative or past the
     * end of the store's list, leaving its fields empty.
     */
    final void showEditSelectedDialog() {
        Intent in = new Intent(this, SIMEditActivity.class);
        in.putExtra(SIMDATA_ISFROM_DEVICE, this.mySimInDeviceAdded);
        in.putExtra(SIMDATA_INDEX, myListViewItemAdapter.getSelectedPosition());
        startActivity(in);
    }

    /**
     * Turns the two-button layout into a single OK dialog by hiding the positive button and fixing
     * the negative one at 60 pixels wide. Both arguments are string resource ids.
     */
    final void showErrorDialog(final int dialogTitleText, final int msgText) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.defaul_dialog2_layout,
                (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        Button button = (Button) layout.findViewById(R.id.buttonPositive);
        button.setVisibility(View.GONE);

        Button button2 = (Button) layout.findViewById(R.id.buttonNegative);
        button2.setText(R.string.Button_Ok);
        ViewGroup.LayoutParams lp = button2.getLayoutParams();
        lp.width = 60;
        button2.setLayoutParams(lp);

        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.textViewDialogTitle);
        dialogTitle.setText(dialogTitleText);

        TextView dialogText = (TextView) layout.findViewById(R.id.textViewMessage);
        dialogText.setText(msgText);

        AlertDialog dialog = new AlertDialog.Builder(this).show();

        dialog.setContentView(layout);

        Window window = this.getWindow();
        if (window != null) {
            dialog.getWindow().setLayout(
                    window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            button2.setOnClickListener(new EditDialogDismissListener(this, dialog));
        }
    }

    /**
     * Chooses the add path. If the device SIM is usable and not listed, it asks between adding it
     * and manual entry; if the SIM is already listed or unusable, it goes straight to
     * SIMAddActivity.
     */
    public void onAddSimButtonClicked(View v) {
        if (notInListAlready()) {
            if (!mySimInDeviceAdded) {
                this.showAskOptionDialog();
            } else {
                this.showDialogAddUserInput();
            }
        } else {
            showDialogAddUserInput();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // requestWindowFeature has to come before setContentView, or Android throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antitheft_trustedsim_layout);
            this.mySimsList = (ListView) findViewById(R.id.simListView);

            // Reading the SIM is pointless with the radio off or no card present. In either case
            // no progress dialog or thread is created, and the list is shown from the store alone.
            if (Settings.System.getInt(this.getApplicationContext()
                    .getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0
                    && SimTools.getSimState(getApplicationContext()) != TelephonyManager.SIM_STATE_ABSENT) {
                this.progressDlg = new ProgressDialog(this,
                        android.R.style.Widget_ProgressBar_Inverse);

                this.progressDlg.setIndeterminate(true);
                this.progressDlg.setMessage(getText(R.string.Antitheft_ReadingSimData));
                this.progressDlg.setCancelable(true);
                this.progressDlg.setOnCancelListener(new ProgressCancelListener(this));
                this.progressDlg.show();

                // The read runs off the UI thread so the progress dialog stays responsive; its
                // result returns through myProgressHandler rather than by touching views directly.
                new Thread(new SimReadTask(this)).start();
            }
            this.initActivity();

            if (myListViewItemAdapter != null) {
                this.fillListView();
            }

        } catch (Exception e) {
            LogHelper.getInstance().logEvent(4,
                    LogConstants.levelErrorFlag, LogConstants.flagPassword,
                    "TrustedSimActivity.onCreate().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(
                    4,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagPassword,
                    "TrustedSimActivity.onCreate().printStackTrace+="
                            + LogHelper.FormatStackTrace(e.getStackTrace()));
            Log.d("EMS_GUI", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antitheft_trustedsim_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDeleteSimButtonClicked(View v) {
        // Skips the confirmation entirely when the list is empty, so there is never a dialog with
        // nothing to delete.
        if (myListViewItemAdapter != null)
            if (myListViewItemAdapter.getCount() > 0) {
                showDeleteSelectedDialog();

            }
    }

    public void onEditSimButtonClicked(View v) {
        // No selection check is made here; an unset position reaches SIMEditActivity, whose index
        // checks then leave the fields blank.
        showEditSelectedDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the remove-all item is handled here, and only on a non-empty list; every item,
            // handled or not, still goes to the superclass.
            case R.id.Antitheft_Menu_RemoveAll:
                if (this.myListViewItemAdapter.getCount() > 0) {
                    showDeleteAllDialog();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        boolean toastRequired = false;
        // When computeStatus throws, the flag stays set, so the next pause tries again. A holder
        // that is not ready is logged, but the flag is still cleared.
        if (ChangesWereMade) {
            try {
                if (!mySIMHolder.isReady()) {
                    toastRequired = true;
                }
                SecurityStatusChecker.getInstance((EmsApplication) getApplication()).computeStatus();
                ChangesWereMade = false;
            } catch (Exception e) {
                e.printStackTrace();
                toastRequired = true;
            }
            if (toastRequired)
                LogHelper
                        .getInstance()
                        .logEvent(
                                4,
                                LogConstants.maskError,
                                LogConstants.flagPassword,
                                "SIMCardCollectionActivity.onPause() += an IO error occured while writing Recipients to file");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus happens, for example, when SIMEditActivity or SIMAddActivity finishes.
        // Reloading here makes their changes to the shared store visible without restarting this
        // screen.
        if (hasFocus) {
            if (this.myListViewItemAdapter != null) {
                this.myListViewItemAdapter.clear();
                this.myListViewItemAdapter.setItems(this.mySIMHolder
                        .getItems());
            }
        }
    }

    /**
     * Shows custom dialog window
     */
    protected void showDialogAddFromDevice() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edittext_default_dialog,
                (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        ImageView imageView = (ImageView) layout
                .findViewById(R.id.imageViewDialogTitleImg);
        imageView.setImageResource(R.drawable.icon_context_menu);

        Button button = (Button) layout.findViewById(R.id.buttonPositive);
        button.setText(R.string.Antitheft_Button_AddSimCard);

        Button button2 = (Button) layout.findViewById(R.id.buttonNegative);
        button2.setText(R.string.Antitheft_Button_CancelAddSimCard);

        TextView dialogTitle = (TextView) layout
                .findViewById(R.id.textViewDialogTitle);
        dialogTitle.setText(R.string.Antitheft_DialogAlias_Title);

        EditText userinputAlias = (EditText) layout
                .findViewById(R.id.editTextInput);

        Dialog dialog = new Dialog(this);
        dialog.show();

        dialog.setContentView(layout);

        Window window = this.getWindow();
        if (window != null) {
            dialog.getWindow().setLayout(
                    window.getWindowManager().getDefaultDisplay().getWidth() - 40,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            // A plain Dialog draws its own frame, and making the decor transparent lets the custom
            // layout's background show instead.
            dialog.getWindow().getDecorView()
                    .setBackgroundColor(getResources().getColor(android.R.color.transparent));

            button.setOnClickListener(new AddSimConfirmListener2(this, userinputAlias, dialog));
            button2.setOnClickListener(new DialogDismissListener(this, dialog));
        }
    }

    /**
     * Manual entry happens in a separate activity; its changes show up here through
     * onWindowFocusChanged when it closes.
     */
    protected void showDialogAddUserInput() {
        Intent intent = new Intent(this, SIMAddActivity.class);
        startActivity(intent);
    }

}
