/*
 * Hosts a DestinationArticleCommentFragment for the item whose id is in the Intent, passing it the
 * starting comment count. When the screen finishes, it returns the fragment's current count to the
 * caller.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationArticleCommentFragment;

public class DestnationArticleCommentActivity extends BaseBackActivity {
    
    DestinationArticleCommentFragment fragment;
    
    @Override
    public void finish() {
        // The result carries "commentsCount" from the fragment, never below 0; without a fragment,
        // no result is set.
        if(fragment!=null){
            Intent i= new Intent();
            i.putExtra("commentsCount", Math.max(0, fragment.getCommentsCount()));
            setResult(RESULT_OK, i);
        }
        super.finish();
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_country);
        setTitle(getString(R.string.comment_nav_title));
        
        // After recreation the fragment manager has already restored the fragment with its
        // arguments, so it is reused and not added a second time.
        fragment = (DestinationArticleCommentFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            return;
        }
        fragment = new DestinationArticleCommentFragment();
        Bundle args = new Bundle();
        // Missing extras default to id 0 and a count of 0.
        args.putLong("id", getIntent().getLongExtra("id", 0));
        args.putInt("commentsCount", getIntent().getIntExtra("commentsCount", 0));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }
}
