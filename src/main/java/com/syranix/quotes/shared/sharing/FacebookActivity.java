package com.syranix.quotes.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syranix.pensamentododia.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.utils.Utils;

/**
 * Shares an article: the article, given by its id in the "articleId" extra, is handed on as a
 * plain text share (ACTION_SEND chooser) of its text and the link of its image post; then the
 * screen closes. It has no screen of its own.
 */
public abstract class FacebookActivity extends Activity {

    private static final String TAG = "FacebookActivity";

    private static final String EXTRA_ARTICLE_ID = "articleId";

    /**
     * The app's QuotesApp, holding the active collection.
     */
    protected abstract QuotesApp getApplicationClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the share was already handed on.
        if (savedInstanceState == null) {
            share(findArticle(getIntent()));
        }
        finish();
    }

    private Article findArticle(Intent intent) {
        String articleId = (intent != null) ? intent.getStringExtra(EXTRA_ARTICLE_ID) : null;
        QuotesApp app = getApplicationClass();
        Collection collection = (app != null) ? app.getActiveCollection() : null;
        if (articleId == null || collection == null) {
            return null;
        }
        return collection.getArticle(articleId);
    }

    private void share(Article article) {
        if (article == null) {
            Log.w(TAG, "No article to share");
            Toast.makeText(getApplicationContext(), getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String text = article.getText();
        String imagePostUrl = Utils.getImagePostUrl(article);
        if (imagePostUrl != null) {
            text = (text != null) ? text + "\n" + imagePostUrl : imagePostUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }
}
