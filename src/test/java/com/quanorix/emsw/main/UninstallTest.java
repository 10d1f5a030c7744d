package com.quanorix.emsw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.licence.LicenceServer;

/**
 * The uninstall wizard: the questionnaire's answer goes to register.example/unregister, then the
 * system uninstall screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest
{
    @Test
    public void wizardAsksWhyAndSendsTheAnswerBeforeUninstalling() throws Exception
    {
        UninstallWizard wizard = Robolectric.buildActivity(UninstallWizard.class).setup().get();
        // no device administrator to remove: the uninstall step is open at once
        wizard.onWindowFocusChanged(true);
        assertTrue(wizard.findViewById(R.id.buttonUninstall).isEnabled());
        wizard.findViewById(R.id.buttonUninstall).performClick();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(UninstallQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(wizard.isFinishing());

        LicenceServer.start();
        LicenceServer.unregisterRequests.clear();
        UninstallQuestionActivity question = Robolectric.buildActivity(UninstallQuestionActivity.class, next).setup().get();
        ListView reasons = (ListView) question.findViewById(R.id.listLanguage);
        assertEquals(9, reasons.getAdapter().getCount());
        reasons.performItemClick(null, 5, 5);
        question.findViewById(R.id.buttonSubmit).performClick();

        assertEquals(1, LicenceServer.unregisterRequests.size());
        String report = LicenceServer.unregisterRequests.get(0);
        assertTrue(report, report.contains("UNINSTALLREPORTREQUEST"));
        assertTrue(report, report.contains("VALUE=\"EMS_UNINSTALL_FEEDBACK_06\""));
        assertTrue(((EmsApplication) question.getApplication()).getSettings().getBoolean("SEND_UNINSTALL_FEEDBACK", false));
        Intent delete = shadowOf(question).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.quanorix.emsw", delete.getDataString());
        assertTrue(question.isFinishing());
    }

    @Test
    public void skippingTheQuestionUninstallsWithoutReport()
    {
        UninstallQuestionActivity question = Robolectric.buildActivity(UninstallQuestionActivity.class).setup().get();
        question.findViewById(R.id.buttonSkip).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(question).getNextStartedActivity().getAction());
        assertFalse(((EmsApplication) RuntimeEnvironment.getApplication()).getSettings().getBoolean("SEND_UNINSTALL_FEEDBACK", false));
    }
}
