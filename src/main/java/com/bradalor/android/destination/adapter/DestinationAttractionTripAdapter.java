/*
 * Binds DestinationTripContent items to rows that show a comment, an attribution line and a
 * horizontal strip of trip notes. Tapping the attribution opens the trip author's user screen, and
 * tapping the comment opens the trip detail screen. Tapping a note in the strip opens the media
 * viewer over all of that trip's notes, starting at the tapped one. Each row view keeps one
 * DestinationTripNoteAdapter for its strip and refills it when the view is recycled.
 */
package com.bradalor.android.destination.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.destination.DestinationDetailTripActivity;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.GeneralMediaItem;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class DestinationAttractionTripAdapter extends ArrayAdapter<DestinationTripContent> implements  View.OnClickListener {


    /**
     * Held as a FragmentActivity because the adapter reads the host's launch intent and calls
     * overridePendingTransition.
     */
    private FragmentActivity context;

    public DestinationAttractionTripAdapter(FragmentActivity context) {
        super(context, 0);
        this.context = context;
    }

    static class ViewHolder {
        TextView desc;
        TextView user;
        HListView noteView ;
        View infoBtn;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder =new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_detail_tag_content, null);
            viewHolder = new ViewHolder();
            viewHolder.desc=(TextView)convertView.findViewById(R.id.desc);
            viewHolder.noteView = (HListView)convertView.findViewById(R.id.gallery);

            // Spacing is set only when the row is inflated; recycled rows keep it.
            viewHolder.noteView.setDividerWidth(10);
            viewHolder.user=(TextView)convertView.findViewById(R.id.user);
            convertView.setClickable(false);
            convertView.setFocusable(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final DestinationTripContent note = getItem(position);

        String desc = note.getComment();
        if(desc ==null || desc.length() ==0) {
            viewHolder.desc.setVisibility(View.GONE);
        }else {
            viewHolder.desc.setVisibility(View.VISIBLE);
            viewHolder.desc.setText(desc);
        }
        // The content is tagged on both the comment and the attribution so onClick can read it
        // from either view.
        viewHolder.desc.setTag(note);
        viewHolder.desc.setOnClickListener(this);

        // getTrip() and its user must be non-null here, or binding throws.
        String start_date = note.getTrip().getStartDate();
        String user = note.getTrip().getUser().getName();
        // Hyphens in the start date become dots and a space is added, since the date is the first
        // format argument, ahead of the user name. A missing date gives an empty string instead.
        if (start_date != null) {
            start_date = start_date.replace("-", ".") + " ";
        } else {
            start_date = "";
        }
        // A formatting failure is swallowed, so a recycled row keeps its earlier attribution text.
        try {
            String formatStr = context.getResources().getString(R.string.trip_note_from);
            String text= String.format(formatStr, start_date, user);
            viewHolder.user.setText(text);
        }catch (Exception e) {

        }
        viewHolder.user.setTag(note);
        viewHolder.user.setOnClickListener(this);

        ArrayList<DestinationTripTagNote> notes = note.getNotes();
        if(notes ==null || notes.size()==0) {
            viewHolder.noteView.setVisibility(View.GONE);
        }else {
            viewHolder.noteView.setVisibility(View.VISIBLE);
            // The first bind of a row view creates the note adapter; later binds reuse it and swap
            // in the new notes.
            if(viewHolder.noteView.getAdapter() ==null) {
                DestinationTripNoteAdapter adapter = new DestinationTripNoteAdapter(context,notes);
                viewHolder.noteView.setAdapter(adapter);
            }else {
                DestinationTripNoteAdapter adapter = (DestinationTripNoteAdapter)viewHolder.noteView.getAdapter();
                adapter.resetData(notes);
            }

        }
        // The listener is replaced on every bind so it captures this row's content, not the
        // content from an earlier use of the view.
        viewHolder.noteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ArrayList<GeneralMediaItem> data = new ArrayList<GeneralMediaItem>();
                // Every note of the trip is sent to the viewer, and the inner position, which is
                // the tapped index in the strip and hides the row position, picks the one shown
                // first.
                for (int index = 0; index < note.getNotes().size(); index++) {
                    DestinationTripTagNote curNote = note.getNotes().get(index);
                    GeneralMediaItem mediaItem = new GeneralMediaItem();
                    mediaItem.setCommentsCount(curNote.getCommentsCount());
                    mediaItem.setCurrentUserComment(curNote.getCurrentUserComment());
                    mediaItem.setNoteId(curNote.getId());
                    mediaItem.setImageUrl(curNote.getPhotoUrl());
                    mediaItem.setVideoUrl(curNote.getVideoUrl());
                    mediaItem.setDesc(curNote.getDesc());

                    mediaItem.setTripId(note.getTrip().getId());
                    mediaItem.setTripName(note.getTrip().getName());
                    data.add(mediaItem);
                }
                Intent intent = new Intent(context, GeneralMediaActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("position", position);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.user:
                DestinationTripContent data = (DestinationTripContent)view.getTag();
                intent = new Intent(context.getApplicationContext(), UserActivity.class);
                intent.putExtra("user", data.getTrip().getUser());
                context.startActivity(intent);
                break;
            case R.id.desc:
                DestinationTripContent tripContent = (DestinationTripContent)view.getTag();
                // The comment is copied into desc before the content is passed to the detail
                // screen.
                tripContent.setDesc(tripContent.getComment());
                intent = new Intent(context.getApplicationContext(), DestinationDetailTripActivity.class);
                // The name extra is passed on from the intent that launched the host activity.
                intent.putExtra("name", context.getIntent().getStringExtra("name"));
                intent.putExtra("data", tripContent);
                context.startActivity(intent);
                // Records an analytics event each time a trip entry is opened from this list.
                MobclickAgent.onEvent(context, "enter_poi_trip_item");

                break;
        }
    }
}
