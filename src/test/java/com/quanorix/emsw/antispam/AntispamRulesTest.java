package com.quanorix.emsw.antispam;

import static com.quanorix.emsw.antispam.AntispamTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.ObjectPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The rules list: add (typed number or picked contact), edit, delete one, delete all; the list is
 * saved when the screen is left and read back at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AntispamRulesTest
{
	ActivityController<AntispamRulesListActivity> listController;
	AntispamRulesListActivity list;

	@Before
	public void setUp() throws Exception
	{
		reset();
	}

	private void openList()
	{
		listController = Robolectric.buildActivity(AntispamRulesListActivity.class).setup();
		list = listController.get();
	}

	/** Leaving the list saves it; a new start reads it back from the file. */
	private List reloadFromFile()
	{
		listController.pause();
		AntispamRulesListManager.getInstance(context()).reload();
		AntispamRulesListManager.getInstance(context()).setReady(true);
		return rules();
	}

	private <T extends Activity> T openStarted(Class<T> c)
	{
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	private void clickInLatestDialog(int id)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	@Test
	public void typedRuleIsAddedSavedAndReadBack()
	{
		AntispamFilter.initAntispamFilter(context().getContentResolver(), context());
		openList();
		list.findViewById(R.id.buttonAddNewRule).performClick();
		AntispamRuleAddActivity add = openStarted(AntispamRuleAddActivity.class);
		((EditText) add.findViewById(R.id.editTextContactName)).setText("Spam Shop");
		((EditText) add.findViewById(R.id.EditTextPhone)).setText("+421900123456");
		add.myRuleInCall.setSelection(1);
		add.findViewById(R.id.ButtonAntispamDone).performClick();
		assertTrue(add.isFinishing());

		list.onWindowFocusChanged(true);
		assertEquals(1, ((ListView) list.findViewById(R.id.ListViewRulesList)).getAdapter().getCount());
		List saved = reloadFromFile();
		assertEquals(1, saved.size());
		AntispamRule rule = (AntispamRule) saved.get(0);
		assertEquals("Spam Shop", rule.getDisplayName(context()));
		assertEquals(Arrays.asList("+421900123456"), rule.getPhoneNumbers(context(), true));
		assertFalse(rule.isAllowSms());
		assertTrue(rule.isAllowInCall());
		assertTrue(shadowOf(context()).getBroadcastIntents().stream()
				.anyMatch(i -> "BROADCAST_ANTISPAM_UPDATE_RULES_LIST".equals(i.getAction())));
		// the receiver, behind its licence check, hands the new list to the filter
		assertEquals(0, AntispamFilter.rulesList.checkNumber(0, "+421900123456"));
		new AntispamIntentReceiver().handleIntent(context(), new Intent("BROADCAST_ANTISPAM_UPDATE_RULES_LIST"));
		assertEquals(1, AntispamFilter.rulesList.checkNumber(0, "+421900123456"));
	}

	@Test
	public void pickedContactWithSomeOfItsNumbersIsSavedAndReadBack()
	{
		Uri friend = FakePhoneProvider.addContact("Pushy Seller", "+421900000011", "+421900000012");
		openList();
		list.findViewById(R.id.buttonAddNewRule).performClick();
		AntispamRuleAddActivity add = openStarted(AntispamRuleAddActivity.class);
		add.findViewById(R.id.ButtonContacts).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(friend));
		assertEquals("Pushy Seller", ((EditText) add.findViewById(R.id.editTextContactName)).getText().toString());

		// keep only the second number
		ObjectPair second = (ObjectPair) add.myPhoneSelector.getItems().get(1);
		add.myPhoneSelector.setSelectedItems(Arrays.asList(second));
		add.mySelectionChanged.onSelectionChanged(add.myPhoneSelector.getSelectedItems());
		add.findViewById(R.id.ButtonAntispamDone).performClick();

		AntispamRule rule = (AntispamRule) reloadFromFile().get(0);
		assertEquals("Pushy Seller", rule.getDisplayName(context()));
		assertEquals(Arrays.asList("+421900000012"), rule.getPhoneNumbers(context(), true));
	}

	@Test
	public void ruleIsEdited()
	{
		rules().add(typedRule("Old Name", "+421900555555", false, false, false, false));
		openList();
		Intent edit = new Intent(context(), AntispamRuleEditActivity.class).setAction("ANTISPAM_EDIT_RULE")
				.putExtra("ANTISPAM_RULE_INDEX", 0);
		AntispamRuleEditActivity editor = Robolectric.buildActivity(AntispamRuleEditActivity.class, edit).setup().get();
		EditText name = (EditText) editor.findViewById(R.id.editTextContactName);
		assertEquals("Old Name", name.getText().toString());
		assertEquals("+421900555555", ((EditText) editor.findViewById(R.id.EditTextPhone)).getText().toString());
		name.setText("New Name");
		editor.myRuleSMS.setSelection(1);
		editor.findViewById(R.id.ButtonAntispamDone).performClick();

		AntispamRule rule = (AntispamRule) reloadFromFile().get(0);
		assertEquals("New Name", rule.getDisplayName(context()));
		assertTrue(rule.isAllowSms());
		assertFalse(rule.isAllowMms());
	}

	@Test
	public void blankNameIsRefusedWhenEditing()
	{
		rules().add(typedRule("Old Name", "+421900555555", false, false, false, false));
		Intent edit = new Intent(context(), AntispamRuleEditActivity.class).setAction("ANTISPAM_EDIT_RULE")
				.putExtra("ANTISPAM_RULE_INDEX", 0);
		AntispamRuleEditActivity editor = Robolectric.buildActivity(AntispamRuleEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.editTextContactName)).setText(" ");
		editor.findViewById(R.id.ButtonAntispamDone).performClick();
		assertFalse(editor.isFinishing());
		assertEquals("Old Name", ((AntispamRule) rules().get(0)).getDisplayName(context()));
	}

	@Test
	public void oneRuleIsDeleted()
	{
		rules().add(typedRule("Alpha", "+421900000021", false, false, false, false));
		rules().add(typedRule("Beta", "+421900000022", false, false, false, false));
		AntispamRulesListManager.getInstance(context()).isReady();   // the two rules are in the file
		openList();
		ListView view = (ListView) list.findViewById(R.id.ListViewRulesList);
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		clickInLatestDialog(R.id.deleteReceipentButton);
		clickInLatestDialog(R.id.buttonPositive);

		assertEquals(1, view.getAdapter().getCount());
		List saved = reloadFromFile();
		assertEquals(1, saved.size());
		assertEquals("Beta", ((AntispamRule) saved.get(0)).getDisplayName(context()));
	}

	@Test
	public void allRulesAreDeleted()
	{
		rules().add(typedRule("Alpha", "+421900000021", false, false, false, false));
		rules().add(typedRule("Beta", "+421900000022", false, false, false, false));
		AntispamRulesListManager.getInstance(context()).isReady();   // the two rules are in the file
		openList();
		shadowOf(list).clickMenuItem(R.id.Antispam_Menu_Ruleslist_DeleteAll);
		clickInLatestDialog(R.id.buttonPositive);

		assertEquals(0, ((ListView) list.findViewById(R.id.ListViewRulesList)).getAdapter().getCount());
		assertEquals(0, reloadFromFile().size());
		assertEquals(0, context().getFileStreamPath("RulesList.lst").length());
	}
}
