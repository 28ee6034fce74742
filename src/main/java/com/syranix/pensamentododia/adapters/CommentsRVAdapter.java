/*
 * Lists an article's loaded comments in a RecyclerView and adds a trailing "more" row while the
 * paging state says further pages remain. Tapping that row removes it and requests the next page.
 * The request works on new Article and CommentsListState objects built from the current ones, and
 * its result goes to the listener through onCommentsLoaded. The adapter's own article and state
 * change only through updateComments or onReloadComments. The pager position given at construction
 * is passed back to the listener unchanged.
 */
package com.syranix.pensamentododia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.interfaces.CommnetsRVAdapterListener;
import com.syranix.pensamentododia.interfaces.ViewHolderTapHandler;
import com.syranix.pensamentododia.model.CommentsListState;
import com.syranix.pensamentododia.model.webapi.CommentsListRequest;
import com.syranix.pensamentododia.model.webapi.CommentsListResponse;
import com.syranix.pensamentododia.viewholders.CommentMoreViewHolder;
import com.syranix.pensamentododia.viewholders.CommentViewHolder;
import com.syranix.pensamentododia.webapi.WebApiHelper;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Comment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                                implements ViewHolderTapHandler {

    private static final int TYPE_COMMENT_ITEM = 0;
    private static final int TYPE_MORE_ITEM = 1;
    private Context mContext;
    private Article mArticle;
    private CommentsListState mCommentsState;
    private int mPosition;
    private CommnetsRVAdapterListener mListener;


    @Override
    public void onViewHolderTap(RecyclerView.ViewHolder holder) {
        // Only the "more" row reacts to taps, and comment rows are ignored.
        if (holder.getItemViewType() == TYPE_MORE_ITEM) {
            if (mListener != null) {
                mListener.onMoreComments();
            }
            // The request is made while the state is still set, because requestComments builds the
            // next-page request from it.
            if (mCommentsState != null) {
                requestComments();
            }
            // Remove the "more" item: without a state there is no "more" row until the next page
            // arrives through updateComments.
            mCommentsState = null;
            notifyItemRemoved(holder.getAdapterPosition());
        }
    }

    public CommentsRVAdapter(Context context,
                             Article article, int position, CommentsListState commentsSate,
                             CommnetsRVAdapterListener mCommentsAdapterListener) {
        mContext = context;
        mArticle = article;
        mPosition = position;
        mCommentsState = commentsSate;
        mListener = mCommentsAdapterListener;
    }

    public void releaseCommnetsRVAdapterListener(CommnetsRVAdapterListener listener) {
        if (mListener != null && mListener == listener) {
            mListener = null;
        }
    }

    @Override
    public int getItemCount() {
        // With 10 comments and a state on page 1 of 3 the count is 11, the last row being "more".
        // On the last page or with no state, it is 10.
        int last = (mCommentsState != null && !mCommentsState.onLastPage()) ? 1 : 0;
        int totalItemCount = (mArticle != null && mArticle.getComments() != null) ?
                mArticle.getComments().size() + last : last;
        return totalItemCount;
    }

    protected Comment getItem(int position) {
        // This assumes mArticle and its comment list are non-null, which holds for comment rows
        // because getItemCount counts them only in that case.
        return mArticle.getComments().get(position);
    }

    public void updateComments(Article article,
                               CommentsListState commentsSate,
                               int position) {
        // An article without a comment list is ignored and the current one is kept, but the state
        // and position are always replaced.
        if (article != null && article.getComments() != null) {
            mArticle = article;
        }
        mCommentsState = commentsSate;
        mPosition = position;
        notifyDataSetChanged();
    }

    /**
     * A null article makes this a no-op. Otherwise the comment list of the passed article is
     * cleared in place and the view emptied. The request then asks for page mPage + 1 of the given
     * state.
     */
    public void onReloadComments(Article article,
                                 CommentsListState commentsSate,
                                 int position) {
        if (article != null) {
            mArticle = article;
            mCommentsState = commentsSate;
            mPosition = position;
            if (mArticle.getComments() != null) {
                mArticle.getComments().clear();
            }
            notifyDataSetChanged();
            requestComments();
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            Comment dataItem = getItem(position);
            commentHolder.setData(dataItem);

        } else if (holder instanceof CommentMoreViewHolder) {
            CommentMoreViewHolder commentMoreHolder = (CommentMoreViewHolder)holder;
            commentMoreHolder.setData();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_COMMENT_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comment, parent, false);
            holder = new CommentViewHolder(mContext, v);
        } else if (viewType == TYPE_MORE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comment_more, parent, false);
            holder = new CommentMoreViewHolder(v, this);
        } else {
            // Only the two types returned by getItemViewType are expected, and any other type
            // fails fast.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be "more", and only while a state exists that is not on its
        // last page.
        return (getItemCount() - 1 == position && mCommentsState != null
                && !mCommentsState.onLastPage()) ? TYPE_MORE_ITEM : TYPE_COMMENT_ITEM;
    }

    private void requestComments() {
        // These objects are captured for the callback, so the response is applied to them and the
        // adapter's fields stay as they are until the listener's result is fed back.
        final Article article = new Article(mArticle);
        final CommentsListState requestState = new CommentsListState(mCommentsState);
        final int position = mPosition;
        final long nowInMilis = System.currentTimeMillis();
        WebApiHelper.getInstance(mContext).requestCommentsList(getClass().getSimpleName(),
                new CommentsListRequest(requestState.mArticleId, String.valueOf(requestState.mPage + 1)),
                new Callback<CommentsListResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // A failure is only logged. The "more" row was already removed and the
                        // state cleared, so no row returns until updateComments supplies a new
                        // state.
                        Crashlytics.log("Fallo en parse Request CommentsList (PostViewActivity.triggerLoadComments())");
                    }

                    @Override
                    public void success(CommentsListResponse data, Response response) {
                        // New comments are appended to those already held, not replacing them as
                        // the first-page load in AsyncAdapter does.
                        if (data != null && data.comments.length != 0) {
                            article.addAllComments(data.getAsComments());
                            article.setCommentsCount(data.totalComments);
                            article.setTimeLastUpdateComments(nowInMilis);
                        }
                        // The page advances whenever a response object arrives, even one with no
                        // comments, so the next request moves on to the following page.
                        if (data != null) {
                            requestState.mPage = requestState.mPage + 1;
                            requestState.mTotalComments = data.totalComments;
                            requestState.mPageSize = data.pageSize;
                            requestState.mTotalPages = data.totalPages;
                        }
                        // The listener gets the copied article and the advanced state, together
                        // with the position captured when the request was made.
                        if (data != null && mListener != null) {
                            mListener.onCommentsLoaded(article, requestState, position);
                        }

                    }
                }
        );
    }

}
