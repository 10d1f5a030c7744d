/*
 * Shows an HTML help page from the app's assets in a WebView. It uses a locale-specific folder
 * when that folder is complete and falls back to a default folder otherwise. onCreate reads the
 * requested page number from the launching intent, builds the WebView inside the layout container
 * and then calls setLocalizationHelp. setLocalizationHelp resolves the folder and hands it to
 * loadPage, which picks the file. Back presses step through the WebView history, and a quick
 * second press can close the screen. onDestroy tears the WebView down.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Stopwatch;
import com.quanorix.emsw.library.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Class HelpActivity - EMS View Help
 */
public class HelpActivity extends Activity
{
    /**
     * Page numbers a caller puts in the HELP_FILE_NAME extra; loadPage maps each one to a single
     * file, and any other value, including the default 0, shows an_index.htm.
     */
    public static final int MANUAL_ANTIVIRUS = 1;
    public static final int MANUAL_ANTISPAM = 2;
    public static final int MANUAL_ANTITHEFT = 3;
    public static final int MANUAL_SECURITY_AUDIT = 4;
    public static final int MANUAL_UPDATE = 5;
    public static final int MANUAL_PASSWORD = 6;
    /**
     * Intent extra key whose int value is read once in onCreate into _pageToLoad.
     */
    public static final String HELP_FILE_NAME = "HELP_FILE_NAME";

    public WebView myWebView;

    private FrameLayout _frameLayout;
    int _pageToLoad = 0;

    Stopwatch myStopWatch;
    /**
     * Back presses counted since the stopwatch was started; reaching 2 while it runs resets the
     * count to 0 and checks the elapsed time.
     */
    byte myBackCount;

    private void loadPage(int pageNum, String localePath)
    {
        String uri = localePath + "/an_index.htm";
        switch (pageNum)
        {
            case MANUAL_ANTIVIRUS:
                uri = localePath + "/an_antivirus.htm";
                break;
            case MANUAL_ANTISPAM:
                uri = localePath + "/an_antispam.htm";
                break;
            case MANUAL_ANTITHEFT:
                uri = localePath + "/an_antitheft.htm";
                break;
            case MANUAL_SECURITY_AUDIT:
                uri = localePath + "/an_security_audit.htm";
                break;
            case MANUAL_UPDATE:
                uri = localePath + "/an_update.htm";
                break;
            case MANUAL_PASSWORD:
                uri = localePath + "/an_password.htm";
                break;
        }
        myWebView.loadUrl(uri);
    }

    /**
     * Finds a help folder under the assets root in three steps: the exact language-plus-region
     * folder, then any folder containing the language-only name, then the default folder. A found
     * folder is kept only if it lists all seven pages loadPage can request, so any requested page
     * exists in the chosen folder.
     */
    private void setLocalizationHelp()
    {
        String htmlPath = null;
        // Get user current locale
        Locale l = getResources().getConfiguration().locale;
        LogHelper.getInstance().logEvent(256, LogConstants.categoryGeneral, LogConstants.flagDefault, "HelpActivity.setLocalizationHelp().Locale+=" + l.toString());

        // build the local help folder name from the locale
        String currentLocaleHelpPath = "";
        // Locale strings use an underscore before the region, while the asset folders use the
        // resource qualifier form, so en_US becomes en-rUS; anything after a second underscore is
        // dropped.
        if ((l != null) && (l.toString().contains("_")))
        {	// Locale with Region ex. en_US
            String[] currentLocale = l.toString().split("_");
            currentLocaleHelpPath = currentLocale[0] + "-r" + currentLocale[1];
        }
        else if (l != null) {
            // Locale without region ex. en
            currentLocaleHelpPath = l.toString();
        }
        // try to find file path. Target is to find xxx-rYY path where xxx is language abrevation and YY is country abrevation
        String currentLocaleHelpPathFull = "values-" + currentLocaleHelpPath;
        AssetManager assMan = getAssets();

        // fallback folder with the language only
        if (currentLocaleHelpPath.contains("-"))
        { // try to find just xxx in values-xxx-rYY directory
            currentLocaleHelpPath = "values-" + currentLocaleHelpPath.substring(0, currentLocaleHelpPath.indexOf("-"));
        }
        else {
            // lets try original path witch is xxx
            currentLocaleHelpPath = "values-" + currentLocaleHelpPath;
        }

        try {
            // no local help supported, use the default one
            if (Tools.getLocaleCount(getApplicationContext()) == 0)
            {
                htmlPath = "file:///android_asset/default";
            }
            else
            {
                String[] assetList = assMan.list("");
                String helpFolder = null;

                // language + region folder
                for (String asset : assetList)
                {
                    if (asset.equals(currentLocaleHelpPathFull))
                    {
                        htmlPath = "file:///android_asset/" + asset; //Help in mobile phone language :-)
                        helpFolder = asset;
                        break;
                    }
                }

                // language only folder
                if (helpFolder == null)
                {
                    // Matching here uses contains, so values-en also matches values-en-rGB; the
                    // first hit in the order assMan.list returns is taken.
                    for (String asset : assetList)
                    {
                        if (asset.contains(currentLocaleHelpPath))
                        {
                            htmlPath = "file:///android_asset/" + asset;
                            helpFolder = asset;
                            break;
                        }
                    }
                }

                if (helpFolder == null)
                {
                    // no local help found, use the default one
                    htmlPath = "file:///android_asset/default";
                }
                else
                {
                    // lets check if there are all localization full pages in asset help path
                    String[] htmlTargetPath = assMan.list(helpFolder);
                    // A null or empty listing means the folder holds no pages.
                    if (htmlTargetPath == null || htmlTargetPath.length == 0) {
                        // no html page in specified path we will use default Language local help
                        htmlPath = "file:///android_asset/default";
                    } else {
                        // Copies the listing into a list so each required page name can be checked
                        // with contains; if any of the seven is absent, the whole folder is
                        // replaced by default rather than mixing languages.
                        ArrayList<String> htmlNames = new ArrayList<String>();
                        for (int i = 0; i < htmlTargetPath.length; i++) {
                            htmlNames.add(htmlTargetPath[i]);
                        }
                        // if some page is missing lets use default
                        if (!(htmlNames.contains("an_index.htm") && htmlNames.contains("an_antivirus.htm") && htmlNames.contains("an_antispam.htm")
                                && htmlNames.contains("an_antitheft.htm") && htmlNames.contains("an_security_audit.htm")
                                && htmlNames.contains("an_update.htm") && htmlNames.contains("an_password.htm"))) {
                            htmlPath = "file:///android_asset/default";
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Listing failures are logged with message and stack trace and not rethrown; loadPage
            // still runs with whatever htmlPath held at that point.
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,"HelpActivity.setLocalizationHelp().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,"HelpActivity.setLocalizationHelp().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
            e.printStackTrace();
        }

        loadPage(_pageToLoad, htmlPath );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_layout);

        // A missing extra yields 0, which loadPage treats as the index page.
        _pageToLoad = getIntent().getIntExtra(HELP_FILE_NAME, 0);

        _frameLayout = (FrameLayout) findViewById(R.id.webViewHelpContainer);
        // The WebView is built in code with the application context and added to the layout
        // container, so onDestroy removes and destroys it itself.
        myWebView = new WebView(getApplicationContext());
        _frameLayout.addView(myWebView);
        // Setting a WebViewClient keeps links in the help pages loading inside this WebView; it is
        // set before the first page loads.
        myWebView.setWebViewClient(new WebViewClient());
        setLocalizationHelp();

        myStopWatch = new Stopwatch();
        myBackCount = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.help_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Timers are paused, the view is detached and then destroyed; any exception is logged and
        // swallowed so super.onDestroy always runs.
        try {
            myWebView.pauseTimers();
            _frameLayout.removeView(myWebView);
            myWebView.destroy();
        } catch (Exception e) {
            LogHelper.getInstance().logEvent(256, LogConstants.categoryGeneral, LogConstants.flagDefault,"HelpActivity.onDestroy catch");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Each Back press first updates the double-press check, then steps back through the
        // WebView history when possible; otherwise the superclass handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            myBackCount++;

            // The first press starts the stopwatch. On a later press with the count at 2, the
            // stopwatch is stopped and the count reset, and the screen closes only if
            // elapsedMillis is at most 1000. A slower press falls through to history navigation.
            if (myStopWatch.isRunning())
            {
                if (myBackCount >= 2)
                {
                    myStopWatch.stop();
                    myBackCount = 0;

                    if (myStopWatch.elapsedMillis() <= 1000L)
                    {
                        finish();
                        return true;
                    }
                }
            } else {
                myStopWatch.start();
            }

            if (myWebView.canGoBack())
            {
                myWebView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Quit closes the help screen; the event is still passed to the superclass.
            case R.id.Menu_QuitHelp:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
