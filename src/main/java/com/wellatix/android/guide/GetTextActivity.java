/*
 * A single-field text editor that hands the field's current text back to the caller that started
 * it for a result.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits one text: the extra "tlc.edit.text" under the title "tlc.edit.headline". OK returns the
 * edited text as extra "text" with RESULT_OK; back returns RESULT_CANCELED.
 */
public class GetTextActivity extends Activity implements View.OnClickListener {

	private EditText mEditText;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.get_text);

		String aHeadline = getIntent().getStringExtra(BundleId.TLC_EDIT_HEADLINE);
		// Without a headline extra the screen keeps its default title.
		if (aHeadline != null) {
			setTitle(aHeadline);
		}
		mEditText = (EditText) findViewById(R.id.get_text_edit);
		mEditText.setText(getIntent().getStringExtra(BundleId.TLC_EDIT_TEXT));
		findViewById(R.id.get_text_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View pView) {
		// Only the OK button is registered with this listener, so every click returns the current
		// text, which may be empty.
		Intent aResult = new Intent();
		aResult.putExtra("text", mEditText.getText().toString());
		setResult(RESULT_OK, aResult);
		finish();
	}
}
