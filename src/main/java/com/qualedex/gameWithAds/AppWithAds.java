/*
 * Adds advertising to the game activity on top of App: a banner AdView, a full-screen
 * interstitial, and an "internal ad" that shows a web page inside a dialog. okToShowAds gates real
 * ads on four conditions: a browser, a valid age confirmation, accepted ads and the locked state.
 * checkAge starts the chain. Without a valid confirmation it posts ShowAgeVerification; an adult
 * goes through the consent flow (determineAdConsentStatus, loadConsentForm,
 * actionAdConsentStatus); a non-adult is accepted through actionAgeVerificationStatus(false), and
 * the adult and non-adult paths lead to createAd. Visual changes are posted as Runnables to
 * relativeLayout so they run on the UI thread.
 */
package com.qualedex.gameWithAds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualedex.game.App;
import com.qualedex.game.BaseGameConstants;
import com.qualedex.game.BaseHelperThread;
import com.qualedex.vampire.AboutDialog;
import com.qualedex.vampire.GameConstants;
import com.qualedex.vampire.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;

/**
 * Also the click listener for its own dialogs (goPaid, internalAd); clicks on any other dialog are
 * passed on to App.onClick.
 */
public abstract class AppWithAds extends App implements DialogInterface.OnClickListener {
	
	// App State
	private boolean personalizedAdsAccepted = false;
	/**
	 * Set only by consent or age handling; without it okToShowAds is false and only the internal
	 * ad can appear.
	 */
	private boolean adsAccepted = false;
	/**
	 * True while the loaded internal ad page still has to be (re)loaded, which covers after
	 * creation and after the user answers the ad dialog. onPageFinished clears it, so
	 * loadInternalAd does not reload a page that has not been shown yet.
	 */
	private boolean webviewUsed = true;
	/**
	 * Set by the WebViewClient callbacks; showInternalAd uses webview only when it is loaded, has
	 * no error and is not marked used, otherwise it uses defaultWebview.
	 */
	private boolean webviewLoaded;
	private boolean webviewLoading;
	private boolean webviewError;
	
	/**
	 * URL opened by the internal ad's positive button; chosen when the page finishes or fails, and
	 * replaced by storage.getDefaultTargetURL() when null.
	 */
	private String currentTargetUrl;
	
	// AdControls
	private DisplayInterstitial di;
	/**
	 * Created lazily on first use and reused for every post, as are the other Runnable fields
	 * below.
	 */
	private ShowAgeVerification showAgeVerification;
	private LoadInternalAd li;
	public AgeVerification ageVerification;
	/**
	 * Starts false in initAds.
	 */
	public boolean consentInformationIsValid;
	/**
	 * Set to true at init and after each answer to the internal ad dialog.
	 */
	public boolean reloadAdUrls;
	
	// Business logic
	private int interstitialCounter;
	/**
	 * A single instance is reused; handleStatusChange writes its visible flag just before posting
	 * it.
	 */
	private VisibilityChange visibilityChange;
	private HardVisibilityChange hardVisibilityChange;

	/**
	 * Holds the remote ad page; created once by loadInternalAd and reloaded only when webviewUsed
	 * is set.
	 */
	WebView webview;
	/**
	 * Holds the local fallback page, loaded once from the defaultWebviewFile resource.
	 */
	WebView defaultWebview;
	
	public AdView adView;
	/**
	 * Shared by the banner and interstitial loads; rebuilt by createAdRequest whenever the age or
	 * consent result changes, so later loads carry the new tagging.
	 */
	private AdRequest ar;
	public ConsentInformation consentInformation;	
	/**
	 * Null when no interstitial is loaded or the loaded one has just been shown.
	 */
	private InterstitialAd interstitial;
	
	// When set, the next visibility change loads an ad immediately
	private boolean firstAd;
	
	// AlertDialogs
	private Dialog goPaid;
	/**
	 * Rebuilt by showInternalAd for each ad; onClick compares dialogs against this reference to
	 * recognise its buttons.
	 */
	private Dialog internalAd;
	
	
	public AppWithAds() {
		super();
	}

	/**
	 * Removes the banner from the layout before destroying it; any exception is swallowed so
	 * super.onDestroy still runs.
	 */
	@Override
	protected synchronized void onDestroy() {
		try {
			if (adView!=null) {
				relativeLayout.removeView(adView);
				adView.destroy();
			}
		} catch (Exception e) {
			// Do nothing
		}
		super.onDestroy();
	}

	/**
	 * Must run before restoreState, retrievePreferences, checkAge or createAdRequest, which all
	 * dereference ageVerification.
	 */
	@Override
	public void initAds() {
		ageVerification = new AgeVerification(this);
		reloadAdUrls = true;
		consentInformationIsValid = false;
	}

	/**
	 * createAd repeats the same check; testing it here skips the call entirely when ads are not
	 * allowed.
	 */
	@Override
	public void outerCreateAd() {
		if (okToShowAds()) {
			createAd();
		}
	}

	/**
	 * createAd leaves adView null in landscape or on failure, so nothing is added then.
	 */
	@Override
	public void addAdViewToLayout() {
		// Only added once the adView exists
		if (adView!=null) relativeLayout.addView(adView, relativeParams);
	}
	
	/**
	 * If layoutPost reports that the Runnable could not be posted, the request is recorded in
	 * BaseHelperThread.SHOW_AGE_VERIFICATION instead.
	 */
	public void showAgeVerification() {
		if (showAgeVerification==null) showAgeVerification = new ShowAgeVerification();
		if (!layoutPost(showAgeVerification)) BaseHelperThread.SHOW_AGE_VERIFICATION = true;
	}
	
	public void checkAge() {
		Log.i("V-SUDOKU","AppWithAds checkAge() invoked. isLocked="+String.valueOf(BaseGameConstants.isLocked()));
		Log.i("V-SUDOKU","AppWithAds checkAge() invoked. getBrowserAvailable="+String.valueOf(getBrowserAvailable()));
		// Does nothing when no browser is available or the game is unlocked, so ads and consent
		// are never started in those cases.
		if (getBrowserAvailable() && BaseGameConstants.isLocked()) {
			if (!ageVerification.confirmationIsValid()) {
				Log.i("V-SUDOKU","checkAge() - confirmation not valid invoking ageVerification.checkAge()");
				showAgeVerification();
			} else if (ageVerification.userIsAdult()) {
				Log.i("V-SUDOKU","checkAge() - user is adult - invoking determineAdConsentStatus()");
				determineAdConsentStatus();
			} else {
				Log.i("V-SUDOKU","checkAge() - ads are accepted");
				actionAgeVerificationStatus(false);
			}
		}
	}
	
	/**
	 * Reads the layout written by saveState: App's own state nested under "App", the age data
	 * under "ageVerification", and the counter defaulting to 0.
	 */
	@Override
	public void restoreState(Bundle savedState) {
		super.restoreState(savedState.getBundle("App"));
		interstitialCounter = savedState.getInt("interstitialCounter", 0);
		ageVerification.restoreState(savedState.getBundle("ageVerification"));
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "App with ads - State restored");
	}
	
	
		/**
		 * Nesting App's bundle and the age bundle keeps their keys from colliding with this
		 * class's "interstitialCounter" key.
		 */
		@Override
		public Bundle saveState() {
		    Bundle saveToState = new Bundle();
		    saveToState.putBundle("App",super.saveState());
		    saveToState.putBundle("ageVerification",ageVerification.saveState());
		    saveToState.putInt("interstitialCounter", interstitialCounter);
		    if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "App with ads - State saved");
		    return saveToState;
		}


	/**
	 * A null preferences object resets the counter to 0 and leaves ageVerification unchanged.
	 */
	@Override
	public void retrievePreferences(SharedPreferences retrieveFrom)  {
		super.retrievePreferences(retrieveFrom);
		if (retrieveFrom!=null) {
			interstitialCounter = retrieveFrom.getInt("interstitialCounter", 0);
			ageVerification.getFromPreferences(retrieveFrom);
		} else {
			interstitialCounter = 0;
		}
		Log.i(BaseGameConstants.LOG_NAME,"Retrieved Preferences - AppWithAds");
	}

	/**
	 * The EULA is shown only without a browser; with one, checkAge leads into the age and consent
	 * flow instead.
	 */
	@Override
	public void outerShowEula() {
		checkAge();
		if (!getBrowserAvailable()) showEula();
	}

	
	/**
	 * Writes the same "interstitialCounter" key that retrievePreferences reads.
	 */
	@Override
	public void savePreferences(final SharedPreferences.Editor saveInto) {
		super.savePreferences(saveInto);
		saveInto.putInt("interstitialCounter", interstitialCounter);
		ageVerification.saveToPreferences(saveInto);
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"AppWithAds - Saved to preferences");
	}

	/**
	 * The dialog is cached in about and built once, so the title chosen here only takes effect on
	 * the first build. Without a browser it is a plain message; with one it uses a custom layout
	 * whose links are clickable and whose OK button is wired to this activity.
	 */
	@Override
	public void innerShowAbout() {
		String about_title = "";
		if (GameConstants.isLocked()) {
			about_title = getRString(R.string.about);
		} else {
			about_title = getRString(R.string.fullVersion);
		}

		if (about == null) {
			if (!getBrowserAvailable()) {
				about = new AlertDialog.Builder(this)
					.setIcon(R.mipmap.ic_launcher_round)
					.setTitle(about_title)
					.setPositiveButton("OK", null)
					.setMessage(getRString(R.string.aboutTextNoBrowser))
					.create();
			} else {
				about = new Dialog(this, R.style.TitleDialog);
				about.setContentView(R.layout.about_dialog);
				about.setCanceledOnTouchOutside(true);
				about.setCancelable(true);
			    about.setTitle(about_title);
			    TextView theTextView = (TextView) about.findViewById(R.id.aboutDialogContent);
			    theTextView.setMovementMethod(LinkMovementMethod.getInstance());
			    about.findViewById(R.id.button_about_ok).setOnClickListener(this);
			}
		}
		// Showing a dialog on a finishing activity can throw, hence the guard.
		if (!this.isFinishing()) about.show();

	}


	/**
	 * Will display about information in an AboutDialog
	 * 
	 * @see AboutDialog
	 */
	public void showAboutDialog() {
		AboutDialog aboutDialog = new AboutDialog(this,this);
		aboutDialog.show();
	}
	
	/**
	 * Browser availability is refreshed first because it decides between the AboutDialog and
	 * innerShowAbout.
	 */
	@Override
	public void showAbout() {
		pauseGame();
		setBrowserAvailable();
		if (getBrowserAvailable()) {
			showAboutDialog();
		} else {
			innerShowAbout();
		}
	}

	/**
	 * Whatever the internal ad outcome (opened, failed to open, or declined), the page is marked
	 * used, reloadAdUrls is set and the game resumes through switchToDesiredGameStatus.
	 */
	@Override
	public void onClick(DialogInterface dia, int which) {
		if (which==DialogInterface.BUTTON_POSITIVE) {
			if (dia==goPaid) {
				// Launch market link for paid version
				try {
					Intent nextIntent = new Intent(Intent.ACTION_VIEW);
					// The store link for the paid version comes from the packageNameFull string
					// resource; if no activity can handle it, a toast is shown instead.
					nextIntent.setData(Uri.parse(getRString(R.string.packageNameFull)));
					startActivity(nextIntent);
				} catch (Exception e) {
					showToast(getRString(R.string.optionNotAvailable));
				}
			} else if (dia==internalAd) {
				// Load URL associated with webView
				try {
					Intent nextIntent = new Intent(Intent.ACTION_VIEW);
					if (currentTargetUrl!=null) {
						nextIntent.setData(Uri.parse(currentTargetUrl));
					} else {
						nextIntent.setData(Uri.parse(storage.getDefaultTargetURL()));
					}
					startActivity(nextIntent);
					webviewUsed = true; 
					reloadAdUrls = true;
					switchToDesiredGameStatus();
				} catch (Exception e) {
					showToast(getRString(R.string.optionNotAvailable));
					webviewUsed = true; 
					reloadAdUrls = true;
					switchToDesiredGameStatus();
				}
			} else {
				super.onClick(dia, which);
			}
		} else {
			if (dia==internalAd) {
				webviewUsed = true; 
				reloadAdUrls = true; 
				switchToDesiredGameStatus();
			} else {
				super.onClick(dia, which);
			}
		}
	}

	/**
	 * The flag is read when the Runnable runs, not when it is posted, so two posts in quick
	 * succession both act on the value set last.
	 */
	public void handleStatusChange() {
		if (visibilityChange==null) visibilityChange = new VisibilityChange();
		if (shouldDisplayAd()) {
			visibilityChange.visible = true;
			relativeLayout.post(visibilityChange);
		} else {
			visibilityChange.visible = false;
			relativeLayout.post(visibilityChange);
		}
	}	

	/**
	 * Hides the banner unconditionally, without consulting shouldDisplayAd.
	 */
	public void handleHardChange() {
		if (hardVisibilityChange==null) hardVisibilityChange = new HardVisibilityChange();
		layoutPost(hardVisibilityChange);
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"handleHardChange() - Make adView invisible"); 
	}

	/**
	 * Posted so that the WebViews are created and loaded on the UI thread, as WebView requires.
	 */
	@Override
	public void outerLoadInternalAd() {
		if (li==null) li = new LoadInternalAd();
		relativeLayout.post(li);
	}
	
	/**
	 * Lets each game decide from its own state whether the banner should be visible.
	 */
	public abstract boolean shouldDisplayAd();
		
	
	/**
	 * JavaScript is enabled and the page is fitted to the view width. The client keeps the three
	 * webview flags and currentTargetUrl in step with the page's progress.
	 */
	private WebView createWebView() {
		WebView result = new WebView(this);
		result.getSettings().setLoadWithOverviewMode(true);
		result.getSettings().setUseWideViewPort(true);
		result.getSettings().setJavaScriptEnabled(true);
		result.setWebViewClient(new WebViewClient(){
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favIcon) {
				webviewLoading = true;
		    }
			
			@Override
		    public void onPageFinished(WebView view, String url) {
				if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Internal ad has loaded: "+url);
				// With play services the target is storage.targetUrl, otherwise
				// storage.downloadUrl; either falls back to the default target URL when null.
				if (storage.playServicesAvailable) {
					// Valid url is the target
					if (storage.targetUrl!=null) {
						currentTargetUrl = storage.targetUrl;
					} else {
						currentTargetUrl = storage.getDefaultTargetURL();
					}
				} else {
					// Valid url is the download URL
					if (storage.downloadUrl!=null) {
						currentTargetUrl = storage.downloadUrl;
					} else {
						currentTargetUrl = storage.getDefaultTargetURL();
					}
				}
				// Marking the page loaded and unused lets showInternalAd pick this view over the
				// default one.
				webviewLoaded = true;
				webviewUsed = false;
				webviewLoading = false;
		    }
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error flag makes showInternalAd fall back to defaultWebview.
				webviewError = true;
				currentTargetUrl = storage.getDefaultTargetURL();
				if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Internal ad failed to load: "+failingUrl);
			}
		});
		return result;
	}
	
	
	/**
	 * The fallback page is loaded once, and the remote view is created once and marked used so its
	 * first call loads. Example: the first call loads storage.adUrl; onPageFinished clears
	 * webviewUsed, so further calls do nothing until the user answers the ad dialog and onClick
	 * sets webviewUsed again.
	 */
	private void loadInternalAd() {
		// The default webView is used as a precaution
		if (defaultWebview==null) {
			try {
				defaultWebview = new WebView(this);
				defaultWebview.getSettings().setLoadWithOverviewMode(true);
				defaultWebview.getSettings().setUseWideViewPort(true);
				defaultWebview.loadUrl(getRString(R.string.defaultWebviewFile));
				Log.i("V-SUDOKU","Internal Ad: Default webView loading");
			} catch (Exception e) {
				Log.i("V-SUDOKU","Internal Ad: Exception in defaultWebView creation");
				e.printStackTrace();
				webview = null;
			}
		}
		if (webview==null) {
			try {
				webview = createWebView();
				webviewUsed = true;
			} catch (Exception e) {
				Log.i("V-SUDOKU","Internal Ad: Exception ind webView creation");
				e.printStackTrace();
				webview = null;
			}
		}
		// Flags are reset before loadUrl so a stale "loaded" state from the previous page cannot
		// be shown while the new one loads.
		if (webviewUsed && webview!=null) {
			webviewError = false;
			webviewLoading = false;
			webviewLoaded = false;
			if (storage.adUrl!=null) {
				webview.loadUrl(storage.adUrl);
			} else {
				webview.loadUrl(storage.getDefaultAdURL());
			}
			if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"Starting to load internal ad");
		}
	}

	// Invoke loadInternalAd before calling this method
	public void showInternalAd() {
		// The dialog is built anew for each ad, so a page loaded since the last one is shown. The
		// pages are taken out of the previous dialog first, as a view has only one parent.
		if (internalAd!=null) {
			for (WebView page : new WebView[] {webview, defaultWebview}) {
				if (page!=null && page.getParent()!=null) ((ViewGroup) page.getParent()).removeView(page);
			}
			internalAd = null;
		}
		if (internalAd==null) {
			// Any of these conditions means the remote page is not ready, so the prebuilt local
			// page is shown instead. If defaultWebview is also null, no dialog is built and
			// nothing is shown.
			if (!webviewLoaded || webviewError || webview==null || webviewUsed) {
				// Load default web view
				if (defaultWebview!=null) {
					Log.i("V-SUDOKU", "Internal Ad - Showing default WebView");
					// The two branches differ only in the positive button label, chosen by
					// playServicesAvailable; the same applies to the pair below.
					if (storage.playServicesAvailable) {
						internalAd = new AlertDialog.Builder(this)
						.setIcon(R.mipmap.ic_launcher_round)
						.setTitle(getRString(R.string.advertisement))
						.setPositiveButton(getRString(R.string.getIt), this)
						.setNegativeButton(getRString(R.string.noThanks), this)
						.setCancelable(false)
						.setView(defaultWebview)
						.create();
					} else {
						internalAd = new AlertDialog.Builder(this)
						.setIcon(R.mipmap.ic_launcher_round)
						.setTitle(getRString(R.string.advertisement))
						.setPositiveButton(getRString(R.string.getItOnQualedex), this)
						.setNegativeButton(getRString(R.string.noThanks), this)
						.setCancelable(false)
						.setView(defaultWebview)
						.create();
					}
				}
			} else {
				if (storage.playServicesAvailable) {
					internalAd = new AlertDialog.Builder(this)
					.setIcon(R.mipmap.ic_launcher_round)
					.setTitle(getRString(R.string.advertisement))
					.setPositiveButton(getRString(R.string.getIt), this)
					.setNegativeButton(getRString(R.string.noThanks), this)
					.setCancelable(false)
					.setView(webview)
					.create();
				} else {
					internalAd = new AlertDialog.Builder(this)
					.setIcon(R.mipmap.ic_launcher_round)
					.setTitle(getRString(R.string.advertisement))
					.setPositiveButton(getRString(R.string.getItOnQualedex), this)
					.setNegativeButton(getRString(R.string.noThanks), this)
					.setCancelable(false)
					.setView(webview)
					.create();
				}
			}
		}
		// If no dialog could be built, nothing is shown and the game status is not changed here.
		if (!this.isFinishing()) {
			if (internalAd!=null) internalAd.show();
		}
	}
	
	
	/**
	 * The reference is only set after a successful load and is cleared when the ad is shown or a
	 * load fails.
	 */
	private boolean interstitialReady() {
		return (interstitial!=null);
	}
	
	/**
	 * Sounds are stopped before the full-screen ad; the display itself runs later on the UI
	 * thread.
	 */
	public void displayInterstitial() {
		getSc().stopSounds();
		if (di==null) di = new DisplayInterstitial(this);
		relativeLayout.post(di);
	}
	
	
	
	/**
	 * The content rating "G" is sent for every user. The child-directed and under-age tags are set
	 * through MobileAds.setRequestConfiguration, which applies to all requests made after it, not
	 * only to ar.
	 */
	private void createAdRequest() {
		Bundle contentRatingBundle = new Bundle();
    	contentRatingBundle.putString("max_ad_content_rating","G");
    	if (!ageVerification.userIsAdult()) {
    		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "createAdRequest for child directed treatment");
    		// Child Directed Treatment
    		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
    				.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
    		    	.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
					.setTestDeviceIds(Arrays.asList("BA4524B94C96BCC9F3ECD3FEED16A43C"))
    		    	.build();
    				
    		MobileAds.setRequestConfiguration(requestConfiguration);
    	} else {
    		if (BaseGameConstants.SHOW_LOG)  Log.i(BaseGameConstants.LOG_NAME, "createAdRequest for adult treatment");
    		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
					.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
					.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
					.setTestDeviceIds(Arrays.asList("BA4524B94C96BCC9F3ECD3FEED16A43C"))
					.build();
    		MobileAds.setRequestConfiguration(requestConfiguration);
		}
    	// Without personalized consent, "npa" = "1" asks for non-personalized ads.
    	if (!personalizedAdsAccepted) contentRatingBundle.putString("npa", "1");
    	ar = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, contentRatingBundle).build();
	}
	
	
	/**
	 * All four conditions must hold. For example, a valid adult confirmation with consent still
	 * pending gives false because adsAccepted is not yet set.
	 */
	public boolean okToShowAds() {
		return getBrowserAvailable() && 
				ageVerification.confirmationIsValid() && 
				adsAccepted && 
				BaseGameConstants.isLocked();
	}
	
	
	/**
	 * Loading is asynchronous; interstitial stays null until onAdLoaded. Once an ad is shown the
	 * reference is cleared and a new load begins, and dismissal resumes the game.
	 */
	public void createInterstitial() {
		InterstitialAd.load(this,getRString(R.string.interstitialAdID), ar, 
				new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitial = ad;
                            if (BaseGameConstants.SHOW_LOG)
                                Log.i(BaseGameConstants.LOG_NAME, "Interstitial Ad was loaded");
                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    if (BaseGameConstants.SHOW_LOG)
                                        Log.i(BaseGameConstants.LOG_NAME, "Interstitial Ad was dismissed");
                                    interstitial = null;
                                    createInterstitial();
                                    switchToDesiredGameStatus();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    if (BaseGameConstants.SHOW_LOG)
                                        Log.i(BaseGameConstants.LOG_NAME, "Interstitial Ad failed to show");
                                    switchToDesiredGameStatus();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    interstitial = null;
                                    if (BaseGameConstants.SHOW_LOG)
                                        Log.i(BaseGameConstants.LOG_NAME, "Interstitial Ad was shown");
                                    createInterstitial();
                                    if (BaseGameConstants.SHOW_LOG)
                                        Log.i(BaseGameConstants.LOG_NAME, "New Interstitial Ad created");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (BaseGameConstants.SHOW_LOG)
                                Log.i(BaseGameConstants.LOG_NAME, adError.getMessage());
                            interstitial = null;
                        }
                    });
	}

	/**
	 * Converts the screen width from pixels to density-independent units for the adaptive banner.
	 * Example: 1080 px at density 3.0 gives a width of 360.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	/**
	 * The banner is only built in portrait; adView is reset to null first, so in landscape there
	 * is no banner but the interstitial is still loaded. The caller must add adView to the layout,
	 * as actionAdConsentStatus and VisibilityChange do.
	 */
	public void createAd() {
		if (okToShowAds()) {
			// Initialize the Mobile Ads SDK
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {}
			});
			adView = null;
			if (getGc().portrait_mode) {
				try {
					adView = new AdView(this);
					adView.setAdUnitId(getRString(R.string.bannerAdID));
					adView.setAdSize(getAdSize());
					adView.setBackgroundColor(Color.TRANSPARENT);
					adView.setLayoutParams(relativeParams);
					adView.setVisibility(AdView.VISIBLE);
					createAdRequest();
                    adView.loadAd(ar);
				} catch (Exception e) {
					showToast(getRString(R.string.optionNotAvailable));
					Log.e(BaseGameConstants.LOG_NAME,"Exception in Ad Creation",e);
					e.printStackTrace();
				}
			}
	        try {
	        	// Covers landscape, or a banner attempt that failed before createAdRequest ran, so
	        	// the interstitial still gets a request.
	        	if (ar==null) createAdRequest();
	        } catch (Exception e) {
	        	showToast(getRString(R.string.optionNotAvailable));
	        	Log.e("V-SUDOKU","Exception in Ad Creation",e);
				e.printStackTrace();
	        }
			try {
				// The interstitial is only requested when a request could be built.
				if (ar!=null) createInterstitial();
			} catch (Exception e) {
				showToast(getRString(R.string.optionNotAvailable));
				Log.e("V-SUDOKU","Exception in Ad Creation",e);
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * UNKNOWN switches ads off and, unless checkFormError is set, retries the whole consent
	 * lookup. Any other status accepts ads: OBTAINED and NOT_REQUIRED allow personalized ads,
	 * while for example REQUIRED gives non-personalized ones (npa=1).
	 */
	private void actionAdConsentStatus(boolean checkFormError) {
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"Consent Status ="+String.valueOf(consentInformation.getConsentStatus()));
		if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN) {
			adsAccepted = false;
			personalizedAdsAccepted = false;
			if (!checkFormError) {
				determineAdConsentStatus();
			}
		} else { 
			adsAccepted = true;
			if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED ||
					consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.NOT_REQUIRED) {
				personalizedAdsAccepted = true;
			} else {
				personalizedAdsAccepted = false;
			}
		}
		
		// Builds the banner the first time; later calls only rebuild the request so the next load
		// uses the new consent.
		if (adsAccepted) {
			if (adView==null) {
				createAd();
				if (adView!=null) relativeLayout.addView(adView, relativeParams);
			} else {
				createAdRequest();
			}
		}
	}
	
	
	/**
	 * Only adult paths reach this method (checkAge and actionAgeVerificationStatus(true)), hence
	 * the under-age tag of false. A failed update is only logged, so ads stay off until consent is
	 * determined on a later call.
	 */
	private void determineAdConsentStatus() {
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"determining Ad Consent Status");
		final ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();
		
		this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				parameters, 
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Consent Info was updated");
						// A settled status is applied at once; otherwise the form is loaded when
						// one exists, and applied as it stands when not.
						if ((consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.NOT_REQUIRED)||(consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED)) {
							actionAdConsentStatus(true);
						} else {
							if (consentInformation.isConsentFormAvailable()) {
								if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"Consent Info was updated - loading Form");
								loadConsentForm(false);
							} else {
								if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"Consent Info was updated - actioning consent status");
								actionAdConsentStatus(true);
							}
						}
					}

				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
						if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"determineAdConsentStatus - Form Error: "+formError.getMessage());
					}
				}
		);
	}
	
	
	/**
	 * The form is shown only while the status is REQUIRED or UNKNOWN, or when forceShow asks for
	 * it even after consent. A dismissal with an error loads the form again; a clean dismissal
	 * applies the new status.
	 */
	public void loadConsentForm(final boolean forceShow) {
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "loadConsentForm called");
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form loaded. Consent Status="+String.valueOf(consentInformation.getConsentStatus()));
						if ((consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) ||
								(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) ||
								forceShow) {
							
							if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - show the form");
							consentForm.show(
									AppWithAds.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
											if (formError!=null) {
												if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form dismissed. Show the form again. FormError="+formError.getMessage());
												loadConsentForm(false);
											} else {
												if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form dismissed. Show the form again. FormError is null");
												actionAdConsentStatus(false);
											}
										}
			        				}
							);	
						} 
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
						if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form Error: "+formError.getMessage());
						showToast(getRString(R.string.optionNotAvailable));
					}
				}
		);
	}



	/**
	 * A new dialog is built on every call, and onClick recognises it by this reference.
	 */
	public void showAdFreeDialog() {
		goPaid = new AlertDialog.Builder(this)
			.setIcon (R.mipmap.ic_launcher_round)
			.setTitle(getRString(R.string.getFullVersion))
			.setPositiveButton(getRString(R.string.getNow), this)
			.setNegativeButton(getRString(R.string.noRate), this)
			.setCancelable(false)
			.setMessage (getRString(R.string.whyGet))
			.create();
		if (!this.isFinishing()) goPaid.show();
	}

	/**
	 * Reuses the existing banner with the current request, or builds one if none exists.
	 */
	private synchronized void showAd() {
		if (okToShowAds()) {
			if (adView!=null) {
				adView.setVisibility(AdView.VISIBLE);
				adView.loadAd(ar);
			} else {
				createAd();
			}
		}
	}

	/**
	 * A non-adult is accepted at once with child-directed requests, without the consent form; an
	 * adult goes through the consent lookup first.
	 */
	public void actionAgeVerificationStatus(boolean adult) {
		if (!adult) {
			adsAccepted = true;
			if (adView==null) {
				createAd();
				if (adView!=null) relativeLayout.addView(adView, relativeParams);
			} else {
				createAdRequest();
			}
		} else {
			determineAdConsentStatus();
		}
	}
	
	
	/**
	 * Posted to the main layout to run the age verification
	 * on the UI thread.
	 */
	private class ShowAgeVerification implements Runnable {
		@Override
		public void run() {
			ageVerification.checkAge();
		}
	}





	/**
	 * Will change the visibility and loading of the adView
	 * Different behaviour depending on first call (always load ad) or not.
	 * Invoked by the UI Thread
	 */
	class VisibilityChange implements Runnable {

		/**
		 * Written by handleStatusChange before each post.
		 */
		public boolean visible;

		public void run() {
			// The unlocked state always hides the banner, whatever shouldDisplayAd said.
			if (!BaseGameConstants.isLocked()) visible = false;
			if (adView!=null) {
				// firstAd forces the banner visible and triggers exactly one loadAd, after which
				// it is cleared.
				if ((visible && !adView.isShown()) || firstAd) {
					adView.setVisibility(AdView.VISIBLE);
					if (firstAd) {
						// At the beginning MUST call loadAd() immediately!
						adView.loadAd(ar);
						firstAd = false;
					}
					if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"Visibility Change - Ad Changed to visible!");
				} else if (!visible && adView.isShown()) {
					adView.setVisibility(AdView.INVISIBLE);
					if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"Visibility Change - Ad Changed to not visible!");
				}
			} else {
				// No banner yet: it is built now (subject to okToShowAds) and attached to the
				// layout.
				createAd();
				addAdViewToLayout();
			}
		}

	}


	/**
	 * Will make the adView invisible
	 * Invoked by the UI Thread
	 */
	private class HardVisibilityChange implements Runnable {

		@Override
		public void run() {
			if (adView!=null) adView.setVisibility(AdView.INVISIBLE);
			if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,"Ad Hard-Changed to invisible!");
		}
	}


	/**
	 * Wraps loadInternalAd so it can be posted to the UI thread.
	 */
	public class LoadInternalAd implements Runnable {
		@Override
		public void run() {
			loadInternalAd();
		}		
	}

	private class DisplayInterstitial implements Runnable {

		/**
		 * Kept because InterstitialAd.show needs the activity.
		 */
		AppWithAds app;
		private boolean toggle;

		DisplayInterstitial(AppWithAds caller) {
			app = caller;
		}

		@Override
		public void run () {
			toggle = true;
			if (BaseGameConstants.isLocked()) {
				// The status is switched to IN_INTERSTITIAL before either kind of ad appears;
				// dismissal callbacks later return through switchToDesiredGameStatus.
				BaseGameConstants.gameStatus = BaseGameConstants.IN_INTERSTITIAL;
				if (okToShowAds()) {
					// With ads allowed but no interstitial loaded yet, the internal ad is shown
					// instead; it is also the fallback when ads are not allowed.
					if (interstitialReady()) {
						if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "displayInterstitial: displayInterstitial() executed");
						interstitial.show(app);
					} else {
						showInternalAd();
					}
				} else {
					if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "displayInterstitial: not ok to show Ads");
					showInternalAd();
				}
			} else {
				// In the unlocked game no ad is shown and the game simply resumes.
				switchToDesiredGameStatus();
			}
		}
	}
}
