package com.quanorix.emsw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.gui.RightSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.licence.LicenceServer;

/**
 * The support request: its checks on the fields, and the multipart upload to the support server
 * (suppreq.vendor.example, answered by the HTTPS stand-in host on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest
{
    private FeedbackActivity myForm;

    private void type(int id, String text)
    {
        ((EditText) myForm.findViewById(id)).setText(text);
    }

    /** Picks a row of a selector as the user does: tap the selector, then the row. */
    private void pick(int spinner, int row)
    {
        myForm.findViewById(spinner).performClick();
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemsCollection);
        rows.performItemClick(null, row, row);
        ((RightSpinner) myForm.findViewById(spinner)).setSelection(row);
    }

    private String refusal()
    {
        myForm.findViewById(R.id.buttonSubmit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    private void openForm()
    {
        myForm = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // the knowledge-base question that opens the form: go on to the form
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void theFormChecksItsFields()
    {
        openForm();
        assertEquals(myForm.getString(R.string.FeedBack_UserName_Error), refusal());
        type(R.id.editTextUserName, "EAV-12345678");
        assertEquals(myForm.getString(R.string.FeedBack_FirstName_Error), refusal());
        type(R.id.editTextFirstName, "Jana");
        assertEquals(myForm.getString(R.string.FeedBack_LastName_Error), refusal());
        type(R.id.editTextLastName, "Novak");
        type(R.id.editTextEmail, "jana.novak");
        assertEquals(myForm.getString(R.string.FeedBack_Email_Error), refusal());
        type(R.id.editTextEmail, "jana@mail.example");
        type(R.id.editTextEmailConfirm, "jan@mail.example");
        assertEquals(myForm.getString(R.string.FeedBack_Valid_Email_Error), refusal());
        type(R.id.editTextEmailConfirm, "jana@mail.example");
        ((RightSpinner) myForm.findViewById(R.id.spinnerCountry)).setSelection(0);
        assertEquals(myForm.getString(R.string.FeedBack_Country_Error), refusal());
        pick(R.id.spinnerCountry, 3);
        assertEquals(myForm.getString(R.string.FeedBack_CaseType_Error), refusal());
        pick(R.id.spinnerCaseType, 2);
        assertEquals(myForm.getString(R.string.FeedBack_IssueType_Error), refusal());
        pick(R.id.spinnerIssueType, 1);
        assertEquals(myForm.getString(R.string.FeedBack_Description_Error), refusal());
    }

    @Test
    public void aCompleteRequestIsUploaded() throws Exception
    {
        LicenceServer.start();
        LicenceServer.supportRequests.clear();
        openForm();
        type(R.id.editTextUserName, "EAV-12345678");
        type(R.id.editTextFirstName, "Jana");
        type(R.id.editTextLastName, "Novak");
        type(R.id.editTextEmail, "jana@mail.example");
        type(R.id.editTextEmailConfirm, "jana@mail.example");
        pick(R.id.spinnerCountry, 3);
        pick(R.id.spinnerCaseType, 2);
        pick(R.id.spinnerIssueType, 1);
        type(R.id.editTextDescription, "I forgot the password & the reminder.");
        ((CheckBox) myForm.findViewById(R.id.checkBoxLoggingFile)).setChecked(true);
        myForm.findViewById(R.id.buttonSubmit).performClick();

        for (long end = System.currentTimeMillis() + 15000; !myForm.isFinishing() && System.currentTimeMillis() < end; )
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(myForm.isFinishing());
        String upload = LicenceServer.supportRequests.get(LicenceServer.supportRequests.size() - 1);
        assertTrue(upload.contains("name=\"SupportRequestXML\""));
        assertTrue(upload, upload.contains("Jana"));
        assertTrue(upload, upload.contains("jana@mail.example"));
        assertTrue(upload, upload.contains("SPforgotten"));
        assertTrue(upload, upload.contains("password &amp; the reminder"));
        // the app's log goes as a second part, on its own line after the request
        assertTrue(upload, upload.contains("\r\n--*****\r\nContent-Disposition: post-data; name=\"SupportRequestAttachment\""));
    }
}
