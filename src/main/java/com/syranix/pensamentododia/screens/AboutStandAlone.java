/*
 * About screen that adds notification settings: two tappable rows open a frequency list fragment
 * and a time picker dialog, and their listener callbacks refresh the shown texts and set
 * hasToRegenerate. That flag is state shared between those callbacks and onStop, which regenerates
 * the notification alarm once when the screen stops after a change. Start and stop also report the
 * activity to the analytics tracker held by the app instance that setApplicationClass supplies.
 */
package com.syranix.pensamentododia.screens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.fragments.AboutFreqFragment;
import com.syranix.pensamentododia.fragments.AboutTimeDialogFragment;
import com.syranix.pensamentododia.helpers.CustomDimensionsHelper;
import com.syranix.pensamentododia.helpers.GenerateNotifsHelper;
import com.syranix.pensamentododia.interfaces.AboutFreqFragmentListener;
import com.syranix.pensamentododia.interfaces.AboutTimeDialogFragmentListener;
import com.syranix.quotes.shared.screens.About;

public class AboutStandAlone extends About 
	implements AboutFreqFragmentListener, AboutTimeDialogFragmentListener {
	
	/**
	 * Set by either settings callback and cleared in onStop after the alarm is regenerated, so
	 * several changes in one visit trigger a single regeneration.
	 */
	private boolean hasToRegenerate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_acerca_label);

		// define views that need to be initialized
		setupViews();
		
		// The web view address is assigned only on first creation, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null) {
			urlWebView = "http://webviews.quotes-app.example/webview/index.php?searchIcon=false&ref=Android&width=%&language=%";
		}
	}
	
	@Override
	protected void setApplicationClass(){
		// Assigns the app instance lazily, leaving one already set untouched.
		if (mQuotesApp == null){
			mQuotesApp = StandAloneApp.getInstance();
		}
	}
	
	private void setupViews() {
		// let the system choose the screen orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.about);
		
		TextView appNameAndVersion = (TextView) findViewById(R.id.version_number_text);
		setAppNameAndVersion(appNameAndVersion, getResources().getString(R.string.app_name));
		
		RelativeLayout notifsFreqLine = (RelativeLayout) findViewById(R.id.notifs_freq_line);
		notifsFreqLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFreqsSelected();
			}
		});
		
		RelativeLayout notifsTimeLine = (RelativeLayout) findViewById(R.id.notifs_time_line);
		notifsTimeLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTimeSelected();
			}
		});
		
		// set the right text for notifications frequencies and time
		setFrequencyText();
		setTimeText();
	}
	
	public void setFrequencyText() {
		// look up the string resource named by the actual frequency
		int identId = getResources().getIdentifier(
				StandAloneApp.getInstance().getNotifications().getActualFrequency().string,
				"string", getActivity().getPackageName());
		
		TextView notifsActualFreqText = (TextView) findViewById(R.id.notifs_actual_freq_text);
		// getIdentifier returns 0 when no resource has that name; in that case the previous text
		// stays.
		if (identId != 0){
			notifsActualFreqText.setText(identId);
		}
	}
	
	public void setTimeText() {
		TextView notifsTimeText = (TextView) findViewById(R.id.notifs_time_text);
		notifsTimeText.setText(StandAloneApp.getInstance().getNotifications().actualTimeToString());
	}
	
	public void loadAboutFreqFragment() {
		// Check if the fragment is already initialized
		AboutFreqFragment mFragment = 
				(AboutFreqFragment) getSupportFragmentManager().findFragmentByTag(
						"about_freq_fragment");
		
		// An attached instance is detached and reattached in two separate commits, which rebuilds
		// its view rather than adding a second copy under the same tag.
		if (mFragment != null && !mFragment.isDetached()) {
			// If it is then detach it and attach it again
			getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
			getSupportFragmentManager().beginTransaction().attach(mFragment).commit();
		} else {
			// else create a new fragment and put it inside the frame
			AboutFreqFragment newFragment = 
					new AboutFreqFragment();
			// Registers this activity so item clicks reach onListFreqItemClicked; the tag must
			// match the lookups there and in onBackPressed. Replacing android.R.id.content puts
			// the list over the whole screen content.
			newFragment.setAboutFreqFragmentListener(this);
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, newFragment, 
							"about_freq_fragment")
					.commit();
		}
	}
	
	public void showAboutTimeDialogFragment() {
		AboutTimeDialogFragment newFragment = 
				new AboutTimeDialogFragment();
		// The dialog reports a changed time through onTimeChanged.
		newFragment.setAboutTimeDialogFragmentListener(this);
		newFragment.show(getSupportFragmentManager(), "about_time_picker");
	}
	
	private void onFreqsSelected() {
		loadAboutFreqFragment();
	}
	
	public void onTimeSelected() {
		showAboutTimeDialogFragment();		
	}
	
	// From AboutFreqFragment
	@Override
	public void onListFreqItemClicked() {
		setFrequencyText();
		hasToRegenerate = true;
		
		// Remove the fragment 
		AboutFreqFragment mFragment = 
		(AboutFreqFragment) getSupportFragmentManager().findFragmentByTag(
				"about_freq_fragment");
		
		// The listener is released before removal; commitAllowingStateLoss lets the removal go
		// through even if the activity's state was already saved, where commit would throw.
		if (mFragment != null && !mFragment.isDetached()) {
			mFragment.releaseAboutFreqFragmentListener(this);
			getSupportFragmentManager().beginTransaction()
					.remove(mFragment)
					.commitAllowingStateLoss();
		}
	}
	
	// From AboutTimeDialogFragment
	@Override
	public void onTimeChanged() {
		setTimeText();
		hasToRegenerate = true;
	}

	@Override
	public void onResume() {		
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Fix all set of custom dimension values:
		CustomDimensionsHelper.getInstance().setUserCustomDimensions();
		// call the google analytics instance method reportActivityStart and send the current 
		// context
		mQuotesApp.getTrackerHelper().getAnalytics().reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Regeneration runs only if a setting changed; clearing the flag keeps later stops from
		// repeating it.
		if (hasToRegenerate == true) {
			triggerGenerateAlarma();  
			hasToRegenerate = false;
		}
		
		// call the google analytics instance method reportActivityStop and send the current 
		// context
		mQuotesApp.getTrackerHelper().getAnalytics().reportActivityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		// While the frequency list is shown, back only removes it and the about screen stays;
		// otherwise the activity closes.
		if (getSupportFragmentManager().findFragmentByTag("about_freq_fragment") != null) {
			// remove the frequency fragment to go back to the about screen
			getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager()
					.findFragmentByTag("about_freq_fragment")).commit();
			
		} else {
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes the screen; the item is still passed on to the
		// superclass.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void triggerGenerateAlarma(){
		
		GenerateNotifsHelper.getInstance().generateAlarma();
	}

}
