/*
 * Groups a flat list of DestinationFeatureItem into titled sections and renders them as article
 * rows in a sectioned list. Items before the first titled item form an untitled block at key -1,
 * which is shown ahead of every header. Each titled item opens a new section and is also that
 * section's first row. getCount, getSectionForPosition, getPositionInSectionForPosition and
 * isSectionHeader all walk the same layout: the untitled block, then for each section one header
 * slot followed by its items. A row's image, its place text and the link spans in its description
 * start other activities through onClick or ClickableURLSpan.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.AdvancedSectionedBaseAdapter;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.model.DestinationFeatureItem;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.span.BackgroundLinkMovementMethod;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.LogUtils;
import com.bradalor.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every row's image and place text, telling them apart by view id
 * and reading the bound model from the view's tag.
 */
public class DestinationArticleAdapter extends AdvancedSectionedBaseAdapter implements  View.OnClickListener {


    /**
     * Intent extra keys used when opening the place detail screen.
     */
    private static final String NAME_FIELD = "name";
    private static final String ID_FIELD = "id";
    private Context mContext;
    /**
     * One title per titled item, in input order; title i belongs to the rows stored under key i in
     * mContent.
     */
    List<String> mSectionTitles;
    /**
     * Rows keyed by section index, with key -1 holding the untitled items that come before the
     * first title. A key is only present once it holds at least one item.
     */
    SparseArray<List<DestinationFeatureItem>> mContent;
    private LayoutInflater mInflater;

    public DestinationArticleAdapter(Context context, List<DestinationFeatureItem> content) {
        mContext = context;
        this.mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSectionTitles =new ArrayList<String>();
        this.mContent = new SparseArray<List<DestinationFeatureItem>>();
        // Sections are built here, so counts are available before setContent is ever called.
        prepareSectionTitles(content);
    }

    /**
     * Each titled item appends a title, and every item joins the list of the latest section.
     * Example: [A, B titled "X", C] gives key -1 = [A], titles = ["X"] and key 0 = [B, C]. A null
     * list leaves both structures empty.
     */
    private void prepareSectionTitles(List<DestinationFeatureItem> contents) {
        mSectionTitles.clear();
        mContent.clear();
        if (contents !=null) {
            for (int index = 0; index < contents.size(); index++) {
                DestinationFeatureItem overviewInfo = contents.get(index);
                if (!TextUtils.isEmpty(overviewInfo.getTitle())) {
                    mSectionTitles.add(overviewInfo.getTitle());
                }
                // Before any title, size() is 0, so this is -1 and the item joins the untitled
                // block.
                int indexSection = mSectionTitles.size() -1;
                List<DestinationFeatureItem> sectionContents = mContent.get(indexSection);
                if(sectionContents  ==null) {
                    sectionContents = new ArrayList<DestinationFeatureItem>();
                    mContent.put(indexSection, sectionContents);
                }
                sectionContents.add(overviewInfo);
            }
        }
    }

    @Override
    public int getCount() {
        int res = 0;
        // A non-negative mCount is taken as an already computed total and returned without walking
        // the sections again.
        if(mCount>=0) {
            res = mCount;
        }else {
            // Untitled items have no header, so they add only their own count. Example: 2 untitled
            // items, then sections of 3 and 1 items, give 2 + (1+3) + (1+1) = 8 rows.
            List<DestinationFeatureItem> contents = mContent.get(-1);
            if(contents !=null) {
                res += contents.size();
            }
            for (int i = 0; i < internalGetSectionCount(); i++) {
                res++; // for the section header
                res += internalGetCountForSection(i);
            }
            mCount =res;
        }
        return  res;
    }

    @Override
    public int getCountForSection(int section) {
        // A section with no entry in mContent counts as empty instead of failing.
        List<DestinationFeatureItem> contents = mContent.get(section);
        int res = 0;
        if(contents ==null) {
            res=0;
        }else {
            res= contents.size();
        }
        return res;
    }

    @Override
    public final Object getItem(int position) {
        // Untitled rows map to section -1, which getItem(section, position) sends to the untitled
        // list.
        int section = getSectionForPosition(position);
        int pos = getPositionInSectionForPosition(position);
        return getItem(section, pos);
    }

    /**
     * Returns the data for the given section and position
     */
    @Override
    public Object getItem(int section, int position) {
        DestinationFeatureItem object = null;
        // Any section index outside the titled range, including -1, reads from the untitled block.
        if(section>=0 && section<mSectionTitles.size()) {
            object = mContent.get(section).get(position);
        }else {
            object = mContent.get(-1).get(position);
        }
        return object;
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int pos = getPositionInSectionForPosition(position);
        return getItemId(section, pos);
    }

    /**
     * Returns the id for the given section and item
     */
    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Caches the row's subviews in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView desc;
        HeightFollowWidthImageView mImageView;
        TextView attractionText;
        TextView noteText;
        View divider;
        View imageLayout;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        LogUtils.i("Adapter", section + ", " + position + ", " + getItemViewType(section, position));

        ViewHolder viewHolder;
        // A recycled view whose tag is not a ViewHolder is not reused, and a fresh row is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.article_content_item, null);
            viewHolder = new ViewHolder();
            viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.mImageView = (HeightFollowWidthImageView) convertView.findViewById(R.id.image);
            viewHolder.attractionText = (TextView) convertView.findViewById(R.id.location_text);
            viewHolder.noteText = (TextView) convertView.findViewById(R.id.trip_text);
            viewHolder.imageLayout=convertView.findViewById(R.id.image_layout);
            viewHolder.divider = convertView.findViewById(R.id.article_content_item_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DestinationFeatureItem data = (DestinationFeatureItem) getItem(section, position);

        // The 1.0f factor makes the division floating-point, so an 800 by 600 image gives a ratio
        // of about 1.33 for the view that derives its height from its width.
        float ratio = (1.0f * data.getImageWidth())/data.getImageHeight();
        viewHolder.mImageView.setWHRatio(ratio);
        // The item is kept on the image so onClick can choose between the trip flow and the media
        // viewer.
        viewHolder.mImageView.setTag(data);
        viewHolder.mImageView.setOnClickListener(this);

        String imageUrl=data.getImageUrl();
        if (StringUtils.isEmpty(imageUrl)) {
            viewHolder.mImageView.setVisibility(View.GONE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.attractionText.setVisibility(View.GONE);
        }else {
            // Shown here together with the image, but the attraction check further down sets this
            // text's final visibility.
            viewHolder.attractionText.setVisibility(View.VISIBLE);
            viewHolder.mImageView.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            // A fixed query suffix is appended to the stored URL before loading.
            ImageLoaderUtils.displayPic(imageUrl + "?imageView2/2/w/800", viewHolder.mImageView, true, true, null, true);
        }
        Spanned desc = data.getDescSpanned();
        if(desc ==null || desc.length() ==0) {
            viewHolder.desc.setVisibility(View.GONE);
        }else {
            viewHolder.desc.setVisibility(View.VISIBLE);
            viewHolder.desc.setMovementMethod(BackgroundLinkMovementMethod.getInstance());
            viewHolder.desc.setText(desc);

            // Spans are added to the Spanned returned by the item. Each existing URL span gets a
            // ClickableURLSpan plus a link color over the same range.
            if (desc instanceof Spannable) {
                int end = desc.length();
                Spannable sp = (Spannable) desc;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                for (URLSpan urlspan : urls) {
                    int start = sp.getSpanStart(urlspan);
                    // end is reused: it first bounds the span search over the whole text, then
                    // holds each span's own end.
                    end = sp.getSpanEnd(urlspan);
                    // The visible link text is passed along so that a user link can use it as the
                    // user's name.
                    ClickableURLSpan myURLSpan = new ClickableURLSpan(urlspan.getURL(),desc.subSequence(start, end).toString());
                    sp.setSpan(myURLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_link));
                    sp.setSpan(colorSpan, start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Linkify then adds links for plain web and email addresses before the text is set
                // again.
                Linkify.addLinks(sp, Linkify.EMAIL_ADDRESSES|Linkify.WEB_URLS);
                viewHolder.desc.setText(sp);
            }

        }

        // This decides the place text's final visibility, even where the image branch above hid
        // it.
        if(data.getAttraction() ==null) {
            viewHolder.attractionText.setVisibility(View.GONE);
        }else {
            viewHolder.attractionText.setVisibility(View.VISIBLE);
            // The attraction in the tag supplies the id and name for the place detail screen.
            viewHolder.attractionText.setTag(data.getAttraction());
            viewHolder.attractionText.setText(data.getAttraction().getName());
            viewHolder.attractionText.setOnClickListener(this);
        }

        if(data.getNote() == null) {
            viewHolder.noteText.setVisibility(View.GONE);
        }else {
            viewHolder.noteText.setVisibility(View.VISIBLE);
            // Two lines: the note's user name after an "@", then the trip name.
            String text = "@" + data.getNote().getUserName()+"\n"+data.getNote().getTripName();
            viewHolder.noteText.setText(text);
        }

        List<DestinationFeatureItem>  contents = mContent.get(section);
        // The divider is hidden under the last row of a section. It is also hidden whenever the
        // section has no list in mContent.
        if(contents ==null || position == contents.size()-1) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Return the position of the underlying item for a given position in the range [0,...,getItemCountForSection(getSectionForPosition(position)]
     */
    @Override
    public int getPositionInSectionForPosition(int position) {
        // Results for titled sections are memoized in mSectionPositionCache, keyed by list
        // position; untitled rows are worked out again on each call.
        Integer cachedPosition = mSectionPositionCache.get(position);
        int res=0;
        if (cachedPosition == null) {
            int offset = 0; // includes section header
            List<DestinationFeatureItem> contents = mContent.get(-1);
            if(contents !=null) {
                offset += contents.size();
                // An untitled row's index within its block equals its list position.
                if(position<offset) {
                    res=position;
                }
            }

            // Each section spans one header slot plus its items. Example with 2 untitled items and
            // a 3-item section 0: position 2 is the header and gives -1, positions 3 to 5 give 0
            // to 2, and position 6 starts section 1.
            for (int i = 0; i < internalGetSectionCount(); i++) {
                int localOffset = 1; // header
                localOffset += internalGetCountForSection(i);
                if((position>=offset) && (position<(offset+localOffset))) {
                    // The extra -1 skips the header slot, so a header position itself yields -1.
                    res = position - offset -1;
                    mSectionPositionCache.put(position, res);
                    break;
                }
                offset += localOffset;
            }
        }else {
            res = cachedPosition;
        }
        return res;
    }

    @Override
    public int getSectionCount() {
        return mSectionTitles.size();
    }


    /**
     * Returns the section index for a given position in the list.
     */
    @Override
    public int getSectionForPosition(int position) {
        Integer cachedPosition = mSectionCache.get(position);
        // -1 marks the untitled block; a position inside it returns early without being cached.
        int res=-1;
        if (cachedPosition == null) {
            int offset = 0; // includes section header
            List<DestinationFeatureItem> contents = mContent.get(res);
            if(contents !=null) {
                offset += contents.size();
                if(position<offset) {
                    return res;
                }
            }
            // falls back to the first section when no section matches
            res = 0;

            // Same walk as getPositionInSectionForPosition: a position inside a section's
            // header-plus-items range maps to that section and is cached in mSectionCache.
            for (int i = 0; i < internalGetSectionCount(); i++) {
                int localOffset = 1; // header
                localOffset += internalGetCountForSection(i);
                if((position>=offset) && (position<(offset+localOffset))) {
                    res = i;
                    mSectionCache.put(position, res);
                    break;
                }
                offset += localOffset;
            }
        }else {
            res = cachedPosition;
        }
        return res;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View res=null;
        // The untitled block (negative section) has no header, so this returns null.
        if(section>=0) {
            SectionHolder sectionHolder;
            // A non-null convertView is assumed to carry a SectionHolder tag from an earlier
            // inflate of the section layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.article_section, null);
                sectionHolder = new SectionHolder();
                sectionHolder.section =(TextView)convertView.findViewById(R.id.article_section_title);
                convertView.setTag(sectionHolder);
            } else {
                sectionHolder = (SectionHolder)convertView.getTag();
            }
            String title =mSectionTitles.get(section);
            sectionHolder.section.setText(title);
            res=convertView;
        }
        return res;
    }

    /**
     * Whether the item at the given position is a section header
     */
    @Override
    public boolean isSectionHeader(int position) {
        int offset = 0;
        List<DestinationFeatureItem> contents = mContent.get(-1);
        if(contents !=null) {
            offset += contents.size();
        }
        boolean found = false;

        // offset++ in the loop header steps past each header slot after the section's items are
        // added. Example with 2 untitled items and sections of 3 and 1: headers sit at 2 and 6,
        // and position 3 ends as not a header because 3 is below the next offset, 6.
        for (int i = 0; i < internalGetSectionCount(); i++, offset++) {
            if (position == offset) {
                found = true;
                break;
            } else if (position < offset) {
                break;
            }

            offset += internalGetCountForSection(i);
        }

        return found;
    }


    static  class SectionHolder {
        TextView section;
    }

    public void setContent(List<DestinationFeatureItem> infos) {
        // Rebuilds the titles and grouped rows from the new list in place, clearing the old ones
        // first.
        prepareSectionTitles(infos);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        if(view !=null) {
            switch (view.getId()) {
                // Opens the place detail screen for the attraction tagged on the place text.
                case R.id.location_text:
                    DestinationFeatureAttraction data = (DestinationFeatureAttraction)view.getTag();
                    intent = new Intent(mContext, POIDetailActivity.class);
                    intent.putExtra(ID_FIELD, data.getId());
                    intent.putExtra(NAME_FIELD, data.getName());
                    mContext.startActivity(intent);
                    break;
                case R.id.image:
                    if(view.getTag() != null) {
                        DestinationFeatureItem item = (DestinationFeatureItem) view.getTag();
                        // Items with a note open the trip flow with that note selected; others
                        // open the media viewer showing only this item's image.
                        if (item.getNote() != null) {
                            Intent intent1 = new Intent(mContext, TripVerticalTrainFlowActivity.class);
                            intent1.putExtra("trip_id", item.getNote().getTripId());
                            intent1.putExtra("trip_name", item.getNote().getTripName());
                            intent1.putExtra("default_selection_id", item.getNote().getId());
                            intent1.putExtra("default_selection_type", "Note");
                            // Extras go under these literal keys, and the receiving activities
                            // must read them by the same names.
                            intent1.putExtra("from_server", Boolean.valueOf(true));
                            mContext.startActivity(intent1);
                        } else {
                            ArrayList<GeneralMediaItem> items = new ArrayList<GeneralMediaItem>();
                            GeneralMediaItem item1 = new GeneralMediaItem();
                            item1.setImageUrl(item.getImageUrl());
                            items.add(item1);
                            Intent intent2 = new Intent(mContext, GeneralMediaActivity.class);
                            intent2.putExtra("data", items);
                            mContext.startActivity(intent2);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Link span that opens links to user pages in the app's user screen and sends any other link
     * to an ACTION_VIEW intent.
     */
    private class ClickableURLSpan extends ClickableSpan{
        private String mUrl;
        private String name;

        public ClickableURLSpan(String url, String name) {
            this.mUrl =url;
            this.name = name;
        }
        @Override
        public void onClick(View widget) {
            try {
                // Keeps only the text after the last '='. Example: "a?b=c" becomes "c". An '=' at
                // index 0 is left alone. The trimmed text is only used to look for a user link;
                // other links open the full URL.
                String url = mUrl;
                if (!StringUtils.isEmpty(url) && url.lastIndexOf("=") > 0) {
                    url = url.substring(url.lastIndexOf("=") + 1);
                }
                Pattern userUrlPattern = Pattern.compile("bradalor.com/users/[0-9]+$");
                Matcher urlMatcher = userUrlPattern.matcher(url);
                // Once the first pattern has matched, the id pattern also finds the trailing
                // digits in the same trimmed text. Example: text ending in "/users/42" gives user
                // id 42.
                if (urlMatcher.find()) {
                    Pattern userIdPattern = Pattern.compile("[0-9]+$");
                    Matcher userIdMatcher = userIdPattern.matcher(url);
                    if (userIdMatcher.find()) {
                        // The leading "@" of the link text is removed before it is used as the
                        // user name. This field is overwritten on each click.
                        if (!StringUtils.isEmpty(name) && name.startsWith("@")) {
                            name = name.substring(1);
                        }
                        long userId = Long.parseLong(userIdMatcher.group());
                        User user = new User();
                        user.setName(name);
                        user.setRemoteId(userId);
                        Intent intent = new Intent(mContext, UserActivity.class);
                        intent.putExtra("user", user);
                        mContext.startActivity(intent);
                    }
                } else {
                    // Non-user links open the untrimmed URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    mContext.startActivity(intent);
                }
            }catch(Exception e) {
                Log.e("DestinationArticleAdapter", "Could not open link", e);
            }
        }
        //重写updateDrawState方法可去掉下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set on the paint, using the same resource as the
            // ForegroundColorSpan added in getItemView.
            ds.setColor(mContext.getResources().getColor(R.color.font_link));
        }
    }
}
