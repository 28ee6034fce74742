/*
 * Footer for an article page showing the contributor's avatar and a by-line nick. Every
 * constructor inflates the same layout into this view and keeps its two children; setData fills
 * them from an Article. onDestroyView drops those references, after which setData can no longer be
 * used.
 */
package com.syranix.pensamentododia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.utils.ImageDisplayer;

public class ItemArticleFootView extends FrameLayout {
	
	private Context mContext;
    private BezelImageView mAvatar;
    private TextView mContributorNik;

    public ItemArticleFootView(Context context) {
        super(context);
        init(context);
    }

    public ItemArticleFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemArticleFootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
	/**
	 * The layout is attached to this FrameLayout, so findViewById reaches its children directly.
	 */
	private void init(Context context) {
		
        // Initiate this ViewGroup with the layout 
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.item_article_foot_view, this);
        
		mContext = context;
        mAvatar = (BezelImageView)findViewById(R.id.contributor_avatar);
        mContributorNik = (TextView)findViewById(R.id.contributor_nik);
    }
	
	public void setData(Article article) {
		
        // A null article leaves the previous avatar and name.
        if (article != null) {

            // The placeholder goes first so that a contributor without an avatar never shows an
            // earlier one; a remote avatar replaces it once it loads.
            mAvatar.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_avatar));
            if (article.getContributor() != null && article.getContributor().hasAvatar()) {
                ImageDisplayer.getInstance().displayRemoteImage(mContext, article.getContributor().getAvatar(), mAvatar);
            }
            // Without a nick, the name is cleared. The prefix string and nick are joined
            // without a separator.
            if (article.getContributor() != null && article.getContributor().hasNick()) {
                mContributorNik.setText(mContext.getString(R.string.contributor_nik_by) + article.getContributor().getNick());
            } else {
                mContributorNik.setText("");
            }
        }
	}    
	
	public void onDataChanged(Article article) {
    }

	public void onDestroyView() {
    	
	    if (mAvatar != null) {
	    	mAvatar = null;
	    }
        if (mContributorNik != null) {
        	mContributorNik = null;
        }
        
    }
}
