/*
 * Questionnaire shown before uninstalling that lists reasons and passes the choice to its
 * listeners. onCreate fills the list from getUninstallReasons and wires three listeners that share
 * this activity's fields. A tap records the row in m_position and enables Submit. Skip uninstalls
 * without feedback, and Submit sends the reason at m_position.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.gui.AutoResizeTextView;

public class UninstallQuestionActivity extends Activity {
	ListView m_listQuestions;
	Button m_buttonSkip;
	Button m_buttonSubmit;
	/**
	 * Index of the chosen reason. It starts at 0, so the first row counts as chosen until a tap
	 * changes it.
	 */
	int m_position = 0;

	/**
	 * Sets the header text from a string resource. A missing header view is skipped.
	 */
	private void setMenuHeader(int result) {
		AutoResizeTextView ToolBarHeader = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
		if (ToolBarHeader != null) {
			ToolBarHeader.setText(getResources().getString(result));
		}
	}

	/**
	 * Builds the reason list in display order: six fixed reasons, two more only when feature 2 is
	 * active, and the final entry. This gives eight or nine rows.
	 */
	private ArrayAdapter getUninstallReasons() {
		ArrayAdapter arrayAdapterToReturn = new ArrayAdapter<String>(this, R.layout.simple_one_item_layout);
		// add all questions ..
		arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_01));
		arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_02));
		arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_03));
		arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_04));
		arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_05));
		arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_06));
		// feature dependent questions .. 
		if (FeatureChecker.isFeatureActive(2)) {
			arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_07));
			arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_08));
		}
		// last item is others
		arrayAdapterToReturn.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_09));
		// and return..
		return arrayAdapterToReturn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uninstall_question_layout);

		setMenuHeader(R.string.UninstalQuestionnaire_Title);

		m_buttonSkip = (Button) findViewById(R.id.buttonSkip);
		m_buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		m_listQuestions = (ListView) findViewById(R.id.listLanguage);

		m_listQuestions.setAdapter(getUninstallReasons());
		// choosing a reason enables submit ...
		m_listQuestions.setOnItemClickListener(new QuestionItemClickListener(this));
		// skip button to uninstall ...
		m_buttonSkip.setOnClickListener(new SkipClickListener(this));
		// submit feedback ...
		m_buttonSubmit.setOnClickListener(new SubmitClickListener(this));
	}
}
