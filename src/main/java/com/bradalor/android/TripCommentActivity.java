/*
 * Posts a comment or reply on a node, note, tip or trip, using the editor from TextActivity.
 * onCreate reads the object id, reply id and comment type from the intent. onDonePressed sends the
 * text through BradaLorClient.comment while no send is pending, closes the screen on success and
 * stays open on failure for another try.
 */
package com.bradalor.android;

import android.os.Bundle;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.inter.Commentable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripCommentActivity extends TextActivity {
    String objId;
    String replyId;
    String replyName;
    boolean sending = false;
    Commentable.CommentableType commentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing long extras become 0 and are passed on as the string "0".
        objId = getIntent().getLongExtra("notify_object_id", 0) + "";
        replyId = getIntent().getLongExtra("reply_id", 0) + "";
        replyName = getIntent().getStringExtra("reply_name");
        String type = getIntent().getStringExtra("comment_type");
        // The extra is matched against each enum value's toString; a missing or unmatched type
        // leaves commentType null.
        if (Commentable.CommentableType.Node.toString().equals(type)) {
            commentType = Commentable.CommentableType.Node;
        } else if (Commentable.CommentableType.Note.toString().equals(type)) {
            commentType = Commentable.CommentableType.Note;
        } else if (Commentable.CommentableType.Tip.toString().equals(type)) {
            commentType = Commentable.CommentableType.Tip;
        } else if (Commentable.CommentableType.Trip.toString().equals(type)) {
            commentType = Commentable.CommentableType.Trip;
        }
    }


    @Override
    protected void onDonePressed(String text) {
        super.onDonePressed(text);
        // The sending flag blocks a second request while one is pending; the single-comment
        // success callback and the failure callback clear it.
        if (!sending) {
            sending = true;
            Toast.makeText(getApplicationContext(), R.string.comment_reply_sending, Toast.LENGTH_SHORT).show();
            BradaLorClient.comment(objId, commentType, text, replyId, new ResponseCallback<Comment>(getApplicationContext()) {
                @Override
                public void onSuccess(JSONArray response, List<Comment> result) {
                    super.onSuccess(response, result);
                }

                @Override
                public void onSuccess(JSONObject response, Comment result) {
                    super.onSuccess(response, result);
                    Toast.makeText(getApplicationContext(), R.string.comment_reply_success, Toast.LENGTH_SHORT).show();
                    sending = false;
                    // The screen closes only on success, so after a failure the editor keeps its
                    // text.
                    finish();
                }

                @Override
                public void onFailure(int responseCode, Throwable error) {
                    super.onFailure(responseCode, error);
                    Toast.makeText(getApplicationContext(), R.string.comment_reply_failed, Toast.LENGTH_SHORT).show();
                    sending = false;
                }
            });
        }
    }
}
