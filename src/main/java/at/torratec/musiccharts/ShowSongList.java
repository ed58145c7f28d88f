/*
 * Shows the songs of one chart list as a list beside an embedded YouTube player, and plays the
 * songs in list order by their YouTube ids. onCreate opens the database and loads the id list.
 * onResume rebuilds the views, starts an optional background worker and restores the list
 * position. The worker fetches missing ids for songs on its own thread and posts progress to
 * backgroundThreadHandler. That handler requeries the list cursor, reloads the id list and cues
 * the first playable song once the player is ready. A menu action runs the same lookup for every
 * song behind a progress dialog, reporting through updateThreadHandler.
 */
package at.torratec.musiccharts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.torratec.musiccharts.data.SongsSimpleCursorAdapter;
import at.torratec.musiccharts.db.DBManager;
import at.torratec.musiccharts.settings.GlobalSettings;

import com.google.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ShowSongList extends YouTubeBaseActivity implements Runnable, YouTubePlayer.OnInitializedListener {

	ListView songListView = null;
	/**
	 * Chart list id taken from the launching intent's "chartListID" extra; it keys every database
	 * query here.
	 */
	Integer charts_id = -1;

	DBManager db = null;

	/**
	 * Created anew by each full update; updateThreadHandler reads it, so it must exist before that
	 * thread posts its first message.
	 */
	ProgressDialog progressDialog;
	/**
	 * Cursor shown by the list adapter; the handlers call requery() on it so rows fetched in the
	 * background appear.
	 */
	Cursor songsQuery = null;

	/**
	 * True from the start of the worker until the end of run(); while set, the full-update menu
	 * action is refused.
	 */
	Boolean backgroundRetrieverThreadActive = false;
	Thread dataGrabberThread;
	// specifies, if the background worker should do the work (if set to false,
	// the work is aborted (and the thread finishes)
	Boolean doBackgroundRetrieverWork;

	/**
	 * First visible list row at the last item click, passed to setSelection() in onResume.
	 */
	Integer scrollPosition = -1;

	/**
	 * Both flags are read from the database in setupGui and stay null before it first runs.
	 */
	Boolean automaticBackgroundThread;
	Boolean showAndDownloadPreviewImages;

	YouTubePlayer player = null;

	ImageButton butPlayPause;
	LinearLayout linLayoutMain;
	LinearLayout linLayoutSongList;
	LinearLayout linLayoutBase;
	AdView adViewConcert;
	YouTubePlayerView youTubeView;

	SongsSimpleCursorAdapter songListViewAdapter;

	/**
	 * Index into songs of the current or last chosen song, also used as the highlighted list
	 * position.
	 */
	int songId;
	Boolean autoPlayNextSong;

	Boolean fullscreen = false;

	Handler checkWhichSongIsPlayingHandler = new Handler();
	Boolean checkWhichSongIsPlayingHandlerIsActivated = false;
	int checkWhichSongIsPlayingHandlerPeriod = 3000;

	// This array list contains the youtube ids of the songs
	ArrayList<String> songs = new ArrayList<String>();

	/**
	 * Stays false until playSong finds a song with an id, so each background refresh keeps trying
	 * to load the first playable song.
	 */
	Boolean initialPlayerLoadAlreadyDone = false;

	private final Handler backgroundThreadHandler = new Handler() {
		public void handleMessage(Message msg) {

			// what 0 is the worker's final report: arg1 is the number of songs looked up, arg2 the
			// failures; with 5 lookups and 5 failures the no-connection toast is shown.
			if (msg.what == 0) {
				// data regrab thread finished successful
				songsQuery.requery();

				// if no youtube data could be found, show message (as no internet connection)
				if (msg.arg1 == msg.arg2) {
					Toast.makeText(getBaseContext(), "Couldn't automatically retrieve youtube data as no internet connection", Toast.LENGTH_LONG).show();
				}
			}

			// what 1 arrives after each song the worker handles.
			if (msg.what == 1) {
				// something changed in the background, thread has found
				// data, refresh screen
				songsQuery.requery();

				refreshSongListContainingYoutubeIds();

				// If the player is not yet initialized, set the initial songId
				if (!initialPlayerLoadAlreadyDone) {
					loadFirstAvailableSongIntoPlayer(true);
				}
			}

		}
	};

	private final Handler updateThreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Final report of the full update, with arg1 successes and arg2 failures.
			if (msg.what == 0) {
				progressDialog.dismiss();
				songsQuery.requery();

				// With max 20 rows and all 20 failed, the connection hint is appended to the
				// toast.
				String toastMsg = "Update finished:\nSuccessful: " + msg.arg1 + "\nNot successful / found: " + msg.arg2;

				// assume, no connection
				if (msg.arg2 == progressDialog.getMax()) {
					toastMsg += "\nCheck your internet connection!";
				}

				Toast.makeText(getBaseContext(), toastMsg, Toast.LENGTH_LONG).show();
			}
			// Progress after each song, with arg1 as the 1-based count of songs done.
			if (msg.what == 1) {
				// Only write the message to the progress bar if its currently
				// visible.
				if (progressDialog.isShowing()) {
					progressDialog.setProgress(msg.arg1);
					progressDialog.setMessage("Retrieving song " + msg.arg1);
				}
			}
		}
	};

	/**
	 * getExtras() must hold "chartListID"; the db must be open before the id list and the views
	 * are loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_list);

		this.charts_id = this.getIntent().getExtras().getInt("chartListID");

		db = new DBManager(this);
		db.open();

		refreshSongListContainingYoutubeIds();

		setupGui();
	}

	/**
	 * Replaces the id list with a fresh query result; on any exception the previous list and its
	 * indices stay in use.
	 */
	private void refreshSongListContainingYoutubeIds()
	{
		Lock lock = new ReentrantLock();
		lock.lock();

		try
		{
			songs = db.getYoutubeIdsByChartsId(charts_id);
		} catch (Exception e)
		{
			// errors while querying are ignored, the old list is kept
		}

		lock.unlock();
	}

	/**
	 * setupGui must run first: it sets automaticBackgroundThread, which startDataGrabber unboxes.
	 */
	@Override
	protected void onResume() {
		setupGui();

		// If the background data retriever is set, start it to get youtube ids
		// AFTER the gui is setup!
		startDataGrabber();

		songListView.setSelection(scrollPosition);

		// Read on every resume, so a change made in the settings screen applies on return.
		autoPlayNextSong = GlobalSettings.getBooleanPref("autoplaynextsong",true,this);
		// here: if the youtube player is already initialized, the play item
		// must be set to the playing one
		colorizeSongAndScrollListView(songId);

		// Request interstitial if necessary
		InterstitialManager.requestInterstitialAdByCounter(this, this, "songListInterstitialCounter", 12);
		super.onResume();
	}

	/**
	 * Does nothing when automatic retrieval is off or every song of the chart already has a link.
	 */
	private void startDataGrabber() {
		if (automaticBackgroundThread) {
			Cursor c = db.querySongsWithoutYoutubeLink(charts_id);
			startManagingCursor(c);
			// only start grabber if there is something to grab
			if (c.getCount() > 0) {
				// Setting the flag to true again revives a worker that onStop told to stop, so
				// only one worker thread runs at a time.
				backgroundRetrieverThreadActive = true;
				doBackgroundRetrieverWork = true;
				// A worker that onStop asked to stop and that still runs simply goes on.
				if (dataGrabberThread == null || !dataGrabberThread.isAlive()) {
					dataGrabberThread = new Thread(this);
					dataGrabberThread.start();
				}
			}
		}
	}

	/**
	 * Adds a single entry, item id 0, which onContextItemSelected handles.
	 */
	private void setupContextMenu()
	{
		// Register contextMenu to listView
		songListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					public void onCreateContextMenu(ContextMenu menu, View v,
													ContextMenu.ContextMenuInfo menuInfo) {

						menu.setHeaderTitle("Actions");
						menu.setHeaderIcon(R.drawable.icon);

						menu.add(0, 0, 0, "Play video with Youtube App");

					}

				});
	}

	/**
	 * Returns true and shows a toast while the background worker runs, so callers can skip
	 * starting a second lookup.
	 */
	public Boolean isbackgroundRetrieverThreadActive() {
		Boolean b;
		if (backgroundRetrieverThreadActive) {
			Toast.makeText(getBaseContext(), "Already grabbing data, please wait a little!",
					Toast.LENGTH_LONG).show();
			b = true;
		} else {
			b = false;
		}

		return b;

	}

	/**
	 * For a cursor-backed list, menuInfo.id is the row's _id, which identifies the song in the
	 * database.
	 */
	public boolean onContextItemSelected(MenuItem aItem) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem
				.getMenuInfo();
		Integer songid = (int) menuInfo.id;

		switch (aItem.getItemId()) {

			case 0:
				String youtubeid = db.getYoutubeId(songid);
				if (youtubeid == null || youtubeid.equals("")) {
					Toast.makeText(
							getBaseContext(),
							"No Youtube video available, please update!!",
							Toast.LENGTH_LONG).show();
				} else {
					// The vnd.youtube scheme is handled by the YouTube app; the resolve check
					// below avoids starting an intent that nothing can receive.
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("vnd.youtube:" + youtubeid));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Verify it resolves
					PackageManager packageManager = getBaseContext()
							.getPackageManager();
					List<ResolveInfo> activities = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
					if (activities.size() == 0) {
						Toast.makeText(
								getBaseContext(),
								"Sorry, but it seems you don't have android youtube app installed!",
								Toast.LENGTH_LONG).show();
					} else {
						getBaseContext().startActivity(i);
					}
				}

				break;

		}

		// Returning false lets other handlers still see the selection.
		return false;
	}

	/**
	 * Runs a YouTube id and preview lookup for every song of the chart, not only those without a
	 * link, and shows a dialog that cannot be cancelled until the final message arrives.
	 */
	private void retrieveAllYoutubeIds(Integer chartsid) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Retrieving song 1");
		progressDialog.setTitle("Updating Youtube data..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		// The dialog's max is the list cursor's row count, which updateThreadHandler later
		// compares with the failure count.
		progressDialog.setMax(songsQuery.getCount());
		progressDialog.setCancelable(false);
		progressDialog.show();

		Thread thread = new Thread() {

			public void run() {
				// A cursor of its own, as the list moves songsQuery while it binds rows.
				Cursor songsQuery = db.querySongsOverview(chartsid);
				Integer successful = 0;
				Integer notSuccessful = 0;
				for (int i = 0; i < songsQuery.getCount(); i++) {

					songsQuery.moveToPosition(i);

					Integer songid = songsQuery.getInt(songsQuery
							.getColumnIndex("_id"));

					if (GlobalSettings.getYoutubeIDAndPreviewPic(songid, db,
							showAndDownloadPreviewImages)) {
						successful++;
					} else {
						notSuccessful++;
					}

					// Sends a progress message after each song whether the lookup succeeded or
					// failed.
					updateThreadHandler.sendMessage(GlobalSettings.getMessage(1,
							i + 1, 0));


				}
				songsQuery.close();

				// Sent once after the loop, with arg1 successes and arg2 failures.
				updateThreadHandler.sendMessage(GlobalSettings.getMessage(0,
						successful, notSuccessful));
			}
		};

		thread.start();
	}

	/**
	 * Called from both onCreate and onResume; each call queries a fresh cursor, builds a new
	 * adapter and initializes the player view again.
	 */
	private void setupGui() {
		// Set the title of the charts
		setTitle("Music Charts Deluxe: " + db.getChartsName(this.charts_id));

		songListView = (ListView) this.findViewById(R.id.songList);
		setupContextMenu();

		this.automaticBackgroundThread = db
				.getAutomaticDataRetrieverAsBool();
		this.showAndDownloadPreviewImages = db.getShowPreviewImagesAsBool();

		// The cursor is kept in a field so that it can be refreshed
		// with requery() from the handlers
		songsQuery = db.querySongsOverview(charts_id);
		// Managed by the activity, so the cursor follows its lifecycle.
		startManagingCursor(songsQuery);
		
		// Each column in columns fills the view at the same index in names.
		String[] columns = new String[] { "rank",
				"interpret", "title",
				"youtubeid" };
		
		int[] names = new int[] { R.id.position, R.id.artist, R.id.title,
				R.id.songPic };
		
		songListViewAdapter = new SongsSimpleCursorAdapter(this, R.layout.song_list_row, songsQuery,
				columns, names, showAndDownloadPreviewImages);
		
		songListView.setAdapter(songListViewAdapter);

		// The clicked position becomes songId, so list order must match the order of the songs
		// list.
		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, final View v,
									int position, long id) {
				scrollPosition = songListView.getFirstVisiblePosition();
				v.setSelected(true);

				songId = position;
				playSong(true);
			}
		});

		final ImageView imgLastFm = (ImageView) this
				.findViewById(R.id.imgLastFm);

		imgLastFm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.last.fm"));
				startActivity(intent);
			}
		});

		// if its the last.fm charts, display the last.fm logo
		if (this.db.getChartsName(charts_id).contains("Last.fm")) {
			// The Last.fm logo is shown only when the chart's name contains "Last.fm".
			imgLastFm.setVisibility(View.VISIBLE);
		} else {
			imgLastFm.setVisibility(View.GONE);
		}

		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// Initialization reports back to onInitializationSuccess or onInitializationFailure.
		youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

		// Setup previous playing button
		ImageButton butPrevious = (ImageButton) this
				.findViewById(R.id.songsPrevious);
		butPrevious.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playPreviousSong();
			}
		});

		// Setup next playing button
		ImageButton butNext = (ImageButton) this.findViewById(R.id.songsNext);
		butNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playNextSong();
			}
		});

		butPlayPause = (ImageButton) this.findViewById(R.id.songsPlayPause);
		butPlayPause.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playOrPausePlayer();
			}

		});

		linLayoutBase = (LinearLayout) this.findViewById(R.id.baseLayout);
		linLayoutMain = (LinearLayout) this.findViewById(R.id.linLayoutMain);
		linLayoutSongList = (LinearLayout) this.findViewById(R.id.linLayoutSongList);
		// These views must be found before doLayout, which changes their layout params.
		adViewConcert = (AdView) findViewById(R.id.adViewConcerts);

		doLayout();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_songlist, menu);
		return true;
	}

	/**
	 * Always returns true, marking each item as handled, including unknown ones.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {

			case R.id.settingsSongList:

				intent = new Intent(this, ShowSettings.class);
				startActivity(intent);

				break;

			case R.id.exploreSongList:

				intent = new Intent(this, ShowExplore.class);
				intent.putExtra("chartListID", charts_id);
				startActivity(intent);

				break;

			case R.id.updateallyoutubedata:
				// The full update is refused while the background worker runs.
				if (!isbackgroundRetrieverThreadActive()) {
					retrieveAllYoutubeIds(charts_id);
				}

				break;

			default:
				break;

		}

		return true;
	}

	/**
	 * Picks the lowest index whose id is not null; with ids [null, null, "x"] songId becomes 2.
	 * With no id at all nothing is loaded.
	 */
	private void loadFirstAvailableSongIntoPlayer(Boolean immediatelyPlayTheSong) {
		// load the first song that has a youtube id
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i) != null) {
				songId = i;
				playSong(immediatelyPlayTheSong);
				break;
			}
		}
	}

	/**
	 * Body of the background retriever. doBackgroundRetrieverWork is checked after each song, so
	 * an abort takes effect once the current song has finished. The worker owns its cursor and
	 * database, so it may outlive the activity's stop and destroy.
	 */
	@Override
	public void run() {
		// Opens its own DBManager, so closing the activity's db in onDestroy doesn't affect this
		// thread.
		DBManager db = new DBManager(this).open();
		Cursor c = db.querySongsWithoutYoutubeLink(charts_id);
		// The cursor only holds songs that had no link when the worker started.
		if (c.getCount() > 0) {
			Integer successful = 0;
			Integer notSuccessful = 0;
			for (int i = 0; i < c.getCount(); i++) {

				c.moveToPosition(i);
				Integer songid = c.getInt(c.getColumnIndex("_id"));

				if (GlobalSettings.getYoutubeIDAndPreviewPic(songid, db,
						showAndDownloadPreviewImages)) {
					successful++;
				} else {
					notSuccessful++;
				}

				// Tell the main thread to refresh (this refreshes without
				// successful/notsuccessful message, just refresh view)
				backgroundThreadHandler.sendMessage(GlobalSettings.getMessage(1, 0, 0));

				// Checked after the refresh message, so the song just done still shows in the
				// list.
				if (!doBackgroundRetrieverWork) {
					break;
				}
			}

			// Report the result only if the work was not aborted
			if (doBackgroundRetrieverWork) {
				// arg1 is the total looked up, not the successes; the handler compares it with the
				// failures.
				backgroundThreadHandler.sendMessage(GlobalSettings.getMessage(0, c.getCount(), notSuccessful));
			}

		}

		c.close();
		db.close();
		// Reset even after an abort, which lets the full update run again.
		backgroundRetrieverThreadActive = false;
	}

	/**
	 * Only asks the worker to stop; the thread is not joined or interrupted.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (dataGrabberThread != null) {
			// The worker ends on its own once the song in progress is finished; onResume lets a
			// worker that still runs go on.
			doBackgroundRetrieverWork = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	/**
	 * Toggles by the player's current state; the icon follows through the playback listener.
	 */
	public void playOrPausePlayer() {
		// Does nothing until the player is initialized.
		if (player == null)
			return;

		if (player.isPlaying()) {
			player.pause();
		} else {
			player.play();
		}
	}

	/**
	 * Called only from player listeners, after player has been set.
	 */
	public void setImageOnPlayOrPauseImageButton() {
		if (player.isPlaying()) {
			butPlayPause.setImageResource(R.drawable.ic_media_pause);
		} else {
			butPlayPause.setImageResource(R.drawable.ic_media_play);
		}
	}

	/**
	 * Does nothing before the player is ready or when the chosen song has no id; songId must be a
	 * valid index into songs.
	 */
	public void playSong(Boolean immediatelyPlayTheSong) {

		if (player == null)
			return;

		String youtubeVideoId = songs.get(songId);

		if (youtubeVideoId == null)
		{
			// No youtube id available
			return;
		}

		initialPlayerLoadAlreadyDone = true;

		// Highlight the playing song
		colorizeSongAndScrollListView(songId);

		// loadVideo starts playback at once; cueVideo only prepares the video until play is
		// pressed.
		if (immediatelyPlayTheSong) {
			player.loadVideo(youtubeVideoId);
		} else {
			player.cueVideo(youtubeVideoId);
		}
	}

	/**
	 * With 10 songs the index stops at 9; a next song without an id is skipped over silently but
	 * songId still moves on.
	 */
	public void playNextSong() {
		if (songId < songs.size() - 1) {
			songId++;
			playSong(true);
		}

	}

	/**
	 * Stops at index 0; like next, it moves songId even when that song has no id.
	 */
	public void playPreviousSong() {
		if (songId != 0) {
			songId--;
			playSong(true);
		}
	}

	/**
	 * Marks the row in the adapter and moves the list to show it.
	 */
	public void colorizeSongAndScrollListView(int songId) {
		songListViewAdapter.setSelectedIndex(songId);
		songListView.setSelection(songId);
	}

	/**
	 * Offers to open the YouTube app's store page, since the embedded player needs that app.
	 */
	public void showYoutubeNotFoundDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Video player couldn't be initialized");

		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(5, 5, 5, 5);

		TextView txtMessage = new TextView(this);
		txtMessage.setText("Unfortunately the video player couldn't be initialized!" +
				"\nThis app needs the Youtube App installed on your device to work properly." +
				"\n\nTo solve this problem go to the Play Market and install / update the Youtube App.");

		body.addView(txtMessage);

		// Put body into a scrollview
		ScrollView scroll = new ScrollView(this);
		scroll.addView(body);
		alert.setView(scroll);

		alert.setNegativeButton("Ok, thx for info",
				null);

		alert.setPositiveButton("OK, go to market now..",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent goToMarket = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.google.android.youtube"));

						startActivity(goToMarket);
					}
				}
		);

		alert.show();
	}

	/**
	 * The song list is hidden because nothing in it could be played.
	 */
	public void onInitializationFailure(YouTubePlayer.Provider provider, final YouTubeInitializationResult errorResult)
	{
		// Hide the playlist
		linLayoutSongList.setVisibility(View.GONE);

		showYoutubeNotFoundDialog();
	}

	/**
	 * Stores the player, attaches listeners for the play/pause icon, autoplay and fullscreen, then
	 * loads the first song with an id.
	 */
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

		// A restored player is taken on too, as this activity's field is still empty then.
		player = youTubePlayer;

		player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

			public void onStopped() {
			}

			public void onSeekTo(int newPositionMillis) {
			}

			public void onPlaying() {
				setImageOnPlayOrPauseImageButton();
			}

			public void onPaused() {
				setImageOnPlayOrPauseImageButton();
			}

			public void onBuffering(boolean isBuffering) {
			}

		});
		player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

			public void onVideoStarted() {
			}

			public void onVideoEnded() {
				if (autoPlayNextSong) {
					playNextSong();
				}
				setImageOnPlayOrPauseImageButton();
			}

			public void onLoading() {
			}

			public void onLoaded(String videoId) {
			}

			public void onError(YouTubePlayer.ErrorReason errorReason) {
			}

			public void onAdStarted() {
			}

		});

		// With a custom fullscreen layout the player leaves the layout to the app, and the
		// listener below rebuilds it through doLayout.
		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

			public void onFullscreen(boolean _isFullscreen) {
				fullscreen = _isFullscreen;
				doLayout();
			}
		});

		loadFirstAvailableSongIntoPlayer(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		doLayout();
	}

	/**
	 * Sets the player, song list and ad layout for the fullscreen state and the current
	 * orientation; relies on the views found in setupGui.
	 */
	private void doLayout() {
		LinearLayout.LayoutParams playerParams =
				(LinearLayout.LayoutParams) youTubeView.getLayoutParams();
		LinearLayout.LayoutParams mainParams =
				(LinearLayout.LayoutParams) linLayoutMain.getLayoutParams();
		LinearLayout.LayoutParams songListParams =
				(LinearLayout.LayoutParams) linLayoutSongList.getLayoutParams();

		// In fullscreen the player fills the screen and the list and ad are hidden.
		if (fullscreen) {
			// When in fullscreen, the visibility of all other views than the
			// player should be set to GONE.
			playerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			playerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			linLayoutSongList.setVisibility(View.GONE);
			adViewConcert.setVisibility(View.GONE);
		} else {
			adViewConcert.setVisibility(View.VISIBLE);
			linLayoutSongList.setVisibility(View.VISIBLE);

			// Portrait stacks the player above the list; landscape puts them side by side, with
			// the player taking the remaining width.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				linLayoutMain.setOrientation(LinearLayout.VERTICAL);
				mainParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				mainParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				mainParams.weight = 1;

				linLayoutBase.setOrientation(LinearLayout.VERTICAL);
				playerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				playerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				playerParams.weight = 0;
				songListParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				songListParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			} else {
				linLayoutMain.setOrientation(LinearLayout.HORIZONTAL);
				mainParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				mainParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				mainParams.weight = 1;

				linLayoutBase.setOrientation(LinearLayout.VERTICAL);
				playerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				playerParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				playerParams.weight = 1;

				// convert dp to px for the width of the song list in landscape

				int dp = 320;

				DisplayMetrics dm = getResources().getDisplayMetrics();
				// applyDimension multiplies dp by the screen density, so at density 1.5 the 320 dp
				// list is 480 px wide.
				int songListWidthPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));

				songListParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				songListParams.width = songListWidthPx;
			}
		}
	}
}
