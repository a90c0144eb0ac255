/*
 * Collects a travel tip for a destination: the user types text and picks a year and month, then
 * the tip is posted to the server. The "name", "target_type" and "target_id" extras are read in
 * onCreate. Text changes in the content field and in the date view's value trigger a menu rebuild,
 * where onCreateOptionsMenu decides whether the submit item is shown. onDateSet stores the year
 * and month, onOptionsItemSelected turns them into the travel_date sent by submitTip, and
 * submitTip closes the screen on success.
 */
package com.bradalor.android.destination;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.customview.SeparateTitleValueView;
import com.bradalor.android.customview.dialogfrag.DialogDatePickerFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

import org.apache.http.Header;

public class DestinationAddTipActivity extends BaseBackActivity implements
        View.OnClickListener, DialogDatePickerFragment.OnDateSetListener, TextWatcher {

    SeparateTitleValueView dateView;

    EditText content;

    /**
     * The full "name" extra is used in the content hint; name keeps only the part before the first
     * hyphen, when there is one, and is used in the date title.
     */
    String detail;
    String name;

    String targetType;
    long targetId;

    /**
     * Both stay -1 until a date is picked; month is stored one-based, from 1 to 12.
     */
    int year = -1;
    int month = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_destination_tips_suggestion);

        detail = getIntent().getStringExtra("name");
        // For "A-B" the split gives two parts and name becomes "A"; text without a hyphen is used
        // whole.
        String[] split = detail.split("-");
        if (split.length > 1) {
            name = split[0];
        } else {
            name = detail;
        }

        targetType = getIntent().getStringExtra("target_type");
        // Defaults to -1 when the extra is missing, and that value is still sent with the tip.
        targetId = getIntent().getLongExtra("target_id", -1);
        setTitle(R.string.destination_tips_title);

        content = (EditText) findViewById(R.id.tips_suggestion_content);
        dateView = (SeparateTitleValueView) findViewById(R.id.tips_suggestion_date);
        dateView.setOnClickListener(this);
        dateView.setTitle(String.format(getResources().getString(R.string.destination_tips_suggestion_date), name));

        // The value is blue while it still shows the prompt; onDateSet switches it to the normal
        // text colour once a date is chosen.
        dateView.getValueView().setTextColor(getResources().getColor(R.color.color_blue));

        String format2 = getResources().getString(R.string.destination_tips_suggestion_hint);
        String format3 = String.format(format2, detail);
        content.setHint(format3);
        content.addTextChangedListener(this);

        // Watching the date value as well means that choosing a date re-evaluates the submit item,
        // not only typing.
        if (dateView.getValueView() != null)
            dateView.getValueView().addTextChangedListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Makes onCreateOptionsMenu run again, so the submit item follows the current content and
        // date.
        invalidateOptionsMenu();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_suggestion_date:
                DialogDatePickerFragment dialogDatePickerFragment = new DialogDatePickerFragment();
                Bundle bundle = new Bundle();
                // The picker opens on today's date with show_day set to false, since only a year
                // and month are kept.
                bundle.putBoolean("show_day", false);
                dialogDatePickerFragment.setArguments(bundle);
                dialogDatePickerFragment.setOnDateSetListener(this);
                Calendar calendar = Calendar.getInstance();
                dialogDatePickerFragment.update(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialogDatePickerFragment.show(getSupportFragmentManager());
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit, menu);
        MenuItem item = menu.findItem(R.id.menu_submit);
        // The item is hidden when the content is empty, when the date value is empty, or when the
        // date value still equals the date hint text, compared ignoring case.
        boolean isVisible = !(TextUtils.isEmpty(content.getText()) || TextUtils
                .isEmpty(dateView.getValue()) || dateView.getValue().equalsIgnoreCase(getString(R.string.destination_tips_date_hint)));

        item.setVisible(isVisible);
        return true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        this.year = year;
        // monthOfYear is zero-based as in Calendar, so 0 becomes month 1; the shown value joins
        // year and month with a dot, such as the year followed by ".3".
        month = monthOfYear + 1;
        dateView.setValue(year + "." + (monthOfYear + 1));
        dateView.getValueView().setTextColor(getResources().getColor(R.color.font_black_1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_submit) {

            if (TextUtils.isEmpty(content.getText())) {
                Toast.makeText(this, R.string.please_enter_content,
                        Toast.LENGTH_SHORT).show();
            } else if (year == -1 || month == -1) {
                Toast.makeText(this, R.string.destination_tips_no_date,
                        Toast.LENGTH_SHORT).show();
                return true;
            } else {
                String text = content.getText().toString();
                // Builds a year-then-two-digit-month value: month 3 is padded to "03" and appended
                // to the year, while month 11 is appended unchanged.
                String date = year + (month < 10 ? "0" + month : Integer.toString(month));
                submitTip(text, date);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    private void submitTip(String text, String date) {
        RequestParams params = new RequestParams();
        params.put("target_type", targetType);
        params.put("target_id", targetId + "");
        params.put("text", text);
        // travel_date carries the compact year-month string; target_id is sent as its decimal
        // text.
        params.put("travel_date", date);
        BradaLorClient.post("tips_feedbacks.json", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        Toast.makeText(getApplicationContext(),
                                R.string.destination_tips_send_failed,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        Toast.makeText(getApplicationContext(),
                                R.string.destination_tips_send_success,
                                Toast.LENGTH_SHORT).show();
                        // Only success closes the screen; on failure the entered text stays so the
                        // user can send again.
                        finish();
                    }
                });
    }
}
