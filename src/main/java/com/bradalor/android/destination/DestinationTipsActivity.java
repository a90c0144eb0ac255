/*
 * Shows the travel tips for one destination, fetched from the server, as an accordion list: one
 * group per tip topic, plus an optional weather group at the end. onCreate reads the destination
 * id and name from the launching intent, builds the list and adapter, then calls loadTips. The
 * response callback fills GuideAdadpter and switches from the loading view to the list. Each tip's
 * HTML is cleaned up and turned into styled text with clickable links. Inline images are fetched
 * by an ImageLoadTask and written back into that text once each file is in the media cache. Links,
 * whether from tip text or a WebView, are routed to a user profile, an image viewer or an external
 * viewer by the same URL rules.
 */
package com.bradalor.android.destination;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationContributorAdapter;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.DestinationTipItem;
import com.bradalor.android.model.DestinationTips;
import com.bradalor.android.model.DestinationWeather;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.span.BackgroundLinkMovementMethod;
import com.bradalor.android.utils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DestinationTipsActivity extends BaseBackActivity {

    /**
     * The accordion list; onGroupClickListener keeps at most one group open at a time.
     */
    ExpandableListView listView;

    /**
     * Destination name from the intent. It is used for the first title and in the names sent to
     * DestinationAddTipActivity.
     */
    String name;
    /**
     * Destination id from the intent extra "id", which defaults to -1; loadTips does nothing while
     * it is -1.
     */
    long id;

    /**
     * Progress container shown while tips load; setLoadingViewVisibility fades it in and out.
     */
    View refreshView;

    GuideAdadpter adapter;

    /**
     * Footer offering to add a tip. It is shown only when the response has no tips and no weather,
     * and its button uses the activity-level clickListener.
     */
    View noTipView;

    /**
     * Records every ImageSpan in the builder together with its start and end offsets, so the spans
     * can be removed and later put back at the same place. Returns null only for a null builder; a
     * builder with no images gives an empty list.
     */
    List<Pair<ImageSpan, Position>> getImageSpans(SpannableStringBuilder ssb) {
        List<Pair<ImageSpan, Position>> imgs = null;
        if (ssb != null) {
            ImageSpan[] imageSpans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
            if (imageSpans != null) {
                imgs = new ArrayList<Pair<ImageSpan, Position>>();

                for (int i = 0; i < imageSpans.length; i++) {
                    ImageSpan span = imageSpans[i];
                    imgs.add(new Pair<ImageSpan, Position>(span, new Position(ssb.getSpanStart(span), ssb
                            .getSpanEnd(span))));
                }
            }
        }
        return imgs;
    }

    /**
     * Sorts a rain-day count into one of four bands and formats it into the rain-days string
     * resource. Below 5 is the first band, 5 to 9 the second, 10 to 15 inclusive the third, and
     * above 15 the last, so 15 lands in "10~15" and 16 in the last band.
     */
    private String getRainDaysString(int rainDays) {
        String content;
        if (rainDays < 5) {
            content = "小于5";
        } else if (rainDays >= 5 && rainDays < 10) {
            content = "5~10";
        } else if (rainDays >= 10 && rainDays <= 15) {
            content = "10~15";
       } else {
           content = "大于15";
        }
        return String.format(getString(R.string.destination_weather_rain_days), content);
    }

    /**
     * Requests "destinations/tips/<id>.json" only when an id was passed; with -1 no request is
     * made and the loading view stays as it is.
     */
    private void loadTips() {
        if (id != -1) {
            final String url = "destinations/tips/" + id + ".json";
            BradaLorClient.getDestinationTips(new ResponseCallback<DestinationTips>(getApplicationContext()) {

                @Override
                public void onFailure(int code, Throwable e) {
                    super.onFailure(code, e);
                    // setContentShown(false) hides the list but turns the loading view back on, so
                    // the next line hides it again, leaving neither shown after a failure.
                    setContentShown(false);
                    noTipView.setVisibility(View.GONE);
                    setLoadingViewVisibility(false);
                }

                @Override
                public void onSuccess(JSONObject headers, DestinationTips tips) {
                    super.onSuccess(headers, tips);
                    // Replaces the title set in onCreate from the intent name with the destination
                    // name returned by the server.
                    setTitle(String.format(getString(R.string.destination_guide_label), tips.getNameCN()));
                    adapter.setData(tips.getTips(), tips.getWeather());
                    // With no tips and no weather the adapter has zero groups, so the footer is
                    // the only row; dividers are set to zero height so no line is drawn around it.
                    if (tips.getTips().size() == 0 && tips.getWeather() == null) {
                        listView.setDividerHeight(0);
                        noTipView.setVisibility(View.VISIBLE);
                        listView.addFooterView(noTipView);
                    }
                    setContentShown(true);
                    setLoadingViewVisibility(false);
                }

            }, url);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_tips);
        // Both extras are read before loadTips runs, because loadTips builds its URL from id.
        id = getIntent().getLongExtra("id", -1);
        name = getIntent().getStringExtra("name");
        listView = (ExpandableListView) findViewById(R.id.destination_tips_ex_listview);
        refreshView = findViewById(R.id.progress_container);
        // Inflated with a null parent because it is added to the list later as a footer, not
        // placed in the layout.
        noTipView = getLayoutInflater().inflate(R.layout.act_destination_tips_footer, null);
        noTipView.findViewById(R.id.add_tips_footer_btn).setOnClickListener(clickListener);
        listView.setOnGroupClickListener(onGroupClickListener);
        adapter = new GuideAdadpter();
        listView.setAdapter(adapter);
        // The intent name is a temporary title until the server response supplies its own.
        setTitle(String.format(getString(R.string.destination_guide_label), name));
        loadTips();
    }

    /**
     * Character offsets of one image span in a SpannableStringBuilder, taken before the span is
     * removed, so a loaded image can be set back over the same range.
     */
    static class Position {
        int start;
        int end;

        public Position(int start, int end) {
            this.start = start;
            this.end = end;
        }

    }

    /**
     * Routes every link a WebView tries to follow through the app instead of letting the WebView
     * load it.
     */
    private class GuildWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on at both the start and the end of each page load.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Matches URLs ending in "bradalor.com/users/<digits>". The second pattern takes the
            // trailing digits as the user id, so ".../users/123" opens user 123.
            Pattern p = Pattern.compile("bradalor.com/users/[0-9]+$");
            Matcher m = p.matcher(url);
            if (m.find()) {
                m = Pattern.compile("[0-9]+$").matcher(url);
                if (m.find()) {
                    long id = Long.parseLong(m.group());
                    User user = new User();
                    user.setRemoteId(id);
                    Intent intent = new Intent(DestinationTipsActivity.this, UserActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            } else if (url.toLowerCase().endsWith("jpg") || url.toLowerCase().endsWith("png")) {
                openImage(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            return true;
        }
    }

    /**
     * Link span put in place of each URLSpan in tip text, so taps follow the same routing as
     * GuildWebViewClient.
     */
    private class ClickableURLSpan extends ClickableSpan {
        private String mUrl;

        public ClickableURLSpan(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // A null URL makes the tap do nothing.
            if (mUrl != null) {
                Pattern p = Pattern.compile("bradalor.com/users/[0-9]+$");
                Matcher m = p.matcher(mUrl);
                if (m.find()) {
                    m = Pattern.compile("[0-9]+$").matcher(mUrl);
                    if (m.find()) {
                        long id = Long.parseLong(m.group());
                        User user = new User();
                        // An empty name is set here, unlike the WebView path, so the profile
                        // screen starts with a non-null name while only the remote id is known.
                        user.setName("");
                        user.setRemoteId(id);
                        Intent intent = new Intent(DestinationTipsActivity.this, UserActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                } else if (mUrl.toLowerCase().endsWith("jpg") || mUrl.toLowerCase().endsWith("png")) {
                    openImage(mUrl);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    startActivity(intent);
                }
            }

        }

        /**
         * Only the colour is set and super is not called, so these links get the link colour
         * without the default underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.font_link));
        }
    }

    /**
     * Downloads the inline images of one tip's text on a worker thread and puts each back into the
     * shared builder on the UI thread. Progress is published once per image in list order. The
     * final result is always null and is not used.
     */
    private class ImageLoadTask extends AsyncTask<String, Pair<ImageSpan, Position>, Drawable> {

        TextView textView;
        SpannableStringBuilder ssb;
        List<Pair<ImageSpan, Position>> imgs;

        public ImageLoadTask(TextView textView, SpannableStringBuilder ssb, List<Pair<ImageSpan, Position>> imgs) {
            this.textView = textView;
            this.ssb = ssb;
            this.imgs = imgs;
        }

        /**
         * The cache file name comes from the image URL through the default file-name generator, so
         * the same URL always maps to the same file and a cached image is not downloaded again.
         */
        private File getImageFile(ImageSpan span) {
            return CacheManager.getInstance(getApplicationContext()).getMediaFile(//
                    CacheManager.getDefaultFileNameGenerator().generate(span.getSource()));
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Each image is handled in turn. A failed download does not stop the loop, because
            // every image is still published, and onProgressUpdate skips it if no file exists.
            for (Pair<ImageSpan, Position> p : imgs) {
                File file = getImageFile(p.first);
                // Try to download
                if (!file.isFile()) {
                    try {
                        URL url = new URL(p.first.getSource());
                        // The stream is closed in finally, even if decoding throws; decodeStream
                        // returns null for data it cannot decode, and then nothing is saved.
                        InputStream in = url.openStream();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        if (bitmap != null) {
                            BitmapUtils.saveBitmap(bitmap, CacheManager.getInstance(getApplicationContext())
                                    .getMediaFile(
                                            CacheManager.getDefaultFileNameGenerator().generate(p.first.getSource())),
                                    true);
                        }
                    } catch (Exception ex) {
                        // Nothing to do
                    }

                }
                // Published whether or not the download worked; the UI side checks the file again
                // before using it.
                publishProgress(p);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<ImageSpan, Position>... values) {
            Pair<ImageSpan, Position> p = values[0];
            File file = getImageFile(p.first);
            // The TextView tag is compared by identity. If the row has been rebound to another
            // tip's builder, this image is dropped instead of being drawn into the wrong text.
            if (file.isFile() && textView.getTag(R.id.text_view) == ssb) {
                @SuppressWarnings("deprecation")
                Drawable drawable = new BitmapDrawable(getResources(), file.getAbsolutePath());
                // Scales the image by screen density, then caps it at screen width while keeping
                // its ratio. For example, a 400x300 image at density 2 becomes 800x600; on a
                // 720-pixel-wide screen the height becomes 300*720/400 = 540 and the width 720.
                int width = (int) (drawable.getIntrinsicWidth() * metrics.density);
                int height = (int) (drawable.getIntrinsicHeight() * metrics.density);
                if (width > metrics.widthPixels) {
                    height = drawable.getIntrinsicHeight() * metrics.widthPixels / drawable.getIntrinsicWidth();
                    width = metrics.widthPixels;
                }
                drawable.setBounds(0, 0, width, height);
                // The span keeps the source URL, so a later scan of the builder can still tell
                // which image it is.
                ImageSpan imageSpan = new ImageSpan(drawable, p.first.getSource());
                ssb.setSpan(imageSpan, p.second.start, p.second.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The builder is set again after each image, so images appear one by one as they
                // arrive.
                textView.setText(ssb);
            }
        }

        /**
         * Filled in onPreExecute on the UI thread before any progress update reads it.
         */
        DisplayMetrics metrics = new DisplayMetrics();

        @Override
        protected void onPreExecute() {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

    }

    /**
     * Supplies one group per tip item, followed by a weather group when weather data exists. Each
     * group has exactly one child: the tip text panel or the monthly weather panel.
     */
    private class GuideAdadpter extends BaseExpandableListAdapter {

        /**
         * Both lists are null until setData is called; getGroupCount treats null data as no
         * groups.
         */
        private ArrayList<DestinationTipItem> data;
        private ArrayList<DestinationWeather> weather;

        /**
         * Shared by the add-tip button of each tip child and by every month cell of the weather
         * panel, told apart by view id. Any view other than add_tips_btn is treated as a month
         * cell whose tag is the weather panel root.
         */
        private OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.add_tips_btn) {
                    if (BradaLorApplication.checkAuthorization(DestinationTipsActivity.this, -1, -1)) {
                        // The tip item was stored on the button tag in getChildView. The new tip
                        // screen gets the name "destination-tip" and the tip's own id as target,
                        // unlike the footer, which targets the destination.
                        DestinationTipItem tip = (DestinationTipItem) v.getTag();
                        Intent intent = new Intent(getApplicationContext(), DestinationAddTipActivity.class);
                        intent.putExtra("name", String.format("%s-%s", name, tip.getName()));
                        intent.putExtra("target_type", "DestinationTip");
                        intent.putExtra("target_id", tip.getId());
                        startActivity(intent);

                    }
                } else {
                    View tw = (View) v.getTag();
                    TextView rainDays = (TextView) tw.findViewById(R.id.rain_days);
                    TextView temperature = (TextView) tw.findViewById(R.id.temperature);

                    TableLayout monthTable = (TableLayout) tw.findViewById(R.id.left_table);
                    // The clicked cell's position in the month grid picks the weather entry, and
                    // the panel labels are refreshed from that entry.
                    int idx = updateMonthView(monthTable, v);

                    DestinationWeather weather = GuideAdadpter.this.weather.get(idx);
                    rainDays.setText(getRainDaysString(weather.getRainDays()));
                    temperature.setText(String.format(getString(R.string.destination_weather_temperature),
                            weather.getMinTemperature(), weather.getMaxTemperature()));
                }

            }

        };

        LayoutParams params;

        public GuideAdadpter() {
            // Converts 40dp to pixels for a square LayoutParams with a right margin of a tenth of
            // that size; at density 2 that is 80 pixels with an 8-pixel margin.
            int size = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40, getResources().getDisplayMetrics()));
            
            params = new LayoutParams(size, size);
            params.setMargins(0, 0, size / 10, 0);
        }

        /**
         * Replaces both lists and redraws. The weather list may be null, which removes the weather
         * group.
         */
        public void setData(ArrayList<DestinationTipItem> data, ArrayList<DestinationWeather> weather) {
            this.data = data;
            this.weather = weather;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the child position rather than an object; getChildView reads everything from
            // the lists directly.
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Highlights the clicked cell and resets all others, returning the clicked cell's index,
         * or -1 if it is not in the table or the table is null. The index assumes four columns per
         * row: row 2, column 1 gives 1 + 2*4 = 9.
         */
        private int updateMonthView(TableLayout monthTable, View v) {
            int idx = -1;
            if (monthTable == null) {
                return idx;
            }
            
            int rows = monthTable.getChildCount();
            for (int i = 0; i < rows; i++) {
                TableRow row = (TableRow) monthTable.getChildAt(i);
                int cols = row.getChildCount();
                for (int j = 0; j < cols; j++) {
                    TextView col = (TextView) row.getChildAt(j);
                    if (col == v) {
                        idx = j + i * 4;
                        col.setTextColor(Color.WHITE);
                        col.setBackgroundResource(R.drawable.date_tips_checked);
                    } else {
                        col.setTextColor(0xff333333);
                        col.setBackgroundDrawable(null);
                    }
                }
            }
            return idx;
        }
        
        /**
         * Opens the profile of the contributor tapped in a tip's horizontal user list; the row
         * item itself is the User.
         */
        private it.sephiroth.android.library.widget.AdapterView.OnItemClickListener itemClickListener = new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position,
                    long id) {
                User user = (User) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getApplicationContext(), UserActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        };

        @SuppressLint("NewApi")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // Positions below the tip count are tip groups; the position equal to data.size() is
            // the weather group.
            if (groupPosition < data.size()) {
                ChildViewHolder holder = null;

                // The root view type tells which child layout a recycled view came from. Only a
                // LinearLayout is reused as a tip panel; anything else is inflated fresh.
                if (convertView == null || !(convertView instanceof LinearLayout)) {
                    convertView = getLayoutInflater().inflate(R.layout.act_destination_guilde_desc, null);
                    holder = new ChildViewHolder();
                    holder.container = convertView.findViewById(R.id.container);
                    holder.textView = (TextView) convertView.findViewById(R.id.text_view);
                    holder.noTipView = convertView.findViewById(R.id.no_text);
                    holder.userList = (HListView) convertView.findViewById(R.id.user_list);
                    holder.userList.setDividerWidth(getResources().getDimensionPixelSize(R.dimen.default_padding_small));
                    holder.bottomLayout = convertView.findViewById(R.id.bottom_layout);
                    holder.tipBtn = convertView.findViewById(R.id.add_tips_btn);

                    convertView.setTag(holder);
                } else {
                    holder = (ChildViewHolder) convertView.getTag();
                }

                DestinationTipItem item = data.get(groupPosition);

                String html = item.getDescriptionHtml();

                // An empty description shows the no-text view in place of the text, but the rest
                // of the panel is still bound.
                if (TextUtils.isEmpty(html)) {
                    html = "";
                    holder.textView.setVisibility(View.GONE);
                    holder.noTipView.setVisibility(View.VISIBLE);
                } else {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.noTipView.setVisibility(View.GONE);
                }

                // Normalises the HTML line breaks so paragraphs are separated by exactly one blank
                // line. For example, "<p>A</p><p>B</p>" becomes
                // "<br/>A<br/><br/><br/>B<br/><br/>". The run of breaks is then collapsed to two,
                // and the loops below strip the leading and trailing breaks, leaving
                // "A<br/><br/>B".
                html = html.replaceAll("<p>", "<br/>").replaceAll("</p>", "<br/><br/>")
                        .replaceAll("\n<br[\\s|/]*>", "<br/>").replaceAll("<br[\\s]*>\n", "<br/>")
                        .replaceAll("<br/>\n", "<br/>").replaceAll("\n*(<br/>){2,}\n*", "<br/><br/>").trim();
                while (html.startsWith("<br/>")) {
                    html = html.substring("<br/>".length()).trim();
                }
                while (html.endsWith("<br/>")) {
                    html = html.substring(0, html.length() - "<br/>".length()).trim();
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(html));
                // Tags the TextView with the builder it now shows; ImageLoadTask compares against
                // this tag to drop results meant for an earlier bind of a recycled row.
                holder.textView.setTag(R.id.text_view, ssb);

                // Each URLSpan is swapped for a ClickableURLSpan over the same range, plus a
                // colour span, so links use the app routing and the link colour.
                URLSpan[] spans = ssb.getSpans(0, ssb.length(), URLSpan.class);
                for (URLSpan span : spans) {
                    int start = ssb.getSpanStart(span);
                    int end = ssb.getSpanEnd(span);
                    ssb.removeSpan(span);
                    ssb.setSpan(new ClickableURLSpan(span.getURL()), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_link)), start, end,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                List<Pair<ImageSpan, Position>> imgs = getImageSpans(ssb);

                // Image spans are taken out before the first display, so the text first shows
                // without images; the task sets each one back at its saved range once the file
                // exists.
                if (imgs != null && imgs.size() > 0) {
                    for (Pair<ImageSpan, Position> p : imgs) {
                        ssb.removeSpan(p.first);
                    }
                    holder.textView.setText(ssb);
                    // A new task is started on every bind. It keeps its own reference to this
                    // TextView and builder, and updates the TextView only while it still shows
                    // this builder.
                    new ImageLoadTask(holder.textView, ssb, imgs).execute();
                } else {
                    holder.textView.setText(ssb);
                }

                // Set on each bind so taps on the clickable spans reach their onClick.
                holder.textView.setMovementMethod(BackgroundLinkMovementMethod.getInstance());

                // The tip button carries this tip item so the shared clickListener knows which tip
                // to add to.
                holder.tipBtn.setTag(item);
                holder.tipBtn.setOnClickListener(clickListener);

                ArrayList<User> users = item.getUsers();
                if (users.size() == 0) {
                    holder.bottomLayout.setVisibility(View.GONE);
                } else {
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.userList.setOnItemClickListener(itemClickListener);
                    // A reused user list keeps its adapter, which is cleared and refilled so no
                    // names from the previous tip remain.
                    if (holder.userList.getAdapter() == null) {
                        DestinationContributorAdapter userAdapter = new DestinationContributorAdapter(
                                getApplicationContext());
                        userAdapter.addAll(users);
                        holder.userList.setAdapter(userAdapter);
                    } else {
                        DestinationContributorAdapter userAdapter = (DestinationContributorAdapter) holder.userList
                                .getAdapter();
                        userAdapter.clear();
                        userAdapter.addAll(users);
                    }
                }

            } else {
                ChildWeatherViewHolder holder = null;
                // A recycled RelativeLayout is taken to be a weather panel and reuses its holder.
                if (convertView != null && convertView instanceof RelativeLayout) {
                    holder = (ChildWeatherViewHolder) convertView.getTag();
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.act_destination_weather, null);
                    holder = new ChildWeatherViewHolder();
                    holder.monthTable = (TableLayout) convertView.findViewById(R.id.left_table);
                    holder.rainDays = (TextView) convertView.findViewById(R.id.rain_days);
                    holder.mTemperature = (TextView) convertView.findViewById(R.id.temperature);

                    int rows = holder.monthTable.getChildCount();
                    for (int i = 0; i < rows; i++) {
                        TableRow row = (TableRow) holder.monthTable.getChildAt(i);
                        int cols = row.getChildCount();
                        for (int j = 0; j < cols; j++) {
                            View col = row.getChildAt(j);
                            // Each month cell is tagged with the panel root so the click handler
                            // can find the rain and temperature views of this panel.
                            col.setTag(convertView);
                            col.setOnClickListener(clickListener);
                        }
                    }

                    convertView.setTag(holder);

                }
                // A newly bound weather panel always shows the first weather entry; later month
                // taps change it through clickListener.
                DestinationWeather weather = this.weather.get(0);
                holder.rainDays.setText(getRainDaysString(weather.getRainDays()));
                String temperature = String.format(getString(R.string.destination_weather_temperature),
                        weather.getMinTemperature(), weather.getMaxTemperature());
                holder.mTemperature.setText(temperature);
            }

            return convertView;

        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group, tip or weather, has one child.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the tip item for tip groups.
            return data.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // With no data there are no groups; with weather present the count is one higher, for
            // the weather group at the end.
            if (data == null) {
                return 0;
            } else if (weather == null) {
                return data.size();
            } else {
                return data.size() + 1;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.act_destination_guide_item, null);
                holder = new ViewHolder();
                holder.mTextguideTitle = (TextView) convertView.findViewById(R.id.guide_title);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last group is titled as weather only when weather exists; otherwise every
            // position is a tip.
            if (weather != null && groupPosition == data.size()) {
                holder.mTextguideTitle.setText(getText(R.string.destination_weather_label));
            } else {
                holder.mTextguideTitle.setText(data.get(groupPosition).getName());
            }

            // Open groups get the tip text colour and an up arrow, closed ones the black colour
            // and a down arrow.
            if (isExpanded) {
                holder.mTextguideTitle.setTextColor(getResources().getColor(R.color.font_tip_text));
                holder.arrow.setImageResource(R.drawable.icon_destination_brief_title_arrows_up);
            } else {
                holder.mTextguideTitle.setTextColor(getResources().getColor(R.color.font_black_1));
                holder.arrow.setImageResource(R.drawable.icon_destination_brief_title_arrows_down);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the visible rows each time the activity resumes; tip children rebuild their text
        // and start new image tasks.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used by the no-tips footer. After the authorization check passes, it opens
     * DestinationAddTipActivity for the destination itself, with its id as target.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (BradaLorApplication.checkAuthorization(DestinationTipsActivity.this, -1, -1)) {
                Intent intent = new Intent(getApplicationContext(), DestinationAddTipActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("target_type", "DestinationTip");
                intent.putExtra("target_id", id);
                startActivity(intent);
            }
        }

    };

    /**
     * Makes the list an accordion and returns true, so the list's own expand and collapse never
     * also runs.
     */
    private OnGroupClickListener onGroupClickListener = new OnGroupClickListener() {

        @Override
        public boolean onGroupClick(final ExpandableListView parent, View v, final int pos, long id) {
            if (parent.isGroupExpanded(pos)) {
                parent.collapseGroup(pos);
            } else {
                // Expands without animation, then collapses every other open group, so at most one
                // group stays expanded.
                parent.expandGroup(pos, false);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i == pos) {
                        continue;
                    }
                    if (parent.isGroupExpanded(i)) {
                        parent.collapseGroup(i);
                    }
                }
                // Selecting the group is delayed 100 ms so it runs after the expand and collapse
                // have been laid out, bringing the opened group to the top.
                parent.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        parent.setSelectedGroup(pos);
                    }
                }, 100);
                MobclickAgent.onEvent(getApplicationContext(), "expand_destination_tip");
            }
            return true;
        }
    };

    Handler mHandler = new Handler();

    /**
     * Wraps a single image URL in a one-item media list for GeneralMediaActivity and opens it with
     * a fade transition.
     */
    public void openImage(String url) {
        ArrayList<GeneralMediaItem> list = new ArrayList<GeneralMediaItem>();
        GeneralMediaItem item = new GeneralMediaItem();
        item.setImageUrl(url);
        list.add(item);
        Intent intent = new Intent(DestinationTipsActivity.this, GeneralMediaActivity.class);
        intent.putExtra("data", list);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fades the list in or out and always sets the loading view to the opposite state.
     */
    void setContentShown(boolean shown) {
        if (shown) {
            listView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            listView.setVisibility(View.GONE);
        }
        setLoadingViewVisibility(!shown);
    }

    void setLoadingViewVisibility(boolean shown) {
        if (!shown) {
            refreshView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            refreshView.setVisibility(View.GONE);
        } else {
            refreshView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views of a tip child panel, stored on the panel root's tag.
     */
    static class ChildViewHolder {
        View container;
        TextView textView;
        View noTipView;
        HListView userList;
        View bottomLayout;
        View tipBtn;
    }

    /**
     * Views of the weather child panel; the month cells themselves are reached through the table.
     */
    static class ChildWeatherViewHolder {
        TableLayout monthTable;
        TextView rainDays;
        TextView mTemperature;
    }

    /**
     * Title and arrow views of a group header.
     */
    static class ViewHolder {
        TextView mTextguideTitle;
        ImageView arrow;
    }
}
