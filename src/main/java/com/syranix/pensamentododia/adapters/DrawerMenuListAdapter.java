/*
 * Backs a navigation drawer list with a flat sequence of rows, built from a list of integer item
 * codes plus an optional list of tag strings. When the code list contains the filter-tags code,
 * that row becomes a subtitle and the tags are spliced in right after it. Every later code row is
 * shifted down by the tag count. The position-mapping methods share mFilterTagFirstIdx, which must
 * be recomputed whenever the code list changes. getView picks one of four row layouts per position
 * and fills it from string resources, the tag text, or the current user session.
 */
package com.syranix.pensamentododia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.model.UserProfile;
import com.syranix.pensamentododia.views.NavDrawerItemView;
import com.syranix.pensamentododia.views.NavDrawerSubtitleView;
import com.syranix.quotes.shared.utils.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuListAdapter extends BaseAdapter {

    /**
     * Item codes that callers place in the visible-items list; getView maps each to an icon and a
     * label.
     */
    public static final int NAVDRAWER_ITEM_LOGOUT = 1;
    public static final int NAVDRAWER_ITEM_CONTRIBUTE = 2;
    public static final int NAVDRAWER_ITEM_FILTER_TAGS = 3;
    public static final int NAVDRAWER_ITEM_SEND_INVITES = 4;
    public static final int NAVDRAWER_ITEM_CONFIGURE = 5;
    public static final int NAVDRAWER_ITEM_MORE_APPS = 6;
    public static final int NAVDRAWER_ITEM_LATEST = 7;
    public static final int NAVDRAWER_ITEM_SUPPORT = 8;

    // special items:
    public static final int NAVDRAWER_ITEM_DUMMY = 40;
    public static final int NAVDRAWER_ITEM_SEPARATOR = 50;
    public static final int NAVDRAWER_ITEM_HEADER = 60;

    // Item types
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SUBTITLE = 2;
    private static final int TYPE_SEPARATOR = 3;

    /**
     * Tells the ListView how many distinct layouts can be recycled; it must stay one above the
     * highest TYPE_ constant.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    private List<Integer> mVisibleItems;
    private ArrayList<String> mTags = new ArrayList<String>();
    /**
     * Position of the first tag row, or -1 when the filter-tags code is absent and no tags are
     * shown.
     */
    private int mFilterTagFirstIdx = -1;
    private LayoutInflater mInflater;

    public DrawerMenuListAdapter(Context context, List<Integer> visibleItems, ArrayList<String> tags) {
        mInflater = LayoutInflater.from(context);
        mVisibleItems = visibleItems;
        mTags = tags;
        findFilterTagFirstIdx();
    }

    /**
     * The tag start index depends only on the code list, so it is recomputed before any refresh.
     */
    public void updateVisibleitems(List<Integer> visibleItems, boolean refresh) {
        mVisibleItems = visibleItems;
        findFilterTagFirstIdx();
        if (refresh)
            notifyDataSetChanged();
    }

    /**
     * The tag list does not move the start index, so only the count and tag rows change.
     */
    public void updateTags(ArrayList<String> tags, boolean refresh) {
        mTags = tags;
        if (refresh)
            notifyDataSetChanged();
    }

    /**
     * The tags start one row after the filter-tags code. For visible items [HEADER, FILTER_TAGS,
     * SEPARATOR, LOGOUT], indexOf gives 1 and the index becomes 2. A missing code stays -1.
     */
    private void findFilterTagFirstIdx() {
        mFilterTagFirstIdx = mVisibleItems.indexOf(NAVDRAWER_ITEM_FILTER_TAGS);
        if (mFilterTagFirstIdx != -1) {
            mFilterTagFirstIdx++;
        }
    }

    /**
     * With the example above and tags [a, b], there are 4 + 2 = 6 rows.
     */
    public int getCount() {
        return showingFilterTags() ? mVisibleItems.size()+mTags.size(): mVisibleItems.size() ;
    }

    /**
     * Tag rows are plain items. The row just before the tags, which holds the filter-tags code,
     * renders as a subtitle. Other rows use their code, and only SEPARATOR and HEADER get their
     * own type.
     */
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;

        if (itemIsFilterTag(position)) {
            type = TYPE_ITEM;
        } else {
            int item = -1;

            if (showingFilterTags() && position == mFilterTagFirstIdx-1){
                type = TYPE_SUBTITLE;
            } else {
                // Rows past the tag block map back into the code list by subtracting the tag
                // count. In the example, position 4 reads visible[2] (SEPARATOR) and position 5
                // reads visible[3] (LOGOUT). With no tags, position equal to the start index falls
                // through to the direct lookup, which also lands on the right code.
                if (showingFilterTags() && position > mFilterTagFirstIdx) {
                    item = mVisibleItems.get(position - mTags.size());
                } else {
                    item = mVisibleItems.get(position);
                }

                switch (item) {
                    case NAVDRAWER_ITEM_SEPARATOR:
                        type = TYPE_SEPARATOR;
                        break;
                    case NAVDRAWER_ITEM_HEADER:
                        type = TYPE_HEADER;
                        break;
                }
            }
        }

        return type;
    }

    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Subtitle and separator rows are not clickable. Header rows and every item row are, including
     * tag and dummy rows.
     */
    @Override
    public boolean isEnabled(int position) {
        return
                getItemViewType(position) == TYPE_HEADER ||
                getItemViewType(position) == TYPE_ITEM;
    }

    public boolean showingFilterTags() {
        return mFilterTagFirstIdx != -1;
    }

    public boolean itemIsFilterTag(int position) {
        return showingFilterTags() && position >= mFilterTagFirstIdx && position < (mFilterTagFirstIdx + mTags.size());
    }

    public Object getItem(int position) {
        return itemIsFilterTag(position) ? getItemFilterTag(position):
                (showingFilterTags() && position > mFilterTagFirstIdx ? mVisibleItems.get(position - mTags.size()): mVisibleItems.get(position));
    }

    /**
     * Assumes position is inside the tag block; for example, position 3 with start index 2 returns
     * tags[1].
     */
    public String getItemFilterTag(int position) { return mTags.get(position - mFilterTagFirstIdx); }

    /**
     * A click on any tag reports the filter-tags code, so callers read the tag itself through
     * getItemFilterTag.
     */
    public int getClickedItemByPosition(int position) {
        return itemIsFilterTag(position) ? mVisibleItems.get(mFilterTagFirstIdx - 1):
                (showingFilterTags() && position > mFilterTagFirstIdx ? mVisibleItems.get(position - mTags.size()): mVisibleItems.get(position));
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Because getItemViewType is consulted here and in getViewTypeCount, a recycled convertView
     * always has the layout matching type.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        int type = getItemViewType(position);

        // Only new rows are inflated; content below is applied to both new and recycled views.
        if (view == null) {
            switch (type) {
                case TYPE_HEADER:
                    view = initHeaderView(position, view, parent);
                    break;
                case TYPE_SUBTITLE:
                    view = mInflater.inflate(R.layout.navdrawer_subtitle, parent, false);
                    break;
                case TYPE_SEPARATOR:
                    view = mInflater.inflate(R.layout.navdrawer_separator, parent, false);
                    break;
                default:
                    view = mInflater.inflate(R.layout.navdrawer_item, parent, false);
                    break;
            }
        }

        // The header is refreshed on every bind so it reflects the current login state and
        // profile.
        if (type == TYPE_HEADER) {
            updateHeaderView(view);
        }

        if (type == TYPE_SUBTITLE) {
            NavDrawerSubtitleView subtitleView = (NavDrawerSubtitleView) view;
            subtitleView.setContent((String) parent.getResources().getText(R.string.navdrawer_item_filter));
        }

        if (type == TYPE_ITEM) {
            NavDrawerItemView itemView = (NavDrawerItemView) view;
            if (itemIsFilterTag(position)) {
                final String filterTag = getItemFilterTag(position);
                // This exact tag gets a face icon instead of the filter icon.
                if ("Mis contribuciones".equals(filterTag)) {
                    itemView.setContent(R.drawable.ic_navview_face, capitalizeTag(filterTag));
                } else {
                    itemView.setContent(R.drawable.ic_navview_filter, capitalizeTag(filterTag));
                }

            } else {
                final Integer item = (Integer) getItem(position);
                switch (item) {
                    case NAVDRAWER_ITEM_LOGOUT:
                        itemView.setContent(R.drawable.ic_navview_logout, (String) parent.getResources().getText(R.string.navdrawer_item_logout));
                        break;
                    case NAVDRAWER_ITEM_CONTRIBUTE:
                        itemView.setContent(R.drawable.ic_navview_contribute, (String) parent.getResources().getText(R.string.navdrawer_item_contribute));
                        break;
                    case NAVDRAWER_ITEM_SEND_INVITES:
                        itemView.setContent(R.drawable.ic_navview_invite, (String) parent.getResources().getText(R.string.navdrawer_item_send_invites));
                        break;
                    case NAVDRAWER_ITEM_CONFIGURE:
                        itemView.setContent(R.drawable.ic_navview_settings, (String) parent.getResources().getText(R.string.navdrawer_item_configure));
                        break;
                    case NAVDRAWER_ITEM_MORE_APPS:
                        itemView.setContent(R.drawable.ic_navview_more, (String) parent.getResources().getText(R.string.navdrawer_item_more_apps));
                        break;
                    case NAVDRAWER_ITEM_LATEST:
                        itemView.setContent(R.drawable.ic_navview_schedule, (String) parent.getResources().getText(R.string.navdrawer_item_latest));
                        break;
                    case NAVDRAWER_ITEM_SUPPORT:
                        itemView.setContent(R.drawable.ic_navview_support, (String) parent.getResources().getText(R.string.navdrawer_item_support));
                        break;
                    // The dummy code renders an empty row with a transparent image.
                    case NAVDRAWER_ITEM_DUMMY:
                        itemView.setContent(android.R.color.transparent, "");
                        break;
                }
            }
        }

        return view;
    }

    /**
     * Uppercases only the first character, so "amor" becomes "Amor". Null or empty input returns
     * null.
     */
    private String capitalizeTag(String tag) {
        String capitalize = null;
        if (tag != null && tag.length() > 0) {
            capitalize = tag.substring(0, 1).toUpperCase() + tag.substring(1);
        }
        return capitalize;
    }

    private View initHeaderView(int position, View convertView, ViewGroup parent) {

        convertView = mInflater.inflate(R.layout.navdrawer_header, parent, false);
        updateHeaderView(convertView);

        return convertView;
    }

    /**
     * The text and image are both set in each branch, so a recycled header never keeps stale
     * profile data.
     */
    private void updateHeaderView(final View convertView) {

        final ImageView profileImg = (ImageView) convertView.findViewById(R.id.profile_image);
        final TextView profileText = (TextView) convertView.findViewById(R.id.navview_account_text);

        if (StandAloneApp.getUserSession().isOpened()) {
            UserProfile user = StandAloneApp.getUserSession().getUser();
            profileText.setText(user.nick);
            // A null or empty picture URL falls back to the placeholder avatar. Otherwise the
            // image is loaded from the remote URL.
            if (user.pictureUrl != null && !user.pictureUrl.equals("")) {
                ImageDisplayer.getInstance().displayRemoteImage(convertView.getContext(), user.pictureUrl, profileImg);
            } else {
                profileImg.setImageResource(R.drawable.placeholder_avatar);
            }
        } else {
            profileText.setText(convertView.getResources().getText(R.string.login));
            profileImg.setImageResource(R.drawable.placeholder_avatar);
        }

    }
}
