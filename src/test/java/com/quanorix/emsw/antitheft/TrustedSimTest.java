package com.quanorix.emsw.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.AntitheftTestSupport;
import com.quanorix.emsw.antitheft.commands.SimCardFileIO;
import com.quanorix.emsw.antitheft.commands.SimCardStore;
import com.quanorix.emsw.antitheft.commands.SimTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Trusted SIM cards: add the SIM in the phone, edit, delete, clear all; stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class TrustedSimTest {
    private static final String IMSI = "231011234567890";
    private Context app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
    }

    private List stored() {
        return new SimCardFileIO(app).loadRecipients("simcards.sdf");
    }

    private ActivityController<SIMCardCollectionActivity> open() throws Exception {
        ActivityController<SIMCardCollectionActivity> c = Robolectric.buildActivity(SIMCardCollectionActivity.class).setup();
        AntitheftTestSupport.waitFor(() -> c.get().mySimInDevice != null, 5000);
        return c;
    }

    private void store(String alias, String imsi) {
        List sims = new ArrayList();
        sims.add(SimTools.createIdentityFor(alias, imsi));
        new SimCardFileIO(app).saveRecipients("simcards.sdf", sims);
    }

    @Test
    public void simInThePhoneIsAddedUnderAnAliasAndStored() throws Exception {
        ActivityController<SIMCardCollectionActivity> c = open();

        c.get().onAddSimButtonClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.editReceipentButton).performClick();
        Dialog aliasDialog = ShadowDialog.getLatestDialog();
        ((EditText) aliasDialog.findViewById(R.id.editTextInput)).setText("Home");
        aliasDialog.findViewById(R.id.buttonPositive).performClick();
        c.pause();

        assertEquals(1, stored().size());
        assertEquals("Home", ((com.quanorix.emsw.antitheft.commands.DeviceIdentity) stored().get(0)).getSubscriberId());
        assertEquals(IMSI, ((com.quanorix.emsw.antitheft.commands.DeviceIdentity) stored().get(0)).getDeviceId());
    }

    @Test
    public void storedSimIsEdited() {
        store("Home", IMSI);
        SimCardStore.getInstance(app).setReady(true);
        Intent edit = new Intent(app, SIMEditActivity.class).putExtra(SIMCardCollectionActivity.SIMDATA_INDEX, 0);
        SIMEditActivity editor = Robolectric.buildActivity(SIMEditActivity.class, edit).setup().get();
        assertEquals("Home", editor.myInputAlias.getText().toString());

        editor.myInputAlias.setText("Work");
        editor.myPositiveButton.performClick();

        assertTrue(editor.isFinishing());
        assertEquals("Work", ((com.quanorix.emsw.antitheft.commands.DeviceIdentity) SimCardStore.getInstance(app).getItems().get(0)).getSubscriberId());
        assertTrue(SIMCardCollectionActivity.ChangesWereMade);
    }

    @Test
    public void wrongImsiIsRefused() {
        Intent add = new Intent(app, SIMAddActivity.class);
        SIMAddActivity editor = Robolectric.buildActivity(SIMAddActivity.class, add).setup().get();
        editor.myInputAlias.setText("Home");
        editor.myInputIMSI.setText("23101x");
        editor.myPositiveButton.performClick();

        assertEquals(0, SimCardStore.getInstance(app).getItems().size());
        assertEquals(app.getString(R.string.Antitheft_WrongIMSI_Text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storedSimIsDeletedAndAllAreCleared() throws Exception {
        store("Home", IMSI);
        ActivityController<SIMCardCollectionActivity> c = open();
        assertEquals(1, c.get().myListViewItemAdapter.getCount());

        c.get().myListViewItemAdapter.setSelectedPosition(0);
        c.get().showDeleteSelectedDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        c.pause();
        assertEquals(0, stored().size());

        store("Home", IMSI);
        c = open();
        shadowOf(c.get()).clickMenuItem(R.id.Antitheft_Menu_RemoveAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause();
        assertEquals(0, stored().size());
    }
}
