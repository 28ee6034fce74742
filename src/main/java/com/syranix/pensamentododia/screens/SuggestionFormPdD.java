/*
 * First step of sending a suggestion: typed text is kept as a pending suggestion in StandAloneApp
 * so it survives pauses, and non-blank text leads to SuggestionPreviewPdD. The Next button and the
 * send menu item run the same blank check before opening the preview. The preview is started for a
 * result with NO_SHOW_SUGG_FORM_SCREEN, and an OK result closes this form as well.
 */
package com.syranix.pensamentododia.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.helpers.CustomDimensionsHelper;

public class SuggestionFormPdD extends AppCompatActivity {

    private static final String TAG = "SuggestionFormPdD";

    /**
     * Request code for the preview screen; onActivityResult closes the form only for this code
     * together with RESULT_OK.
     */
    public static final int NO_SHOW_SUGG_FORM_SCREEN = 8495;

    protected ImageView mOwnerAvatarImage;
    protected TextView mSuggestionGuidelineText;
    protected EditText mSuggestionText;
    protected Button mBtnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_suggest_form);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.screen_suggestions_title);

        setupViews();
    }

    protected void setupViews() {

        mOwnerAvatarImage = (ImageView)findViewById(R.id.owner_avatar);
        mSuggestionGuidelineText = (TextView)findViewById(R.id.suggestion_guide_text);
        mSuggestionText = (EditText)findViewById(R.id.suggestion_text);
        mBtnNext = (Button)findViewById(R.id.btn_sugg_next);

        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String suggestionText = mSuggestionText.getText().toString();

                // Text that is empty or only whitespace is ignored: the form stays as it is and no
                // message is shown.
                if ((null == suggestionText) || (suggestionText.trim().length() == 0)) {//TODO mostrar error
                    return;
                } else {
                    goToSuggPreview();
                }
            }
        });
    }
    
    /**
     * Stores the draft on the app object, where onResume reads it back.
     */
    protected void saveSuggestionInPrefs(String suggestion) {
    	StandAloneApp.getInstance().setPendingSuggestion(suggestion);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.suggestion_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_send:
                final String suggestionText = mSuggestionText.getText().toString();

                // Returning true marks a blank send as handled, so the item is not passed on to
                // the superclass.
                if ((null == suggestionText) || (suggestionText.trim().length() == 0)) {//TODO mostrar error
                    return true;
                } else {
                    goToSuggPreview();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    private void goToSuggPreview() {
    	// The draft is stored before the preview starts, so a later onResume restores the current
    	// text.
    	saveSuggestionInPrefs(mSuggestionText.getText().toString());
        Intent intent = new Intent(this, SuggestionPreviewPdD.class);
        startActivityForResult(intent, NO_SHOW_SUGG_FORM_SCREEN);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The typed text is the draft that onResume brings back.
        saveSuggestionInPrefs(mSuggestionText.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        String savedSuggestion = StandAloneApp.getInstance().getPendingSuggestion();
        // Runs after onCreate and after coming back from the preview, so the field shows the last
        // stored draft.
        mSuggestionText.setText(savedSuggestion);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only RESULT_OK from the preview closes this form; returning with back or any other
        // result leaves it open with its draft.
        if ((requestCode == NO_SHOW_SUGG_FORM_SCREEN) && (resultCode == RESULT_OK)) {
        	//No show screen
	    	finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Custom dimensions are set before the activity start is reported; reportActivityStart
        // here is paired with reportActivityStop in onStop.
        CustomDimensionsHelper.getInstance().setUserCustomDimensions();
        // Relaciona el tiempo de la sesión con actividad
        StandAloneApp.getInstance().getTrackerHelper().getAnalytics().reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Relaciona el tiempo de la sesión con actividad
        StandAloneApp.getInstance().getTrackerHelper().getAnalytics().reportActivityStop(this);
    }
}
