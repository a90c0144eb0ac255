/*
 * Provides a text editor screen with a remaining-length counter and a Done menu item; subclasses
 * act on the text by overriding onDonePressed. Each edit updates the counter and invalidates the
 * menu, and onCreateOptionsMenu hides Done while the text is empty. Pressing Done checks for empty
 * text and length before calling onDonePressed.
 */
package com.bradalor.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.utils.StringUtils;

public class TextActivity extends BaseBackActivity {
    private static final int DEFAULT_MAX_LENGTH = 150;
    protected TextView mInfoView;
    protected EditText mContentView;
    /**
     * Limit measured with StringUtils.unicodeLength; subclasses change it through setMaxLength.
     */
    protected int mMaxLength = DEFAULT_MAX_LENGTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_comment);
        mContentView = (EditText) findViewById(R.id.trip_comment_content);
        mInfoView = (TextView) findViewById(R.id.trip_comment_info);
        mContentView.addTextChangedListener(mTextWatcher);
        mContentView.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_editor, menu);
        // Rebuilt on every invalidateOptionsMenu call from the watcher, so Done appears as soon as
        // text is entered.
        if (TextUtils.isEmpty(mContentView.getText().toString())) {
            menu.findItem(R.id.menu_text_editor_done).setVisible(false);
        } else {
            menu.findItem(R.id.menu_text_editor_done).setVisible(true);
        }
        return true;
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = StringUtils.unicodeLength(s.toString());
            // May go negative: with limit 120 and length 125 the info shows -5. At exactly 0 the
            // color is already red, though onOptionsItemSelected still accepts that length.
            int remainCount = mMaxLength - length;
            String temp = getString(R.string.float_input_info);
            temp = String.format(temp, remainCount);
            mInfoView.setText(temp);
            if (remainCount > 0) {
                mInfoView.setTextColor(getResources().getColor(R.color.font_gray_1));
            } else {
                mInfoView.setTextColor(getResources().getColor(R.color.font_red_1));
            }
            invalidateOptionsMenu();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    /**
     * Called only after the checks in onOptionsItemSelected pass; it does nothing here, and
     * subclasses override it to send the text.
     */
    protected void onDonePressed(String text) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_text_editor_done) {
            // Empty text shows a message instead of sending. A length above mMaxLength shows the
            // limit: with limit 120, length 121 is refused and 120 is accepted.
            if (TextUtils.isEmpty(mContentView.getText())) {
                Toast.makeText(this, getString(R.string.empty_need_content), Toast.LENGTH_SHORT).show();
            } else if (StringUtils.unicodeLength(mContentView.getText().toString()) > mMaxLength) {
                String temp = getString(R.string.input_exceed_max_length);
                temp = String.format(temp, mMaxLength);
                Toast.makeText(this, temp, Toast.LENGTH_SHORT).show();
            } else {
                onDonePressed(mContentView.getText().toString());
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Needs mContentView, so it may be called only after onCreate has run setContentView and
     * findViewById.
     */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        // re-set the text so the watcher refreshes the remaining count
        mContentView.setText(mContentView.getText());
    }
}
