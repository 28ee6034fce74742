package com.syranix.pensamentododia.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.adapters.DrawerMenuListAdapter;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.app.UserSession;
import com.syranix.pensamentododia.helpers.CustomDimensionsHelper;
import com.syranix.pensamentododia.model.UserProfile;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.screens.BaseSherlockFragmentActivity;
import com.syranix.quotes.shared.utils.ImageDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the main screen: the navigation drawer (session header, filters by tag, the user's own
 * contributions, settings, ...) and the share helpers the share dialog calls.
 */
public abstract class BaseDrawerMenu extends BaseSherlockFragmentActivity {

    private static final String TAG = "BaseDrawerMenu";

    /**
     * Tag row that shows the logged-in user's own contributions instead of filtering by tag.
     */
    protected static final String TAG_MY_CONTRIBUTIONS = "Mis contribuciones";

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String URL_TWEET = "https://twitter.com/intent/tweet";
    private static final String URL_STORE_APP = "https://play.google.com/store/apps/details";

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected DrawerMenuListAdapter mDrawerAdapter;
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * The Facebook share screen of the app; started by onConnectFacebook.
     */
    protected abstract Class<? extends Activity> getFacebookImplementClass();

    /**
     * (Re)builds the article screen for the current category / contributor / navigation type.
     */
    protected abstract void loadArticleFragment();

    /**
     * Opens the suggestion form.
     */
    protected abstract void goToSuggestion();

    /* DRAWER */
    /******************************/

    /**
     * Wires the drawer of activity_randomquotes. Must run after setContentView.
     */
    protected void setupDrawerMenu() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navdrawer_list);

        ArrayList<String> tags = buildTags();
        mDrawerAdapter = new DrawerMenuListAdapter(this, buildVisibleItems(!tags.isEmpty()), tags);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerItemClicked(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                setDrawerInFront(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setDrawerInFront(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                setDrawerInFront(false);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Brings the drawer rows up to date with the session (header, logout, own contributions) and
     * with the tags of the active collection, which may not be loaded yet.
     */
    public void refreshDrawerMenu() {
        ArrayList<String> tags = buildTags();
        mDrawerAdapter.updateVisibleitems(buildVisibleItems(!tags.isEmpty()), true);
        mDrawerAdapter.updateTags(tags, true);
        if (isDrawerOpen()) {
            setDrawerInFront(true);
        }
    }

    /**
     * The article screen is added over the whole content (addContentView), so it covers the
     * drawer layout: while the drawer shows, the drawer layout goes in front of it; once the
     * drawer is closed it goes back behind, and the article screen takes the touches again.
     */
    private void setDrawerInFront(boolean front) {
        ViewGroup parent = (ViewGroup) mDrawerLayout.getParent();
        if (parent == null) {
            return;
        }
        if (front) {
            if (parent.getChildAt(parent.getChildCount() - 1) != mDrawerLayout) {
                mDrawerLayout.bringToFront();
            }
        } else if (parent.indexOfChild(mDrawerLayout) > 0) {
            List<View> others = new ArrayList<View>();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) != mDrawerLayout) {
                    others.add(parent.getChildAt(i));
                }
            }
            for (View view : others) {
                view.bringToFront();
            }
        }
    }

    /**
     * The title shown when no category is selected.
     */
    public String getAppTitle() {
        Collection collection = (mQuotesApp != null) ? mQuotesApp.getActiveCollection() : null;
        if (collection != null && collection.getTitle() != null && !collection.getTitle().equals("")) {
            return collection.getTitle();
        }
        return getString(R.string.app_name);
    }

    /**
     * The rows for the current session state. The tag section (subtitle + tags) is left out while
     * there are no tags to show.
     */
    private List<Integer> buildVisibleItems(boolean withTags) {
        List<Integer> items = new ArrayList<Integer>();
        items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_HEADER);
        items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_LATEST);
        items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_CONTRIBUTE);
        items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_SEND_INVITES);
        items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_CONFIGURE);
        items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_MORE_APPS);
        items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_SUPPORT);
        if (StandAloneApp.getUserSession().isOpened()) {
            items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_LOGOUT);
        }
        if (withTags) {
            items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_SEPARATOR);
            items.add(DrawerMenuListAdapter.NAVDRAWER_ITEM_FILTER_TAGS);
        }
        return items;
    }

    private ArrayList<String> buildTags() {
        ArrayList<String> tags = new ArrayList<String>();
        if (getLoggedUserId() != null) {
            tags.add(TAG_MY_CONTRIBUTIONS);
        }
        Collection collection = (mQuotesApp != null) ? mQuotesApp.getActiveCollection() : null;
        if (collection != null && collection.getTags() != null) {
            tags.addAll(collection.getTags());
        }
        return tags;
    }

    /**
     * The id of the logged-in user, or null when no session is opened.
     */
    private String getLoggedUserId() {
        UserSession session = StandAloneApp.getUserSession();
        if (session.isOpened()) {
            String userId = session.getUserId();
            if (userId != null && !userId.equals("") && !UserProfile.NO_ID.equals(userId)) {
                return userId;
            }
        }
        return null;
    }

    protected void onDrawerItemClicked(int position) {
        int item = mDrawerAdapter.getClickedItemByPosition(position);

        switch (item) {
            case DrawerMenuListAdapter.NAVDRAWER_ITEM_HEADER:
                // Logged in, the header only shows who it is.
                if (!StandAloneApp.getUserSession().isOpened()) {
                    startActivity(new Intent(this, LoginPdD.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_LOGOUT:
                onLogout();
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_CONTRIBUTE:
                goToSuggestion();
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_FILTER_TAGS:
                if (mDrawerAdapter.itemIsFilterTag(position)) {
                    onFilterTagSelected(mDrawerAdapter.getItemFilterTag(position));
                }
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_SEND_INVITES:
                onSendInvites();
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_CONFIGURE:
                startActivity(new Intent(this, AboutStandAlone.class));
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_MORE_APPS:
                startActivity(new Intent(this, MoreAppsStandAlone.class));
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_LATEST:
                mQuotesApp.setCategorySelected("");
                StandAloneApp.getInstance().setActiveContributorId(null);
                mQuotesApp.getNavigationCollHelper().setNavigationType("nav_chronological");
                loadArticleFragment();
                break;

            case DrawerMenuListAdapter.NAVDRAWER_ITEM_SUPPORT:
                // There is no support address or page of its own: the app's social wall is where
                // readers reach the team.
                startActivity(new Intent(this, SocialWallStandAlone.class));
                break;

            default:
                // Separator rows do nothing.
                break;
        }

        closeDrawer();
    }

    private void onFilterTagSelected(String tag) {
        if (TAG_MY_CONTRIBUTIONS.equals(tag)) {
            String userId = getLoggedUserId();
            if (userId == null) {
                return;
            }
            StandAloneApp.getInstance().setActiveContributorId(userId);
            mQuotesApp.setCategorySelected("");
        } else {
            mQuotesApp.setCategorySelected(tag);
            StandAloneApp.getInstance().setActiveContributorId(null);
        }
        loadArticleFragment();
    }

    private void onLogout() {
        StandAloneApp.getUserSession().closeSession();
        CustomDimensionsHelper.getInstance().setUserCustomDimensions();
        refreshDrawerMenu();

        // The user's own contributions cannot stay on screen without a session.
        String contributorId = StandAloneApp.getInstance().getActiveContributorId();
        if (contributorId != null && !contributorId.equals("")) {
            StandAloneApp.getInstance().setActiveContributorId(null);
            loadArticleFragment();
        }
    }

    /**
     * Invites friends by sharing the app's store link through any app that sends text.
     */
    private void onSendInvites() {
        String link = Uri.parse(URL_STORE_APP).buildUpon()
                .appendQueryParameter("id", getPackageName()).build().toString();

        Intent inviteIntent = new Intent(Intent.ACTION_SEND);
        inviteIntent.setType("text/plain");
        inviteIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        inviteIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, link));

        startActivity(Intent.createChooser(inviteIntent, getString(R.string.navdrawer_item_send_invites)));
    }

    protected boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerList != null && mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    protected void closeDrawer() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (hamburger) button opens and closes the drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* SHARING */
    /******************************/

    /**
     * Hands the text to the Twitter app. Returns false when the app is not installed, so the
     * caller can fall back to the web (onConnectTwitter).
     */
    public boolean onSendToTwitterApp(String text, String appId, String quoteId) {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");
        tweetIntent.putExtra(Intent.EXTRA_TEXT, text);
        tweetIntent.setPackage(TWITTER_PACKAGE);

        if (tweetIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        Log.d(TAG, "Twitter app share of quote " + quoteId + " (app " + appId + ")");
        startActivity(tweetIntent);
        return true;
    }

    /**
     * Opens the web tweet composer with the text filled in.
     */
    public void onConnectTwitter(String text, String appId, String quoteId) {
        Uri tweetUri = Uri.parse(URL_TWEET).buildUpon()
                .appendQueryParameter("text", text != null ? text : "").build();
        Log.d(TAG, "Web Twitter share of quote " + quoteId + " (app " + appId + ")");
        startActivity(new Intent(Intent.ACTION_VIEW, tweetUri));
    }

    /**
     * Starts the Facebook share screen for the article. The caller checks the connection first.
     */
    public void onConnectFacebook(Article article) {
        Intent intent = new Intent(this, getFacebookImplementClass());
        intent.putExtra("articleId", article.getId());
        startActivity(intent);
    }

    public void onConnectWhatsApp(Article article) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(article));
        intent.setPackage(WHATSAPP_PACKAGE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            toastNotInstalled(R.string.share_whatsapp);
        }
    }

    /**
     * Instagram only takes pictures, so this needs the article's own picture.
     */
    public void onConnectInstagram(Article article) {
        Uri pictureUri = getSharePictureUri(article);
        if (pictureUri == null) {
            Toast.makeText(getActivity(), getString(R.string.share_no_picture), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(INSTAGRAM_PACKAGE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            toastNotInstalled(R.string.share_instagram);
        }
    }

    /**
     * Opens a new e-mail with the quote; the image address follows the text when there is one.
     */
    public void onSendEmail(String text, String appId, String quoteId, String imageUrl) {
        StringBuilder body = new StringBuilder(text != null ? text : "");
        if (imageUrl != null && !imageUrl.equals("")) {
            body.append("\n\n").append(imageUrl);
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        Log.d(TAG, "E-mail share of quote " + quoteId + " (app " + appId + ")");
        startActivity(intent);
    }

    public void onSendSms(String text, String appId, String quoteId) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        Log.d(TAG, "SMS share of quote " + quoteId + " (app " + appId + ")");
        startActivity(intent);
    }

    /**
     * The system chooser with the text, and with the article's own picture when there is one.
     */
    public void onGenericShare(Article article) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(article));

        Uri pictureUri = getSharePictureUri(article);
        if (pictureUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    /**
     * The Uri of an image article's own picture when it is at hand: the drawable shipped in the
     * collection's bundle, or the copy the image loader keeps in its disk cache. Null for other
     * articles and for pictures not fetched yet.
     */
    public Uri getSharePictureUri(Article article) {
        if (!article.isImage()) {
            return null;
        }

        String resourceName = article.getMediaResourceName();
        if (resourceName != null && !resourceName.equals("") && article.getCollection() != null) {
            String bundleId = article.getCollection().getBundleId();
            int localResId = getResources().getIdentifier(resourceName, "drawable", bundleId);
            if (localResId != 0) {
                return Uri.parse("android.resource://" + bundleId + "/" + localResId);
            }
        }

        String mediaUrl = article.getMediaUrl();
        if (mediaUrl != null && !mediaUrl.equals("")) {
            File cached = ImageDisplayer.getInstance().getImageLoader().getDiskCache().get(mediaUrl);
            if (cached != null && cached.exists()) {
                return Uri.fromFile(cached);
            }
        }

        return null;
    }

    /**
     * The article's text, or its image address when it has no text (picture posts).
     */
    private String getShareText(Article article) {
        String text = article.getText();
        if ((text == null || text.equals("")) && article.getMediaUrl() != null) {
            text = article.getMediaUrl();
        }
        return text;
    }

    private void toastNotInstalled(int appNameResId) {
        Toast.makeText(getActivity(), getString(R.string.share_app_not_installed, getString(appNameResId)), Toast.LENGTH_LONG).show();
    }
}
