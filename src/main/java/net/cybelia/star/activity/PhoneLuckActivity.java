/*
 * Looks up a reading for a mobile number and shows it as HTML in a WebView. The user types a
 * number or picks one from the contacts app, which needs the READ_CONTACTS permission first.
 * loadData checks the network and the input, then LoadDataTask fetches the result, rewrites its
 * list markup, translates it and loads it into mWebContent, or shows the empty label instead. The
 * top-right button opens the text size dialog, and mCallback reapplies the chosen zoom when the
 * dialog reports back.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.TranslateUtils;
import net.cybelia.star.util.UserUtils;

public class PhoneLuckActivity extends DiscoverBaseActivity implements View.OnClickListener {
    /**
     * Passed to the permission agent with the contacts request; onRequestPermissionsResult hands
     * the code back so the agent can match the answer to this request.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};
    private ImageButton mBtnBack;
    private ImageButton mBtnContacts;
    private Button mBtnSearch;
    private WebView mWebContent;
    private View mProgress;
    private TextView mTextEmpty;
    private EditText mEditPhone;
    /**
     * Text zoom percentages from resources; the stored text size index picks one entry, so that
     * index must lie within this array's length.
     */
    private int[] mContentTextSizeValues;
    private TextView mTextTitle;
    private ImageButton mBtnRight;
    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_luck);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mBtnContacts = (ImageButton) findViewById(R.id.btnContacts);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnContacts.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        // The zoom is applied once here from the saved index; later changes arrive through
        // mCallback.
        int contentIndex = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentIndex]);

        mTextTitle.setText(mTitle);

        mPermissionAgent = PermissionAgent.create(this);
    }

    private void loadData() {
        // The network is checked before the input, so when offline the no-network message appears
        // even if the field is empty, and the WebView is hidden.
        if (!NetworkUtils.isConnected(getBaseContext())) {
            mTextEmpty.setVisibility(View.VISIBLE);
            mWebContent.setVisibility(View.GONE);
            mTextEmpty.setText(R.string.no_network);
            return;
        }
        String mobile = mEditPhone.getText().toString();
        // Validation stops at the first failure: an empty field reports the empty error, and only
        // non-empty text is checked by UserUtils.isMobile.
        if (TextUtils.isEmpty(mobile)) {
            displayInputError(mEditPhone, R.string.empty_error_label);
            return;
        }
        if (!UserUtils.isMobile(mobile)) {
            displayInputError(mEditPhone, R.string.mobile_format_error_label);
            return;
        }
        // The keyboard is hidden before the task starts so the result area is not covered.
        hiddenInputMethod();
        new LoadDataTask().execute(mobile);
    }

    /**
     * Given to the text size dialog; it reads the index again from mConfig after the dialog has
     * stored it and sets the matching zoom, so the page rescales without another fetch.
     */
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {
        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            loadData();
        } else if (mBtnContacts == v) {
            // The contact picker opens only once READ_CONTACTS is held; the agent runs the action
            // either at once or after the user grants it.
            mPermissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            openContacts();
                        }
                    });
        } else if (mBtnRight == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code is forwarded; the permission and grant arrays are not used here.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    private void openContacts() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            // Request code 4000 must match the check in onActivityResult, or the picked contact is
            // ignored. A missing picker app is caught here and shown as a toast.
            startActivityForResult(intent, 4000);
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.open_failure);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick from this activity's own request is handled; the contact cursor is
        // closed in finally on every path, including exceptions.
        if (requestCode == 4000 && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String phoneNumber = getContactPhone(cursor);
                    // The number is normalised before use; if nothing is left after formatting,
                    // the user gets a toast instead of an empty field.
                    phoneNumber = NormalUtils.formatMobile(phoneNumber);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        mEditPhone.setText(phoneNumber);
                        // Puts the caret at the end of the inserted number.
                        mEditPhone.setSelection(phoneNumber.length());
                    } else {
                        toast(R.string.no_phone_number);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    // Returns the last phone number stored for the picked contact, or "" if none.
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
        String mobileNo = "";
        // HAS_PHONE_NUMBER is read from the picked contact row; at 0 no phone query is made and ""
        // is returned.
        if (phoneColumn > 0) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // Phone rows are looked up separately, filtered by the contact's id as CONTACT_ID.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    String strPhoneNumber = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Each row overwrites the previous one, so with three numbers stored the third
                    // one read is returned.
                    mobileNo = strPhoneNumber;
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        return mobileNo;
    }

    private class LoadDataTask extends AbstractAsyncTask<String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) mProgress.setVisibility(View.VISIBLE);
            mWebContent.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // With no argument the task returns null, which onPostExecute shows as the no-data
            // message.
            if (params != null && params.length > 0) {
                String mobile = params[0];
                String result = ConstellationUtils.getPhoneResult(mobile);
                if (result != null) {
                    // Turn the list markup into paragraphs and highlight the headings
                    result = result.replaceAll("<ul >|</ul>", "")
                            .replaceAll("<li class=\"clear \">", "<p>")
                            .replaceAll("</li>", "</p>")
                            .replaceAll("<h5>|<label>", "<span style='color: #f93967;'>")
                            .replaceAll("</h5>|</label>", "</span>");
                    // Translation runs on the rewritten HTML, after the tag replacements.
                    result = TranslateUtils.translate(getBaseContext(), result);
                }
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgress != null) mProgress.setVisibility(View.GONE);
            // Both null and "" fall to the else branch and show the no-data text.
            if (!TextUtils.isEmpty(result)) {
                loadWeb(mWebContent, result);
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }
}
