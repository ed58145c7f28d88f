/*
 * Shows one song at a time with its chart name, country flag, rank, title, artist and preview
 * image, all read from a local database. Started with chartListID -1, it offers random songs from
 * any chart and from the current country; given a chart id, it hides those two buttons and draws
 * only from that chart. Each pick sets songId, charts_id and countryId before loadNextSongToGUI
 * fills the views. If the song has no YouTube id yet, a worker thread with its own database
 * fetches it and the preview, then messages guiHandler to redraw the picture.
 */
package at.torratec.musiccharts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.torratec.musiccharts.db.DBManager;
import at.torratec.musiccharts.settings.GlobalSettings;

import java.io.File;

public class ShowExplore extends Activity 
{
	Button butExploreNextSong;
	Button butExploreNextSongThisCharts;
	Button butExploreNextSongThisCountry;
	ImageView songPic;
	ImageView imgLastFm;
	ImageView countryImage;
	TextView countryName;
	TextView rank;
	TextView title;
	TextView artist; 
		
	/**
	 * Set from the intent; -1 means no chart was chosen. After each pick it holds the chart of the
	 * song that was picked.
	 */
	Integer charts_id = -1;
	/**
	 * Holds the flag code of the current song's chart, which "next song in this country" queries
	 * by. It is empty until the first pick.
	 */
	String countryId = "";
	
	DBManager db = null;		
	/**
	 * Stays -1 until the first pick. playSong, setSongPic and the grabber all read it.
	 */
	Integer songId = -1;	
	
	Thread grabberThread;
	
	/** Set by onDestroy: a grabber that ends later then leaves the closed screen alone. */
	Boolean destroyed = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore);
        
        charts_id = getIntent().getExtras().getInt("chartListID");
        
        //db 
        db = new DBManager(this);
       	db.open();
       	
    	countryImage = (ImageView) findViewById(R.id.exploreCountryImage);
    	countryName = (TextView) findViewById(R.id.exploreCountryName);
    	rank = (TextView) findViewById(R.id.exploreRank);
    	title = (TextView) findViewById(R.id.exploreTitle);
    	artist = (TextView) findViewById(R.id.exploreArtist);
    	songPic = (ImageView) findViewById(R.id.exploreSongPic);
    	butExploreNextSong = (Button) findViewById(R.id.butExploreNextSong);
    	butExploreNextSongThisCharts = (Button) findViewById(R.id.butExploreNextSongThisCharts);
    	butExploreNextSongThisCountry = (Button) findViewById(R.id.butExploreNextSongThisCountry);
    	
    	butExploreNextSong.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {           	        	
            	// Each button picks a song first and then derives its chart and country from it,
            	// so the other buttons follow the newly shown song.
            	songId = db.getRandomSongId();
            	charts_id = db.getChartsIdBySongId(songId);
            	countryId = db.getChartsCountryFlagBySongId(songId);
            	loadNextSongToGUI(songId);            	           	
            }
        });
    	
    	butExploreNextSongThisCountry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {           	        	
            	songId = db.getRandomSongIdByCountry(countryId);
            	charts_id = db.getChartsIdBySongId(songId);
            	countryId = db.getChartsCountryFlagBySongId(songId);
            	loadNextSongToGUI(songId);            	           	
            }
        });
    	
    	butExploreNextSongThisCharts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Picks within the current chart. Reading the chart back from the song keeps
            	// charts_id consistent with the song that is displayed.
            	songId = db.getRandomSongIdByCharts(charts_id);
            	charts_id = db.getChartsIdBySongId(songId);
            	countryId = db.getChartsCountryFlagBySongId(songId);
            	loadNextSongToGUI(songId); 
            }
        });
    	
    	songPic.setOnClickListener(new View.OnClickListener() {    		
            
    		public void onClick(View v) {
            	playSong();
            }
        });
    	
    	Button butPlayInYoutube = (Button) findViewById(R.id.butExplorePlayInYoutube);
    	
        butPlayInYoutube.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		playSong();
        	}
        });
        
        //Last FM icon
        imgLastFm = (ImageView) findViewById(R.id.imgLastFmExplore);
    	
        imgLastFm.setOnClickListener(new View.OnClickListener() {    		
            
    		public void onClick(View v) {
    			//open url in browser
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.last.fm"));
                startActivity(intent);
            }
        });
               
        //start it up
        if (charts_id == -1) {
        	//enable nextsong buttons        	
	    	butExploreNextSong.setVisibility(View.VISIBLE);
	    	butExploreNextSongThisCountry.setVisibility(View.VISIBLE);
	        // performClick runs the listener immediately, so the first song loads during onCreate.
	        butExploreNextSong.performClick();	        
        } else {
        	//disable next song button
        	butExploreNextSong.setVisibility(View.GONE);
        	butExploreNextSongThisCountry.setVisibility(View.GONE);
        	butExploreNextSongThisCharts.performClick();	        
        }
        
        //toast to show info to user how to play song
	    Toast.makeText(this, "Tap the image to play the song!!", Toast.LENGTH_LONG).show();  
    }
	    
    public void playSong() {
    	// The player needs a stored YouTube id but receives the song id and looks the video up
    	// itself.
    	String videoId = db.getYoutubeId(songId);
    	
    	if (videoId != null) {		        	
	        //Open video window
	        Intent intent = new Intent(getApplicationContext(), ShowExplorePlayer.class);	           	
	        intent.putExtra("songIdKey", songId);	           	
	        startActivity(intent);
        } else {
        	Toast.makeText(getBaseContext(), "No youtube video available", Toast.LENGTH_LONG).show();
        }
    }
      
    public void setSongPic() {
    	String youtubeId = db.getYoutubeId(songId);	        	
    	// A value of 0 selects the default icon and 1 selects a "not found" icon; any other value
    	// leaves the previous image in place.
    	int alreadyTried = db.getAlreadyTriedBySongId(songId);
    	    	
    	//get song preview image if exists
    	File f = GlobalSettings.getPreviewImage(youtubeId);
    	
    	// A cached preview file always takes precedence over the placeholder icons.
    	if (f.exists()) {	
    		songPic.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
    	} else {
    		if (alreadyTried == 0) {
    			//set standard icon
    			songPic.setImageResource(R.drawable.songs_bigicon);
    		}
    		if (alreadyTried == 1) {
    			//set special icon for "no youtube available" 
    			if (youtubeId == null) {
    				songPic.setImageResource(R.drawable.songs_notfound);
    			} else {
    				//set special icon for "no futured youtube image available" 
    				songPic.setImageResource(R.drawable.songs_noimageavailable);
    			}        			
    		}
    	}
    }
    
    public void loadNextSongToGUI(int songId) {
    	countryName.setText(db.getChartsNameBySongId(songId));
    
    	String flag = db.getChartsCountryFlagBySongId(songId);
	    int resID = getBaseContext().getResources().getIdentifier("flag_" + flag, "drawable", getBaseContext().getPackageName());
    	countryImage.setImageResource(resID);    	
    	// Song fields are read by song id, so they always match the song just picked, whatever the
    	// buttons pick later.
    	rank.setText(db.getRank(songId));
	    title.setText(db.getTitle(songId));
	    artist.setText(db.getInterpret(songId));	    	    
	    
	    //set song image if available
	    setSongPic();
    
	    //start grabbing if needed
	    getYoutubeIdAndPic();
	    
	    //Decide if to show lastfm pic
	    if (db.getChartsName(charts_id).contains("Last.fm")) {
	    	imgLastFm.setVisibility(ImageView.VISIBLE);
	    } else {
	    	imgLastFm.setVisibility(ImageView.GONE);
	    }
	    
	    //Load interstitial advert if enough songs explored
    	InterstitialManager.requestInterstitialAdByCounter(this, this, "exploreInterstitialCounter", 25);
    }
    
    public void getYoutubeIdAndPic() {
    	// A grab starts only when no id is stored. Each call may start another thread, and
    	// grabberThread keeps only the latest one.
    	String youtubeID = db.getYoutubeId(songId);
    	
    	if (youtubeID == null) {
    		// The worker grabs the song shown now, whatever a button picks meanwhile, with a
    		// database of its own that the activity's destroy leaves open.
    		final Integer grabSongId = songId;
    		grabberThread = new Thread() {
    			public void run() {	    			
    				DBManager db = new DBManager(ShowExplore.this).open();
    				GlobalSettings.getYoutubeIDAndPreviewPic(grabSongId, db, true);
    				db.close();
	    			// Posted after the database is closed. setSongPic then reads the current
	    			// songId, which may differ from grabSongId.
	    			sendMessageToGuiHandler(0);
    			}
    		};
    		
    		grabberThread.start();
    	}
    }
    
    @Override
	protected void onDestroy()
	{
		super.onDestroy();	    
		// Set before closing the database, so a grabber message that is already queued does not
		// redraw on a closed screen.
		destroyed = true;
	    db.close();	    
	} 
    
    /**
     * Bound to the UI thread at construction, so setSongPic runs there even when a worker thread
     * posts the message.
     */
    private final Handler guiHandler = new Handler() {
		public void handleMessage(Message msg) {
						
			//0 = update song image
			if (msg.what == 0 && !destroyed) {						
				setSongPic();
			}
    	}
	};
       
    public void sendMessageToGuiHandler(Integer tag) {
    	// Reuses a pooled message from the handler instead of allocating a new one.
    	final Message msg = guiHandler.obtainMessage();
        msg.what = tag;
        guiHandler.sendMessage(msg);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_explore, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.exploreupdateallyoutubedata :
	        {	        	
	        	//update data
	        	if (grabberThread != null && grabberThread.isAlive() == false) {
	        		getYoutubeIdAndPic();
				}
	        	
	            break;
	        }
	    }
	    return true;
	}
}
