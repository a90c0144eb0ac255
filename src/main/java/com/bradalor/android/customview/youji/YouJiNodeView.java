/*
 * Renders one trip node as a vertical block: an inflated title row showing the node's location,
 * icon and rating, above a draggable grid of the node's notes. setNode fills both children from a
 * Node. The same view also serves as a day's default node, whose title switches between a location
 * prompt and a note label depending on whether any note holds a photo or video. invalidate,
 * onEnter and onExit repeat that media check against the current note list and the item being
 * dragged, so the title and grid visibility follow a drag as it moves between nodes.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.draggablegridview.drag.DragObject;
import com.bradalor.draggablegridview.drag.DragParent;

public class YouJiNodeView extends LinearLayout implements YouJiNode {

    /**
     * Title-row widgets, found inside mNodeTitleView by init; star shows the node score, while
     * locate and arrow belong to the location prompt of a default node.
     */
    RatingBar star;
    ImageView locationView;
    TextView locationText;
    TextView locate;
    ImageView arrow;

    YouJiNodeTitleView mNodeTitleView;
    YouJiDraggableGridView mNodeContentView;

    /**
     * Chooses which branch setNode, invalidate and both drag callbacks take, so it must be set
     * before setNode is called.
     */
    boolean mIsDefaultNode = false;

    Context mContext;
    LayoutInflater mInflater;

    Node mNode;

    ImageView mContentDivider;
    BradaLorApplication mApplication;
    /**
     * Chooses which prompt string a default node shows; it only takes effect on the next setNode,
     * invalidate or drag callback.
     */
    boolean showDefaultGuideInTitle = false;

    public YouJiNodeView(Context context) {
        this(context, null);
    }

    public YouJiNodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouJiNodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public String getName() {
        // Uses the view's own toString as its name, so the name belongs to this view instance
        // rather than to the node it shows.
        return this.toString();
    }

    public Node getNode() {
        return mNode;
    }

    public YouJiDraggableGridView getNodeContentView() {
        return mNodeContentView;
    }

    public YouJiNodeTitleView getNodeTitleView() {
        return mNodeTitleView;
    }

    /**
     * Both children are given a back reference to this view at the end, after every widget lookup
     * has been done.
     */
    public void init(Context context) {
        this.setOrientation(VERTICAL);

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this LinearLayout itself, so the lookups
        // below search the newly added children.
        View view = mInflater.inflate(R.layout.edit_trip_item_node, this, true);
        mNodeTitleView = (YouJiNodeTitleView) view.findViewById(R.id.edit_trip_item_node_title);

		// These ids are searched only within the title view's subtree, not the whole inflated
		// layout.
		locationView = (ImageView) mNodeTitleView.findViewById(R.id.edit_trip_item_location_icon);
		locationText = (TextView) mNodeTitleView.findViewById(R.id.edit_trip_item_location_text);
        star = (RatingBar) mNodeTitleView.findViewById(R.id.edit_trip_item_location_star);

        arrow = (ImageView) mNodeTitleView.findViewById(R.id.edit_trip_item_location_arrow);
        locate = (TextView) mNodeTitleView.findViewById(R.id.edit_trip_item_location_where);

        mNodeContentView = (YouJiDraggableGridView) view.findViewById(R.id.edit_trip_item_node_content);
        mContentDivider = (ImageView) view.findViewById(R.id.edit_trip_item_node_content_divider);

        mNodeTitleView.setYouJiNodeView(this);

        mNodeContentView.setYouJiNodeView(this);
    }

    /**
     * Besides the normal redraw, a default node refreshes its title: it shows the location prompt
     * if the note list is null or empty or holds any note with a photo or video, and otherwise the
     * note label with locate and arrow hidden. For example, notes [text only, photo] give the
     * prompt, while [text only] gives the note label.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (mIsDefaultNode) {
            // The scan stops at the first note with a photo or video, so a single such note
            // decides the result.
            boolean hasNoteItem = false;
            if(mNode.getCurrentNoteList() != null){
                for (int index=0; index<mNode.getCurrentNoteList().size(); index++){
                    Note note = mNode.getCurrentNoteList().get(index);
                    if (note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
                        hasNoteItem = true;
                        break;
                    }
                }
            }
            if(mNode.getCurrentNoteList() == null || mNode.getCurrentNoteList().size() == 0 || hasNoteItem){
                mNodeTitleView.setTitle(showDefaultGuideInTitle?R.string.edit_trip_where_is_default:R.string.edit_trip_where_is);
                locationView.setImageResource(R.drawable.where_travel);
                mNodeTitleView.showLocationIndicator(true);
                locate.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
            }else{
                mNodeTitleView.setTitle(R.string.edit_trip_note);
                locationView.setImageResource(R.drawable.note_travel);
                mNodeTitleView.showLocationIndicator(false);
                locate.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
            }
        }
    }

    public boolean isDefaultNode() {
        return mIsDefaultNode;
    }

    /**
     * A drag entering this node always reveals the grid so the item has somewhere to land. For a
     * default node the dragged Note is checked first, and only if it has no photo or video are the
     * existing notes scanned. Unlike invalidate, a null or empty note list together with a
     * media-free dragged item gives the note label, not the prompt.
     */
    @Override
    public void onEnter(DragObject dragObject, YouJiNode enter) {
        if (dragObject != null) {
            if (mNodeContentView.getVisibility() != View.VISIBLE) {
                mNodeContentView.setVisibility(View.VISIBLE);
            }

            if (mIsDefaultNode) {

                boolean hasNoteItems = false;

                // dragInfo can be any object; only a Note is inspected, and anything else leaves
                // the flag false.
                if (dragObject.dragInfo instanceof Note) {
                    Note note = (Note) dragObject.dragInfo;
                    if (note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
                        hasNoteItems = true;
                    }
                }

                if (!hasNoteItems) {
                    if (mNode.getCurrentNoteList() != null) {

                        for (int index=0; index<mNode.getCurrentNoteList().size(); index++){
                            Note note = mNode.getCurrentNoteList().get(index);
                            if (note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
                                hasNoteItems = true;
                                break;
                            }
                        }

                    }
                }

                if (hasNoteItems) {
                    mNodeTitleView.setTitle(showDefaultGuideInTitle?R.string.edit_trip_where_is_default:R.string.edit_trip_where_is);
                    locationView.setImageResource(R.drawable.where_travel);
                    mNodeTitleView.showLocationIndicator(true);
                    locate.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    mNodeTitleView.setTitle(R.string.edit_trip_note);
                    locationView.setImageResource(R.drawable.note_travel);
                    mNodeTitleView.showLocationIndicator(false);
                    locate.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * enter is the node the drag has just moved into. If that is another node and this grid would
     * be left empty (no children, or its single child is the item being dragged out), the grid is
     * hidden, and a default node hides itself entirely. If the drag has returned to this node,
     * both become visible again.
     */
    @Override
    public void onExit(DragObject dragObject, YouJiNode enter) {
        if (dragObject != null) {
            if(enter != this){
                if((dragObject.dragSource == mNodeContentView && mNodeContentView.getChildCount() == 1) || mNodeContentView.getChildCount() == 0){
                    mNodeContentView.setVisibility(View.GONE);
                    if(mIsDefaultNode){
                        this.setVisibility(GONE);
                    }
                }
            }else{
                this.setVisibility(View.VISIBLE);
                mNodeContentView.setVisibility(View.VISIBLE);
            }
            if (mIsDefaultNode) {
                boolean hasNoteItems = false;

                // When the drag started in this grid, the dragged note is skipped because it is
                // leaving. For example, notes [photo A, text B] while A is dragged leave no media,
                // so the note label is shown. A one-note list instead checks the dragged note
                // itself.
                if(dragObject.dragSource == mNodeContentView ){
                    if(mNode.getCurrentNoteList()!= null){

                        if(mNode.getCurrentNoteList().size() != 1){
                            for (int index=0; index<mNode.getCurrentNoteList().size(); index++){
                                Note note = mNode.getCurrentNoteList().get(index);
                                if ((note.getCurrentPhoto() != null || note.getCurrentVideo() != null) && note != dragObject.dragInfo) {
                                    hasNoteItems = true;
                                    break;
                                }
                            }
                        }else{
                            if (dragObject.dragInfo instanceof Note) {
                                Note note = (Note) dragObject.dragInfo;
                                if (note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
                                    hasNoteItems = true;
                                }
                            }
                        }

                    }
                }else{
                    // A drag that started elsewhere does not remove anything from this node, so
                    // every current note counts.
                    if(mNode.getCurrentNoteList() != null){

                        for (int index=0; index<mNode.getCurrentNoteList().size(); index++){
                            Note note = mNode.getCurrentNoteList().get(index);
                            if (note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
                                hasNoteItems = true;
                                break;
                            }
                        }
                    }
                }


                // Same rule as invalidate: a null or empty list also gives the prompt.
                if(mNode.getCurrentNoteList() == null || mNode.getCurrentNoteList().size() == 0 || hasNoteItems){
                    mNodeTitleView.setTitle(showDefaultGuideInTitle?R.string.edit_trip_where_is_default:R.string.edit_trip_where_is);
                    locationView.setImageResource(R.drawable.where_travel);
                    mNodeTitleView.showLocationIndicator(true);
                    locate.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                }else{
                    mNodeTitleView.setTitle(R.string.edit_trip_note);
                    locationView.setImageResource(R.drawable.note_travel);
                    mNodeTitleView.showLocationIndicator(false);
                    locate.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Forwards the application object to both children, which exist as soon as the constructor has
     * run.
     */
    public void setApplication(BradaLorApplication application) {
        mApplication = application;
        mNodeTitleView.setApplication(mApplication);
        mNodeContentView.setApplication(mApplication);
    }

    public void setContentDividerVisibility(boolean visible) {
        mContentDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the grid takes part in dragging, so it alone receives the drag parent.
     */
    public void setDragParent(DragParent dragParent) {
        mNodeContentView.setDragParent(dragParent);
    }

    public void setIsDefaultNode(boolean isDefault) {
        mIsDefaultNode = isDefault;
    }

    /**
     * For a normal node, the title shows the entry name and an icon from TripHelper chosen by
     * entry type, attraction type and the user-entry flag, with null counting as false. A default
     * node hides the star and puts the prompt or the note label into locationText, using the same
     * media check as invalidate. When node is null, the widgets are left alone, but both children
     * are still updated and the grid is hidden.
     */
    public void setNode(Trip trip, Node node) {
        mNode = node;
        if (mNode != null) {
            if (!mIsDefaultNode) {
				locationText.setText(node.getEntryName());
                locationView.setImageResource(TripHelper.getNodeTypeIconRes64(node.getEntryType(), node.getAttractionType(),node.getUserEntry() == null ? false : node.getUserEntry()));
                locate.setVisibility(GONE);

                // A null or non-positive score hides the rating bar instead of showing zero stars.
                if(mNode.getScore() != null && mNode.getScore().intValue() > 0){
                    star.setVisibility(View.VISIBLE);
                    star.setRating(mNode.getScore().intValue());
                }else{
                    star.setVisibility(View.GONE);
                }

            } else {
                star.setVisibility(View.GONE);
                boolean hasNoteItem = false;
                if(node.getCurrentNoteList() != null){

                    for (int index=0; index<node.getCurrentNoteList().size(); index++){
                        Note note = node.getCurrentNoteList().get(index);
                        if (note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
                            hasNoteItem = true;
                            break;
                        }
                    }
                }
                if(node.getCurrentNoteList() == null || node.getCurrentNoteList().size() == 0 || hasNoteItem){
					locationText.setText(showDefaultGuideInTitle?R.string.edit_trip_where_is_default:R.string.edit_trip_where_is);
                    locationView.setImageResource(R.drawable.where_travel);
                    locate.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                }else{
					locationText.setText(R.string.edit_trip_note);
                    locationView.setImageResource(R.drawable.note_travel);
                    locate.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                }
            }
        }
        // The title and grid receive the node in every case, including null.
        mNodeTitleView.setNode(node);
        mNodeContentView.setNode(trip, mNode);

        // The grid stays hidden until the node has at least one note.
        if (mNode == null || mNode.getCurrentNoteList() == null || mNode.getCurrentNoteList().size() == 0) {
            mNodeContentView.setVisibility(View.GONE);
        } else {
            mNodeContentView.setVisibility(View.VISIBLE);
        }
    }

    public void setShowDefaultGuideInTitle(boolean showDefaultGuideInTitle) {
        this.showDefaultGuideInTitle = showDefaultGuideInTitle;
    }
}
