/*
 * Sends the chosen uninstall reason and starts uninstalling. The text of the list item at
 * m_position, which each tap on the list records, is passed to UninstallFeedback, and then the
 * questionnaire activity finishes.
 */
package com.quanorix.emsw.main;

import android.view.View;

import com.quanorix.emsw.library.UninstallFeedback;

class SubmitClickListener implements View.OnClickListener {
    final UninstallQuestionActivity activity;

    SubmitClickListener(UninstallQuestionActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
		// get answer ..
        String respontName = (String) activity.m_listQuestions.getAdapter().getItem(activity.m_position);
		// send feedback ...
		new UninstallFeedback(activity).sendFeedbackAndUninstall(respontName);
		// on exit finish ...
		activity.finish();
	}
}
