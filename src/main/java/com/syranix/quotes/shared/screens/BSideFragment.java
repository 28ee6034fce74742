/*
 * Shows a quote's answer and author in a dialog. onCreateView reads the article id from the
 * arguments, takes the answer text from the app's data access layer and the author from the active
 * collection, and falls back to a "not available" string and a hidden author line. onStart sizes
 * the window to a share of the screen width chosen by orientation. The close button does not
 * dismiss the fragment itself but asks the host activity, through AnswerBaseActivity, to hide it.
 */
package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.data.DataAccessLayer;
import com.syranix.quotes.shared.interfaces.AnswerBaseActivity;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;

/**
 * The "B side" of a quote: a dialog with the answer stored for it, and the quote's author. The
 * quote is given by its id in the "articleId" argument.
 */
public class BSideFragment extends DialogFragment {

    private static final String ARG_ARTICLE_ID = "articleId";

    /**
     * Dialog width as a share of the screen width.
     */
    private static final float WIDTH_PORTRAIT = 0.9f;
    private static final float WIDTH_LANDSCAPE = 0.7f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b_side_fragment, container, false);
        TextView textView = (TextView) view.findViewById(R.id.b_side_text);
        TextView authorView = (TextView) view.findViewById(R.id.b_side_author);
        Button closeButton = (Button) view.findViewById(R.id.b_side_close);

        // With no arguments or no id, articleId stays null, both lookups are skipped and the
        // dialog shows only the fallback text.
        String articleId = (getArguments() != null) ? getArguments().getString(ARG_ARTICLE_ID) : null;
        QuotesApp app = getQuotesApp();

        String answer = null;
        Article article = null;
        // The two lookups are independent: an answer can show without an author when the id is
        // missing from the active collection, and an author can show with the fallback text when
        // no answer is stored.
        if (app != null && articleId != null) {
            DataAccessLayer dataLayer = app.getDataAccessLayer();
            if (dataLayer != null) {
                answer = dataLayer.getAnswerText(articleId);
            }
            Collection collection = app.getActiveCollection();
            if (collection != null) {
                article = collection.getArticle(articleId);
            }
        }

        // An empty answer is treated the same as null.
        if (answer != null && answer.length() > 0) {
            textView.setText(answer);
        } else {
            textView.setText(R.string.b_side_not_available);
        }

        String author = (article != null) ? article.getAuthor() : null;
        if (author != null && author.length() > 0) {
            authorView.setText(author);
            authorView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the missing author line takes no space and the
            // WRAP_CONTENT height shrinks.
            authorView.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart, when getDialog() can return the dialog whose window is resized.
        calculateSelfSize();
    }

    /**
     * Sizes the dialog for the current configuration: 90% of the screen width in portrait, 70% in
     * landscape, and as tall as its content.
     */
    public void calculateSelfSize() {
        Dialog dialog = getDialog();
        // Returns without resizing when there is no dialog or the fragment is not attached.
        if (dialog == null || !isAdded()) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // For example 1080 px wide in portrait gives 1080 * 0.9 = 972 px; 1920 px in landscape
        // gives 1920 * 0.7 = 1344 px.
        int width = (int) (metrics.widthPixels * (landscape ? WIDTH_LANDSCAPE : WIDTH_PORTRAIT));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Closes through the activity, which manages the answer dialog.
     */
    private void close() {
        Activity activity = getActivity();
        // A host that does not implement AnswerBaseActivity leaves the button without effect.
        if (activity instanceof AnswerBaseActivity) {
            ((AnswerBaseActivity) activity).hideBSide();
        }
    }

    private QuotesApp getQuotesApp() {
        Activity activity = getActivity();
        // Any other host yields null, so no answer or author is looked up.
        if (activity instanceof BaseSherlockFragmentActivity) {
            return ((BaseSherlockFragmentActivity) activity).getApplicationClass();
        }
        return null;
    }
}
