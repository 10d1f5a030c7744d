package com.quanorix.emsw.antitheft.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.antitheft.services.CommandHandlerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The wipe: what it deletes and whom it tells. */
@RunWith(RobolectricTestRunner.class)
public class WipeTest {
    private static final String FRIEND = "+421900111222";
    private EmsApplication app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        AntitheftTestSupport.setPassword(app, "secret");
        RecipientStore2.getInstance(app).getItems().add(RecipientFactory.createRecipient("Anna", FRIEND));
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        photo = new File(dir, "photo.jpg");
        new FileOutputStream(photo).close();
    }

    private boolean wiped() {
        List<Uri> deleted = shadowOf(app.getContentResolver()).getDeletedUris();
        return deleted.contains(ContactsContract.RawContacts.CONTENT_URI)
                && deleted.contains(Uri.parse("content://sms"))
                && deleted.contains(CallLog.Calls.CONTENT_URI)
                && Environment.getExternalStorageDirectory().listFiles().length == 0;
    }

    @Test
    public void wipeCommandDeletesThePhoneDataAndConfirms() throws Exception {
        Intent intent = new Intent(app, CommandHandlerService.class)
                .putExtra(CommandHandlerService.SMS_BODY, Command.Wipe.toString())
                .putExtra(CommandHandlerService.SMS_ADDRESS, FRIEND)
                .putExtra(CommandHandlerService.SMS_COMMAND, "")
                .putExtra(CommandHandlerService.SMS_USER_TEXT, "");
        Robolectric.buildService(CommandHandlerService.class, intent).create().startCommand(0, 1);

        AntitheftTestSupport.waitFor(() -> wiped(), 5000);
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("#RC# DS"));
    }

    @Test
    public void workerDeletesContactsMessagesCallLogAndCardThenReportsToFriends() {
        app.getSettings().putInt("ANTITHEFT_WIPE_STARTED", 1);

        new WipeWorker(new WipeController(app)).run();

        assertTrue(wiped());
        assertEquals(FRIEND, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(0, app.getSettings().getInt("ANTITHEFT_WIPE_STARTED", -1));
    }
}
