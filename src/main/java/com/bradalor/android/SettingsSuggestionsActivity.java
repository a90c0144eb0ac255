/*
 * Lets the user send a suggestion with a contact address. onCreate can prefill the text from the
 * "destName" and "name" intent extras, and it restores the saved contact from preferences. Each
 * edit of the content calls invalidateOptionsMenu, so onCreateOptionsMenu shows the submit item
 * only while the content is non-empty. Both the menu item and the editor action on the contact
 * field call submit(), which refuses a second send while one is in flight, saves the contact,
 * posts the feedback and closes the screen on success.
 */
package com.bradalor.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SettingsSuggestionsActivity extends BaseBackActivity {

    protected EditText mContentView;
    EditText emailView;
    BradaLorApplication mApplication;

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {


            // Rebuilds the menu on every edit, so the submit item's visibility follows whether the
            // content is empty.
            invalidateOptionsMenu();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_suggestion);
        mApplication = (BradaLorApplication)getApplication();
        mContentView = (EditText)findViewById(R.id.settings_suggestion_content);
        emailView = (EditText)findViewById(R.id.settings_suggestion_email);

        String destName = getIntent().getStringExtra("destName");
        // The "name" extra is read only when "destName" is present.
        if (destName != null) {
            String name = getIntent().getStringExtra("name");
            String suggestion = String.format(getString(R.string.destination_suggestion_hint), destName, name);
            mContentView.setText(suggestion);
            // Puts the cursor after the prefilled text so typing continues at its end.
            mContentView.setSelection(suggestion.length());
        }

        String email = mApplication.getPreferences().getString(getString(R.string.pref_string_suggestion_user_contact),null);
        emailView.setText(email);

        mContentView.addTextChangedListener(mTextWatcher);
        emailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A null keyEvent comes from an IME action. For a hardware key, only key-up is
                // accepted, so one press of the key does not submit twice (once on down and once
                // on up). UNSPECIFIED covers the plain Enter key.
                if ((keyEvent == null
                        || keyEvent.getAction() == KeyEvent.ACTION_UP)
                        && (i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    submit();
                }
                // Consumes every editor action, including the ones that did not submit.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit,menu);
        MenuItem item = menu.findItem(R.id.menu_submit);
        // Hidden while the content is empty; mTextWatcher keeps this in sync.
        item.setVisible(!TextUtils.isEmpty(mContentView.getText()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_submit){
            submit();
        }
        // Submit also falls through to the base handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Blocks repeated taps from starting a second request; both callbacks reset it.
     */
    boolean sending = false;
    void submit(){
        if(sending)
            return;
        if (TextUtils.isEmpty(mContentView.getText())) {
            Toast.makeText(SettingsSuggestionsActivity.this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // The contact is saved before sending, so it is kept even if the request fails.
        mApplication.getPreferences().edit().putString(getString(R.string.pref_string_suggestion_user_contact), emailView.getText().toString()).commit();
        sending = true;
        BradaLorClient.feedback(mContentView.getText().toString(), emailView.getText().toString(), new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Toast.makeText(SettingsSuggestionsActivity.this, R.string.settings_suggestion_send_success, Toast.LENGTH_SHORT).show();
                sending = false;
                // The screen closes only on success; on failure the text stays so the user can
                // retry.
                finish();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(SettingsSuggestionsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                sending = false;
            }
        });
    }
}
