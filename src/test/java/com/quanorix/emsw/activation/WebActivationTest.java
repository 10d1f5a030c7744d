package com.quanorix.emsw.activation;

import static com.quanorix.emsw.activation.ActivationTestSupport.dialogText;
import static com.quanorix.emsw.activation.ActivationTestSupport.nextLicenceRequest;
import static com.quanorix.emsw.activation.ActivationTestSupport.node;
import static com.quanorix.emsw.activation.ActivationTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationActivityResolver;
import com.quanorix.emsw.activation.core.ActivationException;
import com.quanorix.emsw.activation.core.LicenseState;
import com.quanorix.emsw.activation.web.ActivateActivation;
import com.quanorix.emsw.activation.web.ActivateRegistration;
import com.quanorix.emsw.activation.web.ActivateTrial;
import com.quanorix.emsw.activation.web.BuyNowActivity;
import com.quanorix.emsw.activation.web.RenewActivity;
import com.quanorix.emsw.activation.web.WebActivationActivity;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.licence.LicenceServer;

/**
 * Web (and japan) activation: the overview by licence state, the requests each screen sends to the
 * licence server stand-in, the field checks and the refusal shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivationTest {

    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        LicenceServer.start();
        LicenceServer.licenceRequests.clear();
        Native.isInitialized = false;
    }

    /** Waits for the refusal dialog: its title carries the server's code, its text the mapped message. */
    static void assertRefusalShown(ActivationActivity screen) throws InterruptedException {
        String title = screen.getString(R.string.Activation_FailedDialog_Title);
        waitUntil(() -> dialogText().contains(title));
        Matcher code = Pattern.compile(Pattern.quote(title) + " (-?\\d+)").matcher(dialogText());
        assertTrue(dialogText(), code.find());
        assertTrue(dialogText().contains(ActivationException.getErrorMessage(screen, Integer.parseInt(code.group(1)))));
        assertTrue(screen.myActivateButton.isEnabled());
        assertEquals(LicenseState.NotActivated, ((EmsApplication) screen.getApplication()).getState());
    }

    static String encoded(String text) throws Exception {
        byte[] utf16 = text.getBytes("UTF-16");
        byte[] bytes = new byte[utf16.length - 2];
        System.arraycopy(utf16, 2, bytes, 0, bytes.length);
        Native.ScanIceEncrypt(bytes, 0, bytes.length);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Test
    public void overviewOffersEveryWayInWhileNotActivated() {
        assertEquals(WebActivationActivity.class, ActivationActivityResolver.getActivityClass());
        // the EULA comes first
        WebActivationActivity first = Robolectric.buildActivity(WebActivationActivity.class).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
        WebActivationActivity screen = Robolectric.buildActivity(WebActivationActivity.class).setup().get();
        assertEquals(app.getString(R.string.ActivationHeaderNotAct),
                ((TextView) screen.findViewById(R.id.activation_Date)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listViewItemsToFix);
        String[] names = { app.getString(R.string.ActivationTypeActivity_Trial),
                app.getString(R.string.ActivationTypeActivity_Registration),
                app.getString(R.string.ActivationTypeActivity_Activation),
                app.getString(R.string.ActivationTypeActivity_Renew),
                app.getString(R.string.ActivationTypeActivity_BuyNow) };
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((ActivationAction) list.getAdapter().getItem(i)).getName());
        }
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivateTrial.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void trialChecksFieldsThenSendsEmailAndCountryAndShowsRefusal() throws Exception {
        ActivateTrial screen = Robolectric.buildActivity(ActivateTrial.class).setup().get();
        screen.myEmail.setText("no-address");
        screen.myActivateButton.performClick();
        assertTrue(dialogText().contains(app.getString(R.string.FeedBack_Email_Error)));

        // the SIM gives no country here, so one must be picked
        screen.myEmail.setText("user@example.com");
        screen.myActivateButton.performClick();
        assertTrue(dialogText().contains(app.getString(R.string.FeedBack_Country_Error)));

        screen.countryspinner.setSelection(1);
        screen.myActivateButton.performClick();
        String request = nextLicenceRequest(1);
        assertEquals("4", node(request, "UidType"));
        assertEquals("user@example.com", node(request, "EmailAddress"));
        assertEquals(SimTools.getCountryName(app, (String) screen.countryspinner.getSelectedItem(), 1, 2),
                node(request, "CountryCode"));
        assertRefusalShown(screen);
    }

    @Test
    public void registrationSendsKeyAndEmail() throws Exception {
        ActivateRegistration screen = Robolectric.buildActivity(ActivateRegistration.class).setup().get();
        screen.myEmail.setText("user@example.com");
        screen.myActivateButton.performClick();
        assertTrue(dialogText().contains(app.getString(R.string.Activation_Dialog_MissingData_Registration_Text)));

        ((TextView) screen.findViewById(R.id.edittextPassword)).setText("KEY-1234-5678");
        screen.myActivateButton.performClick();
        String request = nextLicenceRequest(1);
        assertEquals("2", node(request, "UidType"));
        assertEquals("KEY-1234-5678", node(request, "SerialNumber"));
        assertEquals("user@example.com", node(request, "EmailAddress"));
        assertRefusalShown(screen);
    }

    @Test
    public void activationSendsEncodedCredentials() throws Exception {
        ActivateActivation screen = Robolectric.buildActivity(ActivateActivation.class).setup().get();
        screen.myActivateButton.performClick();
        assertTrue(dialogText().contains(app.getString(R.string.FeedBack_UserName_Error)));

        ((TextView) screen.findViewById(R.id.edittextUserName)).setText("EAV-12345678");
        screen.myActivateButton.performClick();
        assertTrue(dialogText().contains(app.getString(R.string.Password_EmptyPassword_Dialog_Title)));

        ((TextView) screen.findViewById(R.id.edittextPassword)).setText("secret");
        screen.myActivateButton.performClick();
        String request = nextLicenceRequest(1);
        assertEquals("8", node(request, "UidType"));
        assertEquals(encoded("EAV-12345678"), node(request, "LicenseUsername"));
        assertEquals(encoded("secret"), node(request, "LicensePassword"));
        assertRefusalShown(screen);
    }

    @Test
    public void renewSendsKeyAndCredentials() throws Exception {
        RenewActivity screen = Robolectric.buildActivity(RenewActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.edittextUserName)).setText("EAV-12345678");
        ((TextView) screen.findViewById(R.id.edittextPassword)).setText("secret");
        screen.myActivateButton.performClick();
        assertTrue(dialogText().contains(app.getString(R.string.FeedBack_Email_Error)));

        screen.myEmail.setText("RENEW-KEY-1");
        screen.myActivateButton.performClick();
        String request = nextLicenceRequest(1);
        assertEquals("2", node(request, "UidType"));
        assertEquals("RENEW-KEY-1", node(request, "SerialNumber"));
        assertEquals(encoded("EAV-12345678"), node(request, "LicenseUsername"));
        assertRefusalShown(screen);
    }

    @Test
    public void buyNowScreensShowThePurchaseAddress() {
        TextView web = (TextView) Robolectric.buildActivity(BuyNowActivity.class).setup().get()
                .findViewById(R.id.textViewInfoBuy);
        URLSpan[] links = ((Spanned) web.getText()).getSpans(0, web.getText().length(), URLSpan.class);
        assertEquals("http://shop.example/purchase", links[0].getURL());

        TextView japan = (TextView) Robolectric.buildActivity(com.quanorix.emsw.activation.japan.BuyNowActivity.class)
                .setup().get().findViewById(R.id.textViewInfoBuy);
        assertTrue(japan.getText().toString().contains("http://shop.example/purchase"));
    }

    @Test
    public void japanOverviewTrialAndActivation() throws Exception {
        app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
        ListView list = (ListView) Robolectric.buildActivity(com.quanorix.emsw.activation.japan.JapanActivationActivity.class)
                .setup().get().findViewById(R.id.listViewItemsToFix);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.ActivationTypeActivity_Trial),
                ((ActivationAction) list.getAdapter().getItem(0)).getName());

        com.quanorix.emsw.activation.japan.ActivateTrial trial = Robolectric
                .buildActivity(com.quanorix.emsw.activation.japan.ActivateTrial.class).setup().get();
        trial.myEmail.setText("user@example.com");
        trial.countryspinner.setSelection(1);
        trial.myActivateButton.performClick();
        String request = nextLicenceRequest(1);
        assertEquals("4", node(request, "UidType"));
        assertEquals("user@example.com", node(request, "EmailAddress"));
        assertRefusalShown(trial);

        com.quanorix.emsw.activation.japan.ActivateActivation activation = Robolectric
                .buildActivity(com.quanorix.emsw.activation.japan.ActivateActivation.class).setup().get();
        ((TextView) activation.findViewById(R.id.edittextUserName)).setText("EAV-12345678");
        ((TextView) activation.findViewById(R.id.edittextPassword)).setText("secret");
        activation.myActivateButton.performClick();
        request = nextLicenceRequest(2);
        assertEquals("8", node(request, "UidType"));
        assertEquals(encoded("secret"), node(request, "LicensePassword"));
        assertRefusalShown(activation);
    }
}
