package com.quanorix.emsw.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.widget.EditText;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.AntitheftTestSupport;
import com.quanorix.emsw.antitheft.commands.Recipient;
import com.quanorix.emsw.antitheft.commands.RecipientFactory;
import com.quanorix.emsw.antitheft.commands.RecipientStore2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Trusted friends: typed in or picked from contacts, edited, deleted one by one or all; stored in recipients.rcf. */
@RunWith(RobolectricTestRunner.class)
public class TrustedFriendsTest {
    private static final String PHONE = "+421900111222";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** What a fresh start reads from the file. */
    private List readBack() {
        RecipientStore2 store = new RecipientStore2(app);
        store.setReady(true);
        return store.getItems();
    }

    private void storeOne(String name) {
        RecipientStore2.getInstance(app).getItems().add(RecipientFactory.createRecipient(name, PHONE));
        RecipientStore2.getInstance(app).isReady();
    }

    @Test
    public void typedFriendIsAddedAndStored() {
        ActivityController<RecipientCollectionActivity> list = Robolectric.buildActivity(RecipientCollectionActivity.class).setup();
        list.get().onAddReceipentButtonClicked(null);
        Intent add = shadowOf(app).getNextStartedActivity();
        RecipientAddActivity editor = Robolectric.buildActivity(RecipientAddActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.editTextInput1)).setText("Anna");
        ((EditText) editor.findViewById(R.id.editTextInput2)).setText(PHONE);
        editor.findViewById(R.id.buttonPositive).performClick();
        assertTrue(editor.isFinishing());
        list.pause();

        List friends = readBack();
        assertEquals(1, friends.size());
        assertEquals("Anna", ((Recipient) friends.get(0)).getDisplayName(app));
        assertEquals(PHONE, ((Recipient) friends.get(0)).getPhoneNumbers(app, true).get(0));
    }

    /** A phone book holding one contact, Anna, with one number. */
    public static class PhoneBook extends ContentProvider {
        static boolean annaDeleted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor anna = new MatrixCursor(new String[] {Contacts._ID, Contacts.LOOKUP_KEY,
                    Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Phone.NUMBER});
            if (!annaDeleted)
                anna.addRow(new Object[] {7L, "anna", "Anna", 1, PHONE});
            return anna;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void friendPickedFromContactsIsStoredWithAllHerNumbers() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        RecipientAddActivity editor = Robolectric.buildActivity(RecipientAddActivity.class).setup().get();
        editor.findViewById(R.id.buttonAddFromContact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
        assertEquals("Anna", editor.myInputName.getText().toString());
        editor.myPositiveButton.performClick();
        assertTrue(editor.isFinishing());
        RecipientStore2.getInstance(app).isReady();

        Recipient anna = (Recipient) readBack().get(0);
        assertEquals("Anna", anna.getDisplayName(app));
        assertEquals(80, ((com.quanorix.emsw.library.ObjectPair) anna.getEntries().get(0)).first);
        assertEquals(PHONE, anna.getPhoneNumbers(app, true).get(0));

        // once she is deleted from the contacts, the other friends still load
        storeOne("Bob");
        PhoneBook.annaDeleted = true;
        try {
            List friends = readBack();
            assertEquals(1, friends.size());
            assertEquals("Bob", ((Recipient) friends.get(0)).getDisplayName(app));
        } finally {
            PhoneBook.annaDeleted = false;
        }
    }

    @Test
    public void friendWithoutNumberIsRefused() {
        RecipientAddActivity editor = Robolectric.buildActivity(RecipientAddActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.editTextInput1)).setText("Anna");
        editor.findViewById(R.id.buttonPositive).performClick();

        assertEquals(app.getString(R.string.MissingTelNum_Text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, RecipientStore2.getInstance(app).getItems().size());
    }

    @Test
    public void storedFriendIsEdited() {
        storeOne("Anna");
        ActivityController<RecipientCollectionActivity> list = Robolectric.buildActivity(RecipientCollectionActivity.class).setup();
        list.get().myRecipientAdapter.setSelectedPosition(0);
        list.get().onEditReceipentButtonClicked(null);
        RecipientEditActivity editor = Robolectric.buildActivity(RecipientEditActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Anna", editor.myInputName.getText().toString());

        editor.myInputName.setText("Anna B");
        editor.myPositiveButton.performClick();
        list.pause();

        assertEquals("Anna B", ((Recipient) readBack().get(0)).getDisplayName(app));
    }

    @Test
    public void friendsAreDeletedOneOrAll() {
        storeOne("Anna");
        ActivityController<RecipientCollectionActivity> list = Robolectric.buildActivity(RecipientCollectionActivity.class).setup();
        list.get().myRecipientAdapter.setSelectedPosition(0);
        list.get().onDeleteReceipentButtonClicked(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.pause();
        assertEquals(0, readBack().size());

        storeOne("Anna");
        storeOne("Bob");
        list = Robolectric.buildActivity(RecipientCollectionActivity.class).setup();
        shadowOf(list.get()).clickMenuItem(R.id.Antitheft_Menu_DeleteAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.pause();
        assertEquals(0, readBack().size());
    }
}
