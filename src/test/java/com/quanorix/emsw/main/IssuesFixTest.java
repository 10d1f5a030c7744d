package com.quanorix.emsw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.NewGenerationWebActivity;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.VersionCheckActivity;
import com.quanorix.emsw.password.PasswordTabActivity;
import com.quanorix.emsw.update.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Security issues: the status bits give their rows, and each row opens the screen that fixes it.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuesFixTest
{
    private static SecurityIssue issue(SecurityIssueAdapter issues, int position)
    {
        return (SecurityIssue) issues.getItem(position);
    }

    @Test
    public void issuesScreenListsTheStatusAndOpensTheFix() throws Exception
    {
        FreshProcess.reset();
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        PasswordManager.initialize(app).clearPassword();

        IssuesFixActivity activity = Robolectric.buildActivity(IssuesFixActivity.class).setup().get();

        SecurityIssueAdapter issues = activity.myIssueAdapter;
        int noPassword = -1;
        for (int i = 0; i < issues.getCount(); i++)
            if (issue(issues, i).getTitle().equals(app.getString(R.string.SecurityIssue_No_Password)))
                noPassword = i;
        assertTrue(noPassword >= 0);
        assertEquals(app.getResources().getColor(R.color.dark_red), issue(issues, noPassword).getColor());

        ListView list = (ListView) activity.findViewById(R.id.listViewItemsToFix);
        list.performItemClick(null, noPassword, noPassword);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachStatusBitGivesItsRow()
    {
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityIssueAdapter issues = new SecurityIssueAdapter(screen, R.layout.listview_issue_item, app);

        // warnings only: old database, automatic update off, a new program version
        app.getSettings().putString("UPDATES_VERSION", "9.9.9");
        issues.updateIssues(0x1 | 0x2 | 0x800);
        assertEquals(3, issues.getCount());
        assertEquals(app.getString(R.string.SecurityIssue_Old_DB), issue(issues, 0).getTitle());
        assertEquals(app.getString(R.string.SecurityIssue_AutoUpdate_DB), issue(issues, 1).getTitle());
        assertTrue(issue(issues, 2).getDescription().endsWith(" 9.9.9"));
        assertEquals(app.getResources().getColor(R.color.black), issue(issues, 0).getColor());

        // a red bit turns every row red; rows follow the order of the checks, not of the bits
        issues.updateIssues(0x10 | 0x1 | 0x1000);
        assertEquals(3, issues.getCount());
        assertEquals(app.getString(R.string.SecurityIssue_Old_DB), issue(issues, 0).getTitle());
        assertEquals(app.getString(R.string.SecurityIssue_No_Password), issue(issues, 1).getTitle());
        assertEquals(app.getString(R.string.eol_important), issue(issues, 2).getTitle());
        assertEquals(app.getResources().getColor(R.color.dark_red), issue(issues, 0).getColor());

        // the rows open their screens: the database update, the offer of the web edition
        issue(issues, 0).launch(screen);
        assertEquals(UpdateActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        issue(issues, 2).launch(screen);
        assertEquals(NewGenerationWebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        issues.updateIssues(0x800);
        issue(issues, 0).launch(screen);
        assertEquals(VersionCheckActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
