/*
 * Pages a list of articles in a ViewPager and adds one trailing page: an end-of-collection page,
 * or a suggestion page when the list is empty in contributor mode. Each article page is built by
 * ThemeFactory and starts a request for the first page of comments when they were never fetched or
 * are more than MIN_MINUTES_UPDATE_COMMETS old. The response is written into the Article,
 * refreshes the page built when the request was made, and is reported to the AsyncAdapterListener.
 * That listener and the end-of-collection listener also receive the button taps on the trailing
 * pages. onDestroy and releaseAsyncAdapterListener drop references so that late callbacks reach no
 * listener.
 */
package com.syranix.pensamentododia.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.interfaces.AsyncAdapterListener;
import com.syranix.pensamentododia.model.CommentsListState;
import com.syranix.pensamentododia.model.webapi.CommentsListRequest;
import com.syranix.pensamentododia.model.webapi.CommentsListResponse;
import com.syranix.pensamentododia.themes.ThemeFactory;
import com.syranix.pensamentododia.utils.Utils;
import com.syranix.pensamentododia.views.ArticleView;
import com.syranix.pensamentododia.webapi.WebApiHelper;
import com.syranix.quotes.shared.listeners.ArticleViewPagerListener;
import com.syranix.quotes.shared.listeners.OnEndOfCollectionListener;
import com.syranix.quotes.shared.model.Article;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pager adapter showing the articles, followed by an end-of-collection page
 * (or a suggestion page when there are no contributions).
 */
public class AsyncAdapter extends PagerAdapter implements ArticleViewPagerListener {

    /**
     * getItemViewType chooses among these three types, and instantiateItem builds a different page
     * for each.
     */
    private final static int TYPE_COLLECTION_ITEMS = 0;
    private final static int TYPE_NO_MORE_ITEMS = 1;
    private final static int TYPE_WITHOUT_CONTRIBUTIONS_ITEM = 2;
    private Context mContext;
    protected List<Article> mArticles = null;
    /**
     * The ad height is passed to ThemeFactory for each article page built after it is set.
     */
    protected int mAdsHeightDpis = 0;
    protected OnEndOfCollectionListener mOnEndOfCollListener;
    protected ArticleView mArticleView;
    protected boolean mByContributor;
    protected AsyncAdapterListener mAsyncAdapterListener;


    // region constructors.
    public AsyncAdapter(Context context, List<Article> articles, int adsHeightDpis,
                        boolean byContributor,
                        AsyncAdapterListener asyncAdapterListener,
                        OnEndOfCollectionListener onEndOfCollListener) {
        super();
        mArticles = articles;
        mContext = context;
        mAdsHeightDpis = adsHeightDpis;
        mByContributor = byContributor;
        mAsyncAdapterListener = asyncAdapterListener;
        mOnEndOfCollListener = onEndOfCollListener;
    }
    // endregion

    // region public methods

    public Article getItem(int position) {
        // Null is returned for the trailing page's position, which equals mArticles.size(), and
        // for any position when no list is set.
        return (mArticles != null && position < mArticles.size()) ? mArticles.get(position) : null;
    }

    // endregion

    // region PagerAdapter overrides.

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        ((ViewPager) container).removeView(view);
        // Article pages get onDestroyView after leaving the pager, while the two trailing page
        // types need no teardown.
        if (object instanceof ArticleView) {
            ((ArticleView) object).onDestroyView();
        }
    }

    @Override
    public int getCount() {
        // With 5 articles there are 6 pages, the last being end-of-collection. An empty or null
        // list gives no pages, except in contributor mode, where it gives one suggestion page.
        int count = ((mArticles != null) && (mArticles.size() > 0)) ? mArticles.size() + 1 : 0;

        if (mByContributor) {
            count = ((mArticles != null) && (mArticles.size() > 0)) ? mArticles.size() + 1 : 1;

        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        int itemType = getItemViewType(position);
        if (itemType == TYPE_COLLECTION_ITEMS) {
            final Article theArticle = getItem(position);
            // The time is taken before the request, so the stored update time marks when the fetch
            // began, not when it returned.
            final long nowInMilis = System.currentTimeMillis();
            if (theArticle == null) {
                view = null;
            } else {
                // mArticleView always holds the most recently built article page. The comments
                // request refreshes the page that was built last when it was made.
                mArticleView = ThemeFactory.getArticleView(mContext, theArticle, true, mAdsHeightDpis);

                long minsSince = 0;
                // A stored time of 0 means comments were never fetched, which forces a request.
                if (theArticle.getTimeLastUpdateComments() != 0) {
                    minsSince = Utils.getMinsSince(theArticle.getTimeLastUpdateComments());
                }
                // For example, if Utils.getMinsSince reports 3 minutes, 3 > 2 triggers a request,
                // while 2 minutes does not.
                if (theArticle.getTimeLastUpdateComments() == 0 || minsSince > Constants.MIN_MINUTES_UPDATE_COMMETS) {
                    requestFirstComments(theArticle, position, nowInMilis);
                }
                ((ViewPager) container).addView(mArticleView, 0);
                view = mArticleView;
            }
        } else if (itemType == TYPE_WITHOUT_CONTRIBUTIONS_ITEM) {
            // This suggestion page is built only when the article list is empty in contributor
            // mode.
            LayoutInflater li = LayoutInflater.from(container.getContext());
            view =  li.inflate(R.layout.item_do_suggestion, container,false);
            Button btnNoContributions = (Button) view.findViewById(R.id.button_do_suggestion);
            btnNoContributions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAsyncAdapterListener != null) {
                        mAsyncAdapterListener.onNoSuggestions();
                    }
                }
            });
            ((ViewPager) container).addView(view, 0);
        } else {
            // The end-of-collection page fills the position just after the last article.
            LayoutInflater li = LayoutInflater.from(container.getContext());
            view = li.inflate(R.layout.end_of_collection, container,false);
            Button btnNoMoreItems = (Button) view.findViewById(R.id.button_end_collection);
            btnNoMoreItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnEndOfCollListener != null) {
                        mOnEndOfCollListener.onEndOfCollection();
                    }
                }
            });
            ((ViewPager)container).addView(view,0);
        }

        return view;
    }

    private void requestFirstComments(final Article article, final int position,
                                      final long nowInMilis) {
        // The view is copied into a final local so the callback refreshes this page even if
        // mArticleView is reassigned before the response arrives.
        final ArticleView articleView = mArticleView;
        WebApiHelper.getInstance(StandAloneApp.getContext())
                .requestCommentsList(getClass().getSimpleName(),
                        new CommentsListRequest(article.getId(), "1"),
                        new Callback<CommentsListResponse>() {
                            @Override
                            public void failure(RetrofitError error) {
                                // A failure leaves the article's stored update time unchanged, so
                                // the next time its page is built it requests comments again.
                                Crashlytics.log("Fallo en parse Request CommentsList (PostViewActivity.triggerLoadComments())");
                                if (mAsyncAdapterListener != null) {
                                    mAsyncAdapterListener.onFirstCommentsLoadedError();
                                }
                            }

                            @Override
                            public void success(CommentsListResponse data, Response response) {
                                if (article != null) {
                                    // A non-empty first page replaces whatever comments the
                                    // article held. It stores the total and the fetch time,
                                    // redraws the page, and reports a state positioned on page 1.
                                    if (data != null && data.comments.length != 0) {
                                        article.setNoComments(); // Ensure there is no comments...
                                        article.addAllComments(data.getAsComments());
                                        article.setCommentsCount(data.totalComments);
                                        article.setTimeLastUpdateComments(nowInMilis);
                                        articleView.onDataChanged();
                                        CommentsListState commentsState = new CommentsListState(
                                                article.getId(), 1, data.totalComments,
                                                data.pageSize, data.totalPages
                                        );
                                        if (mAsyncAdapterListener != null) {
                                            mAsyncAdapterListener.onFirstCommentsLoaded(article,
                                                    commentsState, position);
                                        }
                                    } else {
                                        // When the response is empty or null, the article is
                                        // marked as having no comments and gets a fetch time. That
                                        // suppresses new requests for the next
                                        // MIN_MINUTES_UPDATE_COMMETS minutes. The listener is told
                                        // only when a response object exists, because the paging
                                        // state is built from its fields.
                                        article.setCommentsCount(0);
                                        article.setTimeLastUpdateComments(nowInMilis);
                                        article.setNoComments();
                                        if (data != null) {
                                            CommentsListState commentsState = new CommentsListState(
                                                    article.getId(), 1, data.totalComments,
                                                    data.pageSize, data.totalPages
                                            );
                                            if (mAsyncAdapterListener != null) {
                                                mAsyncAdapterListener.onFirstCommentsLoaded(article,
                                                        commentsState, position);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * This skips the age check in instantiateItem and always issues the request.
     */
    public void reloadFirstComments(Article article, int position, long nowInMilis) {
        requestFirstComments(article, position, nowInMilis);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity with the
        // view is the match.
        return view.equals(object);
    }

    /**
     * No pager state is kept, so after restoration every page is rebuilt through instantiateItem.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    // endregion

    // region ArticleViewPagerListener overrides.

    @Override
    public void onAdStateChanged(int adsHeightDpis) {
        // Only pages built after this call use the new height; existing pages keep theirs.
        mAdsHeightDpis = adsHeightDpis;
    }

    // endregion

    public void releaseAsyncAdapterListener(AsyncAdapterListener listener) {
        // The listener is cleared only when the caller passes the one currently held, so an old
        // owner cannot detach a newer listener.
        if (mAsyncAdapterListener != null && mAsyncAdapterListener == listener) {
            mAsyncAdapterListener = null;
        }
    }

    /**
     * After this, getCount reports 0 pages, or 1 in contributor mode, and pending comment
     * callbacks find no listener to notify.
     */
    public void onDestroy() {
        mContext = null;
        if (mArticles != null) {
            mArticles = null;
        }
        if (mOnEndOfCollListener != null) {
            mOnEndOfCollListener = null;
        }
        if (mAsyncAdapterListener != null) {
            mAsyncAdapterListener = null;
        }
    }

    /**
     * With 3 articles, positions 0 to 2 are articles and position 3 is end-of-collection. With no
     * articles in contributor mode, position 0 is the suggestion page. With no articles otherwise,
     * any position is end-of-collection, though getCount then reports no pages.
     */
    public int getItemViewType(int position) {
        int type = TYPE_COLLECTION_ITEMS;
        if ((mArticles != null && mArticles.size() > 0) && position < mArticles.size()) {
            type = TYPE_COLLECTION_ITEMS;
        } else if ((mArticles == null || mArticles.size() == 0) && mByContributor){
            type = TYPE_WITHOUT_CONTRIBUTIONS_ITEM;
        } else {
            type = TYPE_NO_MORE_ITEMS;
        }
        return type;
    }

}
