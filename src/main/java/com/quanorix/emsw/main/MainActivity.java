/*
 * Shows the app's main menu: a list whose top row is a header reflecting license state and device
 * security level, followed by feature entries that are enabled only while the license is in a
 * usable state. onCreate collects the application's command runner, license-state provider and
 * settings, shows a progress dialog if the runner is not ready, and registers a result listener.
 * onResume either shows the EULA dialog or checks install state, may start activation from stored
 * ticket data or submit a license resync, and then rebuilds the menu through setState. Menu
 * rebuilds also come from update calls, from onNewIntent actions and from runner results, and all
 * of them share myItemsAdapter and the static mySecState.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationActivityResolver;
import com.quanorix.emsw.activation.core.ActivationRunner;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.ActivationStateListener;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.activation.core.LicenseState;
import com.quanorix.emsw.antispam.AntispamActivity;
import com.quanorix.emsw.antitheft.AntitheftActivity;
import com.quanorix.emsw.antivirus.AntivirusActivity;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.SecurityLevel;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandScheduler;
import com.quanorix.emsw.library.command.CommandWorker;
import com.quanorix.emsw.library.command.ResultListener;
import com.quanorix.emsw.library.command.task.ActivationResyncCommand;
import com.quanorix.emsw.library.command.task.DelayCommand;
import com.quanorix.emsw.password.PasswordTabActivity;
import com.quanorix.emsw.securityaudit.SecurityAuditActivity;
import com.quanorix.emsw.update.UpdateActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as an ActivationStateListener, so update(LicenseState) can be called with a new license
 * state to rebuild the menu without querying the provider again.
 */
public class MainActivity extends Activity implements ActivationStateListener {

    private static final boolean bLocDbgMsg = false;
    public static final int MSG_ACTIVATION_SUCCESS = 0;
    public static final int MSG_ACTIVATION_FAIL = 1;
    public static final int MSG_DISSMISS_INIT_DIALOG = 2;

    /**
     * Last security level computed here; static, so it is shared across instances.
     * update(SecurityLevel) compares against it, and while it is null the first comparison always
     * differs.
     */
    private static SecurityLevel mySecState;

    CommandScheduler myRunner;
    private ResultListener _executionFinishCallBack;
    MenuItemAdapter myItemsAdapter;
    ListView myMenuListView;
    ProgressDialog myProgressDialog;
    Command myRefreshCommand;
    ActivationStatusProvider myLicenseState;
    PreferenceStore mySettings;
    WebView myWebView;
    Command myResyncCommand;
    /**
     * Passed to each ActivationRunner started in onResume, so activation results come back through
     * this handler.
     */
    Handler messageHandler = new MainActivityHandler(this);
    /**
     * EULA dialog; it is built only while this is null and is not reset when dismissed, so it is
     * built at most once per instance.
     */
    Dialog dialog;

    /**
     * Maps the checker's status bits to a level. Bits in 0x3f0 (bits 4–9) win over bits in 0x1c0f
     * (bits 0–3 and 10–12), and the two masks do not overlap. Examples: 0x10 gives SecurityRisc,
     * 0x401 gives AttentionRequired, 0x0 gives MaximumSecurity.
     */
    private SecurityLevel checkSecurityStatus() {
        SecurityStatusChecker securityStatusChecker;
        SecurityLevel securityLevel;
        int securityStatus;

        securityStatusChecker = SecurityStatusChecker.getInstance((EmsApplication) getApplication());

        securityStatus = securityStatusChecker.computeStatus();
        securityLevel = SecurityLevel.MaximumSecurity;

        // Both masks are positive, so "> 0" here means any masked bit is set, even if the status
        // sign bit is on.
        if ((securityStatus & 0x3f0) > 0) {
            securityLevel = SecurityLevel.SecurityRisc;
        } else {
            if ((securityStatus & 0x1c0f) > 0) {
                securityLevel = SecurityLevel.AttentionRequired;
            }
        }

        return securityLevel;
    }

    private void initAndStartProgressDialog() {
        final CommandWorker runner = (CommandWorker) ((EmsApplication) this.getApplication()).getCommandRunner();
        // The dialog is created only while the runner is not ready, so myProgressDialog stays null
        // otherwise; setCallbacks depends on that null check.
        if (!runner.isReady()) {

            myProgressDialog = ProgressDialog.show(this, getString(R.string.MainActivity_InitTitle),
                    getString(R.string.MainActivity_InitMsg), true);
            // Cancelable, so the user can leave the dialog even if no result ever dismisses it.
            myProgressDialog.setCancelable(true);
            myProgressDialog.show();
        }
    }

    /**
     * Builds a new adapter and attaches it to the list view, replacing whatever was shown. The
     * header row goes first, then six feature rows enabled only when the header reports a usable
     * license. The activation, help and uninstall rows are always enabled.
     */
    private void initMenu() throws PasswordManagerUninitializedException {
        myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);

        // state.first is the Boolean enable flag from setMenuHeader, and state.second is the
        // license state read from the provider.
        ObjectPair state = setHeader(myItemsAdapter);

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_antivirus), getResources().getString(
                R.string.MenuItem_Antivirus_Header), AntivirusActivity.class, ProtectionModule.Antivirus)
                .setEnabled((Boolean) state.first));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_antispam), getResources().getString(
                R.string.MenuItem_Antispam_Header), AntispamActivity.class, ProtectionModule.Antispam)
                .setEnabled((Boolean) state.first));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_antitheft), getResources().getString(
                R.string.MenuItem_Antitheft_Header), AntitheftActivity.class, ProtectionModule.Antitheft)
                .setEnabled((Boolean) state.first));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_securityaudit), getResources().getString(
                R.string.MenuItem_SecurityAudit_Header), SecurityAuditActivity.class, ProtectionModule.SecurityAudit)
                .setEnabled((Boolean) state.first));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_update), getResources().getString(
                R.string.MenuItem_Update_Header), UpdateActivity.class, ProtectionModule.None)
                .setEnabled((Boolean) state.first));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_password), getResources().getString(
                R.string.MenuItem_Password_Header), PasswordTabActivity.class, ProtectionModule.PasswordSettings)
                .setEnabled((Boolean) state.first));

        // activation item is always active
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_activation), getResources().getString(
                R.string.MenuItem_Activation_Item), ActivationActivityResolver.getActivityClass(), ProtectionModule.None)
                .setEnabled(true));

        // The language row appears only when at least one selectable locale is reported.
        if (Tools.getLocaleCount(this) > 0) {
            MenuItem item = new MenuItem(getResources().getDrawable(R.drawable.icon_languages), getResources()
                    .getString(R.string.Language_Header), LanguageActivity.class, ProtectionModule.None).setEnabled(true);
            myItemsAdapter.addItem(item);
        }

        //add help item
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_help), getResources().getString(
                R.string.Antivirus_Menu_Help), HelpActivity.class, ProtectionModule.None)
                .setEnabled(true));

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_uninstallwizard), getResources().getString(
                R.string.UninstalWizard_Title), UninstallWizard.class, ProtectionModule.None)
                .setEnabled(true));

        // Without this call the new adapter would not be shown; the overload that takes a
        // LicenseState refills the existing adapter instead.
        myMenuListView.setAdapter(myItemsAdapter);

    }

    /**
     * Appends rows to the existing myItemsAdapter without creating or attaching one, so initMenu()
     * must have run first. It uses the given state instead of reading the provider. The activation
     * row here uses the MenuItem_Activate_Header string, not MenuItem_Activation_Item.
     */
    private void initMenu(LicenseState state) {

        //Render button menu item
        boolean headerActive = setHeader(state);

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_antivirus), getResources().getString(
                R.string.MenuItem_Antivirus_Header), AntivirusActivity.class, ProtectionModule.Antivirus)
                .setEnabled(headerActive));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_antispam), getResources().getString(
                R.string.MenuItem_Antispam_Header), AntispamActivity.class, ProtectionModule.Antispam)
                .setEnabled(headerActive));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_antitheft), getResources().getString(
                R.string.MenuItem_Antitheft_Header), AntitheftActivity.class, ProtectionModule.Antitheft)
                .setEnabled(headerActive));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_securityaudit), getResources().getString(
                R.string.MenuItem_SecurityAudit_Header), SecurityAuditActivity.class, ProtectionModule.SecurityAudit)
                .setEnabled(headerActive));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_update), getResources().getString(
                R.string.MenuItem_Update_Header), UpdateActivity.class, ProtectionModule.None)
                .setEnabled(headerActive));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_password), getResources().getString(
                R.string.MenuItem_Password_Header), PasswordTabActivity.class, ProtectionModule.PasswordSettings)
                .setEnabled(headerActive));

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_activation), getResources().getString(
                R.string.MenuItem_Activate_Header), ActivationActivityResolver.getActivityClass(), ProtectionModule.None)
                .setEnabled(true));

        if (Tools.getLocaleCount(this) > 0) {
            MenuItem item = new MenuItem(getResources().getDrawable(R.drawable.icon_languages), getResources()
                    .getString(R.string.Language_Header), LanguageActivity.class, ProtectionModule.None).setEnabled(true);
            myItemsAdapter.addItem(item);
        }

        //add help item
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_help), getResources().getString(
                R.string.Antivirus_Menu_Help), HelpActivity.class, ProtectionModule.None)
                .setEnabled(true));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_uninstallwizard), getResources().getString(
                R.string.UninstalWizard_Title), UninstallWizard.class, ProtectionModule.None)
                .setEnabled(true));
    }

    /**
     * Registers the result listener and the list click handler. It then walks the list returned by
     * registerListener; for entries whose first value is 1 or 2, it builds the menu and closes the
     * progress dialog if the runner is already ready.
     */
    private void setCallbacks() {
        this._executionFinishCallBack = new CommandResultListener(this);
        List restored = myRunner.registerListener(_executionFinishCallBack);

        //Set On item click listener
        OnItemClickListener itemClick = new MainItemClickListener(this);
        myMenuListView.setOnItemClickListener(itemClick);

        // Entries are only acted on while a progress dialog exists, which happens when the runner
        // was not ready during onCreate.
        for (ObjectPair item : (List<ObjectPair>) restored) {
            if (myProgressDialog != null) {
                if (1 == ((Integer) item.first).intValue() || 2 == ((Integer) item.first).intValue()) {

                    CommandWorker runner = (CommandWorker) ((EmsApplication) this.getApplication()).getCommandRunner();

                    if (runner.isReady()) {
                        if (myProgressDialog != null) {
                            setState();
                            myProgressDialog.dismiss();
                        }
                    }
                }

            }
        }
    }

    /**
     * The initial pair values are both overwritten, so the result always carries the provider's
     * current state and the computed enable flag.
     */
    private ObjectPair setHeader(MenuItemAdapter menuAdapter) {

        //Render header menu item
        ObjectPair state = new ObjectPair(false, LicenseState.NotActivated);
        state.second = myLicenseState.getState();

        state.first = setMenuHeader(menuAdapter, (LicenseState) state.second);

        return state;
    }

    /**
     * Adds the header to myItemsAdapter for the given state and returns whether feature rows
     * should be enabled.
     */
    private boolean setHeader(LicenseState state) {
        final MenuItemAdapter menuAdapter = myItemsAdapter;

        //Render header menu item
        return setMenuHeader(menuAdapter, state);
    }

    /**
     * Returns an asset URL for eula.htm in the best-matching localized asset folder, or under
     * "default". Example: locale de_AT gives mediumlang "de-rAT", so it looks first for folder
     * "values-de-rAT", then for the first folder whose name contains "values-de". The chosen
     * folder must contain eula.htm, otherwise "default" is used.
     */
    private String setLocalizationHelp() {
        String resultstr = null;
        Locale userdefaultLocale = Locale.getDefault();

        LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
                "MainActivity.setLocalizationHelp().Locale+=" + userdefaultLocale.toString());

        String mediumlang;

        if (userdefaultLocale.toString().contains("_")) {
            String strlist[] = userdefaultLocale.toString().split("_");
            // Only the first two underscore parts are used, which turns "de_AT" into the
            // resource-style "de-rAT".
            mediumlang = strlist[0].toString() + "-" + "r" + strlist[1].toString();
        } else {
            mediumlang = userdefaultLocale.toString();
        }

        String fullLang = "values-" + mediumlang;

        AssetManager assetMngr = this.getAssets();

        String[] helpPaths;
        String[] helpPathsLevel2;

        // language folder without the region part, used as fallback
        String shortLang = "values-" + mediumlang;
        // For a locale without a region, such as "en", shortLang equals fullLang ("values-en").
        if (mediumlang.contains("-")) {
            String mediumlanglang = mediumlang.substring(0, mediumlang.indexOf("-"));
            shortLang = "values-" + mediumlanglang;
        }
        String path = null;
        boolean bFound = false;
        try {
            helpPaths = assetMngr.list("");
            for (String el : helpPaths) {
                if (el.equals(fullLang)) {
                    path = el;
                    bFound = true;
                    resultstr = "file:///android_asset/" + path;
                    break;
                }
            }
            if (!bFound) {
                for (String el : helpPaths) {
                    // This is a substring match, so a regional folder such as "values-de-rCH" can
                    // also satisfy "values-de"; the first such entry in listing order wins.
                    if (el.contains(shortLang)) {
                        path = el;
                        bFound = true;
                        resultstr = "file:///android_asset/" + path;
                        break;
                    }
                }
            }

            if (bFound) {
                helpPathsLevel2 = assetMngr.list(path);
                // An empty folder, or one listed without eula.htm, falls back to the default
                // folder rather than pointing at a missing file.
                if (helpPathsLevel2 == null || helpPathsLevel2.length == 0) {
                    resultstr = "file:///android_asset/default";
                } else {
                    // Checking if file for eula exists in the local directory
                    ArrayList<String> foundFiles = new ArrayList<String>();
                    Collections.addAll(foundFiles, helpPathsLevel2);
                    if (!foundFiles.contains("eula.htm")) {
                        resultstr = "file:///android_asset/default";
                    }
                }

            } else {
                resultstr = "file:///android_asset/default";
            }
            LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
                    "MainActivity.setLocalizationHelp().path eula.htm+=" + resultstr);
        } catch (IOException e) {
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                    "MainActivity.setLocalizationHelp().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                    "MainActivity.setLocalizationHelp().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
            e.printStackTrace();
        }

        // The file name is appended in every path, so every assignment above holds only a folder
        // URL.
        resultstr += "/eula.htm";

        return resultstr;
    }

    /**
     * Chooses the header row. For Active, WillExpire or TrialWillExpire the rows stay enabled and
     * the header follows the security level. The expiry warnings win only at MaximumSecurity; for
     * example, WillExpire with AttentionRequired shows the orange header. Any other state disables
     * the rows, and only Expired, NotActivated and TrialExpired add a header.
     */
    private Boolean setMenuHeader(MenuItemAdapter menuAdapter, LicenseState state) {
        boolean headerActive = true;
        if (state == LicenseState.Active || state == LicenseState.WillExpire || state == LicenseState.TrialWillExpire) {
            SecurityLevel currentSeclevel = checkSecurityStatus();
            if (currentSeclevel == SecurityLevel.MaximumSecurity && state == LicenseState.WillExpire) {
                menuAdapter.addItem(new MenuItem(HeaderType.ActivationWillExpireHeader));
            } else if (currentSeclevel == SecurityLevel.MaximumSecurity && state == LicenseState.TrialWillExpire) {
                menuAdapter.addItem(new MenuItem(HeaderType.ActivationTrialWillExpireHeader));
            } else if (currentSeclevel == SecurityLevel.MaximumSecurity) {
                menuAdapter.addItem(new MenuItem(HeaderType.GreenHeader));
            } else if (currentSeclevel == SecurityLevel.AttentionRequired) {
                menuAdapter.addItem(new MenuItem(HeaderType.OrangeHeader));
            } else if (currentSeclevel == SecurityLevel.SecurityRisc) {
                menuAdapter.addItem(new MenuItem(HeaderType.RedHeader));
            }
        } else {
            if (state == LicenseState.Expired) {
                menuAdapter.addItem(new MenuItem(HeaderType.ActivationExpiredHeader));
            } else if (state == LicenseState.NotActivated) {
                menuAdapter.addItem(new MenuItem(HeaderType.NotActivatedHeader));
            } else if (state == LicenseState.TrialExpired) {
                menuAdapter.addItem(new MenuItem(HeaderType.ActivationTrialExpiredHeader));
            }

            headerActive = false;
        }

        return headerActive;
    }

    private void showAboutDialog() {
        Intent activityIntent = new Intent(this, AboutActivity.class);
        startActivity(activityIntent);
    }

    // showing eula dialog
    private void showEulaDialog() {

        if (dialog == null) {
            View eulaView = LayoutInflater.from(this).inflate(R.layout.eula_layout, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.eulaName)
                    .setPositiveButton(R.string.Button_Accept, new EulaAcceptListener(this))
                    .setNegativeButton(R.string.Button_Decline, new ExitClickListener(this))
                    .setCancelable(false)
                    .setView(eulaView)
                    .show();

            myWebView = (WebView) dialog.findViewById(R.id.webViewHelp);
            myWebView.setWebViewClient(new WebViewClient());

            myWebView.loadUrl(setLocalizationHelp());
            dialog.setOnKeyListener(new SearchKeyListener(this));
        }
    }

    private void showLoggingSettings() {
        Intent activityIntent = new Intent(this, LoggingSettings.class);
        startActivity(activityIntent);
    }

    private void showNotifiSettings() {

        Intent activityIntent = new Intent(this, NotifiSettings.class);
        startActivity(activityIntent);

    }

    private void showSendFeedback() {
        Intent activityIntent = new Intent(this, FeedbackActivity.class);
        startActivity(activityIntent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, as Android requires window
        // features to be requested before content is added.
        super.onCreate(savedInstanceState);

        /* Requesting no window title */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.menu_layout_state);

        myRunner = ((EmsApplication) getApplication()).getCommandRunner();
        // The application object itself serves as the ActivationStatusProvider.
        myLicenseState = (EmsApplication) getApplication();
        this.mySettings = ((EmsApplication) getApplication()).getSettings();

        myMenuListView = (ListView) findViewById(R.id.menuListView);

        // try get language from setting during main application running
        Tools.applyLanguageSetting(this);
        // Check if CommandRunner is ready, if not indicate it
        initAndStartProgressDialog();

        setCallbacks();
        // Both commands are created once here and reused on each submit in onWindowFocusChanged
        // and onResume.
        myRefreshCommand = new DelayCommand(this);
        myResyncCommand = new ActivationResyncCommand(this.getApplication(),0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerListener in setCallbacks, so the runner stops calling back into this
        // destroyed activity.
        myRunner.removeListener(_executionFinishCallBack);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            String dataString = intent.getAction();
            if (dataString != null) {
                // update with a null level recomputes the security level and rebuilds the menu
                // only if the level changed since the last check.
                if ("RECHECK_ACTIVATION".equals(dataString)) {
                    // User return from activity, possible change of activation once there
                    update((SecurityLevel) null);

                } else {
                    if ("ACTIVATION_FINISH".equals(dataString)) {
                        ((EmsApplication) getApplication()).performInit();

                        myRunner.post(3);
                        // User return from activity, possible change of activation once there
                        update((SecurityLevel) null);

                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {

            case R.id.Menu_LoggingSettings:
                this.showLoggingSettings();
                break;

            case R.id.Menu_NotificationSettings:
                this.showNotifiSettings();
                break;

            case R.id.Menu_BetaFeedback:
                this.showSendFeedback();
                break;

            case R.id.Menu_Aboutinfo:
                this.showAboutDialog();
                break;

            default:
                break;
        }

        // Each handled item only starts its activity; the return value is always the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();

        // A new timeout thread is started on every resume, not only when a progress dialog is
        // showing.
        runInitDialogDismissThread();

        try {
            // The flag defaults to true, so the EULA dialog shows until a stored false says
            // otherwise. While it shows, none of the install or activation checks run.
            if (mySettings.getBoolean("MAIN_KEY_SHOW_EULA", true)) {
                showEulaDialog();
            } else {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // An install state of 0 lets the activation checks proceed; any other code is
                // shown to the user with the code appended to the header text.
                int installState = Tools.getInstallState(this);
                String errorMessage = null;
                int rc = installState;
                if (rc == 0) {
                    // Ticket-based activation is tried only while network is available. Only
                    // TYPE_ACTIVATION 4 and 6 are handled, so the default of -1 or any other value
                    // does nothing.
                    if (mySettings.getBoolean("DEXTER_TICKET_EXIST", false)) {
                        if (Tools.isNetworkAvailable(this)) {
                            int typeActivation = mySettings.getInt("TYPE_ACTIVATION", -1);
                            String signedData, signature = null;

                            switch (typeActivation) {

                                case 4:

                                    String username = mySettings.getStringOr("license_Username", "");
                                    String password = mySettings.getStringOr("license_Password", "");
                                    signedData = mySettings.getString("signed_Data");
                                    signature = mySettings.getString("signature");
                                    // Type 4 sends the stored signed data and signature together
                                    // with stored username and password, and only when none of the
                                    // four values is blank.
                                    if (!Tools.isBlank(signedData) && (!Tools.isBlank(signature)) && !Tools.isBlank(username)
                                            && !Tools.isBlank(password)) {

                                        ActivationRunner activationRunner = new ActivationRunner(messageHandler, this);
                                        LicenseRequest licReq = DeviceInfo.buildRequest(this.getApplicationContext());

                                        LogHelper.getInstance().logEvent(32, LogConstants.levelDefault,
                                                LogConstants.flagDefault,
                                                "MainActivity.onResume()==trying send ticket and signature to license server.");

                                        licReq.setAuxiliaryParams(signedData, signature);
                                        licReq.setLicenseUsername(username);
                                        licReq.setLicensePassword(password);

                                        activationRunner.startActivation(4, licReq);
                                    }
                                    break;
                                case 6:

                                    signedData = mySettings.getString("signed_Data");
                                    signature = mySettings.getString("signature");
                                    // Type 6 needs only the signed data and signature, without
                                    // credentials.
                                    if (!Tools.isBlank(signedData) && (!Tools.isBlank(signature))) {

                                        ActivationRunner activationRunner = new ActivationRunner(messageHandler, this);
                                        LicenseRequest licReq = DeviceInfo.buildRequest(this.getApplicationContext());

                                        LogHelper.getInstance().logEvent(32, LogConstants.levelDefault,
                                                LogConstants.flagDefault,
                                                "MainActivity.onResume()==trying send ticket and signature to license server.");

                                        licReq.setAuxiliaryParams(signedData, signature);
                                        activationRunner.startActivation(6, licReq);
                                    }
                                    break;
                            }// switch

                        }// isNetwork...
                    } else {

                        // Without a stored license, a resync is submitted while the
                        // DEXTER_LICENSE_RESYNC flag is unset or true. Otherwise the checker gets
                        // the current settings and mySecState is refreshed.
                        if (!ActivationState.licenseExists(this.getApplicationContext())
                                && mySettings.getBoolean("DEXTER_LICENSE_RESYNC", true)) {
                            myRunner.submit(this.myResyncCommand);
                        } else {
                            // Update the state of security
                            SecurityStatusChecker secStatChecker = SecurityStatusChecker
                                    .getInstance((EmsApplication) getApplication());
                            secStatChecker.setSettings(((EmsApplication) getApplication()).getSettings());
                            mySecState = checkSecurityStatus();
                        }
                    }

                } else {

                    errorMessage = getResources().getString(R.string.isInstalledHeader)
                            + " " + rc;

                    Tools.showActionDialog(this, errorMessage, Tools.getErrorText(this, rc),
                            Tools.getErrorButtonId(this, rc), rc, Tools.createErrorAction(this, rc));
                }
            }

            // Set actual state
            this.setState();
        } catch (Exception e) {
            // Any exception above is only logged, and setState is then skipped for this resume.
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                    "MainActivity.Handler.onCreate().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));

        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Submits the same DelayCommand instance every time the window regains focus.
            myRunner.submit(myRefreshCommand);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////

    public void runInitDialogDismissThread() {
        // Starts a fresh thread on each call with a ProgressTimeoutRunnable bound to this
        // activity.
        Thread dismissThread = new Thread(new ProgressTimeoutRunnable(this));
        dismissThread.start();
    }

    public void setState() {
        try {
            // Always replaces the adapter with a new one built from the provider's current license
            // state. If the declared exception is thrown, it is only logged.
            initMenu();
        } catch (PasswordManagerUninitializedException e) {

            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                    "MainActivity.setState().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                    "MainActivity.setState().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
            e.printStackTrace();

        }
    }

    @Override
    public void update(LicenseState state) {
        // rebuild menu adapter
        myItemsAdapter.clear();
        // try to start ems services


        sendBroadcast(new Intent("BROADCAST_RUN_EMS_SERVICES"));

        //render menu with header or only with shield
        initMenu(state);
    }

    /**
     * react on security status changes
     */
    public void update(SecurityLevel securityStatus) {
        // Work happens only for a null argument, which is what onNewIntent passes. Because
        // checkSecurityStatus never returns null, the first call after mySecState is null always
        // rebuilds the menu.
        if (securityStatus == null) {
            try {
                SecurityLevel currentSecLevel = checkSecurityStatus();
                if (currentSecLevel != mySecState) {
                    // update menu only if the security level changed
                    initMenu();
                }
                // Stored even when unchanged, so the next call compares against the latest level.
                mySecState = currentSecLevel;
            } catch (Exception e) {
                if (LogFile.debugLogging) {
                    e.printStackTrace();
                }
            }

        }
    }

}
