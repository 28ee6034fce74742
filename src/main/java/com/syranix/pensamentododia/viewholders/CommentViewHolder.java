/*
 * Binds one Comment to a list row. The nick and the text are shown together as HTML, and the
 * avatar shows a placeholder until a remote image, when there is one, is loaded into it.
 */
package com.syranix.pensamentododia.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.views.BezelImageView;
import com.syranix.quotes.shared.model.Comment;
import com.syranix.quotes.shared.utils.ImageDisplayer;

public class CommentViewHolder extends RecyclerView.ViewHolder {

	private static final String TAG = "CommentViewHolder";
	
    private Context mContext;
    private TextView mCommentText;
    private BezelImageView userAvatar;

	public CommentViewHolder(Context context, View view) {
        super(view);
        
        mContext = context;
        userAvatar = (BezelImageView) view.findViewById(R.id.user_avatar);
        mCommentText = (TextView) view.findViewById(R.id.comment_text);
	}
	
	public void setData(Comment dataItem) {
		
        // A null comment leaves whatever the row showed before.
        if (dataItem != null) {
            // Nick and text go into the markup as they are, so HTML tags inside them are rendered;
            // the result is a bold "nick - " followed by the text.
            Spanned commentFormatted = Html.fromHtml("<b>" + dataItem.getNick() + " - </b>" + dataItem.getText());
            
            mCommentText.setText(commentFormatted);
            
            // The placeholder is set first so that a recycled row never keeps an earlier comment's
            // avatar when this comment has none; it stays until the remote load replaces it.
            userAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_avatar));
            if (dataItem.getAvatar() != null) {
                ImageDisplayer.getInstance().displayRemoteImage(mContext, dataItem.getAvatar(), userAvatar);
            }
        }

    }
}
