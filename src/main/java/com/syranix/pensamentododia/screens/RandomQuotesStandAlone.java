/*
 * Hosts the quote reader: a drawer activity that places an ArticleFragmentStandAlone in its
 * container and routes the fragment's share, B-side and login requests to platform intents, the
 * shared app object and analytics events. Launch extras ("cameFrom", "articleId") and a widget id
 * are read into fields; the check methods later copy the chosen article into the app's navigation
 * helper and clear the selected category. Image sharing is asynchronous: permission is checked
 * first, StandAloneApp builds the image and calls back onCreatePlacaSuccess or
 * onCreatePlacaFailed. MoPub interstitials are loaded by the init methods and only shown through
 * showInterstitialChance, which throttles both showing and reloading.
 */
package com.syranix.pensamentododia.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.helpers.GenerateNotifsHelper;
import com.syranix.pensamentododia.interfaces.CreatePlacaListener;
import com.syranix.pensamentododia.sharing.FacebookStandAloneActivity;
import com.syranix.quotes.shared.adapters.ArrayAdapterWithIcon;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.interfaces.AnswerBaseActivity;
import com.syranix.quotes.shared.interfaces.ArticleBaseActivity;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.model.analytics.EventLabel;
import com.syranix.quotes.shared.screens.BSideFragment;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.RequestBitmapToExtDir;
import com.syranix.quotes.shared.utils.Utils;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Random;

/**
 * The NewApi lint suppression covers the whole class, so API-level checks on calls below must be
 * kept by hand.
 */
@SuppressLint("NewApi")
public class RandomQuotesStandAlone extends BaseDrawerMenu implements ArticleBaseActivity, AnswerBaseActivity, MoPubInterstitial.InterstitialAdListener, CreatePlacaListener {

	private final String TAG = "RandomQuotesStandAlone";

	/**
	 * Set only by loadArticleFragment; a null value means the fragment has not been added yet,
	 * which the back-key and menu handlers check before delegating.
	 */
	protected ArticleFragmentStandAlone mArticleFragment;
	
	/**
	 * Refreshed from the app on every create and resume; onCreate finishes the activity when it is
	 * null or empty.
	 */
	protected String app_id = "";
	
	//Interstitials
	protected int  interstitialsFrequency = -1;
	/**
	 * Time in minutes between interstitial shows, read from manifest metadata; -1 means
	 * interstitials are off and no ad object is created.
	 */
	protected MoPubInterstitial mInterstitial;
	/**
	 * Millisecond timestamp of the last load() call, or -1 before the first; used with
	 * interstitialsLoadFails for the retry delay.
	 */
	protected long lastInterstitialLoadAttempt = -1;
	/**
	 * Consecutive failed loads since the last success; onInterstitialLoaded resets it to 0.
	 */
	protected int  interstitialsLoadFails = 0;
	/**
	 * Millisecond timestamp of the last shown ad, or -1 if none has been shown in this activity.
	 */
	protected long lastInterstitialShow = -1;
	
	
	
    private static final int LOGIN_FOR_COMMENT_REQUESTCODE = 2389;

	/**
	 * Zero means no widget article has been applied yet; once set non-zero, checkIfStartFromWidget
	 * does nothing more.
	 */
	private long firstArticleId = 0;
    /**
     * Both keep their last value when a later intent lacks the extra, because getIntentParameters
     * only writes fields whose extra is present.
     */
    private String cameFrom = "";
    private String startArticleId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The superclass onCreate may already have called finish(), in which case no layout or
		// fragment is built.
		if (!isFinishing()) {
			app_id = mQuotesApp.getAppIdSelected();
			if ( app_id == null || app_id.equals("")) {
				this.finish();
			} else {

				// Order matters: the layout provides the fragment container and drawer views, and
				// the intent extras are stored before the fragment is added so its callbacks can
				// read getCameFrom and getStartArticleId.
				setContentView(R.layout.activity_randomquotes);
				getIntentParameters(getIntent());
				
				setupDrawerMenu();
				
				loadArticleFragment();
			}
		}
	}
	
    /**
     * Null-safe; each extra is copied only when present, so an intent without "cameFrom" leaves
     * the earlier value in place.
     */
    private void getIntentParameters(Intent startIntent) {
        if (startIntent != null) {
        	if (startIntent.hasExtra("cameFrom")) {
        		cameFrom = startIntent.getStringExtra("cameFrom");
        	}
        	if (startIntent.hasExtra("articleId")) {
        		startArticleId = startIntent.getStringExtra("articleId");
        	}
    	}		
    }	

    public String getCameFrom() {
        return cameFrom;
    }
    
    public String getStartArticleId() {
        return startArticleId;
    }	
	
	/**
	 * Called when the article list must be shown again; reusing the existing instance avoids
	 * stacking a second fragment under the same tag.
	 */
	public void loadArticleFragment() {
		
		// se já existe um fragment que não está detached, recarrega
		if (mArticleFragment != null &&  !mArticleFragment.isDetached()) {
			// Detaching and then attaching in two commits makes the fragment tear down and rebuild
			// its view, which reloads its content while keeping the same instance.
			getSupportFragmentManager().beginTransaction().detach(mArticleFragment).commit();			
			getSupportFragmentManager().beginTransaction().attach(mArticleFragment).commit();

    		return;
		}
		//... se nao cria
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_randomquotes_container, mArticleFragment = new ArticleFragmentStandAlone(), "article_fragment").commit();
	
	}

	/**
	 * An empty category means no filter, so the app title is shown; otherwise the category name is
	 * shown with its first letter capitalised.
	 */
	public void onSetTitle() {

		String category = mQuotesApp.getCategorySelected();
		if (category.equals("")) {
			getSupportActionBar().setTitle(getAppTitle());
		} else {
			getSupportActionBar().setTitle(Utils.firstLetterToUpper(category));
		}		
	}	
	
	/**
	 * Menu key opens the options menu; back first goes to the fragment, and only if it does not
	 * consume it does the superclass handle it. Any other key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean eventProcessed = false;
		boolean eventProcessedByFragment = false;
		
		switch(keyCode) {
		
			case KeyEvent.KEYCODE_MENU:
				this.openOptionsMenu();
				eventProcessed = true;
				break;
				
			case KeyEvent.KEYCODE_BACK:
			    if (mArticleFragment != null) {
			        eventProcessedByFragment = mArticleFragment.onBackPressed();
			    }
			    if (!eventProcessedByFragment) {
			        eventProcessed = super.onKeyDown(keyCode, event);
			    }
			    break;
			
			default:
				break;
		}
		
		return eventProcessed;
		
	}
	
	@SuppressLint("NewApi")
	protected void Salida() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}	
	
	@Override
	public void onStart() {
		super.onStart();

		// Each time the activity becomes visible the notification alarm is regenerated, and
		// analytics tracking of the activity starts; onStop reports the matching stop.
		GenerateNotifsHelper.getInstance().regenerateAlarmaPorEntrada();
		
		// Start tracker
		mQuotesApp.getTrackerHelper().getAnalytics().reportActivityStart(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Makes sure mQuotesApp is set before it is used below, since onResume may run with it
		// still null.
		setApplicationClass();
		
		mQuotesApp.onActivityResumed(this);

		app_id = mQuotesApp.getAppIdSelected();
		// Re-applies the selected category as the active one, so a category chosen elsewhere takes
		// effect when returning here.
		mQuotesApp.setActiveCategory(mQuotesApp.getCategorySelected());

		refreshDrawerMenu();	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent()");
		// setIntent is required so later getIntent() calls, such as the widget id read in
		// checkIfStartFromWidget, see the new intent rather than the launching one.
		setIntent(intent);
		getIntentParameters(intent);
		
		if (mArticleFragment != null) {
			// Asks the existing fragment to run its loaded logic again so it can react to the new
			// extras.
			mArticleFragment.onFragmentLoaded();
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Persists the reading position whenever the activity leaves the foreground.
		mQuotesApp.getNavigationCollHelper().saveLastReadPointer();
	}

	
	@Override
	public void onStop() {
		super.onStop();
		
		// Stop tracker
		mQuotesApp.getTrackerHelper().getAnalytics().reportActivityStop(this);		
	}	
	
	@Override
	public void onDestroy() {
		
		// The ad object is released before super.onDestroy so it holds no reference to this
		// activity.
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		
		ArticleFragmentStandAlone mFragment = (ArticleFragmentStandAlone)getSupportFragmentManager().findFragmentByTag("article_fragment"); 
		if (mFragment != null && !mFragment.isDetached()) {
	    }	
		
		// Unregisters this activity as the image-creation listener so a late callback from
		// StandAloneApp does not reach a destroyed activity.
		StandAloneApp.getInstance().releaseCreatePlacaListener(this);
		
		super.onDestroy();
		
		System.gc();
		Runtime.getRuntime().gc();	    
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Only the storage-permission request from onMenuImgShare is handled; other request codes
	    // fall through with no action.
	    switch (requestCode) {
	        // The request code used in onMenuImgShare. When permission is granted, the image
	        // share is started again automatically.
	        case Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	            	// Permission granted, so the image share is retried at once; onMenuImgShare
	            	// will now pass its permission check.
	            	onMenuImgShare();
	            } else {
	            	
	            	// Denied or cancelled request (empty result array): a dialog explains why the
	            	// permission is needed, and its OK button only dismisses it.
	            	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        		alertDialog.setTitle(getString(R.string.title_no_granted));
	        		alertDialog.setMessage(getString(R.string.text_permission_request_write_external));
	        		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	        			@Override
		        		public void onClick(DialogInterface dialog, int which) {		        		
		        			dialog.dismiss();  
		        		} 
	        		}); 
	        		alertDialog.show();
	            }
	            return;
	        }
	    }
	}	

	
	@Override
	protected void setApplicationClass() {
		// Lazily binds the shared app instance; this class casts it to StandAloneApp elsewhere, so
		// it must be that type.
		if (mQuotesApp == null) {
			mQuotesApp = StandAloneApp.getInstance();
		}
	}	
	
	protected Tracker getTracker() {
		return mQuotesApp.getTrackerHelper().getTracker();
	}	
	
	@Override
	protected Class<? extends Activity> getFacebookImplementClass() {
		return FacebookStandAloneActivity.class;
	}

	
	
	
	/* B SIDE */
	/******************************/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	     
	    BSideFragment dialog;
	    // If the B-side dialog is open, it recomputes its size for the new orientation or screen
	    // size.
	    if ((dialog = (BSideFragment)getSupportFragmentManager().findFragmentByTag("fragment_b_side")) != null) {	    	
		    dialog.calculateSelfSize();
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		//inflar
		getMenuInflater().inflate(R.menu.main, menu);
		// The collapse item starts hidden; onPrepareOptionsMenu switches its visibility each time
		// the menu is prepared.
		menu.findItem(R.id.menu_down).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}	

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem itemDown = menu.findItem(R.id.menu_down);
        MenuItem itemSuggestion = menu.findItem(R.id.menu_suggestion);
        MenuItem itemShare = menu.findItem(R.id.menu_share);
        
        // While the comments panel is expanded, only the collapse action is offered; share and
        // suggestion return once the panel is collapsed.
        if (mArticleFragment.isCommentsPanelExpanded()) {
            itemDown.setVisible(true);
            
            itemShare.setVisible(false);
            itemSuggestion.setVisible(false);
        } else {
            itemDown.setVisible(false);
            
            itemShare.setVisible(true);
            itemSuggestion.setVisible(true);
        }
        
        return true;
    }
	
	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every branch falls through to the superclass after handling, so the drawer toggle and
		// other base items still work.
		switch (item.getItemId()) {
            case R.id.menu_suggestion:
                goToSuggestion();
                break;

			case R.id.menu_share_text:
				
				onMenuTextShare();
				
				break;
				
			case R.id.menu_share_img:

				onMenuImgShare();
				
				break;
			case R.id.menu_down:

				if (mArticleFragment != null) {
					// Collapsing the panel here also changes what onPrepareOptionsMenu shows the
					// next time the menu is prepared.
					mArticleFragment.collapseCommentsPanel();
				}
				
				break;				
				
			default:
				break;
				
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Applies a notification launch: only when cameFrom is "NOTIFICATION" and an article id was
	 * passed. An id that is not found in the active collection still clears the category, but
	 * leaves navigation unchanged.
	 */
	public void checkIfStartFromNotification() {
        
        if (getCameFrom() != null && getCameFrom().equals("NOTIFICATION")) {

            if (getStartArticleId() != null && !getStartArticleId().equals("")) {

                // analytics
                Event mAnalyticalEvent = new Event(getTracker(),mQuotesApp.getAnalyticsLabel());
                mAnalyticalEvent.sendLocalNotifEvent();

                // anti pattern!!!
                Article art = mQuotesApp.getActiveCollection().getArticle(getStartArticleId());
                if (art != null) {

                    // setando direto na mQuotesApp (vai ter que passar por cima das flags antigas)
                    QuotesApp.NavigationCollHelper navHelper = mQuotesApp.getNavigationCollHelper();                    
                    navHelper.setActiveArticle(art);
                    // "nav_to_selected" plus the selected id tells the navigation helper to open
                    // this exact article instead of continuing a random sequence.
                    navHelper.setNavigationType("nav_to_selected");
                    navHelper.setSelectedArticleId(art.getId());
                }

                // Clearing the category means the notification's article is shown without a
                // category filter, and onSetTitle falls back to the app title.
                mQuotesApp.setCategorySelected("");
                
                // mostrar snackbar se for a primeira notificacao
                if (((StandAloneApp)mQuotesApp).itsFirstNotification()) {
                    ((StandAloneApp)mQuotesApp).setFirstNotification(false);                    
                    // The indefinite snackbar stays until dismissed; the empty OK action is still
                    // needed because tapping a snackbar action dismisses it.
                    Snackbar snack = Snackbar.make((FrameLayout)findViewById(R.id.fragment_randomquotes_container), R.string.snack_notifs_text, Snackbar.LENGTH_INDEFINITE);                    
                    snack.setAction("OK", new View.OnClickListener() {                        
                        @Override
                        public void onClick(View v) {}
                    });
                    snack.show();
                }
            }
        }
	}
	
	/**
	 * Applies a widget launch once. The widget id comes from getIntent(), so onNewIntent must have
	 * replaced the intent first. Long.parseLong throws NumberFormatException if the stored widget
	 * quote id is not numeric.
	 */
	public void checkIfStartFromWidget() {
		
		if (firstArticleId == 0) {

			int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				firstArticleId = Long.parseLong(((StandAloneApp)mQuotesApp).getWidget_QuoteId());
			}
			// A parsed id of 0 is treated the same as no widget launch, so the navigation state is
			// left untouched.
			if (firstArticleId != 0) {

				// anti pattern!!! (setando direto na mQuotesApp)

				Article art = mQuotesApp.getActiveCollection().getArticle(String.valueOf(firstArticleId));
				if (art != null) {
					QuotesApp.NavigationCollHelper navHelper = mQuotesApp.getNavigationCollHelper();
					navHelper.setActiveArticle(art);
					navHelper.setNavigationType("nav_to_selected");
					navHelper.setSelectedArticleId(art.getId());					
				}
				
				mQuotesApp.setCategorySelected("");
				
				// A widget share button starts the image share right after the article is
				// selected, so the shared image is of that article.
				if (getCameFrom() != null && getCameFrom().equals("WIDGET_SHARE")) {
                    onMenuImgShare();
                }
			}		
		}
	}	
	

	/**
	 * Shares the active article's plain text through the system chooser; with no active article a
	 * failure toast is shown and no analytics event is sent.
	 */
	private void onMenuTextShare() {

		Article theArticle = StandAloneApp.getInstance().getNavigationCollHelper().getActiveArticle();
		
		if (theArticle != null) {
			
			// analytics
			Event mAnalyticalEvent = new Event(getTracker(), EventLabel.getEventActionShareTextLabel());
			mAnalyticalEvent.sendInitShareEvent();			
			
			Intent shareIntent = new Intent();		
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, theArticle.getText());
			shareIntent.setType("text/plain");
			
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
			
		} else {

			Toast.makeText(getActivity(), getString(R.string.share_text_failed_toast), Toast.LENGTH_LONG).show();
		}		
	}	
	
	
    /**
     * Does nothing while an image is already being built, so repeated taps cannot start a second
     * build. Without storage permission it only asks for it; onRequestPermissionsResult calls this
     * method again when granted.
     */
    private void onMenuImgShare() {
        
        
        if (!StandAloneApp.getInstance().isCreatingPlaca()) {

            // skip request if permission granted
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // request permission here

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            } else {
            
                Toast.makeText(getActivity(), getString(R.string.share_placa_toast), Toast.LENGTH_SHORT).show();
                // This activity is passed as the listener, so the result arrives later in
                // onCreatePlacaSuccess or onCreatePlacaFailed.
                StandAloneApp.getInstance().createPlaca(StandAloneApp.getInstance().getNavigationCollHelper().getActiveArticle(), this);
            }
        }
    }	
	
	
	@Override
	public void onCreatePlacaSuccess(File file) {
		// analytics
		Event mAnalyticalEvent = new Event(getTracker(), EventLabel.getEventActionShareImageLabel());
		mAnalyticalEvent.sendInitShareEvent();		
		
		Intent shareIntent = new Intent();		
		shareIntent.setAction(Intent.ACTION_SEND);
		// The image is shared as a file Uri typed image/png, and the read-grant flag lets the
		// receiving app open it.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareIntent.setType("image/png");
		
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
	}

	@Override
	public void onCreatePlacaFailed() {
		Toast.makeText(getActivity(), getString(R.string.share_placa_failed_toast), Toast.LENGTH_LONG).show();	
	}
	
    public void goToSuggestion() {
        Intent intent = new Intent(this, SuggestionFormPdD.class);
        startActivity(intent);
    }

	/**
	 * Tries to hand the quote to an installed Twitter app first; when onSendToTwitterApp returns
	 * false the connect flow is used instead.
	 */
	public void ConnectTwitter(String argQuoteText, String argAppId, String argQuoteId) {

		// analytics
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitTwitterEvent();
		
		if (!onSendToTwitterApp(argQuoteText, argAppId, argQuoteId)) {
			onConnectTwitter(argQuoteText, argAppId, argQuoteId);
		}		
	}
	

	/**
	 * This and the following share helpers send their analytics event first and then delegate to
	 * the base-class share method of the same channel.
	 */
	public void ConnectFacebook(Article article) {
		
		// analytics
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitFacebookEvent();				
		
		onConnectFacebook(article);
	}
	

	
	public void ConnectWhatsApp(Article article) {
		
		// analytics
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitWhatsAppEvent();		

		onConnectWhatsApp(article);
	}	

	public void ConnectInstagram(Article article) {
		
		// analytics
		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitInstagramEvent();		

		onConnectInstagram(article);
	}	
	
	
	public void SendEmail(String argQuote, String argAppId, String argQuoteId, String argImageUrl) {
		
		// analytics
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitEmailEvent();		
		
		onSendEmail(argQuote, argAppId, argQuoteId, argImageUrl);
	
	}	
	
	public void GenericShare(Article article) {
		
		// analytics
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitGenericEvent();		
		
		onGenericShare(article);
	
	}	

	public void SendSms(String argQuote, String argAppId, String argQuoteId) {
		
		// analytics
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendInitSmsEvent();		
		
		onSendSms(argQuote, argAppId, argQuoteId);
	
	}	
	
    /**
     * Image articles with a shareable picture Uri save their own image; every other article falls
     * back to downloading the image post URL.
     */
    public void SendToImageGallery(Article article) {
        if (article.isImage() && getSharePictureUri(article) != null) {
            SendToImageGalleryFromImage(article);
        } else {
            SendToImageGalleryFromImagePostUrl(article);
        }
    }	
	
	/**
	 * Looks for the image as a drawable in the article collection's bundle package; getIdentifier
	 * returns 0 when there is none, and then the image is loaded from its media URL.
	 */
	public void SendToImageGalleryFromImage(final Article article) {

		int localResId = getResources().getIdentifier(article.getMediaResourceName(), "drawable", article.getCollection().getBundleId());
		if (localResId != 0) { // era local
			 
        	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), localResId);
        	SendToImageGalleryFromBitmap(article, bitmap);
        	  
        } else {
        	
        	ImageDisplayer.getInstance().getImageLoader().loadImage(article.getMediaUrl(), new ImageLoadingListener() {				
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
					// Only a completed load continues to the save step; failed or cancelled loads
					// end silently with no toast.
					SendToImageGalleryFromBitmap(article, loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			});
        }
	}

	private void SendToImageGalleryFromBitmap(Article article, Bitmap bitmap) {
		
		
		// The fields are set before execute() because the request reads its context, article and
		// bitmap when it runs.
		RequestBitmapToExtDir requestBit = new RequestBitmapToExtDir();
		requestBit.mContext = this;
		requestBit.mArticle = article;
		requestBit.mBitmap = bitmap;
		
		requestBit.execute();
		
		


	}
	
	
	/**
	 * Saves the article as an image through the system DownloadManager. The analytics event
	 * records whether the device was online when the save was asked for.
	 */
	public void SendToImageGalleryFromImagePostUrl(Article article) {
		
		// analytics
		Event mAnalyticalEvent = new Event(getTracker(), mQuotesApp.getAnalyticsLabel());
		if (!Utils.isOnline(RandomQuotesStandAlone.this)) {
			mAnalyticalEvent.sendInitSaveToImageGalleryOfflineEvent();
		} else {				
			mAnalyticalEvent.sendInitSaveToImageGalleryConnectedEvent();
		}			
		
		
		// Creates the target folder under external storage ahead of time, since the request below
		// writes into that folder.
		File photosDir = new File(Environment.getExternalStorageDirectory() + "/SyranixPhotos");            

		if(!photosDir.exists()) {
			photosDir.mkdirs();
		}
		
		DownloadManager mgr = (DownloadManager) getActivity().getSystemService(DOWNLOAD_SERVICE);
		
		String imagePostUrl = Utils.getImagePostUrl(article);

		Uri downloadUri = Uri.parse(imagePostUrl);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		
		String descrip;
		// The download description is at most 50 characters plus "...": a 60-character text keeps
		// its first 50, while a text of exactly 50 is used unchanged.
		if (article.getText().length() > 50) {
			descrip = article.getText().substring(0, 50) + "...";
		} else {
			descrip = article.getText();
		}

		// The file name is built from the article id, so an id of "123" gives "Article_123.jpg".
		String fileName = String.format("Article_%1$s.jpg", article.getId());

		try {
			// Downloads are allowed on Wi-Fi and mobile data but not while roaming.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
			       .setAllowedOverRoaming(false).setTitle("Syranix Article")
			       .setDescription(descrip)
			       .setDestinationInExternalPublicDir("/SyranixPhotos", fileName);

			mgr.enqueue(request);
			
			// The confirmation toast means only that the download was queued; completion is
			// reported by the DownloadManager.
			Toast.makeText(getApplicationContext(), getString(R.string.save_img_gallery_confirm), Toast.LENGTH_LONG).show();

		} catch (IllegalStateException ex) {
			
			// Errors thrown while configuring or queueing the request are logged and shown as a
			// short toast instead of ending the activity.
			Log.w(TAG, "SendToImageGallery, IllegalStateException by setDestinationInExternalPublicDir: " + ex.getMessage());
			
			Toast.makeText(getApplicationContext(), getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "SendToImageGallery, IllegalArgumentException: " + ex.getMessage());
			Toast.makeText(getApplicationContext(), getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
		}		
		
	}	
	
	

	
	/**
	 * The dialog is tagged "fragment_b_side", the tag that hideBSide and onConfigurationChanged
	 * look up; it receives only the article id.
	 */
	@Override
	public void showBSide(Article article) {
		
		BSideFragment bSide = new BSideFragment();
		
		Bundle args = new Bundle();
		args.putString("articleId", article.getId());
		
		bSide.setArguments(args);
		
		FragmentManager fm = getSupportFragmentManager();
	    bSide.show(fm, "fragment_b_side");
		
	}
	

	@Override
	public void triggerShare(final Article article) {
		
		// Text articles (type "T") get seven options without Instagram; all other types get eight,
		// with Instagram at position 3. The labels, icons and switch cases are matched by index,
		// so they must be changed together.
		if ("T".equals(article.getType())) {
			
			final String[] items = { getString(R.string.share_facebook),
									 getString(R.string.share_twitter), 
                                     getString(R.string.share_whatsapp),
					                 getString(R.string.share_mail), 
					                 getString(R.string.share_sms),
					                 getString(R.string.share_img_gallery),
					                 getString(R.string.share_generic)
            };
			
			final Integer[] icons = {  R.drawable.share_icon_facebook, 
									   R.drawable.share_icon_twitter,                              
                                       R.drawable.share_icon_whatsapp,    
					                   R.drawable.share_icon_mail,  
					                   R.drawable.share_icon_sms,
					                   R.drawable.share_icon_img_gallery,
					                   R.drawable.share_icon_transparent
			};	

			ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, icons);
			
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.BottomSheetDialogStyle)).
									setTitle(getString(R.string.share_title)).
									setAdapter(adapter, new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int item) {
									    	
									    	switch (item) {
									    	
									    		case 0:
									    			// Facebook is offered only when online; offline, a
									    			// centred long toast is shown instead.
									    			if (Utils.isOnline(getActivity()))										    	
                                                        ConnectFacebook(article);
                                                else {
                                                    Toast toast = Toast.makeText(getActivity(), getString(R.string.twitter_conn_error), Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                                break;
											case 1:
												// Twitter, mail and SMS receive the article text and
												// ids rather than the Article itself.
												ConnectTwitter(article.getText(), article.getCollection().getId(), article.getId());
												break;									    		
									    		case 2:
                                                    ConnectWhatsApp(article);
                                                    break;
									    		
									    		case 3:
									    			SendEmail(article.getText(), article.getCollection().getId(), article.getId(), article.getMediaUrl());
									    			break;
									    			
									    		case 4:
									    			SendSms(article.getText(), article.getCollection().getId(), article.getId());
									    			break;
									    			
									    		case 5:
									    			SendToImageGallery(article);
									    			break;
									    		case 6:
									    			GenericShare(article);
									    			break;

									    	} 	    	
									    	
									    }
									    	
									}).show();
			

		} else {
			
			final String[] items = {
			                         getString(R.string.share_facebook), 
									 getString(R.string.share_twitter),
                                     getString(R.string.share_whatsapp),
									 getString(R.string.share_instagram),
					                 getString(R.string.share_mail), 
					                 getString(R.string.share_sms),
					                 getString(R.string.share_img_gallery),
                                     getString(R.string.share_generic)                                     
			};
			
			final Integer[] icons = {
					                  R.drawable.share_icon_facebook, 
					                  R.drawable.share_icon_twitter, 
					                  R.drawable.share_icon_whatsapp,
					                  R.drawable.share_icon_instagram,
					                  R.drawable.share_icon_mail,
					                  R.drawable.share_icon_sms,
					                  R.drawable.share_icon_img_gallery,
					                  R.drawable.share_icon_transparent                                          
			                        };	

			ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), items, icons);
			
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.BottomSheetDialogStyle)).
									setTitle(getString(R.string.share_title)).
									setAdapter(adapter, new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int item) {
									    	
									    	switch (item) {
										    	case 0:
                                                    if (Utils.isOnline(getActivity()))										    	
                                                        ConnectFacebook(article);
                                                    else {
                                                        Toast toast = Toast.makeText(getActivity(), getString(R.string.twitter_conn_error), Toast.LENGTH_LONG);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                    }
                                                    break;
                                                case 1:                                            
													ConnectTwitter(article.getText(), article.getCollection().getId(), article.getId());
													break;
                                                // Case order in the source does not matter; index 3
                                                // is Instagram here, matching the fourth label and
                                                // icon of this list.
                                                case 3:                            
													ConnectInstagram(article);
													break;										    		
											    case 2:
                                                    ConnectWhatsApp(article);
                                                    break;
									    		case 4:
													SendEmail(article.getText(), article.getCollection().getId(), article.getId(), article.getMediaUrl());									    			
													break;
									    		case 5:								    			
											    	SendSms(article.getText(), article.getCollection().getId(), article.getId());
												    break;									    			
									    		case 6:								    			
											    	SendToImageGallery(article);
												    break;								    			
									    		case 7:								    			
											    	GenericShare(article);
												    break;
									    	}
									    	
									    }
									    	
									}).show();
			
		}		
	}
    
    @Override
    public void hideBSide() {
        DialogFragment dialog;
        // dismiss() is only called when the dialog is attached, so a dialog found by tag but not
        // yet added is left alone.
        if ((dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("fragment_b_side")) != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }	

	
	// Interstitials - Versao Celular
	public void initInterstitialsForPhone() {

		// A missing frequency value disables interstitials; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		String freqString = mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_FREQUENCY");
		interstitialsFrequency = (freqString != null) ? Integer.parseInt(freqString) : -1;

		if (interstitialsFrequency != -1) {

			// Any earlier ad object is destroyed before being replaced, so repeated init calls
			// leave only one live interstitial.
			if (mInterstitial != null) {
				mInterstitial.destroy();
			}

			mInterstitial = new MoPubInterstitial(this, mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_UNIT_ID"));
			mInterstitial.setInterstitialAdListener(this);

			// The first load starts at once; later loads come from showInterstitialChance and
			// onInterstitialDismissed.
			attemptToLoadInterstitial();
		}
	}


    /**
     * Opens login for a result so the comment flow can continue once login returns; the hint toast
     * is shown only when no user session is open.
     */
    public void onStartLogin() {
        Intent intent = new Intent(this, LoginPdD.class);
        startActivityForResult(intent, LOGIN_FOR_COMMENT_REQUESTCODE);

        if (!StandAloneApp.getUserSession().isOpened()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_for_comment), Toast.LENGTH_SHORT).show();
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }	
	
	// Interstitials - Versao Tablet
	public void initInterstitialsForTablet() {

		// Same flow as the phone variant, but with the tablet ad unit id from the manifest.
		String freqString = mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_FREQUENCY");
		interstitialsFrequency = (freqString != null) ? Integer.parseInt(freqString) : -1;
		
		if (interstitialsFrequency != -1) {
			
			if (mInterstitial != null) {
				mInterstitial.destroy();
			}
			
			mInterstitial = new MoPubInterstitial(this, mQuotesApp.getManifestMetadata("com.mopub.mobileads.INTERSTITIALS_UNIT_ID_TABLET"));
			mInterstitial.setInterstitialAdListener(this);

			attemptToLoadInterstitial();
		}
	}	
	
	/**
	 * Must only be called after mInterstitial is created; the timestamp drives the retry delay in
	 * showInterstitialChance.
	 */
	private void attemptToLoadInterstitial() {
		
		Log.d("MoPub", "Load Interstitial attempt");
		mInterstitial.load();
		lastInterstitialLoadAttempt = System.currentTimeMillis(); 
	}	
	
	public void showInterstitialChance() {
		
		long nowInMilis = System.currentTimeMillis();		
		// Showing is allowed if no ad has been shown yet, or if more than the set interval has
		// passed: a frequency of 5 gives 5 × 60 × 1000 = 300000 ms.
		boolean timeOk = lastInterstitialShow == -1 || (nowInMilis - lastInterstitialShow) > (interstitialsFrequency * 60 * 1000);
	
		if (mInterstitial != null && mInterstitial.isReady() && timeOk) {

			// nextInt(13) returns 0 to 12, so even when allowed an ad is shown on about 1 call in
			// 13.
			if (new Random().nextInt(13) == 12) { // 1 a cada 13 chamadas
				mInterstitial.show();
			}
			
		} else if (mInterstitial != null && !mInterstitial.isReady() && (lastInterstitialLoadAttempt == -1 || 
				(nowInMilis - lastInterstitialLoadAttempt) > ((interstitialsLoadFails + 1 ) * 10 * 1000))) {

			// 10, 20, 30 ... segs
			attemptToLoadInterstitial();
		}
	}	
	
	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {

		// Starts the minimum interval before the next show.
		lastInterstitialShow = System.currentTimeMillis();
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// Loads a new ad right away after one closes, so the next chance can find one ready.
		attemptToLoadInterstitial();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errCode) {
		
		Log.d("MoPub", "Load Interstitial error!");
		
		// Each failure lengthens the retry wait in showInterstitialChance by 10 s.
		interstitialsLoadFails++;
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {

		Log.d("MoPub", "Load Interstitial success!");
		
		// A successful load brings the retry wait back to 10 s.
		interstitialsLoadFails = 0;
	}
}
