/*
 * Converts typed text with JuheUtils.convertData, in the language picked in a spinner, and shows
 * the result with buttons to clear the input and share the output. A convert click runs loadData,
 * which takes the spinner's int value, hides the keyboard and starts LoadDataTask. The task shows
 * a progress view, converts in the background, then shows either the output or a no-data message.
 * Two text watchers keep the clear button visible only while the input has text, and the share
 * button only while the output has text.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.IntArrayAdapter;
import net.cybelia.star.data.ConvertData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;

/**
 * 火星文
 */
public class LeetSpeakActivity extends DiscoverBaseActivity implements View.OnClickListener {

	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private ImageButton mBtnClear;
	private TextView mTextOutStr;
	private TextView mBtnShare;
	private EditText mEditInStr;
	private Spinner mSpinnerLanguage;
	private Button mBtnConvert;
	private TextView mTextEmpty;
	private View mProgress;

	/**
	 * Built in initData from the option-name and int-value resource arrays. loadData asks it for
	 * the value at the selected spinner position.
	 */
	private IntArrayAdapter mLanguageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leet_speak);

		mBtnClear = (ImageButton) findViewById(R.id.btnClear);
		mEditInStr = (EditText) findViewById(R.id.editInStr);
		mProgress = findViewById(R.id.progress);
		mTextOutStr = (TextView) findViewById(R.id.textOutStr);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
		mBtnConvert = (Button) findViewById(R.id.btnConvert);
		mBtnShare = (TextView) findViewById(R.id.btnShare);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);

		mBtnBack.setOnClickListener(this);
		mBtnConvert.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		mTextOutStr.addTextChangedListener(mOutStrWatcher);
		mEditInStr.addTextChangedListener(mInStrWatcher);

		// Runs after the watchers are attached and sets the starting visibility of the clear and
		// share buttons, because the watchers react only to later edits.
		initData();
	}

	private void initData() {
		initInStr();
		initOutStr();
		Resources res = getResources();
		String[] options = res.getStringArray(R.array.leet_speak_list_options);
		int[] values = res.getIntArray(R.array.leet_speak_list_values);
		mLanguageAdapter = new IntArrayAdapter(this, options, values);
		mSpinnerLanguage.setAdapter(mLanguageAdapter);
	}

	private void loadData() {
		// If the adapter has not been built yet, the call does nothing.
		if (mLanguageAdapter != null) {
			int language = mLanguageAdapter.getValue(mSpinnerLanguage.getSelectedItemPosition());

			hiddenInputMethod();

			new LoadDataTask().execute(language);
		}
	}

	private class LoadDataTask extends AbstractAsyncTask<Integer, ConvertData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextOutStr.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.GONE);
		}

		@Override
		protected ConvertData doInBackground(Integer... params) {
			ConvertData data = null;
			if (params != null && params.length > 0) {
				int language = params[0];

				data = JuheUtils.convertData(mEditInStr.getText().toString(), language);
			}
			return data;
		}

		@Override
		protected void onPostExecute(ConvertData data) {
			super.onPostExecute(data);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// Success needs a result and an error code of 0. A null result, such as from a missing
			// parameter, or any other code shows the no-data text instead.
			if (data != null && data.getError_code() == 0) {
				mTextOutStr.setText(data.getOutstr());

				mTextOutStr.setVisibility(View.VISIBLE);
				mTextEmpty.setVisibility(View.GONE);
			} else {
				mTextOutStr.setVisibility(View.GONE);
				mTextEmpty.setVisibility(View.VISIBLE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	private void initOutStr() {
		String outStr = mTextOutStr.getText().toString();
		mBtnShare.setVisibility(TextUtils.isEmpty(outStr) ? View.GONE : View.VISIBLE);
	}

	/**
	 * A field initializer runs at construction, so this watcher exists before onCreate attaches
	 * it.
	 */
	private TextWatcher mOutStrWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			initOutStr();
		}
	};

	private void initInStr() {
		String inStr = mEditInStr.getText().toString();
		mBtnClear.setVisibility(TextUtils.isEmpty(inStr) ? View.GONE : View.VISIBLE);
	}

	private TextWatcher mInStrWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			initInStr();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnConvert == v) {
			// Empty input never starts a conversion.
			if (!TextUtils.isEmpty(mEditInStr.getText().toString())) {
				loadData();
			}
		} else if (mBtnClear == v) {
			// Setting both texts to empty fires the two watchers, which hide the clear and share
			// buttons. The empty view is then shown in place of the output.
			mEditInStr.setText("");
			mTextOutStr.setText("");
			mTextEmpty.setVisibility(View.VISIBLE);
			mTextOutStr.setVisibility(View.GONE);
		} else if (mBtnShare == v) {
			String text = mTextOutStr.getText().toString();
			shareText(text, text);
		}
	}

}
