/*
 * Plays one song's YouTube video in its own screen. onCreate reads the song id from the launching
 * intent, opens the database, looks up the video id, interpret and title, starts the player's
 * asynchronous initialization and sets the window title. When initialization succeeds, the
 * callback stores the player and playSong loads the video. When it fails, a dialog offers to open
 * the YouTube app's market page. The database connection stays open for the activity's whole
 * lifetime and is closed in onDestroy.
 */
package at.torratec.musiccharts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import at.torratec.musiccharts.db.DBManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class ShowExplorePlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener  {
	YouTubePlayerView youTubeView;
	YouTubePlayer player = null;	
	String youtubevideoid = null;
	int songId;
	DBManager db = null;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_player);
        
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; a missing "songIdKey" gives the Bundle default of 0.
        songId = getIntent().getExtras().getInt("songIdKey");
        db = new DBManager(this);
        db.open();
        // The video id is read before initialize is called, so it is already set whenever the
        // success callback arrives.
        youtubevideoid = db.getYoutubeId(songId);
        
        youTubeView = (YouTubePlayerView) findViewById(R.id.explore_player_youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);	
        
        String interpret = db.getInterpret(songId);
    	String title = db.getTitle(songId);
        String pageTitle = "Music Charts Deluxe: ";
        // For example, interpret "A" with title "B" gives "Music Charts Deluxe: A - B"; a null or
        // empty interpret gives "Music Charts Deluxe: B".
        if (interpret != null && !interpret.isEmpty()) {
        	pageTitle += interpret + " - " + title;
        }else{
        	pageTitle += title;
        }
        
        setTitle(pageTitle);
 
    }
    
    public void playSong(){
    	// Nothing is loaded until the success callback has stored a player and the database
    	// returned a video id.
    	if(player != null && youtubevideoid != null){
    		player.loadVideo(youtubevideoid);
    	}
    }
    
    public void showYoutubeNotFoundDialog(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Video player couldn't be initialized");
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(5, 5, 5, 5);
        
        TextView txtMessage = new TextView(this);
        txtMessage.setText("Unfortunately the video player couldn't be initialized!" +
        		"\nThis app needs the Youtube App installed on your device to work properly." +
        		"\n\nTo solve this problem go to the Play Market and install / update the Youtube App."
        );
        body.addView(txtMessage);
        
        // The message sits inside a ScrollView so it can scroll when the text is taller than the
        // screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(body);
        
        alert.setView(scroll);
        // A null listener means this button only dismisses the dialog.
        alert.setNegativeButton("Ok, thx for info", null);
        alert.setPositiveButton("OK, go to market now..",
        new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube"));
                	startActivity(goToMarket);
                }
        });
        alert.show();
    }

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		showYoutubeNotFoundDialog();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
		// On a restored player the field is left unchanged, so playSong only loads a video if a
		// player was stored earlier.
		if (!wasRestored) {
			player = youTubePlayer;
		}
		playSong();
	}
	
	@Override
	 protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        db.close();
    }

}
