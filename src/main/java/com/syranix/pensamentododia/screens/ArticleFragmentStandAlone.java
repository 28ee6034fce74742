/*
 * Shows the active article collection as a swipeable pager with an ad banner on top and a sliding
 * comments panel below. onActivityCreated either runs an update through UpdateHelper first or goes
 * straight to onAssembling, and both update callbacks also end in onAssembling. onAssembling
 * starts the background AssemblyOfScreenTask, which loads the active collection if needed; its
 * onPostExecute then calls onFragmentLoaded to inflate the real screen and add it over the
 * activity content. If the activity is not in front when the task ends, the state becomes
 * READYOFFSCREEN and onResume finishes the build. The pager's adapter reports comment loads back
 * through the listener methods, which share mArticlesCommentsState and fill the panel only for the
 * page on screen.
 */
package com.syranix.pensamentododia.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.adapters.AsyncAdapter;
import com.syranix.pensamentododia.adapters.CommentsRVAdapter;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.helpers.UpdateHelper;
import com.syranix.pensamentododia.helpers.listeners.UpdateListener;
import com.syranix.pensamentododia.interfaces.AsyncAdapterListener;
import com.syranix.pensamentododia.interfaces.CommnetsRVAdapterListener;
import com.syranix.pensamentododia.model.CommentsListState;
import com.syranix.pensamentododia.model.webapi.CommentAddRequest;
import com.syranix.pensamentododia.model.webapi.CommentAddResponse;
import com.syranix.pensamentododia.screens.utils.UIUtils;
import com.syranix.pensamentododia.webapi.WebApiHelper;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.listeners.OnEndOfCollectionListener;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.BaseSherlockFragmentActivity;
import com.syranix.quotes.shared.screens.utils.ArticleViewPager;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.pensamentododia.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.UserTask;
import com.syranix.quotes.shared.utils.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own listener for banner events, end of collection, adapter comment loads,
 * the comments list adapter and update results; onDestroy releases the two adapter registrations
 * so neither adapter keeps calling back into a destroyed fragment.
 */
public class ArticleFragmentStandAlone extends Fragment implements
        MoPubView.BannerAdListener, OnEndOfCollectionListener,
        AsyncAdapterListener, CommnetsRVAdapterListener, UpdateListener
{
    /**
     * Used as the log tag and also as the request tag handed to requestCommentAdd.
     */
    private static final String TAG = "ArticleFragmentStandAlone";
    /**
     * Root of the inflated article screen: null until onFragmentLoaded first runs, so a non-null
     * value there means an earlier screen must be taken down before the new one is inflated.
     */
    protected View vQuote;
    protected ArticleViewPager viewPager;
    protected AsyncAdapter adapter;
    /**
     * The list the pager shows, chosen in onFragmentLoaded by tag, contributor or the whole
     * collection; its indexes match pager positions, which the retry handler and
     * tryToSubmitComment rely on when they call get(viewPager.getCurrentItem()).
     */
    protected List<Article> mArticles = null;
    /**
     * Comment paging state per article, keyed by String.valueOf of the article id, so article id
     * 42 is stored and looked up under "42"; written by the comment load callbacks and reset to
     * zeros after a comment is posted.
     */
    protected Map<String, CommentsListState> mArticlesCommentsState = new HashMap<>();

    /**
     * Read from the activity preferences in onResume; onPause writes the selected category under
     * the same key.
     */
    protected String showingCategory = "";

    /**
     * UPDATING while UpdateHelper runs, ASSEMBLING while the background task runs, READY once the
     * screen is shown, READYOFFSCREEN when the task finished while the activity was not in front,
     * so onResume must build the screen.
     */
    protected enum UiState {UPDATING, ASSEMBLING, READY, READYOFFSCREEN;}

    /**
     * Starts as READY so the first onActivityCreated starts work; with the retained instance, a
     * later onActivityCreated in any other state leaves the running work alone.
     */
    protected UiState mUiState = UiState.READY;
    protected UiState getUiState() {return mUiState;}
    protected void setUiState(UiState newState) {mUiState = newState;}

    protected RelativeLayout helpDialogContainer;
    protected ViewGroup fragmentContainer;
    /**
     * Kept so onAssembling can see whether an assembly task is still running and avoid starting a
     * second one.
     */
    protected AssemblyOfScreenTask mAssemblyOfScreenTask;
    /**
     * Set on the background thread from the active collection's time version each time assembly
     * succeeds.
     */
    protected long collArtFragmentTimeVersion;

    protected MoPubView mAdView;
    protected enum AdStates {LOADING, SHOWING, NOTSHOWING;}
    /**
     * Starts as LOADING in onCreate and is then set by the banner callbacks; getAdsHeightInDpis
     * only drops the banner height for NOTSHOWING, so a banner still loading is counted as
     * present.
     */
    protected AdStates adState;

    protected SlidingUpPanelLayout mSlidingUpLayout;
    protected ImageView mImgHeaderComments;
    protected TextView mTextHeaderComments, mTextTotalComments;
    protected RecyclerView mCommentsRV;
    /**
     * The three overlays over the comments list; each showCommentsScreen method makes one of them,
     * or only the list, visible.
     */
    protected LinearLayout mCommentsScreenLoading, mCommentsScreenLoadingError,
            mCommentsScreenLoadingEmpty;
    protected CommentsRVAdapter mCommentsAdapter;
    protected TextWatcher mTextWatcher;
    protected ImageView mImgSend;
    protected EditText mNewCommentText;
    protected ProgressBar mSendProgress;

    /**
     * setRetainInstance keeps this object and its fields, including mUiState and the running task,
     * across activity recreation, which is why onActivityCreated checks the state before starting
     * anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adState = AdStates.LOADING; // Start loading.
        setRetainInstance(true);
    }

    /**
     * Returns a white placeholder only; the real article screen is built later by
     * onFragmentLoaded. Any view already at index 0 of the container is removed first, so
     * placeholders do not stack up when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Remove the previous view before inflate the new one.
        if(container.getChildCount() > 0)
        {
            container.removeViewAt(0);
        }

        // Inflate the view and attach to the root container.
        ViewGroup root =
                (ViewGroup) inflater.inflate(R.layout.empty_waiting, container, false);
        root.setBackgroundColor(Color.WHITE);
        // Kept so onFragmentLoaded can clear the placeholder and use the container as the parent
        // for inflating the real layout.
        fragmentContainer = container;

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final QuotesApp app =
                ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();

        // Any other state means an update or assembly is already under way or finished, so nothing
        // new is started.
        if (getUiState() == UiState.READY)
        {
            // Only chronological navigation triggers an update, and only when the hours since the
            // last update reach MIN_TIME_UPDATE; equality counts, because the check is >=. Every
            // other case assembles the screen at once.
            if (app.getNavigationCollHelper().getNavigationType().equals("nav_chronological") &&
                    UpdateHelper.getInstance().getHoursSinceLastUpdate() >= Constants.MIN_TIME_UPDATE)
            {
                onUpdating();
            }
            else
            {
                onAssembling();
            }
        }
    }

    /**
     * The state is set before Update is called; both onUpdateSuccess and onUpdateError set READY
     * and call onAssembling, so the screen is built whether or not the update worked.
     */
    protected void onUpdating()
    {
        setUiState(UiState.UPDATING);
        UpdateHelper.getInstance().Update(this, true);
    }

    /**
     * From ASSEMBLING a new task starts only when there is none or the previous one is no longer
     * RUNNING; from any other state a task always starts. The state ends as ASSEMBLING either way.
     */
    protected void onAssembling()
    {
        if (getUiState() == UiState.ASSEMBLING)
        {
            if (mAssemblyOfScreenTask == null || mAssemblyOfScreenTask.getStatus() != UserTask.Status.RUNNING)
            {
                mAssemblyOfScreenTask = (AssemblyOfScreenTask) new AssemblyOfScreenTask().execute();
            }
        }
        else
        {
            mAssemblyOfScreenTask = (AssemblyOfScreenTask) new AssemblyOfScreenTask().execute();
        }
        setUiState(UiState.ASSEMBLING);
    }

    /**
     * Builds the real screen; called from the task's onPostExecute and from onResume for
     * READYOFFSCREEN. The notification and widget checks come first because they prepare the
     * navigation helper that later picks the starting page.
     */
    @SuppressLint("InlinedApi")
    protected void onFragmentLoaded()
    {
        // Check if the activity has been opened from a notification or from a
        // widget and prepare the navigation coll helper variables.
        ((RandomQuotesStandAlone) getActivity()).checkIfStartFromNotification();
        ((RandomQuotesStandAlone) getActivity()).checkIfStartFromWidget();

        // Remove the previous view before inflate the new one.
        if (fragmentContainer.getChildCount() > 0)
        {
            // Clears the placeholder from onCreateView, or whatever view now sits first in the
            // container.
            fragmentContainer.removeViewAt(0);
        }

        // On a rebuild, the old screen leaves the window and the old banner is destroyed before
        // mAdView is overwritten by the banner in the new layout.
        if(vQuote != null)
        {
            ((ViewGroup) vQuote.getParent()).removeView(vQuote);
            vQuote = null;
            if(mAdView != null)
            {
                mAdView.destroy();
            }
        }

        // Inflate and show the view.
        LayoutInflater lf = getActivity().getLayoutInflater();
        // Inflated without attaching; the container only supplies layout parameters, and the view
        // is added later with addContentView.
        vQuote = lf.inflate(R.layout.article_fragment_pdd, fragmentContainer, false);
        vQuote.bringToFront();
        // Without an active theme the screen falls back to a white background.
        if (ThemeFactory.getActiveThemeProperties() != null)
        {
            vQuote.setBackgroundColor(ThemeFactory.getActiveThemeProperties().getColor("container_backgroundColor"));
        }
        else
        {
            vQuote.setBackgroundColor(Color.WHITE);
        }

        // Capture the banner and set its size according to the device
        mAdView = (MoPubView) vQuote.findViewById(R.id.banner_adview);
        // initializeAds needs mAdView already found, and it must run before the adapter is created
        // so getAdsHeightInDpis sees a non-null banner.
        initializeAds();

        viewPager = (ArticleViewPager) vQuote.findViewById(R.id.viewpager);
        // One page is kept on each side of the current one, so the adapter can load neighbouring
        // pages, and report their comments, ahead of time.
        viewPager.setOffscreenPageLimit(1);

        // Get a reference to the application class.
        final QuotesApp app = ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();

        //Check if viewpager is containing articles from a tag selection
        boolean navByTag = false;
        // A tag counts as selected only when non-null and non-empty; the same rule is applied to
        // the contributor id just below.
        if(app.getCategorySelected() != null && !app.getCategorySelected().equals(""))
        {
            navByTag = true;
        }

        boolean navByContributor = false;
        if(((StandAloneApp) app).getActiveContributorId() != null && !((StandAloneApp) app).getActiveContributorId().equals(""))
        {
            navByContributor = true;
        }

        // The tag selection takes priority: with both a tag and a contributor set, the tag list is
        // shown.
        if (navByTag)
        {
            mArticles = app.getActiveCollection().getArticlesWithTag(app.getCategorySelected());
        }
        else if (navByContributor)
        {
            mArticles = app.getActiveCollection().getArticlesByContributor(((StandAloneApp) app).getActiveContributorId());
        }
        else
        {
            mArticles = app.getActiveCollection().getArticles();
        }

        // The adapter gets the top offset from getAdsHeightInDpis, the banner height plus margin,
        // and a flag telling it whether the list is a contributor list.
        adapter = new AsyncAdapter(getActivity(), mArticles, getAdsHeightInDpis(), navByContributor, this, this);
        viewPager.setAdapter(adapter);
        // The pager keeps the adapter as its listener; the banner callbacks later call the pager's
        // mListener with the new offset.
        viewPager.setListener(adapter);

        // Navigate to selected, last read article or swipe the phone to know
        // about the next quote
        if (!navByTag && !navByContributor)
        {
            // A starting page is set only for the full collection; the last-read pointer, an
            // article update time, or the selected article id is mapped back to a position.
            if (app.getNavigationCollHelper().getNavigationType().equals("nav_to_last_read"))
            {
                viewPager.setCurrentItem(app.getActiveCollection().getArticlePointedPosition(app.getNavigationCollHelper().getLastReadPointer()));
            }
            else if (app.getNavigationCollHelper().getNavigationType().equals("nav_to_selected"))
            {
                viewPager.setCurrentItem(app.getActiveCollection().getArticlePosition(app.getNavigationCollHelper().getSelectedArticleId()));
            }
        }

        // Each page change disables the comments panel, then re-enables it through
        // toEnableSlidingUp only when the adapter has an article at that position; a null article
        // leaves the panel disabled.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                Log.d("Paging", "onPageSelected(), position: " + position);

                if (mSlidingUpLayout != null)
                {
                    mSlidingUpLayout.setEnabled(false);
                }

                final QuotesApp app =
                        ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();

                // Update the active collection with the active page.
                Article activeArticle = ((AsyncAdapter) viewPager.getAdapter()).getItem(position);
                if (activeArticle != null)
                {
                    app.getNavigationCollHelper().setActiveArticle(activeArticle);
                }

                // Update the tracker pointer, if we are in the initial collection
                if (activeArticle != null && (app.getCategorySelected() == null || app.getCategorySelected().equals("")))
                {
                    // The last-read pointer is moved only while browsing the full collection, so
                    // reading inside a tag list does not change where nav_to_last_read will
                    // reopen.
                    app.getNavigationCollHelper().setLastReadPointer(activeArticle.getUpdateTime());
                }

                // Check if sliding view is active or not
                if (activeArticle != null)
                {
                    toEnableSlidingUp(activeArticle, position);
                }

                // Time to show an interstitial?
                ((RandomQuotesStandAlone) getActivity()).showInterstitialChance();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        };
        viewPager.setOnPageChangeListener(pageChangeListener);

        // The other part needed to enable sliding panel
        onSetSlidingUpLayoutViews();
        // Both setup calls fill the comment fields that toEnableSlidingUp uses, so they must come
        // before the manual onPageSelected call below.
        setupNewCommentView();

        // Select the first page to update the active article and the last read pointer
        if(navByTag || navByContributor || app.getNavigationCollHelper()
                .getNavigationType().equals("nav_chronological"))
        {
            // In these modes the pager stays on position 0, which onPageSelected is not called
            // for, so the listener is invoked by hand to record the active article and last-read
            // pointer.
            pageChangeListener.onPageSelected(0);
        }

        // Assembly finished, add screen
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        // The screen is added on top of the activity content, not into fragmentContainer, which
        // was only passed to inflate for layout parameters.
        getActivity().addContentView(vQuote, params);

        // Update action bar title
        ((RandomQuotesStandAlone) getActivity()).onSetTitle();

        // If its the first time on post view then show swipe dialog
        if(app.itsFirstTimePostView())
        {
            // The flag is cleared before the dialog opens, so the hint sequence runs once.
            app.setFirstTimePostView(false);
            showSwipeDialog();
        }
    }

    /**
     * Tablets get the tablet banner unit, an explicit banner height and tablet interstitials;
     * phones keep the layout height and get phone interstitials.
     */
    @SuppressLint("InlinedApi")
    protected void initializeAds()
    {
        // Tablet is 728 px or bigger, use tablet Ad
        if(isTablet())
        {
            mAdView.setAdUnitId(((BaseSherlockFragmentActivity) getActivity()).getAdUnitIdTablet());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT ,
                            (int) getResources().getDimension(R.dimen.tablet_ad_height));
            mAdView.setLayoutParams(lp);

            // Its tablet, so we need to request tablet interstitials
            ((RandomQuotesStandAlone) getActivity()).initInterstitialsForTablet();
        }
        else
        {
            mAdView.setAdUnitId(((BaseSherlockFragmentActivity) getActivity()).getAdUnitId());
            // Its phone, so we need to request phone interstitials
            ((RandomQuotesStandAlone) getActivity()).initInterstitialsForPhone();
        }
        mAdView.loadAd();
        mAdView.setBannerAdListener(this);
    }

    /**
     * Treats the screen as a tablet when its width reaches 728 dp in pixels. For example, 1536
     * pixels at density 2.0 is at least 1456, so tablet; 1080 pixels at density 3.0 is below 2184,
     * so phone.
     */
    protected boolean isTablet()
    {
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        float density = getActivity().getResources().getDisplayMetrics().density;
        // If the width of the screen is at least 728 dp then it is a tablet
        return (screenWidth >= 728.0F * density);
    }

    /**
     * getDimension returns pixels, so the result is a pixel total. With no banner or a failed
     * banner it is just ad_top_margin; otherwise it is the phone or tablet banner height plus that
     * margin.
     */
    private int getAdsHeightInDpis()
    {
        if (mAdView == null || adState == AdStates.NOTSHOWING)
        {
            return (int) getResources().getDimension(R.dimen.ad_top_margin);
        }
        else
        {
            // Check if it is tablet
            if(!isTablet())
                // Total height in pixels
                return (int) getResources().getDimension(R.dimen.phone_ad_height) +
                        (int) getResources().getDimension(R.dimen.ad_top_margin);
            else
                // Total height in pixels
                return (int) getResources().getDimension(R.dimen.tablet_ad_height) +
                        (int) getResources().getDimension(R.dimen.ad_top_margin);
        }
    }

    /**
     * First step of the first-run hints: swipe dialog, then the suggestion hint, the new-content
     * hint and the comments hint. Tapping the dialog's first decor child dismisses it and moves to
     * the next step.
     */
    private void showSwipeDialog()
    {
        final Dialog dialog = new AppCompatDialog(getActivity(), R.style.SwipeDialogStyle);

        dialog.setContentView(R.layout.swipe_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ViewGroup vg = ((ViewGroup)dialog.getWindow().getDecorView());
        vg.getChildAt(0).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(dialog != null)
                {
                    dialog.dismiss();

                    showSuggestionHelpDialog();
                }
            }
        });

        dialog.show();

        Animation performAnimation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.horizontal_shake);

        // The image is found through the decor view after show() and given the shake animation.
        ImageView dialogImg = (ImageView) dialog.getWindow().getDecorView().findViewById(R.id.dialog_img);
        // Start the animation
        dialogImg.startAnimation(performAnimation);
    }

    /**
     * Inflates the hint into helpDialogContainer, which stays attached; the hint ends either on a
     * tap or after 10 seconds, and both paths clear the container, hide it and open the
     * new-content hint.
     */
    protected void showSuggestionHelpDialog()
    {
        helpDialogContainer = (RelativeLayout) vQuote.findViewById(R.id.help_dialog_container);
        // inflate the view
        View suggestionDialog = getActivity().getLayoutInflater().inflate(R.layout.help_pointer_up_dialog, helpDialogContainer);
        UIUtils.setMargins(suggestionDialog, 0, (int) getActivity().getResources()
                        .getDimension(R.dimen.suggestion_help_dialog_margin_top),
                (int) getActivity().getResources().getDimension(R.dimen.suggestion_help_dialog_margin_right) ,0);
        // set some strings
        TextView suggestionGuideText = (TextView) suggestionDialog.findViewById(R.id.help_dialog_guidelines);
        suggestionGuideText.setText(getString(R.string.suggestion_help_dialog));
        // runs a runnable delayed
        final Runnable timeout = new Runnable()
        {
            @Override
            public void run()
            {
                // check that the view is not gone
                if (helpDialogContainer.getVisibility() == View.VISIBLE)
                {
                    helpDialogContainer.removeAllViews();
                    helpDialogContainer.setVisibility(View.GONE);

                    showNewContentHelpDialog();
                }
            }
        };
        helpDialogContainer.postDelayed(timeout, 10000); // 10 seconds delay
        // set onclick listener
        helpDialogContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tap ends this hint, so its timer must not end the next one.
                helpDialogContainer.removeCallbacks(timeout);
                helpDialogContainer.removeAllViews();
                helpDialogContainer.setVisibility(View.GONE);

                showNewContentHelpDialog();
            }
        });
        // shows the container
        helpDialogContainer.setVisibility(View.VISIBLE);
    }

    protected void showNewContentHelpDialog()
    {
        // This can run from a delayed runnable, so it returns when the activity or the container
        // is gone.
        if (getActivity() == null || helpDialogContainer == null) return;
        // inflate the view
        View helpDialog = getActivity().getLayoutInflater().inflate(R.layout.help_pointer_down_dialog, helpDialogContainer);
        // Same pattern as the previous hint, with its own margins and text, leading on to the
        // comments hint.
        UIUtils.setMargins(helpDialog,
                (int) getActivity().getResources().getDimension(R.dimen.new_content_help_dialog_margin_left), 0, 0,
                (int) getActivity().getResources().getDimension(R.dimen.new_content_help_dialog_margin_bottom));
        // set some strings
        TextView helpText = (TextView) helpDialog.findViewById(R.id.help_dialog_guidelines);
        helpText.setText(getString(R.string.new_content_help_dialog));
        // runs a runnable delayed
        final Runnable timeout = new Runnable()
        {
            @Override
            public void run()
            {
                // check that the view is not gone
                if (helpDialogContainer.getVisibility() == View.VISIBLE)
                {
                    helpDialogContainer.removeAllViews();
                    helpDialogContainer.setVisibility(View.GONE);

                    showCommentsHelpDialog();
                }
            }
        };
        helpDialogContainer.postDelayed(timeout, 10000); // 10 seconds delay
        // set onclick listener
        helpDialogContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tap ends this hint, so its timer must not end the next one.
                helpDialogContainer.removeCallbacks(timeout);
                helpDialogContainer.removeAllViews();
                helpDialogContainer.setVisibility(View.GONE);

                showCommentsHelpDialog();
            }
        });
        // shows the container
        helpDialogContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Last hint in the chain: a tap or the 10-second timer only clears and hides the container.
     */
    protected void showCommentsHelpDialog()
    {
        if (getActivity() == null || helpDialogContainer == null) return;
        // inflate the view
        View helpDialog = getActivity().getLayoutInflater().inflate(R.layout.help_pointer_down_dialog, helpDialogContainer);
        UIUtils.setMargins(helpDialog,
                (int) getActivity().getResources().getDimension(R.dimen.comments_help_dialog_margin_left), 0, 0,
                (int) getActivity().getResources().getDimension(R.dimen.comments_help_dialog_margin_bottom));
        // set some strings
        TextView helpText = (TextView) helpDialog.findViewById(R.id.help_dialog_guidelines);
        helpText.setText(getString(R.string.comments_help_dialog));
        // runs a runnable delayed
        helpDialogContainer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // check that the view is not gone
                if (helpDialogContainer.getVisibility() == View.VISIBLE)
                {
                    helpDialogContainer.removeAllViews();
                    helpDialogContainer.setVisibility(View.GONE);
                }
            }
        }, 10000); // 10 seconds delay
        // set onclick listener
        helpDialogContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                helpDialogContainer.removeAllViews();
                helpDialogContainer.setVisibility(View.GONE);
            }
        });
        // shows the container
        helpDialogContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A READYOFFSCREEN state means assembly finished while the activity was in the background, so
     * the screen is built here, the drawer refreshed and the state set to READY.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        showingCategory = ((BaseSherlockFragmentActivity) getActivity())
                .getPreferences(Context.MODE_PRIVATE).getString(
                        "SHOWING_CATEGORY", "");

        if(getUiState() == UiState.READYOFFSCREEN)
        {
            onFragmentLoaded();
            // The application class has relevant information about the active
            // collection.
            // Refresh the drawer menu to aggregate these information.
            ((RandomQuotesStandAlone) getActivity()).refreshDrawerMenu();
            setUiState(UiState.READY);
        }
    }

    /**
     * Saves the selected category synchronously with commit, under the key onResume reads back.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Save preferences associated with this fragment.
        final QuotesApp app =
                ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();
        ((BaseSherlockFragmentActivity) getActivity()).getPreferences(Context.MODE_PRIVATE)
                .edit().putString("SHOWING_CATEGORY", app.getCategorySelected())
                .commit();
    }

    /**
     * Returns true when the back press was used to collapse the comments panel, so the caller can
     * skip its default back handling.
     */
    public boolean onBackPressed()
    {
       return collapseCommentsPanel();
    }

    /**
     * Only an EXPANDED panel is collapsed; any other state, or no panel yet, returns false.
     */
    public boolean collapseCommentsPanel()
    {
        boolean collapsed = false;
        if (mSlidingUpLayout != null && mSlidingUpLayout.getPanelState()
                == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            collapsed = true;
        }

        return collapsed;
    }

    public boolean isCommentsPanelExpanded()
    {
        return (mSlidingUpLayout != null && mSlidingUpLayout.getPanelState()
                == SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Destroys the banner, drops the view references, shuts down the pager and adapter, and
     * releases the listener registrations so later adapter callbacks stop reaching this fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(mAdView != null)
        {
            mAdView.destroy();
        }

        vQuote = null;
        fragmentContainer = null;

        if (viewPager != null)
        {
            viewPager.onDestroy();
            viewPager = null;
        }

        if (adapter != null)
        {
            adapter.releaseAsyncAdapterListener(this);
            adapter.onDestroy();
            adapter = null;
        }

        if (mCommentsAdapter != null)
        {
            mCommentsAdapter.releaseCommnetsRVAdapterListener(this);
            mCommentsAdapter = null;
        }

        if(mAssemblyOfScreenTask != null)
        {
            mAssemblyOfScreenTask = null;
        }
    }

    /**
     * Asks the runtime for a garbage collection when the system reports low memory.
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory()");
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBannerClicked(MoPubView moPubView)
    {
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView)
    {
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView)
    {
    }

    /**
     * A failed banner sets NOTSHOWING, so the offset shrinks to the margin alone; the pager's
     * listener is told the new value so pages can move up.
     */
    @Override
    public void onBannerFailed(MoPubView moPubView,
                               MoPubErrorCode moPubError)
    {
        Log.v(TAG, "onBannerFailed()");
        adState = AdStates.NOTSHOWING;

        // Announce that ad state has changed.
        if (viewPager != null && viewPager.mListener != null)
        {
            viewPager.mListener.onAdStateChanged(getAdsHeightInDpis());
        }

    }

    /**
     * A loaded banner sets SHOWING, so the offset again includes the banner height for this device
     * type.
     */
    @Override
    public void onBannerLoaded(MoPubView moPubView)
    {
        Log.v(TAG, "onBannerLoaded()");
        adState = AdStates.SHOWING;

        // Announce that ad state has changed.
        if (viewPager != null && viewPager.mListener != null)
        {
            viewPager.mListener.onAdStateChanged(getAdsHeightInDpis());
        }
    }

    /**
     * When the pager reaches the end it wraps to the first article and repeats the onPageSelected
     * bookkeeping: active article, last-read pointer outside a tag selection, and an interstitial
     * chance.
     */
    @Override
    public void onEndOfCollection()
    {
        // Nothing to do if the ViewPager was already destroyed
        if (viewPager != null)
        {
            final QuotesApp app = ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();

            // Go back to the first article and make it the active one.
            viewPager.setCurrentItem(0);

            Article activeArticle = ((AsyncAdapter) viewPager.getAdapter()).getItem(0);
            app.getNavigationCollHelper().setActiveArticle(activeArticle);

            if (app.getCategorySelected() == null || app.getCategorySelected().equals(""))
            {
                app.getNavigationCollHelper().setLastReadPointer(activeArticle.getUpdateTime());
            }

            // Time to show an interstitial?
            ((RandomQuotesStandAlone) getActivity()).showInterstitialChance();
        }
    }

    /**
     * The adapter reports that no suggestions are left, and the activity opens the suggestion
     * screen.
     */
    @Override
    public void onNoSuggestions()
    {
        ((RandomQuotesStandAlone) getActivity()).goToSuggestion();
    }

    @Override
    public void onFirstCommentsLoaded(final Article article,
                                      CommentsListState commentsState, final int position)
    {
        // The callback can arrive after the fragment has left its activity, when the views can no
        // longer be used.
        if (getActivity() == null || !isAdded()) return;

        // The state is stored even for pages not on screen, so toEnableSlidingUpWithContent finds
        // it when the user swipes there.
        mArticlesCommentsState.put(String.valueOf(commentsState.mArticleId), commentsState);

        if (article != null)
        {
            // Neighbouring pages load their comments too, so the panel changes only for the page
            // currently shown.
            if (viewPager != null && viewPager.getCurrentItem() == position)
                toEnableSlidingUp(article, position);
        }
        else
        {
            // Show loading error view
            toEnableSlidingUpWithLoadingError();
        }
    }

    @Override
    public void onFirstCommentsLoadedError()
    {
        // Sets a retry handler on the error overlay that reloads the first comments for the
        // current page, with the current time in milliseconds, and only when the device is online.
        if (getActivity() == null || !isAdded()) return;

        // Add listener to retry button
        mCommentsScreenLoadingError.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View viewIn)
            {
                if (Utils.isOnline(getActivity()))
                {
                    long nowInMilis = System.currentTimeMillis();
                    adapter.reloadFirstComments(mArticles.get(viewPager.getCurrentItem()),
                            viewPager.getCurrentItem(), nowInMilis);
                }
            }
        });

        // Show loading error view
        toEnableSlidingUpWithLoadingError();
    }

    /**
     * While more comments are fetched, the loading overlay is shown over the list, which stays
     * visible.
     */
    @Override
    public void onMoreComments()
    {
        showCommentsScreenLoading();
    }

    @Override
    public void onCommentsLoaded(Article article, CommentsListState commentsState, int position)
    {
        if (getActivity() == null || !isAdded()) return;

        // The stored article is replaced only when the id at that position still matches, so a
        // reordered list is not overwritten by the wrong article.
        mArticlesCommentsState.put(String.valueOf(commentsState.mArticleId), commentsState);

        // Only replace the stored article if it is still the one at this position
        if (article != null && mArticles.get(position).getId().equals(article.getId()))
        {
            mArticles.set(position, article);
        }

        if (article != null)
        {
            // As with the first load, the panel is refreshed only when the loaded page is the one
            // on screen; a null article shows the error overlay.
            if (viewPager.getCurrentItem() == position)
                toEnableSlidingUp(article, position);
        }
        else
        {
            // Show loading error view
            toEnableSlidingUpWithLoadingError();
        }
    }

    @Override
    public void onCommentsLoadedError()
    {
    }

    /**
     * Finds the panel views, starts the header in its no-comments look, gives the list an empty
     * adapter and shows the list, so the panel has content before any comments arrive.
     */
    private void onSetSlidingUpLayoutViews()
    {
        mSlidingUpLayout = (SlidingUpPanelLayout)vQuote.findViewById(R.id.sliding_layout);
        // Set sliding panel listener
        class CommentsPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {

            }

            /**
             * Collapsing and expanding both ask the activity to rebuild its options menu, so the
             * action bar matches the panel state; expanding also sends a see-comments analytics
             * event.
             */
            @Override
            public void onPanelCollapsed(View panel)
            {
                // Hide the up and new actions in action bar
                ((RandomQuotesStandAlone) getActivity()).supportInvalidateOptionsMenu();
            }

            @Override
            public void onPanelExpanded(View panel)
            {
                // Hide the up and new actions in action bar
                ((RandomQuotesStandAlone) getActivity()).supportInvalidateOptionsMenu();

                // Send analytics
                StandAloneApp app = StandAloneApp.getInstance();
                Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(), app.getAnalyticsLabel());
                mAnalyticalEvent.sendSeeCommentsEvent();
            }

            @Override
            public void onPanelAnchored(View panel)
            {

            }

            @Override
            public void onPanelHidden(View panel)
            {

            }
        }
        mSlidingUpLayout.setPanelSlideListener(new CommentsPanelSlideListener());

        // Set header comment button views
        mImgHeaderComments = (ImageView) vQuote.findViewById(R.id.img_header_comments);
        mTextTotalComments = (TextView) vQuote.findViewById(R.id.text_total_comments);
        mTextHeaderComments = (TextView) vQuote.findViewById(R.id.text_header_comments);
        slidingUpWithNoContent();

        // Set center comments views
        mCommentsScreenLoading = (LinearLayout) vQuote.findViewById(R.id.screen_loading);
        mCommentsScreenLoadingEmpty = (LinearLayout) vQuote.findViewById(R.id.screen_loading_empty);
        mCommentsScreenLoadingError = (LinearLayout) vQuote.findViewById(R.id.screen_loading_error);
        mCommentsRV = (RecyclerView) vQuote.findViewById(R.id.rv_comments);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mCommentsRV.setLayoutManager(llm);

        // Add adapter with no content
        mCommentsAdapter = new CommentsRVAdapter(getActivity(), null, 0, null,this);
        // The adapter starts with no article and position 0 and is filled later through
        // updateComments and onReloadComments.
        mCommentsRV.setAdapter(mCommentsAdapter);

        // Show the comments list
        showCommentsScreenContent();
    }

    /**
     * Connects the send button to tryToSubmitComment and enables it only while the input has text;
     * the initial check disables it for an empty field.
     */
    protected void setupNewCommentView()
    {
        mImgSend = (ImageView) vQuote.findViewById(R.id.img_send);
        mImgSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View viewIn)
            {
                tryToSubmitComment();
            }
        });

        mNewCommentText = (EditText) vQuote.findViewById(R.id.new_comment_text);
        mSendProgress = (ProgressBar)vQuote.findViewById(R.id.send_progress);

        mTextWatcher = new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                checkFieldsForEmptyValues();
            }
            public void afterTextChanged(Editable s)
            {
            }
        };
        mNewCommentText.addTextChangedListener(mTextWatcher);

        // Update views
        checkFieldsForEmptyValues();
    }

    /**
     * Only the raw length is tested: "" disables the button, while " " enables it, and
     * tryToSubmitComment then trims and ignores it.
     */
    protected void checkFieldsForEmptyValues()
    {
        String comment = mNewCommentText.getText().toString();
        if (comment.length() > 0)
        {
            mImgSend.setEnabled(true);
        }
        else
        {
            mImgSend.setEnabled(false);
        }
    }

    /**
     * A null comment list means the comments are not loaded yet, so the loading overlay is shown.
     * With a list, a count above 0 shows the comments; for example, a count of 0 with an empty
     * list shows the empty overlay.
     */
    private void toEnableSlidingUp(Article article, int position)
    {
        if (mSlidingUpLayout != null)
        {
            mSlidingUpLayout.setEnabled(true);
        }

        if (article.getComments() != null)
        {
            if (article.getCommentsCount() > 0)
            {
                toEnableSlidingUpWithContent(article, position);
            }
            else
            {
                toEnableSlidingUpWithNoContent();
            }
        }
        else
        {
            showCommentsScreenLoading();
        }
    }

    /**
     * The header shows the count and the first comment's text, or the default header string when
     * the list is empty; the list is filled with the stored paging state for this article, which
     * may be absent from the map.
     */
    private void toEnableSlidingUpWithContent(Article article, int position)
    {
        if (mSlidingUpLayout != null)
        {
            mSlidingUpLayout.setEnabled(true);
        }

        // Fill up the comments headerView
        mImgHeaderComments.setImageResource(R.drawable.ic_comment_on);
        mTextTotalComments.setText(String.valueOf(article.getCommentsCount()));
        if(article.getComments() != null && article.getComments().size() > 0)
        {
            mTextHeaderComments.setText(article.getComments().get(0).getText());
        }
        else
        {
            mTextHeaderComments.setText(getString(R.string.header_comments));
        }

        // Fill up the list view center
        mCommentsAdapter.updateComments(article,
                mArticlesCommentsState.get(String.valueOf(article.getId())), position);

        // Show the comments list
        showCommentsScreenContent();
    }

    private void toEnableSlidingUpWithNoContent()
    {
        if (mSlidingUpLayout != null)
        {
            mSlidingUpLayout.setEnabled(true);
        }

        // Set 0 comments in header view
        slidingUpWithNoContent();

        // Show loading empty
        showCommentsScreenLoadingEmpty();
    }

    /**
     * Resets the header to the no-comments icon, a blank count and the default text; also used
     * when the panel is first set up.
     */
    private void slidingUpWithNoContent()
    {
        mImgHeaderComments.setImageResource(R.drawable.ic_comment);
        mTextTotalComments.setText("");
        mTextHeaderComments.setText(getString(R.string.header_comments));
    }

    /**
     * Same header as the no-content case, but the error overlay is shown, which carries the retry
     * handler from onFirstCommentsLoadedError.
     */
    private void toEnableSlidingUpWithLoadingError()
    {
        if (mSlidingUpLayout != null)
        {
            mSlidingUpLayout.setEnabled(true);
        }

        // Set loading error header view
        mImgHeaderComments.setImageResource(R.drawable.ic_comment);
        mTextTotalComments.setText("");
        mTextHeaderComments.setText(getString(R.string.header_comments));

        // Show loading error view
        showCommentsScreenLoadingError();
    }

    /**
     * Only this view uses GONE for the overlays; the other show methods use INVISIBLE.
     */
    protected void showCommentsScreenContent()
    {
        mCommentsScreenLoadingError.setVisibility(View.GONE);
        mCommentsScreenLoadingEmpty.setVisibility(View.GONE);
        mCommentsScreenLoading.setVisibility(View.GONE);
        mCommentsRV.setVisibility(View.VISIBLE);
    }

    protected void showCommentsScreenLoadingEmpty()
    {
        mCommentsRV.setVisibility(View.INVISIBLE);
        mCommentsScreenLoadingError.setVisibility(View.INVISIBLE);
        mCommentsScreenLoading.setVisibility(View.INVISIBLE);
        mCommentsScreenLoadingEmpty.setVisibility(View.VISIBLE);
    }

    protected void showCommentsScreenLoadingError()
    {
        mCommentsRV.setVisibility(View.INVISIBLE);
        mCommentsScreenLoading.setVisibility(View.INVISIBLE);
        mCommentsScreenLoadingEmpty.setVisibility(View.INVISIBLE);
        mCommentsScreenLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the empty and error views, the list stays visible under the loading overlay.
     */
    protected void showCommentsScreenLoading()
    {
        mCommentsScreenLoadingError.setVisibility(View.INVISIBLE);
        mCommentsScreenLoadingEmpty.setVisibility(View.INVISIBLE);
        mCommentsScreenLoading.setVisibility(View.VISIBLE);
        mCommentsRV.setVisibility(View.VISIBLE);
    }

    protected void showNewCommentSendView()
    {
        mImgSend.setVisibility(View.VISIBLE);
        mSendProgress.setVisibility(View.GONE);
    }

    protected void showNewCommentSendingView()
    {
        mImgSend.setVisibility(View.GONE);
        mSendProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The progress indicator's visibility is the only record that a send is in progress; the
     * success callback checks it before resetting the input.
     */
    protected boolean isSendingNewMessage()
    {
        return mSendProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks all input fields and submit this form to the web server if valid
     */
    protected void tryToSubmitComment()
    {
        EditText newCommentText = (EditText)vQuote.findViewById(R.id.new_comment_text);
        final String commentText = newCommentText.getText().toString();
        // Whitespace-only text is ignored without any message.
        if(commentText == null || commentText.trim().length() == 0) return;

        // Without an active session the login flow starts and the text stays in the field for a
        // later attempt.
        if(!StandAloneApp.getUserSession().isActive())
        {
            ((RandomQuotesStandAlone) getActivity()).onStartLogin();
            return;
        }

        showNewCommentSendingView();

        // Analytics
        StandAloneApp app = StandAloneApp.getInstance();
        Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(), app.getAnalyticsLabel());
        mAnalyticalEvent.sendCommentateEvent();

        // Position and article are captured now, so the callbacks update the article that was on
        // screen when sending, even if the user swipes meanwhile.
        final int position = viewPager.getCurrentItem();
        final Article article = mArticles.get(viewPager.getCurrentItem());
        WebApiHelper webApiHelper = WebApiHelper.getInstance(StandAloneApp.getContext());

        webApiHelper.requestCommentAdd(TAG,
                new CommentAddRequest(article.getId(), commentText),
                new Callback<CommentAddResponse>()
        {
            @Override
            public void failure(RetrofitError error)
            {
                // The screen may have been left before the server answered.
                if (getActivity() == null || !isAdded()) return;
                // On failure the send button comes back and the text is kept for another try.
                showNewCommentSendView();

                Toast.makeText(getActivity(),
                        getResources().getString(R.string.error_new_comment),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(CommentAddResponse data, Response response)
            {
                if (getActivity() == null || !isAdded()) return;
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.ok_new_comment),
                        Toast.LENGTH_SHORT).show();

                // The input is cleared and the keyboard closed only if the sending view is still
                // shown.
                if(isSendingNewMessage())
                {
                    // Clear new comment text
                    mNewCommentText.setText("");
                    // Show send view
                    showNewCommentSendView();
                    // Close the keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), 0);
                }

                // Clear comments state for a re-download of all comments
                mArticlesCommentsState.put(String.valueOf(article.getId()),
                        new CommentsListState(article.getId(), 0, 0, 0, 0));

                // Ask to refresh the set of comments of current article
                if(mCommentsAdapter != null)
                {
                    // The state for this article was just reset to zeros, so the reload starts
                    // from the first comments and the new comment can appear.
                    showCommentsScreenLoading();
                    mCommentsAdapter.onReloadComments(article,
                            mArticlesCommentsState.get(
                                    String.valueOf(article.getId())), position);
                }
            }
        });
    }

    @Override
    public void onUpdateSuccess(int newItems)
    {
        // The state is set to READY first so onAssembling always starts a fresh task; an error
        // takes the same path, and the current collection is shown.
        setUiState(UiState.READY);
        onAssembling();
    }

    @Override
    public void onUpdateError()
    {
        setUiState(UiState.READY);
        onAssembling();
    }

    /**
     *  Asynchronous task to build the collection of articles.
     */
    private class AssemblyOfScreenTask extends UserTask<Void, Void, Boolean>
    {
        /**
         * Defines work to perform on the background thread. The Void... will be
         * the parameters of the Task.
         */
        @Override
        public Boolean doInBackground(Void... params)
        {
            // Returns false when the activity is gone; onPostExecute then leaves the screen
            // unbuilt.
            if(getActivity() == null)
            {
                return false;
            }

            final QuotesApp app = ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();

            // The active collection is loaded only when missing; otherwise only its time version
            // is recorded.
            if (app.getActiveCollection() == null)
            {
                if (!loadActiveCollection())
                {
                    return false;
                }
            }
            else
            {
                collArtFragmentTimeVersion = app.getActiveCollection()
                        .getActiveTimeVersion();
            }

            return true;
        }

        /*
         * Loads the active collection and keeps its time version. Returns
         * false if the activity is no longer available.
         */
        private boolean loadActiveCollection()
        {
            // Loads the active collection through the application class and records its time
            // version; returns false only when there is no activity.
            boolean result = false;
            if (getActivity() != null)
            {
                final QuotesApp app = ((BaseSherlockFragmentActivity) getActivity())
                        .getApplicationClass();
                app.loadActiveCollection();
                collArtFragmentTimeVersion = app.getActiveCollection()
                        .getActiveTimeVersion();
                result = true;
            }

            return result;
        }

        /**
         * Defines what to do on the UI thread, after the background work done by
         * doInBackground(). The onPostExecute() will take as parameters the
         * doInBackground() return value.
         */
        @Override
        public void onPostExecute(Boolean result)
        {
            // activity is null, we can't do nothing
            if(getActivity() == null)
            {
                return;
            }

            // The screen is built only if the task was not cancelled, the activity is in front and
            // loading succeeded. Any other outcome, a failed load included, sets READYOFFSCREEN,
            // and onResume then builds the screen. A null activity returns earlier and leaves the
            // state at ASSEMBLING.
            if(!isCancelled() && ((RandomQuotesStandAlone) getActivity()).isInFront() && result)
            {
                // Render the first fragment to the screen.
                onFragmentLoaded();

                // The application class has relevant information about
                // the active collection.
                // Refresh the drawer menu to aggregate these information.
                ((RandomQuotesStandAlone) getActivity()).refreshDrawerMenu();

                // Save status
                setUiState(UiState.READY);
            }
            else
            {
                // Save status of application -> OnResume the assembly screen
                setUiState(UiState.READYOFFSCREEN);
            }
        }
    }
}
