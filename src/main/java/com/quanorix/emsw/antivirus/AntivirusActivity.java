/*
 * Builds the antivirus main menu: a list of six entries, each an icon and a label, shown under a
 * header over a tiled gray background. onCreate must set up the window and layout before it looks
 * up views, and the list view must exist before initMenu attaches the adapter. Row clicks go to an
 * AntivirusMenuClickListener that holds this activity. The show methods each start one screen with
 * an Intent; the help screen also receives the int extra HELP_FILE_NAME = 1.
 */
package com.quanorix.emsw.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.main.HelpActivity;
import com.quanorix.emsw.main.MenuItem;
import com.quanorix.emsw.main.MenuItemAdapter;

/**
 * Implementation of {@code AntivirusActivity}.
 * <p>Manages action when user clicks icon in Main Menu.</p>
 */
public class AntivirusActivity extends Activity {
    Context ct;
    MenuItemAdapter myItemsAdapter;
    ListView myMenuListView;

    PreferenceStore mySettings;

    /**
     * Initialise menu
     */
    private void initMenu() {

        myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);

        // Items are added in display order, so this sequence fixes each row's position (device
        // scan 0, folder scan 1, scan logs 2, quarantine 3, settings 4, help 5); reordering
        // changes which position a click reports.
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
                R.drawable.icon_scandevice), getResources().getString(
                R.string.Antivirus_Menu_DevScan)));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
                R.drawable.icon_scanfolder), getResources().getString(
                R.string.Antivirus_Menu_FolderScan)));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
                R.drawable.icon_scanlog), getResources().getString(
                R.string.Antivirus_Menu_ScanLogs)));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
                R.drawable.icon_quarantene), getResources().getString(
                R.string.Antivirus_Menu_Quarantine)));
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
                R.drawable.icon_setting), getResources().getString(
                R.string.Antivirus_Menu_Settings)));

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
                R.drawable.icon_help), getResources().getString(
                R.string.Antivirus_Menu_Help)));

        // The adapter is attached only after all six items are added.
        myMenuListView.setAdapter(myItemsAdapter);
    }

    /**
     * Set background picture. Tile it vertically and horizontally.
     */
    private void setBackground() {
        Resources res;

        res = getResources();
        // The cast requires pattern_gray to be a bitmap resource; REPEAT on both axes tiles it
        // instead of stretching one copy.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) res.getDrawable(R.drawable.pattern_gray);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        // relativeLayoutMenu must exist in menu_layout_header, or this lookup returns null and the
        // call below throws into onCreate's catch.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
        layout.setBackgroundDrawable(bitmapDrawable);
    }

    /**
     * Set header text of menu
     *
     * @param stringId string resource of the header text
     */
    private void setMenuHeader(int stringId) {
        AutoResizeTextView textView = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader2);
        // If the header view is not in the current layout, the header is left unset rather than
        // failing.
        if (textView != null) {
            textView.setText(getResources().getString(stringId));
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ct = this;
            // The cast requires the application object to be an EmsApplication.
            mySettings = ((EmsApplication) getApplication()).getSettings();
            // requestWindowFeature has to run before setContentView; Android rejects it
            // afterwards.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.menu_layout_header);

            setMenuHeader(R.string.Antivirus_Menu_Header);

            myMenuListView = (ListView) findViewById(R.id.menuListView);
            // The explicit throw jumps to the catch below, so the menu, click listener and
            // background are all skipped.
            if (myMenuListView == null)
                throw (new NullPointerException("Layout not set"));
            initMenu();
            myMenuListView.setOnItemClickListener(new AntivirusMenuClickListener(this));
            setBackground();
        } catch (Exception e) {
            // Any failure is only logged, and the activity stays open with whatever was set up
            // before the failure.
            Log.e("Ems", "-AntivirusActivity onCreate catch");

        }
    }


    /**
     * Show Help activity
     */
    protected void showHelp() {
        Intent intent;
        intent = new Intent(AntivirusActivity.this, HelpActivity.class);
        intent.putExtra("HELP_FILE_NAME", 1);

        startActivity(intent);
    }

    /**
     * Show OnDemand Scan activity
     */
    public void showOdScanActivity() {
        this.startActivity(new Intent(this, OdScanActivity.class));
    }

    /**
     * Show Quarantine activity
     */
    protected void showQuarantineActivity() {
        this.startActivity(new Intent(this, QuarantineActivity.class));
    }


    /**
     * Show Scan folder activity
     */
    protected void showScanFolderActivity() {
        this.startActivity(new Intent(this, ScanFolderActivity.class));
    }

    /**
     * Show ScanLogs activity
     */
    protected void showScanLogsActivity() {
        this.startActivity(new Intent(this, ScanLogsActivity.class));
    }

    /**
     * Show Antivirus/Settings activity
     */
    protected void showSettingsActivity() {
        this.startActivity(new Intent(this, SettingsTabActivity.class));
    }
}
