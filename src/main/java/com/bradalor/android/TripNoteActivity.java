/*
 * Screen for writing a new trip note or editing an existing one, backed by the DAO session held by
 * the application object. A new note is only stored after a date is picked: saveNote opens the
 * date picker, and onDateSet finds or creates the matching trip day, appends the note to that
 * day's first node, returns it as the result and finishes. An existing note is loaded by id, and
 * pressing back saves its text; the menu also lets the user move it to another date, move it to
 * its day's first node, or delete it after a confirmation dialog. The text watcher keeps the
 * remaining-character counter and the menu in step with the editor, and the dialog callbacks are
 * told apart by their request codes.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.customview.dialogfrag.DialogDatePickerFragment;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.NoteDao;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.StringUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class TripNoteActivity extends BaseBackActivity implements DialogDatePickerFragment.OnDateSetListener, ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * Limit measured with StringUtils.unicodeLength rather than the string's char count, both in
     * the live counter and in saveNote.
     */
    private static final int MAX_LENGTH = 500;
    /**
     * Request codes let the shared dialog callbacks know whether the delete confirmation or the
     * save-on-back prompt was answered.
     */
    private static final int REQUEST_CODE_DELETE = 42;
    private static final int REQUEST_CODE_SAVE = 52;
    BradaLorApplication mApplication;
    EditText mContentView;
    Note mNote;
    TextView mInfoView;
    Trip mTrip;
    /**
     * Date fields start from intent extras or a Calendar, so mMonth is zero-based like
     * Calendar.MONTH, and onDateSet passes them straight back into Calendar.set.
     */
    int mYear;
    int mMonth;
    int mDay;
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // The remaining count can go negative, e.g. 510 characters gives -10; it turns red at
            // 0 or below, although saveNote only rejects text longer than 500.
            int number = MAX_LENGTH - StringUtils.unicodeLength(charSequence.toString());
            String text = String.format(getString(R.string.float_input_info), number);
            mInfoView.setText(text);
            if (number <= 0) {
                mInfoView.setTextColor(getResources().getColor(R.color.font_red_1));
            } else {
                mInfoView.setTextColor(getResources().getColor(R.color.font_gray_1));
            }
            // Rebuilds the menu through onCreateOptionsMenu so the done item appears or hides as
            // the editor becomes non-empty or empty.
            invalidateOptionsMenu();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_note);
        mApplication = (BradaLorApplication)getApplication();
        Calendar calendar = Calendar.getInstance();
        // -1 marks an absent extra, so the lookups below run only when an id was passed.
        long id = getIntent().getLongExtra("trip_id", -1);
        long note_id = getIntent().getLongExtra("note_id", -1);
        
        if (id != -1) {
            mTrip = mApplication.getDaoSession().queryBuilder(Trip.class).where(TripDao.Properties.Id.eq(id)).unique();
        }
        if (note_id != -1) {
            mNote = mApplication.getDaoSession().queryBuilder(Note.class).where(NoteDao.Properties.Id.eq(note_id)).unique();
            // For an existing note, the calendar is moved to the date of the day holding the note,
            // so the date picker defaults to the note's current day.
            Node node = TripHelper.getNodeOfNote(mTrip, mNote);
            TripDay tripDay = TripHelper.getTripDayOfNode(mTrip, node);
            if (tripDay != null) {
                if (tripDay.getTripDate() != null) {
                    calendar.setTime(tripDay.getTripDate());
                }
            }
        }

        // Explicit year/month/day extras take priority; otherwise the note's day, or today for a
        // new note, is used.
        mYear = getIntent().getIntExtra("year", calendar.get(Calendar.YEAR));
        mMonth = getIntent().getIntExtra("month", calendar.get(Calendar.MONTH));
        mDay = getIntent().getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        
        mContentView = (EditText) findViewById(R.id.trip_note_content);
        mInfoView = (TextView) findViewById(R.id.trip_note_info);
        // The watcher is attached before setText so that loading an existing note's text also
        // fills in the counter.
        mContentView.addTextChangedListener(mTextWatcher);
        if (mNote != null) {
            mContentView.setText(mNote.getDescription());
            mInfoView.requestFocus();
        } else {
            mContentView.requestFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trip_note, menu);
        MenuItem doneMenuItem = menu.findItem(R.id.menu_trip_note_done);
        // Done is offered only for a new note with text; an existing note is saved when the user
        // presses back instead.
        doneMenuItem.setVisible(mNote == null && !TextUtils.isEmpty(mContentView.getText().toString()));
        MenuItem updateTripDateMenuItem = menu.findItem(R.id.menu_trip_note_modify_date);
        updateTripDateMenuItem.setVisible(mNote != null);
        MenuItem deleteMenuItem = menu.findItem(R.id.menu_trip_note_delete);
        deleteMenuItem.setVisible(mNote != null);
        MenuItem updateTripLocationMenuItem = menu.findItem(R.id.menu_trip_note_edit_location);
        // Moving to another location is offered only for an existing note whose node has an entry
        // type.
        if (mNote != null) {
            Node node = TripHelper.getNodeOfNote(mTrip, mNote);
            if (node.getEntryType() != null) {
                updateTripLocationMenuItem.setVisible(true);
            } else {
                updateTripLocationMenuItem.setVisible(false);
            }
        } else {
            updateTripLocationMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_trip_note_done:
                saveNote();
                break;
            case R.id.menu_trip_note_modify_date:
                showDatePicker();
                break;
            case R.id.menu_trip_note_delete:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.app_name).
                        setMessage(R.string.trip_note_delete_warning).
                        setPositiveButtonText(R.string.delete).
                        setNegativeButtonText(R.string.cancel).
                        setRequestCode(REQUEST_CODE_DELETE).
                        setTag("custom-tag").
                        show();
                break;
            case R.id.menu_trip_note_edit_location:
                Node node = TripHelper.getNodeOfNote(mTrip, mNote);
                TripDay tripDay = TripHelper.getTripDayOfNode(mTrip, node);
                // Nothing happens if the note already sits on the day's first node; otherwise it
                // is appended at the end of that node's notes (index equal to the list size) and
                // removed from the old node's in-memory list.
                if (tripDay.getCurrentNodeList().get(0) != node) {
                    Node firstNode = tripDay.getCurrentNodeList().get(0);
                    TripHelper.addOrUpdateNoteToNode(mApplication.getDaoSession(), mTrip, firstNode, mNote, firstNode.getCurrentNoteList().size());
                    node.getCurrentNoteList().remove(mNote);
                    Toast.makeText(this, R.string.trip_photo_edit_location_delete_success, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Checks run in order: empty text, text over the limit, then a new note (which defers saving
     * to onDateSet via the picker). Only an existing note is written here, with fresh update times
     * on both the note and its trip, before the screen closes.
     */
    private void saveNote() {
        if (TextUtils.isEmpty(mContentView.getText())) {
            Toast.makeText(TripNoteActivity.this, String.format(getString(R.string.trip_note_empty), MAX_LENGTH), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.unicodeLength(mContentView.getText().toString()) > MAX_LENGTH) {
            Toast.makeText(TripNoteActivity.this, String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH), Toast.LENGTH_SHORT).show();
        } else if (mNote == null) {
            showDatePicker();
        } else {
            mNote.setDescription(mContentView.getText().toString());
            mNote.setUpdatedAt(DateUtils.currentSeconds());
            mApplication.getDaoSession().update(mNote);
            mTrip.setUpdatedAt(DateUtils.currentSeconds());
            mApplication.getDaoSession().update(mTrip);
            finish();
        }

    }

    private void showDatePicker() {
        DialogDatePickerFragment datePickerFragment = new DialogDatePickerFragment();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.edit_trip_date_picker_title));
        datePickerFragment.setArguments(args);
        datePickerFragment.setOnDateSetListener(TripNoteActivity.this);
        // Presets the picker to the current date fields so it opens on the note's day or the
        // default date.
        datePickerFragment.update(mYear, mMonth, mDay);
        datePickerFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        // A new note with text prompts to save or give up, and an empty one just closes. An
        // existing note goes through saveNote, so the screen stays open if its text is empty or
        // too long.
        if (mNote == null) {
            if (!TextUtils.isEmpty(mContentView.getText())) {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.app_name).
                        setMessage(R.string.trip_note_save_warning).
                        setPositiveButtonText(R.string.save).
                        setNegativeButtonText(R.string.give_up).
                        setRequestCode(REQUEST_CODE_SAVE).
                        setTag("save-tag").
                        show();
            } else {
                super.onBackPressed();
            }
        } else {
            saveNote();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        mYear = year;
        mMonth = month;
        mDay = dayOfMonth;
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay);
        // Looks up the trip day for the chosen date and creates one if the trip has none, so every
        // later step has a day to work with.
        TripDay tripDay = TripHelper.getTripDay(mTrip, mYear, mMonth, mDay);
        if (tripDay == null) {
            tripDay = TripHelper.addNewDay(mApplication.getDaoSession(), mTrip, calendar.getTime());
        }
        if (mNote == null) {
            Note note = new Note();
            note.setDescription(mContentView.getText().toString());
            // The new note is appended to the day's first node and handed back to the caller in
            // the result intent under "result".
            Node firstNode = tripDay.getCurrentNodeList().get(0);
            TripHelper.addOrUpdateNoteToNode(mApplication.getDaoSession(), mTrip, firstNode, note, firstNode.getCurrentNoteList().size());
            setResult(RESULT_OK, new Intent().putExtra("result", note));
            finish();
        } else {

            Node node = TripHelper.getNodeOfNote(mTrip, mNote);
            TripDay oldTripDay = TripHelper.getTripDayOfNode(mTrip, node);
            if (tripDay == null) {
                tripDay = TripHelper.addNewDay(mApplication.getDaoSession(), mTrip, calendar.getTime());
            }
            // Only a change to a different calendar day moves the note; picking the same day
            // leaves everything untouched.
            if (!DateUtils.sameDay(oldTripDay.getTripDate(), tripDay.getTripDate())) {
                Node firstNode = tripDay.getCurrentNodeList().get(0);
                // The note's node id is pointed at the new day's first node and saved before the
                // in-memory lists are adjusted.
                mNote.setNodeId(firstNode.getId());
                mNote.setUpdatedAt(DateUtils.currentSeconds());
                mApplication.getDaoSession().update(mNote);

                // Removing before adding leaves a single entry at the end of the list, even if the
                // note was already present in it.
                firstNode.getCurrentNoteList().remove(mNote);
                firstNode.getCurrentNoteList().add(mNote);
                node.getCurrentNoteList().remove(mNote);
                // An old day reduced to one now-empty node loses that node; for example, a day
                // whose only node held just this note gets that node deleted after the move.
                if (oldTripDay.getCurrentNodeList().size() == 1 &&
                        node == oldTripDay.getCurrentNodeList().get(0) && node.getCurrentNoteList().size() == 0) {
                    TripHelper.deleteNode(mApplication.getDaoSession(), mTrip, node);
                }
                mTrip.setUpdatedAt(DateUtils.currentSeconds());
                mApplication.getDaoSession().update(mTrip);
                Toast.makeText(TripNoteActivity.this, R.string.edit_trip_date_modified, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Confirmed deletion removes the note through the helper and closes the screen.
        if (requestCode == REQUEST_CODE_DELETE) {
            TripHelper.deleteNote(mApplication.getDaoSession(), mTrip, mNote);
            finish();
        } else if (requestCode == REQUEST_CODE_SAVE) {
            // Saving from the back prompt only reaches the back prompt for a new note, so this
            // opens the date picker rather than closing right away.
            saveNote();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Giving up on the save prompt discards the unsaved text by closing without storing
        // anything.
        if (requestCode == REQUEST_CODE_SAVE) {
            finish();
        }
    }

    @Override
    public void onCancelled(int requestCode) {

    }
}
