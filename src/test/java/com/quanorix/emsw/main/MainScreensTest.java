package com.quanorix.emsw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.RightCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The main screen's options menu and the screens it opens, and the help pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest
{
    @Before
    public void freshProcess() throws Exception
    {
        FreshProcess.reset();
    }

    @Test
    public void optionsMenuOpensItsScreens()
    {
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainStartTest.idle();

        int[] items = { R.id.Menu_LoggingSettings, R.id.Menu_NotificationSettings, R.id.Menu_BetaFeedback, R.id.Menu_Aboutinfo };
        Class[] screens = { LoggingSettings.class, NotifiSettings.class, FeedbackActivity.class, AboutActivity.class };
        for (int i = 0; i < items.length; i++)
        {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggingSettingsSetTheLogMaskKeptForTheNextStart()
    {
        // the stored mask is applied at the start; none stored gives the antitheft events (4)
        assertEquals(4, LogHelper.getInstance().getMask());

        LoggingSettings screen = Robolectric.buildActivity(LoggingSettings.class).setup().get();
        ((RightCheckBox) screen.findViewById(R.id.checkBoxAntitheft)).setChecked(false);
        ((RightCheckBox) screen.findViewById(R.id.checkBoxAntivirus)).setChecked(true);
        ((RightCheckBox) screen.findViewById(R.id.checkBoxUpdate)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.Update_Menu_Settings_Done);

        assertTrue(screen.isFinishing());
        assertEquals(1 | 16, LogHelper.getInstance().getMask());
        EmsApplication app = (EmsApplication) screen.getApplication();
        assertEquals(1 | 16, app.getSettings().getInt("Logging_BITMASK", 4));
        assertTrue(app.getSettings().getBoolean("Logging_Update", false));
        LogHelper.getInstance().setMask(0);
        LogHelper.getInstance().LoadMask(app);
        assertEquals(1 | 16, LogHelper.getInstance().getMask());
    }

    @Test
    public void notificationSettingsHideTheStatusIcon()
    {
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        OngoingNotification.getInstance().setState(app, NotificationState.AllOk);
        assertTrue(shadowOf(manager).getNotification(26985) != null);

        NotifiSettings screen = Robolectric.buildActivity(NotifiSettings.class).setup().get();
        RightCheckBox show = (RightCheckBox) screen.findViewById(R.id.checkBoxNotifiEnabled);
        assertTrue(show.isChecked());
        show.setChecked(false);
        shadowOf(screen).clickMenuItem(R.id.Update_Menu_Settings_Done);

        assertFalse(app.getSettings().getBoolean("NOTIFICATION_SHOW_ICON", true));
        // from now on an all-ok state shows no icon; a warning still shows, but can be cleared
        OngoingNotification.getInstance().setState(app, NotificationState.AllOk);
        assertNull(shadowOf(manager).getNotification(26985));
        OngoingNotification.getInstance().setState(app, NotificationState.Warning);
        assertEquals(0, shadowOf(manager).getNotification(26985).flags & Notification.FLAG_ONGOING_EVENT);
        app.getSettings().putBoolean("NOTIFICATION_SHOW_ICON", true);
    }

    @Test
    public void aboutShowsVersionsAndLicence()
    {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String versions = ((TextView) about.findViewById(R.id.textViewVersions)).getText().toString();
        assertTrue(versions.startsWith("1.0 " + about.getString(R.string.Main_About_Dialog_DB)));
        assertEquals(about.getString(R.string.ActivationTypeActivity_Heaader), ((TextView) about.findViewById(R.id.textViewLicense)).getText().toString());
    }

    @Test
    public void languageChoiceIsStoredAndApplied()
    {
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        Locale phone = Locale.getDefault();
        try
        {
            LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            ListView languages = (ListView) screen.findViewById(R.id.listLanguage);
            // the phone's language, then each translated asset folder that ships (values-de)
            assertEquals(2, languages.getAdapter().getCount());
            assertEquals(screen.getString(R.string.German_lan), languages.getAdapter().getItem(1));
            assertEquals(0, languages.getCheckedItemPosition());

            languages.setItemChecked(1, true);
            shadowOf(screen).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);
            assertEquals("de", app.getSettings().getStringOr("APP_LANGUAGE_SHORTCUT", ""));
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());

            // applied as the program does at its start: the help and the licence agreement are German
            Tools.applyLanguageSetting(app);
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
            WebView web = (WebView) ((FrameLayout) help.findViewById(R.id.webViewHelpContainer)).getChildAt(0);
            assertEquals("file:///android_asset/values-de/an_index.htm", shadowOf(web).getLastLoadedUrl());
            MainStartTest.start();
            WebView eula = (WebView) MainStartTest.eula().findViewById(R.id.webViewHelp);
            assertEquals("file:///android_asset/values-de/eula.htm", shadowOf(eula).getLastLoadedUrl());
            LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            assertEquals(1, ((ListView) again.findViewById(R.id.listLanguage)).getCheckedItemPosition());
            assertEquals(again.getString(R.string.German_lan), ((TextView) again.findViewById(R.id.language)).getText().toString());
        }
        finally
        {
            app.getSettings().putString("APP_LANGUAGE_SHORTCUT", "");
            Locale.setDefault(phone);
            Tools.applyLanguageSetting(app);
        }
    }

    @Test
    public void helpShowsEachModulesPage()
    {
        String[] pages = { "an_index.htm", "an_antivirus.htm", "an_antispam.htm", "an_antitheft.htm", "an_security_audit.htm", "an_update.htm", "an_password.htm" };
        for (int page = 0; page < pages.length; page++)
        {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra(HelpActivity.HELP_FILE_NAME, page);
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            WebView web = (WebView) ((FrameLayout) help.findViewById(R.id.webViewHelpContainer)).getChildAt(0);
            assertEquals("file:///android_asset/default/" + pages[page], shadowOf(web).getLastLoadedUrl());
        }
    }
}
