package com.quanorix.emsw.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the tapped position and enables Submit. A later tap overwrites the earlier choice.
 */
class QuestionItemClickListener implements AdapterView.OnItemClickListener {
	final UninstallQuestionActivity activity;

	QuestionItemClickListener(UninstallQuestionActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// get current position ...
		activity.m_position = position;
		// if position choosen, then feedback can be send ..
		activity.m_buttonSubmit.setEnabled(true);
	}
}
