/*
 * Runs the Android activity that joins the OpenGL game screen to Google Play Games sign-in,
 * achievements and leaderboards, Firebase Realtime Database matchmaking and messaging, Firestore
 * saves and leaderboard rows, and AdMob ads. The GameScreen asks for work by setting request
 * flags, which CheckAd polls every 300 ms on the UI thread, clearing each flag before acting on
 * it. onDrawFrame forwards move and final-score requests from the GL thread through runOnUiThread.
 * For online play, searchRoom joins a free Waiting entry or creates one, and both peers then
 * exchange space-separated text messages through per-side queues under Gaming/<key>;
 * onRealTimeMessageReceived dispatches them. Progress lives in the static mSaveGame, which is
 * written to SharedPreferences and, once the cloud copy has been read, to Firestore.
 */
package com.obvora.drsudoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obvora.drsudoku.leaderboard.DigitPopAnimation;
import com.obvora.drsudoku.leaderboard.LeaderboardEntry;
import com.obvora.drsudoku.leaderboard.LeaderboardScroll;
import com.obvora.drsudoku.leaderboard.RankChangeAnimation;
import com.obvora.framework.Screen;
import com.obvora.framework.impl.GLGame;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.SetOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends GLGame {
	/**
	 * When true, initAds is skipped and CheckAd starts a quick online game by itself after about
	 * 75 s idle.
	 */
	public static boolean bAI = false;
	
	/**
	 * Sent to the peer in the "R" message. The two values are compared to cancel a match or send
	 * the older side to the store.
	 */
	public static int verCode = 11;
	public static boolean bDebug = false;

	boolean firstTimeCreate = true;
	public static final Random rand = new Random();
	/**
	 * Drawn once per process from 1..9999 and fixed after that.
	 */
	public static final int rs = rand.nextInt(9999) + 1;
	/**
	 * Replaced wholesale by loadLocal and processStateLoaded, so code must read it through this
	 * field each time and not keep its own reference.
	 */
	public static PlayerProfile mSaveGame = new PlayerProfile();
	/**
	 * Set true once the cloud read has finished, whether it succeeded or failed. saveToCloud
	 * refuses to write before then, and resets are gated on it.
	 */
	public static boolean mAlreadyLoadedState = false;
	/**
	 * While true, CheckAd takes 0.3 s off the match clock on each poll in mode 2, so time keeps
	 * running while the app is in the background.
	 */
	public static boolean bPauseOrStop = false;
	
	public static boolean bSignedIn = false;
	public static AdStateListener adlistener;
	/**
	 * Guards sign-in and sign-out. A second request made while it is set only clears it and
	 * returns, so the next request can go through.
	 */
	public static boolean bConnecting = false;
	GameScreen mygame = null;

	private AdView gadView = null;
	private InterstitialAd interstitial = null;
	boolean bAdmobAttached = false;
	
	public static String myName = "Player";
	public static String myID = "id";

	private FirebaseAnalytics mFirebaseAnalytics;
	LeaderboardLoadListener mPublic = null;

	FirebaseDatabase database;
	ChildEventListener mListenerMessage;
	ValueEventListener mListenerRoom;
	ValueEventListener mListenerConnected, mListenerOffset;
	private FirebaseFirestore db;	//Firestore instance
	
	private String strLastGamingRoom = null;
	/**
	 * Refreshed only at the start of each CheckAd poll, so every throttle and timeout in the class
	 * measures from the last poll, not from the exact current time.
	 */
	private long curTime = System.currentTimeMillis();
	private long lastshowInterstitialTime;
	private long lastInterRequestTime = 0;
	/**
	 * Server clock offset in ms from .info/serverTimeOffset, truncated to int. Added to local time
	 * when stamping a created room.
	 */
	private int iBiasedTime = 0;
	/**
	 * Set when the user asks for a match while signed out. loadFromCloud turns it into
	 * g_bStartOnlineMatch once sign-in has finished.
	 */
	boolean bNeedToStartAutomatchAfterSignIn = false;
	/**
	 * Decides which queue this side reads (ToCreator for the creator) and which it writes. Only
	 * the creator builds the puzzle in tryStartGame.
	 */
	boolean bCreator = false;
	boolean bFriendlyMatch = false;
	/**
	 * Set when .info/connected reports false and cleared by startOnlineGame. onDisconnected uses
	 * it to tell a drop on our side from a vanished opponent.
	 */
	boolean bDisconnectedOnGame = false;
	boolean mMultiPlayer = false;
	/**
	 * Reused by sendMessage and cleared before each send, so every update carries exactly one
	 * message.
	 */
	Map<String, Object> post = new HashMap<String, Object>();

	private long lastLoadMoreHighScoreTime;	//System time in ms
	private long lastRefreshHighScoreTime;	//System time in ms
	private long lastAutoMatchCreateTime;
	long lastCloudSaveTime = 0;		//System time in ms
	
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Remember which achievements were already sent during this activity instance. They start
	 * false again in a new instance, so unlock calls repeat after a restart.
	 */
	boolean bUnlock1 = false;
	boolean bUnlock2 = false;
	boolean bUnlock3 = false;
	boolean bUnlock4 = false;
	boolean bUnlock5 = false;
	boolean bUnlock6 = false;
	boolean bUnlock7 = false;
	boolean bUnlock8 = false;
	boolean bUnlock9 = false;
	boolean bUnlock10 = false;
	boolean bUnlock11 = false;
	boolean bUnlock12 = false;
	boolean bUnlock13 = false;
	boolean bUnlock14 = false;
	boolean bUnlock15 = false;
	boolean bUnlock16 = false;
	
	private GoogleSignInClient mGoogleSignInClient = null;
	private AchievementsClient mAchievementsClient = null;
	private LeaderboardsClient mLeaderboardsClient = null;
	GoogleSignInAccount mSignedInAccount = null;

	/**
	 * Request code for the achievements screen. onActivityResult handles only RC_SIGN_IN, so this
	 * result is ignored.
	 */
	static final int RC_UNUSED = 5001;

	public int iAItryCount = 0;

	/**
	 * handle runs r, the CheckAd loop. rSender and rFinal carry GL-thread requests to the UI
	 * thread.
	 */
	Handler handle;
	Runnable r;
	Runnable rSender;
	Runnable rFinal;
	static final String TAG = "GameActivity";
	
	/**
	 * Key of the next outgoing message inside the peer's queue. It resets to 0 on create or join,
	 * so keys run "0", "1", … for each match.
	 */
	private int iSendCount = 0;
	/**
	 * 0 for public matching, 100..999 for a friendly channel. A Waiting entry is joined only when
	 * its channel equals this value.
	 */
	private int iChannel = 0;
	/**
	 * Updated by every send, so any message counts as a ping. CheckAd pings after 3 s of silence
	 * and drops the match after 20 s without receiving anything.
	 */
	private long lastPingSentTime;
	private long lastPingReceivedTime;
	/**
	 * room is the Gaming/<key> node of the current match. roomWait is the Waiting entry this side
	 * published as creator, deleted on leave.
	 */
	private DatabaseReference room = null;
	private DatabaseReference roomWait = null;
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Only the sign-in UI result is handled. Success goes on to onConnected, while an
		// ApiException clears the sign-in state and shows its status code in a toast.
		super.onActivityResult(request, response, data);

		if (request == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account);
			} 
			catch (ApiException apiException) {
				final int statusCode = apiException.getStatusCode();
				onConnectionFailed();

				try {
					Toast.makeText(this, "Sign in failed. " + statusCode, Toast.LENGTH_SHORT).show();
				}
				catch (Exception e2) {
					if (bDebug)
						Log.e(TAG, "Exception on Toast");
				}
			}
		}
	}
	
	/**
	 * Takes the player's own all-time public leaderboard entry and updates the cached rank and the
	 * board. A better rank is a smaller number: for example old 57 and new 42 animates 57→42. An
	 * old rank of 0 (no entry yet) or an unranked result (0) never animates.
	 */
	private OnSuccessListener<AnnotatedData<LeaderboardScore>> mPlayerScoreResultCallback = new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
		@Override
		public void onSuccess(AnnotatedData<LeaderboardScore> result) {
			LeaderboardScore score = result.get();
			if (score == null) {
				return;
			}
			// The loaded entry may belong to someone else, for example when the ID changed after
			// re-sign-in. Such results are dropped.
			if (score.getScoreHolder().getPlayerId().equalsIgnoreCase(GameActivity.myID) == false) {
				return;
			}
			
			final int iNewRank = (int)score.getRank();
			if (Assets.gpMyRank == null)
				Assets.gpMyRank = new LeaderboardEntry();
			final LeaderboardEntry me = Assets.gpMyRank;
			final int oldrank = me.rank;
			me.setData(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), iNewRank);
			if (mygame != null) {
				GameBoard board = mygame.board;
				if (board != null) {
					board.me.iRank = iNewRank;
				}
			}

			if (iNewRank > 0 && oldrank > iNewRank) {
				if (mygame != null) {
					RankChangeAnimation obj = mygame.toast;
					if (obj != null)
						obj.generate(oldrank, iNewRank);
				}
			}
		}
	};
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		// Firebase is set up first because the database field and its .info listeners are used by
		// onDestroy and by every room operation.
		super.onCreate(savedInstanceState);
		mAlreadyLoadedState = false;
		createFireBase();
		mGoogleSignInClient = GoogleSignIn.getClient(this,
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
		if (!bAI) 
			initAds();
		Assets.init();
		loadLocal();
		mPublic = new LeaderboardLoadListener(this);
		
		// CheckAd reposts itself every 300 ms after this first run.
		r = new Runnable() {
			public void run() {
				CheckAd();
			}
		};

		rSender = new Runnable() {
			@Override
			public void run() {
				if (mygame != null) 
					sendMove((byte) mygame.g_iInfoToSend2);
			}
		};

		rFinal = new Runnable() {
			@Override
			public void run() {
				sendFinalScore();
			}
		};
		
		// Keeps the screen on at launch. leaveRoom clears the flag and startQuickOnlineGame sets
		// it again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handle = new Handler();
		handle.postDelayed(r, 1000);
	}

	@Override
	public void onDestroy() {
		if (bDebug)
			Log.e(TAG, "onDestroy");
		// Leaves any room first, while the message listeners are still registered, and then
		// removes the two .info listeners added in createFireBase.
		leaveRoom();
		database.getReference(".info/connected").removeEventListener(mListenerConnected);
		database.getReference(".info/serverTimeOffset").removeEventListener(mListenerOffset);
		if (Assets.music != null)
			Assets.music.dispose();
		if (gadView != null) {
			gadView.destroy();
			gadView = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds the screen once and picks its country code. The SIM or network ISO from
	 * getUserCountry is used if present, otherwise the locale's country. A locale of kr, jp, cn,
	 * tw or hk always overrides: SIM "us" with locale JP gives "jp", and no SIM with locale DE
	 * gives "DE".
	 */
	@Override
	public Screen getStartScreen() {
		if (mygame == null) {
			mygame = new GameScreen(this);
			mygame.g_strCountry = getUserCountry();
			final String country = Locale.getDefault().getCountry();
			if (mygame.g_strCountry == null)
				mygame.g_strCountry = country;
			if (country.equalsIgnoreCase("kr"))
				mygame.g_strCountry = "kr";
			if (country.equalsIgnoreCase("jp"))
				mygame.g_strCountry = "jp";
			if (country.equalsIgnoreCase("cn"))
				mygame.g_strCountry = "cn";
			if (country.equalsIgnoreCase("tw"))
				mygame.g_strCountry = "tw";
			if (country.equalsIgnoreCase("hk"))
				mygame.g_strCountry = "hk";
			mygame.SetTouchListener(glView);
		}
		return mygame;
	}

	/**
	 * Asks for a 3-digit friendly channel after leaving any current room. The entry must be
	 * exactly 3 characters and parse to 100..999, so "050" (50) and "1000" are both rejected with
	 * a toast.
	 */
	private void dialogChannel() {
		leaveRoom();
		final EditText textEdit = new EditText(this);
		AlertDialog.Builder builder = makeDialog();
		builder.setTitle(getString(R.string.PleaseInputTheChannelNumber));
		builder.setMessage(getString(R.string.PleaseInputNumberBetween));
		textEdit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		builder.setView(textEdit);

		builder.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String tempName;
					boolean bSuccess = true;
					tempName = textEdit.getText().toString();
					if (tempName.length() != 3) 
						bSuccess = false;
					else {
						final int inputnumber = Integer.parseInt(tempName);
						if (inputnumber < 100) 
							bSuccess = false;
						else if (inputnumber > 999) 
							bSuccess = false;
						else {
							mygame.g_fSandWatchTime = 0;
							mygame.convertFromSaveGameToMe();	//start online game
							// Passing a value in 100..999 makes startQuickOnlineGame treat this as
							// a friendly match.
							startQuickOnlineGame(inputnumber);
						}
					}
					if (bSuccess == false) 
						try {
							Toast.makeText(getApplicationContext(),
								getString(R.string.PleaseInputNumberBetween), Toast.LENGTH_LONG).show();
						}
						catch (Exception e2) {
							return;
						}
				}
			});

		builder.setNegativeButton(android.R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

		final AlertDialog dialog = builder.create();
		// The keyboard is requested only once the dialog is shown, because the EditText has no
		// window before then.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialogInterface) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) 
					imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dialog.show();
	}
	
	void dialogRate() {
		AlertDialog.Builder builder = makeDialog();
		builder.setTitle(getString(R.string.RateUs));
		builder.setMessage(getString(R.string.PleaseHelpUsToImprove));
		// Opens the app's Play Store page. Exceptions, for example when no store app can handle
		// the URI, are swallowed.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int arg1) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName())));
				}
				catch (Exception e2) {
				}
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int arg1) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Every dialog uses the device default dialog theme, so their look stays consistent.
	 */
	public AlertDialog.Builder makeDialog() {
		return new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
	}
	
	private void dialogReset() {
		AlertDialog.Builder builder = makeDialog();
		// Shows the resets left as 3 - iReset, for example "2" after one reset.
		builder.setMessage(getString(R.string.AreYouSureToReset) + "\n" +
				(3 - mSaveGame.iReset) + getString(R.string.TimesLeft));
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// Conditions are checked again at click time because sign-in, rating or load
					// state may have changed while the dialog was open.
					if (bSignedIn && mSaveGame.iGetRating() < 16000)
						if (mSaveGame.iReset < 3) 
							if (mAlreadyLoadedState) { 
								mSaveGame.reset();
								// A forced save pushes the reset to the cloud at once, so the next
								// cloud load cannot restore the old stats.
								saveSetting(true);

								if (mygame != null)
									mygame.convertFromSaveGameToMe();
							}
			}});
		builder.setNegativeButton(android.R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
			}});
			AlertDialog alertDialog = builder.create();
			alertDialog.setTitle(getString(R.string.ResetStats));
			alertDialog.show();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the in-game menu only in modes 2 and 4. The method always returns
		// false.
		super.onKeyUp(keyCode, event);
		if (mygame == null) 
			return false;
		
		if (keyCode == KeyEvent.KEYCODE_MENU)
			if (mygame.g_iGameMode == 2 || mygame.g_iGameMode == 4)
				mygame.toggleMenu();
		return false;
	}
	
	private boolean isSignedIn() {
		// Signed in means all three objects are set. onConnectionFailed nulls all of them
		// together.
		return (mSignedInAccount != null && mAchievementsClient != null && mLeaderboardsClient != null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (bDebug) Log.e(TAG, "onStart");
		bPauseOrStop = false;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// The first surface preloads assets. Any later surface means the GL context was recreated,
		// so the existing assets are reloaded.
		if (firstTimeCreate) {
			Assets.preload(this);
			firstTimeCreate = false;
		} else {
			if (bDebug)
				Log.e(TAG, "Assets reload");
			Assets.reload();
		}
	}

	@Override
	public void onStop() {
		bPauseOrStop = true;
		if (bDebug)
			Log.e(TAG, "onStop");
		if (Assets.music != null)
			Assets.music.pause();

		// A live match (room set, mode 2) is kept while stopped, and CheckAd keeps draining its
		// clock. Anything else, including a running search, is abandoned.
		boolean bStop = false;
		if (room != null)
			if (mygame != null)
				if (mygame.g_iGameMode == 2)
					bStop = true;
		if (!bStop) leaveRoom();
		if (mygame != null)
			if (mSaveGame != null)
				if (mygame.g_iGameMode == 1 || mygame.g_iGameMode == 3) {
					if (mygame.g_iGameMode == 3)
						mSaveGame.clearOfflineSaveGame();
					else
						mygame.saveOfflineGame();
					saveSetting(true);
				}		
		super.onStop();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		if (mygame != null)
			mygame.onSurfaceChanged();
	}
	
	/**
	 * The banner is created but not attached. CheckAd adds it to the layout once loading has
	 * reached 100 and the listener reports an ad.
	 */
	public void createAdmobView() {
        gadView = new AdView(this);
        gadView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        gadView.setAdSize(AdSize.SMART_BANNER);
        adlistener = new AdStateListener();
        gadView.setAdListener(adlistener);
        gadView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        gadView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.ad_inte_id));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
				// When an interstitial closes, the next one is preloaded and music resumes unless
				// the user turned it off.
				requestNewInterstitial();
				if (Assets.music != null)
					if (!mSaveGame.musicDisabled)
						Assets.music.play();
            }
        });

        requestNewInterstitial();
	}
	
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		bPauseOrStop = false;
		// Silent sign-in is tried on every resume. It returns at once when already signed in.
		signInSilently();
		if (bDebug)
			Log.e(TAG, "onResume");
		if (gadView != null) 
			gadView.resume();
	}

	@Override
	public void onPause() {
		bPauseOrStop = true;
		// Music is paused here only on API 21 and later. onStop pauses it on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			if (Assets.music != null)
				Assets.music.pause();
		if (gadView != null) 
			gadView.pause();
		if (bDebug)
			Log.e(TAG, "onPause");
		// An unfinished search is dropped on pause, so no match can start while the app is hidden.
		if (mygame != null) 
			if (mygame.g_bAutoMatching)
				leaveRoom();
		super.onPause();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		if (mygame == null)
			return;

		if (mygame.g_iInfoToSend > 0) {
			mygame.g_iInfoToSend = 0;
			runOnUiThread(rSender);
		}

		if (mygame.g_bSendFinalScore) {
			mygame.g_bSendFinalScore = false;
			runOnUiThread(rFinal);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Modes 5–8 leave the room and go to mode 9. Modes 1, 2 and 4 toggle the menu. Modes 0 and
		// 9 close the activity. Any other mode returns to mode 5.
		if (isFinishing()) return;
		if (mygame == null) return;
		if (mygame.g_iGameMode == 5 || mygame.g_iGameMode == 6
				|| mygame.g_iGameMode == 7 || mygame.g_iGameMode == 8) {
			leaveRoom();
			mygame.changeGameMode(9);
		} else if (mygame.g_iGameMode == 2 || mygame.g_iGameMode == 1
				|| mygame.g_iGameMode == 4)
			mygame.toggleMenu();
		else if (mygame.g_iGameMode == 0 || mygame.g_iGameMode == 9)
			finish();
		else mygame.changeGameMode(5);
	}

	/**
	 * Sends "F <score>" to the peer, which stores it as the opponent score.
	 */
	void sendFinalScore() {
		if (mygame == null) return;
		final GameBoard board = mygame.board;
		if (board == null) return;
		sendMessage("F " + board.getFinalScore());
	}

	void sendRequestRematch() {
		if (mygame == null) return;
		// "A" goes out before the state changes. If the peer asked first (state 8), the game
		// starts; otherwise this side waits in state 7 until the peer's "A" arrives.
		sendMessage("A");				//should be at first
		if (mygame.gameState == 8) {
			setGameState(4);
			tryStartGame();	
		} else setGameState(7);
	}
	
	/**
	 * Creates the database, Firestore with local persistence off, analytics, and the shared
	 * listeners. Room listeners are attached later by create and join; the .info listeners are
	 * attached here for the whole activity lifetime.
	 */
	void createFireBase() {	
		database = FirebaseDatabase.getInstance();
		db = FirebaseFirestore.getInstance();
		FirebaseFirestoreSettings.Builder settingsBuilder = new FirebaseFirestoreSettings.Builder();
		settingsBuilder.setPersistenceEnabled(false);
		db.setFirestoreSettings(settingsBuilder.build());
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mListenerMessage = new ChildEventListener() {
			
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
				// Each message is handled and then deleted from the queue. Without the delete,
				// re-attaching the listener would deliver the same messages again.
				if (room == null) return;
				try {
					final String signaling  = dataSnapshot.getValue(String.class);
					onRealTimeMessageReceived(signaling);
					final String key = dataSnapshot.getKey();
					if (key != null) 
						if (room != null)
							room.child(bCreator ? "ToCreator" : "ToJoiner" ).child(key).removeValue();
				} catch(Exception e2) {
					if (bDebug)
						Log.e(TAG, "Exception onChildAdded.");
				}
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
			}

			@Override
			public void onChildRemoved(DataSnapshot previousChildName) {
			}

			@Override
			public void onCancelled(DatabaseError dataError) {
			}
		};

		// The Live node disappears only when a room is deleted. leaveRoom detaches this listener
		// before deleting its own room, so only the peer's deletion reaches onOpponentLeft.
		mListenerRoom = new ValueEventListener(){
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (dataSnapshot.getValue() == null)
					onOpponentLeft();
			}

			@Override
			public void onCancelled(DatabaseError arg0) {
			}
		};

		final DatabaseReference connectedRef = database.getReference(".info/connected");
		mListenerConnected = connectedRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {				
				try {
					// A null value makes the unboxing throw, which the catch absorbs and leaves
					// the flag unchanged.
					final Boolean connected = snapshot.getValue(Boolean.class);
					if (!connected) 
						bDisconnectedOnGame = true;
				} catch (Exception e2) {
				}
			}

			@Override
			public void onCancelled(DatabaseError arg0) {
			}
		});

		final DatabaseReference offsetRef = database.getReference(".info/serverTimeOffset");
		mListenerOffset = offsetRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				try {
					// The offset arrives as a number of ms. A null value throws on unboxing and
					// keeps the previous offset.
					final double tempBiasedTime = snapshot.getValue(Double.class);
					iBiasedTime = (int) tempBiasedTime;
					if (bDebug)
						Log.e(TAG, "iBiasedTime : " + iBiasedTime);
				} catch (Exception e2) {
				}
			}

			@Override
			public void onCancelled(DatabaseError arg0) {
			}
		});
	}
	
	void FirebaseCreateRoom() {
		if (bDebug) Log.e(TAG, "Create Room");

		// The Live value is a yyyyMMddHHmmss stamp in GMT+9 built from server-corrected time. If
		// formatting fails, it stays 14 zeros.
		Map<String, Object> data = new HashMap<String, Object>();		//should initiate every time
		String strLive = "00000000000000";
		try {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.KOREA);
			final Date now = new Date(System.currentTimeMillis() + iBiasedTime);
			final TimeZone tz = TimeZone.getTimeZone("GMT+9");
			simpleDateFormat.setTimeZone(tz);
			strLive = simpleDateFormat.format(now);
		} catch (Exception e2) {}
		data.put("Live", strLive);
				
		// push() makes a unique, time-ordered key. A null key aborts the creation.
		final String newkeyGaming = database.getReference("Gaming").push().getKey();	//generate gaming room key
		if (newkeyGaming == null) {
			leaveRoom();
			return;
		}

		database.getReference("Gaming").child(newkeyGaming).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
			public void onComplete(Task<Void> task) {
				// The gaming room is written first. The Waiting entry is published only after that
				// succeeds and the user is still searching, so a joiner never finds an entry that
				// points to a missing room.
				if (task.isSuccessful() && mygame.g_bAutoMatching) {
					final Map<String, Object> data2 = new HashMap<String, Object>();							
					data2.put("channel", iChannel);
					data2.put("status", 0);
					data2.put("room", newkeyGaming);

					// The creator does not set mMultiPlayer here. That happens when the joiner's
					// "S" arrives.
					bCreator = true;
					iSendCount = 0;
					strLastGamingRoom = newkeyGaming;
					room = database.getReference("Gaming").child(newkeyGaming);
			  	  	room.child("Live").addValueEventListener(mListenerRoom); 
			  	  	room.child("ToCreator").addChildEventListener(mListenerMessage); 
					
					final String newkeyWaiting = database.getReference("Waiting").push().getKey();	//generate waiting room key
					if (newkeyWaiting == null) {
						leaveRoom();
						return;
					}
					// roomWait is set before the write, so a later leaveRoom deletes the entry
					// even if the write is still pending.
					roomWait = database.getReference("Waiting").child(newkeyWaiting);
					database.getReference("Waiting").child(newkeyWaiting).setValue(data2).addOnCompleteListener(new OnCompleteListener<Void>() {
						public void onComplete(Task<Void> task) {
							if (task.isSuccessful()) {
								if (bDebug) Log.e(TAG, "Room Created");
							} else {
								if (bDebug) Log.e(TAG, "Room Creation failed.");								
								leaveRoom();
							}
						}
					});
				} else leaveRoom();
			}
		});
	}
	
	/**
	 * Claims a Waiting entry atomically by moving its status from 0 to 1. Anything else aborts, so
	 * only one joiner can win an entry.
	 */
	void FirebaseJoinRoom(final String tempWaitingRoomName, final String tempGamingRoomName) {
		final DatabaseReference postRef = database.getReference("Waiting").child(tempWaitingRoomName).child("status");
		postRef.runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData mutableData) {
				// The handler may first run on a null local value. Returning it unchanged lets the
				// transaction retry against the server value.
				if (mutableData.getValue() == null) {
					return Transaction.success(mutableData);
				} else {
					Long value = (Long) mutableData.getValue();
					if (value == null) {
						return Transaction.success(mutableData);
					} else {
						if (value == 1l) 
							return Transaction.abort();

						if (value == 0l) {
							mutableData.setValue(1);
							return Transaction.success(mutableData);
						} else
							return Transaction.abort();
					}
				}
			}

			@Override
			public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot snapshot) {
				// Success requires the commit flag, a snapshot, a value of 1, and a search that
				// was not cancelled meanwhile. Every other outcome leaves.
				if (b && snapshot != null && mygame.g_bAutoMatching) {
					if (snapshot.getValue() == null) {
						if (bDebug) Log.e(TAG, "snapshot getValue null");
						leaveRoom();
					} else {
						final Long value = (Long) snapshot.getValue(); 
						if (value == 1l) {
							// The claimed entry is deleted so no other searcher reads it. Both
							// ping times restart from now so the 3 s and 20 s timers begin fresh.
							database.getReference("Waiting").child(tempWaitingRoomName).removeValue(); 
							bCreator = false;
							iSendCount = 0;
							lastPingReceivedTime = curTime;
							lastPingSentTime = curTime;
							mMultiPlayer = true;
							strLastGamingRoom = tempGamingRoomName;
							room = database.getReference("Gaming").child(tempGamingRoomName);
							room.child("Live").addValueEventListener(mListenerRoom); 
							room.child("ToJoiner").addChildEventListener(mListenerMessage); 
						    // The joiner opens the handshake: "S" makes the creator enter
						    // multiplayer, and "R" starts the version check.
						    sendStart();
						    sendVersionCode();
						} else {
							if (bDebug) Log.e(TAG, "value not 1, snapshot : " + snapshot);
							leaveRoom();
						}
					}
				} else {
					if (bDebug) Log.e(TAG, "b : " + b + ", snapshot : " + snapshot);
					leaveRoom();
				}
			}
		});
	}
	
	/**
	 * Returns true, meaning mismatch, when the package name is null, not 21 characters long,
	 * differs at any of the six checked positions, or the check throws. CheckAd closes the
	 * activity on true.
	 */
	boolean verifyPackageName() {
		try {
			final String strPackageName = getPackageName();
			if (strPackageName == null) return true;
			if (strPackageName.length() != 21) return true;
			if (strPackageName.charAt(6) != 's') return true;
			if (strPackageName.charAt(8) != 'n') return true;
			if (strPackageName.charAt(10) != 'h') return true;
			if (strPackageName.charAt(13) != 'd') return true;
			if (strPackageName.charAt(15) != 's') return true;
			if (strPackageName.charAt(18) != 'o') return true;
			return false;
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Reads the whole Waiting list once. The first entry with status 0 and this channel is joined,
	 * and the method returns. Malformed entries are skipped by the catch. If none matches, this
	 * side creates a room. A failed join leaves and does not fall back to creating.
	 */
	void searchRoom() {
		if (database == null) return;
		database.getReference("Waiting").addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onCancelled(DatabaseError arg0) {
				leaveRoom();
				if (bDebug) Log.e(TAG, "Error getting documents:" + arg0.getMessage());
			}

			@Override
			public void onDataChange(DataSnapshot querySnapshot) {
				if (bDebug) Log.e(TAG, "data : " + querySnapshot);
				// The search may have been cancelled while the read was in flight.
				if (!mygame.g_bAutoMatching) return;	//cancelled while searching
				final Iterable<DataSnapshot> roomList = querySnapshot.getChildren();
				for (DataSnapshot dataSnapshot : roomList) {
				   if (dataSnapshot != null) 
					   try {
						   final Map<String, Object> _map = (Map<String, Object>) dataSnapshot.getValue();
						   
						   long lStatus = (Long)_map.get("status");						   
						   long lChannel = (Long)_map.get("channel");						   
						   if (lStatus == 0 && lChannel == iChannel) {
							   String strGamingRoomKey = (String)_map.get("room");
							   final String id = dataSnapshot.getKey();
							   FirebaseJoinRoom(id, strGamingRoomKey);
							   return;
						   }
					   }
				   catch (Exception e2) { }
				}
				FirebaseCreateRoom();
			}

		});
	}
	
	void startQuickOnlineGame() {
		startQuickOnlineGame(0);
	}
	
	/**
	 * Requires a real player ID (5+ characters), sign-in, a screen, no current room and no running
	 * search. Any stale gaming room from an earlier match is deleted first.
	 */
	void startQuickOnlineGame(int channel) {
		if (myID == null) return;
		if (myID.length() < 5) return;
		if (!isSignedIn()) return;
		if (mygame == null) return;
		if (room != null) return;
		if (mygame.g_bAutoMatching) return;
		try {
			if (strLastGamingRoom != null)		//delete last room
				database.getReference("Gaming/" + strLastGamingRoom).removeValue();
		} catch (Exception e2) { 
		}
		if (bDebug) {
			Log.e(TAG, "startQuickFirebaseGame");
		}
		mygame.g_fSandWatchTime = 0;
		mygame.g_bAutoMatching = true;
		bFriendlyMatch = false;
		// iChannel is reset to public (0) and set only for 100..999. For example 0 searches
		// publicly, and 250 searches friendly channel 250.
		iChannel = 0;
		setGameState(1);
		lastAutoMatchCreateTime = curTime;
		keepScreenOn();
		
		if (channel > 99 && channel < 1000) {
			bFriendlyMatch = true;
			mygame.bFriendlyMatch = true;
			iChannel = channel;
		}
		searchRoom();
	}
	
	/**
	 * The UI-thread poll, run every 300 ms. Each flag set by the screen is cleared before its
	 * action, so an action runs once per request. It also runs ping and timeout checks, drains the
	 * paused clock, and attaches or hides the banner. It stops rescheduling once the activity is
	 * finishing.
	 */
	public void CheckAd() {
		curTime = System.currentTimeMillis();
		bSignedIn = isSignedIn();
		
		if (mygame != null) {
			if (bAI) {
				if (mygame.g_iGameMode == 2 || mygame.g_iGameMode == 4 
						|| mygame.g_bAutoMatching) 
					;
				else {
					iAItryCount++;
					// 250 polls of 300 ms is about 75 s of idle time before an automatic match.
					if (iAItryCount > 250) {
						iAItryCount = 0;
						mygame.g_fSandWatchTime = 0;
						startQuickOnlineGame();
					}
				}
			}
			
			if (mygame.g_bShowMoreApps) {
				mygame.g_bShowMoreApps = false;
				try {
					startActivity(shopDeveloperSiteGoogle());
				} catch (Exception e5) {
				}
			}
			
			if (mygame.g_bShowAchievements) {
				mygame.g_bShowAchievements = false;
				ShowAchievements();
			}
			
			if (mygame.g_bLoadMoreLeaderboard) {
				mygame.g_bLoadMoreLeaderboard = false;
				loadMoreLeaderboard();
			}
			
			if (mygame.g_bStartOnlineMatch) {
				mygame.g_bStartOnlineMatch = false;
				if (bSignedIn) {
					// A match starts only when the saved profile belongs to this ID or the cloud
					// state has loaded, and a real display name has arrived.
					if (myID.equals(mSaveGame.myID) || mAlreadyLoadedState)
					if (myName.equalsIgnoreCase("Player") == false) {
						mygame.g_fSandWatchTime = 0;
						mygame.convertFromSaveGameToMe();
						startQuickOnlineGame();
					}
				} else {
					// After sign-in, loadFromCloud sets g_bStartOnlineMatch again, and this branch
					// then runs.
					bNeedToStartAutomatchAfterSignIn = true;
					startUserInitiatedSignIn();
				}
			}
			
			if (mygame.g_bSendGameOver) {
				int iReason = mygame.g_iGameOverReason;
				mygame.g_iGameOverReason = 0;
				mygame.g_bSendGameOver = false;
				sendGameOver((byte)iReason);
			}
			
			if (mygame.g_bWantToRematch) {
				mygame.g_bWantToRematch = false;
				sendRequestRematch();
			}
			
			if (mygame.g_bSendMyInfo) {
				mygame.g_bSendMyInfo = false;
				sendMyInfo();
			}
			
			long iScore = mygame.g_lSubmitHighScore;
			if (iScore > 0) {
				mygame.g_lSubmitHighScore = 0;
				SubmitHighScore(iScore);
			}
			
			if (mygame.g_bCancelAutomatch) {
				mygame.g_bCancelAutomatch = false;
				leaveRoom();
			}
			
			if (mygame.g_bWantToSignOut) {
				mygame.g_bWantToSignOut = false;
				leaveRoom();
				signOut();
			}
			
			if (mygame.g_bWantToSignIn) {
				mygame.g_bWantToSignIn = false;
				startUserInitiatedSignIn();
			}
			
			byte by1 = mygame.g_iEmoticonToSend;
			if (by1 > 0) {
				mygame.g_iEmoticonToSend = 0;
				sendEmoticon(by1);
			}
			
			if (mygame.g_bWantToExit) {
				mygame.g_bWantToExit = false;
				if (mygame.g_iGameMode == 4)
					leaveRoom();
				showInterstitial();
				mygame.changeGameMode(5);
			}
			
			if (mygame.g_bNeedToSignInAfterInitApp) {
				// Waits until the main mode has been shown for 0.3 s before running the package
				// check and the first sign-in prompt.
				if (mygame.g_iGameMode == 5) 
					if (mygame.g_fModeTime > 0.3f) {
						mygame.g_bNeedToSignInAfterInitApp = false;
						if (verifyPackageName())
							finish();
						else { 
							if (!bSignedIn)
								startUserInitiatedSignIn();
						}
					}
			}
			
			if (mygame.g_bWantToRefreshHighScore) {
				mygame.g_bWantToRefreshHighScore = false;
				refreshHighScore();
			}
			
			if (mygame.g_bWantToRate) {
				mygame.g_bWantToRate = false;
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e2) {
				}
			}
			
			if (mygame.g_bWantToChannel) {
				mygame.g_bWantToChannel = false;
				if (bSignedIn)
					dialogChannel();
				else
					startUserInitiatedSignIn();
			}
			
			if (mygame.g_bNeedBackUpNow) {
				mygame.g_bNeedBackUpNow = false;
				saveSetting(true);
			}

			if (mygame.g_bNeedBackUp) {
				mygame.g_bNeedBackUp = false;
				saveSetting();
			}
			
			if (mygame.g_bUnlockAchievement) {
				mygame.g_bUnlockAchievement = false;
				unlockAchievements();
			}
			
			if (mygame.g_bWantToFinish) {
				mygame.g_bWantToFinish = false;
				finish();
			}
			
			if (mygame.g_bWantToReset) {
				mygame.g_bWantToReset = false;
				if (bSignedIn) 
					if (mSaveGame.iGetRating() < 10000)
						if (mSaveGame.iReset < 3) 
							if (mAlreadyLoadedState)
								dialogReset();
			}
			
			if (mygame.g_bGoToRate) {
				mygame.g_bGoToRate = false;
				dialogRate();
			}
			
			if (bPauseOrStop)
				if (mygame.g_iGameMode == 2) 
					if (mygame.board != null) {
						// 0.3 s matches the poll interval. If this pushes the clock from positive
						// to zero or below, the final score is queued.
						mygame.board.fOnStopTime -= 0.3f;
						final float oldTime = mygame.board.me.fTimeLeft;
						mygame.board.me.fTimeLeft -= 0.3f;
						if (oldTime > 0 && mygame.board.me.fTimeLeft <= 0) 
							mygame.g_bSendFinalScore = true;
					}
			
			if (mMultiPlayer) {
				// Sends a ping after 3 s without sending. After 20 s without receiving, the peer
				// is treated as disconnected.
				if (curTime - lastPingSentTime > 3000)
					sendPing();
				if (curTime - lastPingReceivedTime > 20000) 
					onDisconnected();
			}
			
			if (mygame.g_bAutoMatching)
				if (mygame.g_fSandWatchTime > 30) {
					leaveRoom();
				}
			
			// The banner is attached once and never in modes 2, 3 or 4. After that it is only
			// hidden in modes 1–4 and shown in the others.
			if (!bAdmobAttached && gadView != null && adlistener != null) {
				if (mygame.g_iLoadingState >= 100) {
					if (adlistener.bHasAd) 
						if (mygame.g_iGameMode != 2)
							if (mygame.g_iGameMode != 3)
								if (mygame.g_iGameMode != 4) {
									bAdmobAttached = true;
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												 FrameLayout.LayoutParams.MATCH_PARENT,
												 FrameLayout.LayoutParams.WRAP_CONTENT);
									frameLayout.addView(gadView, params);
									gadView.setVisibility(View.VISIBLE);
								}
				}
			} else if (bAdmobAttached) {
				if (mygame.g_iGameMode == 2 || mygame.g_iGameMode == 1
						|| mygame.g_iGameMode == 4 || mygame.g_iGameMode == 3)
					HideAd();
				else ShowAd();
			}
			
		}
		if (!isFinishing())
			handle.postDelayed(r, 300);
	}
	
	private void showInterstitial() {
		// Never shown during a search. At most one is shown every 150 s. If none is shown, a new
		// load is requested when the last request is over 30 s old.
		if (mygame != null)
			if (mygame.g_bAutoMatching)
				return;
		if (curTime - lastshowInterstitialTime > 150000)
			if (interstitial != null) {
				if (interstitial.isLoaded()) {
					lastshowInterstitialTime = curTime;
					if (Assets.music != null)
						Assets.music.pause();
					interstitial.show();
					return;
				}
			}
		if (curTime - lastInterRequestTime > 30000)
			requestNewInterstitial();		
	}
	
	/**
	 * Does nothing if the banner is already hidden, so repeated polls don't pause it again.
	 */
	public void HideAd() {
		if (gadView == null) return;
		if (gadView.getVisibility() == View.INVISIBLE) return;
		gadView.pause();
		gadView.setVisibility(View.INVISIBLE);
	}
	
	public void ShowAd() {
		if (gadView == null) return;
		if (gadView.getVisibility() == View.VISIBLE) return;
		gadView.setVisibility(View.VISIBLE);
		gadView.resume();
	}
	
	/**
	 * Writes the Firestore row merged into Leaderboards/<id>. The score stored there is the
	 * rating, not iScore, while count increments on the server. On Play Games, a known better
	 * score means a plain submit; otherwise the score is submitted at once and the rank reloaded
	 * so a rank rise can animate. Example: known 1500 and new 1200 gives a plain submit.
	 */
	public void SubmitHighScore(long iScore) {
		if (myID != null) {
			if (db != null)
				if (mygame != null)
					if (myID.length() > 5)
						if (mygame.board != null) {
							final Map<String, Object> data = new HashMap<>();
							data.put("name", myName);
							data.put("win", mSaveGame.iWin);
							data.put("lose", mSaveGame.iLose);
							data.put("draw", mSaveGame.iDraw);
							data.put("country", mygame.board.me.iCountry);
							data.put("score", mSaveGame.iGetRating());
							data.put("timestamp", FieldValue.serverTimestamp());
							data.put("count", FieldValue.increment(1L));
							db.collection("Leaderboards").document(myID).set(data, SetOptions.merge());
	        			}
		}
		
		if (isSignedIn() && mygame != null) {
			if (Assets.gpMyRank != null && Assets.gpMyRank.score > iScore) {
				mLeaderboardsClient.submitScore(getString(R.string.leaderboard), iScore, mygame.g_strSubmitHighScore);
				// The tag is used for one submission only, then cleared.
				mygame.g_strSubmitHighScore = "";
			} else {
				mLeaderboardsClient.submitScoreImmediate(getString(R.string.leaderboard), iScore, mygame.g_strSubmitHighScore).
					addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
						@Override
						public void onSuccess(ScoreSubmissionData data) {
							mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
								.addOnSuccessListener(mPlayerScoreResultCallback);
						}
					});
				
				mygame.g_strSubmitHighScore = "";
			}			
		}
	}
	
	/**
	 * Unlocks by threshold: wins of at least 1, 10, 100 and 1000; streaks of at least 3, 5 and 10;
	 * rating of at least 10000 and up to 24000 in steps of 2000. Every check is a strict
	 * greater-than, so 9999 earns no rating badge. Each flag stops a repeat unlock in this
	 * instance.
	 */
	private void unlockAchievements() {
		if (!isSignedIn()) return;
		final int w = mSaveGame.iWin;
		final int s = mSaveGame.iStreak;
		final int r = mSaveGame.iGetRating();
		
		if (bUnlock1 == false)
			if (mSaveGame.getGameCount() > 0) {
				bUnlock1 = true;			
				mAchievementsClient.unlock(getString(R.string.achievement_first_online_match));
			}
		
		if (bUnlock2 == false)
			if (w > 0) {
				bUnlock2 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_first_win));
			}
		
		if (bUnlock3 == false)
			if (w > 9) {
				bUnlock3 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_10_win));
			}
		
		if (bUnlock4 == false)
			if (w > 99) {
				bUnlock4 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_100_win));
			}
		
		if (bUnlock5 == false)
			if (w > 999) {
				bUnlock5 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_1000_win));
			}
		
		if (bUnlock6 == false)
			if (s > 2) {
				bUnlock6 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_3_winning_streak));
			}
		
		if (bUnlock7 == false)
			if (s > 4) {
				bUnlock7 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_5_winning_streak));
			}
		
		if (bUnlock8 == false)
			if (s > 9) {
				bUnlock8 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_10_winning_streak));
			}
		
		if (bUnlock9 == false)
			if (r > 9999) {
				bUnlock9 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_class_e));
			}
		
		if (bUnlock10 == false)
			if (r > 11999) {
				bUnlock10 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_class_d));
			}
		
		if (bUnlock11 == false)
			if (r > 13999) {
				bUnlock11 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_class_c));
			}
		
		if (bUnlock12 == false)
			if (r > 15999) {
				bUnlock12 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_class_b));
			}
		
		if (bUnlock13 == false)
			if (r > 17999) {
				bUnlock13 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_class_a));
			}
		
		if (bUnlock14 == false)
			if (r > 19999) {
				bUnlock14 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_expert));
			}
		
		if (bUnlock15 == false)
			if (r > 21999) {
				bUnlock15 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_national_master));
			}
		
		if (bUnlock16 == false)
			if (r > 23999) {
				bUnlock16 = true;
				mAchievementsClient.unlock(getString(R.string.achievement_senior_master));
			}
	}
	
	/**
	 * Returns the SIM ISO country if it has two letters. Otherwise, on non-CDMA phones, it returns
	 * the network ISO if that has two letters. The result is lowercase. It returns null when there
	 * is no telephony service, no usable code, or an exception.
	 */
	public String getUserCountry() {  
	    	try {
	    	    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    	    if (tm == null)
	    	        return null;
	    	    final String simCountry = tm.getSimCountryIso();
	    	    if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
	    	        return simCountry.toLowerCase(Locale.US);
	    	    }
	    	    else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
	    	         String networkCountry = tm.getNetworkCountryIso();
	    	         if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
	    	             return networkCountry.toLowerCase(Locale.US);
	    	         }
	    	    }
	    	} 
	    	catch (Exception e) { }
	    	return null;   
	} 
	
	void initAds() {
		bAdmobAttached = false;
		// Backdating by 120 s against the 150 s gap lets the first interstitial show about 30 s
		// after launch.
		lastshowInterstitialTime = curTime - 120000;
		int iAdapters = 0;
		AudienceNetworkAds.initialize(this);	//facebook ad network init
		try {
			// If the ads SDK already reports adapters, it was initialized earlier in this process,
			// so the views are built at once. Otherwise they are built in the init callback, and
			// an exception here also leads to the init path.
			InitializationStatus status = MobileAds.getInitializationStatus();
			for (String adapterName : status.getAdapterStatusMap().keySet()) 
			    iAdapters++;
			if (iAdapters > 0) {
				createAdmobView();
				return;
			}
		} catch (Exception e4) {
			if (bDebug)
				Log.e(TAG, "Error on getInitializationStatus. Meaning app restarted.");
		}
		
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				createAdmobView();
			}
		});
	}
	
	/**
	 * Ends any match or search. The keep-screen-on flag is cleared. In mode 2 the peer is told "O
	 * 5" before mMultiPlayer is cleared, because sendMessage needs it set. Calling it again finds
	 * the room references null and only repeats the last-room delete and the state reset.
	 */
	void leaveRoom() {
		if (bDebug)
			Log.e(TAG, "leaveRoom");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (mygame != null)
			if (mygame.g_iGameMode == 2) {
				sendGameOver((byte)5);
				mygame.onMultiFinished(4);
			}
		mMultiPlayer = false;
		
		if (roomWait != null) {
			roomWait.removeValue();
			roomWait = null;
		}

		if (room != null) {
			// Listeners are detached before the room is deleted. Otherwise the deletion would
			// reach mListenerRoom and call onOpponentLeft back into this method.
			room.child("Live").removeEventListener(mListenerRoom);
			if (bCreator)
				room.child("ToCreator").removeEventListener(mListenerMessage);
			else room.child("ToJoiner").removeEventListener(mListenerMessage);
			if (bDebug)
				Log.e(TAG, "leavingRoom");
			room.removeValue();
			room = null;
		}
		
		try {
			if (strLastGamingRoom != null)		//delete last room
				database.getReference("Gaming/" + strLastGamingRoom).removeValue();
		} catch (Exception e2) {
			if (bDebug)
				Log.e(TAG, "Exception on delete LastPlayRoom.");
		}
		if (mygame != null) {
			mygame.g_bAutoMatching = false;
			// State 9 (blocked after suspicious disconnects) is kept. Every other state returns to
			// 0.
			if (mygame.gameState != 9) 
				setGameState(0);
		}
	}

	void setGameState(int iNewState) {
		if (mygame != null)
			mygame.gameState = iNewState;
	}
	
	void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void ShowAchievements() {
		if (isSignedIn()) {
			// Opens the achievements screen when signed in, otherwise starts sign-in. A failure to
			// start the activity is swallowed.
			mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					try {
						startActivityForResult(intent, RC_UNUSED);
					}
					catch (Exception e2) {
					}
				}
			});
		}
		else startUserInitiatedSignIn();
	}
	
	/**
	 * Reloads the top scores at most every 5 s and not while a load is running. The count is the
	 * list's current size clamped to 10..25: 40 gives 25 and 3 gives 10. The final true forces a
	 * server reload.
	 */
	void refreshHighScore() {
		if (mygame == null) return;
		final LeaderboardScroll tab = mygame.tabinfoLeaderboard;
		if (tab == null) return;
		if (mPublic.bConnecting) return;
		if (mLeaderboardsClient == null) return;
		
		if (curTime - lastRefreshHighScoreTime < 5000) return;
		int iRetrieveCount = tab.maxindex;
		if (iRetrieveCount > 25)
			iRetrieveCount = 25;
		if (iRetrieveCount < 10) iRetrieveCount = 10;
		lastRefreshHighScoreTime = curTime;
		mPublic.bConnecting = true;
		mLeaderboardsClient.loadTopScores(getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, iRetrieveCount, true)
			.addOnSuccessListener(mPublic);
	}
	
	//OnConnected will be processed here if already attempted to sign in on previous app session
	public void signInSilently() {
		// An existing session is kept. If an attempt is already marked, the mark is only cleared,
		// so the next resume can try again.
		if (isSignedIn()) {
			return;
		}
		if (bConnecting) {
			bConnecting = false;//bConnecting thread may block everything. So unblock connection.
			return;
		}
		if (bDebug)
			Log.e(TAG, "signInSilently()");
		bConnecting = true;
		try {
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							if (bDebug)
								Log.e(TAG, "signInSilently(): success");
							onConnected(task.getResult());
						} else {
							if (bDebug)
								Log.e(TAG, "signInSilently(): failure", task.getException());
							onConnectionFailed();
						}
					}
				});
		} catch (Exception e2) {
			if (bDebug)
				Log.e(TAG, "signInSilently(): Exception");
			bConnecting = false;
		}
	}
	
	/**
	 * Sends "G <time left>". The receiver nudges its own clock 10% toward this value.
	 */
	void sendPing() {
		if (mygame == null) 
			return;
		if (mygame.board == null)
			return;
		sendMessage("G " + mygame.board.me.fTimeLeft);
	}
	
	/**
	 * The name goes last because it may contain spaces. The "P" parser joins tokens 3..end back
	 * together.
	 */
	void sendMyProfile() {
		if (mygame == null) return;
		if (mygame.board == null) return;
		sendMessage("P " + mygame.board.me.iCountry + " " + 
				mSaveGame.iGetRating() + " " + myName);
	}
	
	/**
	 * Sends nine numbers in the order the "I" parser reads them: rating, win, lose, draw, the
	 * three last-match results, streak and rank. Rank is 0 when unknown.
	 */
	void sendMyInfo() {
		if (mygame == null) return;
		int iRank = 0;
		if (Assets.gpMyRank != null)
			iRank = Assets.gpMyRank.rank;
		sendMessage("I " + mSaveGame.iGetRating() + 
				" " + mSaveGame.iWin + 
				" " + mSaveGame.iLose + 
				" " + mSaveGame.iDraw + 
				" " + mygame.board.me.iLastWin + 
				" " + mygame.board.me.iLastLose + 
				" " + mygame.board.me.iLastDraw + 
				" " + mSaveGame.iStreak + 
				" " + iRank);
	}
	
	/**
	 * Only emoticons 1..9 are sent. Other values are dropped.
	 */
	void sendEmoticon(byte by1) {
		if (by1 < 1) return;
		if (by1 > 9) return;
		sendMessage("E " + by1);
	}
	
	void sendMove(byte by1) {
		sendMessage("U " + by1);	
	}

	void sendGameOver(byte by1) {
		sendMessage("O " + by1);
		setGameState(6);
	}

	void sendStart() {
		sendMessage("S");
	}
	
	/**
	 * Needs a room and multiplayer mode. The message is stored under key iSendCount in the peer's
	 * queue. updateChildren merges into the queue, so unread earlier keys are kept.
	 */
	void sendMessage(String str) {
		if (room == null) return;
		if (!mMultiPlayer) return;
		lastPingSentTime = curTime;
		post.clear();
		post.put(Integer.toString(iSendCount), str);
		room.child(bCreator ? "ToJoiner" : "ToCreator" ).updateChildren(post);
		iSendCount++;
	}
	
	void sendVersionCode() {
		sendMessage("R " + verCode);	
	}
	
	/**
	 * Run by the creator only, through tryStartGame. It saves an unfinished offline game, builds a
	 * puzzle whose difficulty follows the label of the two players' average rating (labels 0–3
	 * give 0, 4–6 give 1–3, higher gives 4), and mirrors it into the online arrays. If puzzle
	 * creation throws, the room is left.
	 */
	void sendGameBegin() {
		if (mygame == null) return;
		if (mygame.g_iGameMode == 1) 
			if (!mygame.board.bOnlineMode)
				mygame.saveOfflineGame();
		mygame.board.initBoard();
		final GameBoard b = mygame.board;
		final int rank = mygame.iGetLabel((b.me.iRating + b.opp.iRating) / 2);
		try {
			switch (rank) {
			case 0: case 1: case 2: case 3:
				mygame.board.createGame(0); break;
			case 4:	mygame.board.createGame(1); break;
			case 5:	mygame.board.createGame(2); break;
			case 6:	mygame.board.createGame(3); break;
			default: mygame.board.createGame(4); break;
			}
		}
		catch (Exception e2) { 
			leaveRoom();
			return;
		}
		
		// The message is "B" followed by 81 clues in row-major order and then 81 solution digits,
		// 163 tokens in all. The receiver reads clues from tokens 1..81 and the solution from
		// 82..162.
		final StringBuilder sBuilder = new StringBuilder();	//should initiate every time
		sBuilder.setLength(0);
		sBuilder.append("B");
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				sBuilder.append(" ");
				sBuilder.append(mygame.board.board[y][x].byNumber);
				
				//should be converted to single array for now
				final int idx = y * 9 + x;
				mygame.onlineNumbers[idx] = mygame.board.board[y][x].byNumber;
				mygame.onlineSolution[idx] = mygame.board.solution[idx];
			}
		}
		for (int x = 0; x < 81; x++) {
			sBuilder.append(" ");
			sBuilder.append(mygame.board.solution[x]);
		}	
		sendMessage(sBuilder.toString());
	}

	void onRealTimeMessageReceived(String signaling) {
		// Any message, even a null one, counts as a sign that the peer is alive.
		lastPingReceivedTime = curTime;
		if (signaling == null) return;
		if (mygame == null) return;
		
		final String[] parts = signaling.split(" ");		
		if (parts[0].equals("U")) {
			mygame.onOpponentPutStone(Byte.parseByte(parts[1]));
		} else if (parts[0].equals("E")) {
			if (mygame.g_iGameMode == 2 || mygame.g_iGameMode == 4) {
				final DigitPopAnimation obj = mygame.emoticonOpp;
				if (obj != null) {
					// Backdating the last emoticon time by 17 s and zeroing the count is how the
					// opponent's emoticon is shown.
					mygame.g_fLastEmoticonTime = mygame.g_fAppTime - 17.0f;
					mygame.g_iEmoticonCount = 0;
					obj.generate(Byte.parseByte(parts[1]));
					Assets.playSound(5);
				}
			}
		} else if (parts[0].equals("S")) {
			mMultiPlayer = true;
			sendVersionCode();
		} else if (parts[0].equals("G")) {
			float time = Float.parseFloat(parts[1]);
			PlayerState me = mygame.board.me;
			// Closes 10% of the gap: own 60 s and received 50 s gives 60 − 10×0.1 = 59 s.
			me.fTimeLeft = me.fTimeLeft - (me.fTimeLeft - time) * 0.1f;
		} else if (parts[0].equals("F")) {
			mygame.board.opp.iScore = Integer.parseInt(parts[1]);
			// If the match is still running here, this side replies with its own final score
			// before finishing with reason 7, so both sides end up holding both scores.
			if (mygame.g_iGameMode == 2)
				sendFinalScore();
			mygame.onMultiFinished(7);
		} else if (parts[0].equals("A")) {
			// Mirrors sendRequestRematch. If this side already asked (state 7), the game starts;
			// otherwise state 8 records that the peer asked.
			if (mygame.gameState == 7) {
				setGameState(4);
				tryStartGame();
			} else setGameState(8);
		} else if (parts[0].equals("B")) {
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					final int idx = y * 9 + x;
					mygame.onlineNumbers[idx] = Byte.parseByte(parts[idx + 1]);
				}
			}
			
			for (int x = 0; x < 81; x++) 
				mygame.onlineSolution[x] = Byte.parseByte(parts[x + 82]);
			
			if (mygame.g_iGameMode == 1) 
				if (!mygame.board.bOnlineMode)
					mygame.saveOfflineGame();
			// The joiner starts on the creator's board and then sends its stats.
			setGameState(5);
			startOnlineGame();
			sendMyInfo();
		} else if (parts[0].equals("O")) {
			if (mygame.g_iGameMode == 2) {
				setGameState(6);
				mygame.onMultiFinished(Integer.parseInt(parts[1]));
			}
		} else if (parts[0].equals("I")) {
			mygame.board.opp.iRating = Integer.parseInt(parts[1]);
			mygame.board.opp.iWin = Integer.parseInt(parts[2]);
			mygame.board.opp.iLose = Integer.parseInt(parts[3]);
			mygame.board.opp.iDraw = Integer.parseInt(parts[4]);
			mygame.board.opp.iLastWin = Integer.parseInt(parts[5]);
			mygame.board.opp.iLastLose = Integer.parseInt(parts[6]);
			mygame.board.opp.iLastDraw = Integer.parseInt(parts[7]);
			mygame.board.opp.iStreak = Integer.parseInt(parts[8]);
			mygame.board.opp.iRank = Integer.parseInt(parts[9]);
			mygame.board.opp.setDisplayString(getResources());
		} else if (parts[0].equals("P")) {
			mygame.board.opp.iCountry = Integer.parseInt(parts[1]);
			mygame.board.opp.iRating = Integer.parseInt(parts[2]);
			mygame.board.opp.cName = parts[3];
			final int iLength = parts.length;
			for (int j = 4; j < iLength; j++)
				mygame.board.opp.cName += " " + parts[j];
			// The profile completes the handshake. The creator then builds and sends the board in
			// tryStartGame, while the joiner waits for "B".
			setGameState(4);
			mygame.g_iEarlyGiveUp = 0;
			mygame.board.me.iResult = -1;
			tryStartGame();
		} else if (parts[0].equals("R")) {
			final int iRemoteVerCode = Integer.parseInt(parts[1]);
			// If this side is newer and the match is friendly, the match is cancelled. If this
			// side is older, it always leaves and opens the store page. If this side is newer in a
			// public match, nothing is sent here.
			if (verCode != iRemoteVerCode) {
				if (verCode > iRemoteVerCode) { 	//requested with friendly match invitation
					if (bFriendlyMatch) {		//cancel if version mismatched
							leaveRoom();
							mygame.g_bAutoMatching = false;
							try {
								Toast.makeText(getApplicationContext(),
										R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion,
										Toast.LENGTH_SHORT).show();
							} catch (Exception e2) {
							}
					}
				}
				else {	//normal player should update its version
					leaveRoom();
					mygame.g_bAutoMatching = false;
					try {
						Toast.makeText(getApplicationContext(),
								R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion,
								Toast.LENGTH_LONG).show();
						startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + getPackageName()))); //open to google play
						} catch (Exception e2) {
						}
				}
			} 
			else { //version matched
				mygame.bFriendlyMatch = bFriendlyMatch;
				mygame.board.me.iResult = -1;
				sendMyProfile();
				setGameState(3);
				
				// Matching wait is logged by rating class (rating / 1000) when the class is below
				// 40, the wait is 2–89 s, and debug is off. Rating 8500 gives "channel08", and
				// 12500 gives "channel12".
				final long elapsed = (curTime - lastAutoMatchCreateTime) / 1000;
				int classNo = mSaveGame.iGetRating() / 1000;
				if (bDebug)
					Log.e(TAG, "Elapsed Time : " + elapsed);
				String str;
				if (classNo < 40 && elapsed > 1 && elapsed < 90 && !bDebug) {
					if (classNo < 10) 
						str = "channel0" + classNo;
					else
						str = "channel" + classNo;
					
					Bundle data = new Bundle();
					data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, str);
					data.putLong(FirebaseAnalytics.Param.VALUE, elapsed);
					mFirebaseAnalytics.logEvent("select_content", data);
				}
			}
		}
	}
	
	/* Called when sign in is successful. Loads the player, the cloud game state
	 * and the leaderboard. */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		if (bDebug)
			Log.e(TAG, "onConnected");
		bConnecting = true;
		mSignedInAccount = googleSignInAccount;
		mAchievementsClient = Games.getAchievementsClient(this, mSignedInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(this, mSignedInAccount);
		
		Games.getPlayersClient(this, mSignedInAccount).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
			@Override
			public void onComplete(Task<Player> task) {
				bConnecting = false;
				if (task.isSuccessful()) {					
					Player p = task.getResult();
					if (p != null) {
						myName = p.getDisplayName();
						myID = p.getPlayerId();
						loadFromCloud();
						if (mygame != null) {
							GameBoard b = mygame.board;
							if (b != null) {
								b.me.cName = myName;
							}
						}
						if (Assets.gpMyRank == null) 
							if (mLeaderboardsClient != null) {
								mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(
										getString(R.string.leaderboard), 
										LeaderboardVariant.TIME_SPAN_ALL_TIME, 
										LeaderboardVariant.COLLECTION_PUBLIC)
										.addOnSuccessListener(mPlayerScoreResultCallback);
							}
						if (mPublic != null) 
							if (mLeaderboardsClient != null) {
								mPublic.bConnecting = true;
								mLeaderboardsClient.loadTopScores(getString(R.string.leaderboard),
										LeaderboardVariant.TIME_SPAN_ALL_TIME, 
										LeaderboardVariant.COLLECTION_PUBLIC, 
										10).addOnSuccessListener(mPublic);
							}
						return;
					}
				}

				onConnectionFailed();
				signOut();
			}
		});
	}
	
	/**
	 * Clears all three sign-in objects together, which makes isSignedIn false.
	 */
	public void onConnectionFailed() {	// Called when sign in connection fails
		if (bDebug)
			Log.e(TAG, "onConnectionFailed");
		bConnecting = false;
		// Clear the sign-in state
		mSignedInAccount = null;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
	}
	
	/**
	 * Tries a silent sign-in first and opens the sign-in UI only if that fails. The UI result
	 * comes back through onActivityResult under RC_SIGN_IN.
	 */
	void startUserInitiatedSignIn() {
		if (bConnecting) {
			if (bDebug)
				Log.e(TAG, "startUserInitiatedSignIn. bConnecting == true");
			bConnecting = false;//bConnecting thread may block everything. So unblock connection.
			return;
		}
		bConnecting = true;
		try {
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
				public void onComplete(Task<GoogleSignInAccount> task) {
					bConnecting = false;
					if (task.isSuccessful()) {
						if (bDebug)
							Log.e(TAG, "signInSilently(): success");
						onConnected(task.getResult());
					} else 
						try {
							startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
						} catch (Exception e2) {
							if (bDebug) Log.e(TAG, "Exception on startAcitivity.");
						}
				}
			});
		} catch (Exception e2) {
			bConnecting = false;
		}
	}
	void startOnlineGame() {
		// The disconnect flag is reset per match, so a drop in an earlier match doesn't count
		// against this one.
		bDisconnectedOnGame = false;
		if (mygame != null)
			mygame.startOnlineGame();
	}

	/**
	 * If a match is running, it finishes with reason 5 before leaving. leaveRoom also clears a
	 * search still in progress.
	 */
	void onOpponentLeft() {
		if (mygame != null)
			if (mygame.g_iGameMode == 2)
				mygame.onMultiFinished(5);
		leaveRoom();
	}

	/**
	 * During a match, a drop on our own side is refused as a win once disconnect wins number at
	 * least 5 and at least a fifth of all wins. For example, 6 and 30 is blocked (state 9), while
	 * 6 and 31 counts. Counted drops raise iDissWin except in friendly matches. Outside a match,
	 * the room is simply left.
	 */
	void onDisconnected() {
		boolean bOnGame = false;
		if (mygame != null)
			if (mygame.g_iGameMode == 2)
				bOnGame = true;
		if (bOnGame) {
			if (bDisconnectedOnGame)			//too many wins by disconnection
				if (mSaveGame.iDissWin >= 5)
					if (mSaveGame.iDissWin * 5 >= mSaveGame.iWin) {
						leaveRoom();
						setGameState(9);
						return;
					}						
			
			if (bDisconnectedOnGame) 	//friendly matches are not counted
				if (!bFriendlyMatch)
					mSaveGame.iDissWin++;
			onOpponentLeft();
		} else {
			leaveRoom();
			setGameState(0);
		}
	}
	
	void tryStartGame() {
		// Only the creator, and only in state 4, builds and sends the board. This runs after both
		// the profile and any rematch handshake are done.
		if (mygame == null)
			return;
		if (bCreator)
			if (mygame.gameState == 4) {
				sendGameBegin();
				setGameState(5);
				sendMyInfo();
				startOnlineGame();
			}
	}
	
	/**
	 * Called once a leaderboard load finishes, so the scroll list can recount its rows.
	 */
	public void onLeaderboardLoaded() {
		if (mygame != null) {
			LeaderboardScroll tab = mygame.tabinfoLeaderboard;
			if (tab != null)
				tab.refreshMaxIndex();
		}
	}
	
	private void loadMoreLeaderboard() {
		// Pages 25 more scores at most every 3 s. It needs a buffer from an earlier load and no
		// load in progress.
		if (curTime - lastLoadMoreHighScoreTime > 3000) 
			if (mLeaderboardsClient != null) {
				LeaderboardScoreBuffer scoreBuffer = mPublic.scorebuffer;
				if (scoreBuffer != null && !mPublic.bConnecting) {
					lastLoadMoreHighScoreTime = curTime;
					mPublic.bConnecting = true;
					mLeaderboardsClient.loadMoreScores(scoreBuffer, 25, 0).addOnSuccessListener(mPublic);
				}
			}
	}
	
	/**
	 * Prefers launching the Play Store app with a browsable view intent for the developer page.
	 * Otherwise, or if the store isn't installed, it returns a plain view intent.
	 */
	public final Intent shopDeveloperSiteGoogle() {
	    try {
	        if (getPackageManager().getApplicationInfo("com.android.vending", 0).packageName
					.equals("com.android.vending")) {
	            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
	            if (intent != null) {
	                intent.setAction(Intent.ACTION_VIEW);
		            intent.addCategory(Intent.CATEGORY_BROWSABLE);         
	                intent.setData(Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
				    return intent;
			    }
		    }        
	    }  catch (PackageManager.NameNotFoundException localNameNotFoundException) {}     

		return new Intent(Intent.ACTION_VIEW, Uri.parse ("http://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
	}
	
	public void saveSetting() {
		saveSetting(false);
	}
	
	/**
	 * Always saves locally. The cloud copy is written when signed in and either forced or more
	 * than 40 s after the last cloud write.
	 */
	public void saveSetting(boolean bForceUpdate) {
		saveLocal();
		boolean bCloudNeedUpdate = false;
		if (isSignedIn()) 
			if (bForceUpdate || curTime - lastCloudSaveTime > 40000)
				bCloudNeedUpdate = true;			
		if (bCloudNeedUpdate) {
			lastCloudSaveTime = curTime;
			saveToCloud();
		}
	}
	
	/**
	 * The profile is read from and written to the activity's private preferences under the
	 * "gamestate" key.
	 */
	public void loadLocal() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		mSaveGame = new PlayerProfile(pref, "gamestate");
	}

	private void saveLocal() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		mSaveGame.save(pref, "gamestate");
	}
	/**
	 * Reads the "savedgame" field from Users/<id>. The loaded flag is set after the read whether
	 * it succeeded, failed or found no document, so later cloud saves can go ahead.
	 */
	void loadFromCloud() {	//should be called after logging in
		if (myID == null) return;
		if (myID.length() < 5) return;
		if (db == null) return;
		db.collection("Users").document(myID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(Task<DocumentSnapshot> task) {
				if (task.isSuccessful()) {
					final DocumentSnapshot document = task.getResult();
					if (document != null) {
						if (document.exists()) 
							processStateLoaded(document.getString("savedgame"));
					} else 
						if (bDebug) Log.e(TAG, "No such document");				
				} else if (bDebug) Log.e(TAG, "get failed with ", task.getException());
				mAlreadyLoadedState = true;
				//a match asked for before sign-in starts now, whether or not a state was stored and read
				if (bNeedToStartAutomatchAfterSignIn) {
					bNeedToStartAutomatchAfterSignIn = false;
					if (mygame != null)
						mygame.g_bStartOnlineMatch = true;
				}
			}
		});
	}
	
	/**
	 * Keeps the local music, sound and hand-style settings. The server copy wins when the local
	 * profile belongs to another or unknown ID, has fewer resets, or has equal resets and fewer
	 * games. Example: local 1 reset and 40 games against server 1 reset and 35 games keeps local;
	 * a tie also keeps local.
	 */
	private void processStateLoaded(String strState) {
		if (strState == null) {
			mAlreadyLoadedState = true;
			return;
		}
		if (bDebug)
			Log.e(TAG, "OnStateLoaded OK");
		
		PlayerProfile loaded = null;
		try {
			// A save that cannot be parsed is ignored, and the local profile stays in use.
			loaded = new PlayerProfile(strState);
		} catch (Exception e) {
			if (bDebug)
				Log.e(TAG, "OnStateLoaded Error");
			mAlreadyLoadedState = true;
			return;
		}		
		
		loaded.musicDisabled = mSaveGame.musicDisabled;
		loaded.soundDisabled = mSaveGame.soundDisabled;
		loaded.iHandStyle = mSaveGame.iHandStyle;
		
		boolean bServerWins = false;
		if (mSaveGame.myID != null && mSaveGame.myID.equals(myID)) {
			if (loaded.iReset > mSaveGame.iReset)
				bServerWins = true;
			else if (loaded.iReset == mSaveGame.iReset)
				if (loaded.getGameCount() > mSaveGame.getGameCount())
					bServerWins = true;
		} else
			bServerWins = true;
		if (bDebug)
			Log.e(TAG, "Server win : " + bServerWins);
		
		if (bServerWins) {
			mSaveGame = loaded;
			// The adopted profile is stamped with the current ID so later comparisons recognise
			// it, then refreshed on screen and stored locally.
			mSaveGame.myID = myID;
			if (mygame != null)
				mygame.convertFromSaveGameToMe();
			saveLocal();
		}
		mAlreadyLoadedState = true;
	}
	
	/**
	 * Writes the whole serialized profile and replaces the document, without merging. Write
	 * failures are not reported.
	 */
	void saveToCloud() {
		if (mSaveGame == null) return;
		if (mSaveGame.strToString == null) return;
		//do not overwrite the cloud state before it has been loaded
		if (!mAlreadyLoadedState) return;
		if (bDebug)
			Log.e(TAG, "saveToCloud");
		if (myID == null) return;
		if (myID.length() < 5) return;
		
		try {
			final Map<String, Object> data = new HashMap<>();
			data.put("savedgame", mSaveGame.strToString);
			db.collection("Users").document(myID).set(data);
		} catch (Exception e) { 
		}
	}
	
	// Loads a new interstitial if none is loaded yet
	public void requestNewInterstitial() {
		// Skips the request while an ad is already loaded. The request time feeds the 30 s
		// throttle in showInterstitial.
		if (interstitial != null)
			if (!interstitial.isLoaded()) {
				lastInterRequestTime = curTime; 
				interstitial.loadAd(new AdRequest.Builder().build());
			}
	}
	
	private void signOut() {
		if (bDebug)
			Log.e(TAG, "signOut");
		// Refused while another sign-in or sign-out is marked, only clearing the mark. On
		// completion, the sign-in objects are cleared whether or not the sign-out succeeded.
		if (bConnecting) {
			bConnecting = false;//bConnecting thread may block everything. So unblock connection.
			return;
		}
		bConnecting = true;
		try {
			mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
				public void onComplete(Task<Void> task) {
					bConnecting = false;
					if (task.isSuccessful() && bDebug)
						Log.e(TAG, "signOut() : success");
					onConnectionFailed();
				}
			});
		} catch (Exception e2) {
			bConnecting = false;
		}
	}

	
}
