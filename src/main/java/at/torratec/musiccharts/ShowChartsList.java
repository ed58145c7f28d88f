/*
 * Lists countries as expandable groups, with their charts as children, all read from a local
 * database, and keeps that data in step with a server. onCreate opens the database, seeds the
 * country table on first run, builds the list and calls doUpdate. If no data has been stored yet,
 * a full load runs; otherwise a background thread compares the server's date text with the stored
 * one and may start an update. Worker threads report through two Handlers using numbered messages,
 * which dismiss dialogs, rebuild the list and show toasts on the UI thread. The destroyed flag,
 * set in onDestroy, turns late messages and delayed starts into no-ops, and the writing worker
 * opens its own database.
 */
package at.torratec.musiccharts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import at.torratec.musiccharts.db.DBManager;
import at.torratec.musiccharts.network.InternetHelper;
import at.torratec.musiccharts.settings.GlobalSettings;

import java.util.ArrayList;
import java.util.Map;

public class ShowChartsList extends Activity 
{
	ExpandableListView chartsListView = null;
	
	Boolean indexListLoaded = false;
	
	/**
	 * Opened in onCreate and closed in onDestroy; every use of this field is on the UI thread,
	 * since the update worker declares its own local database.
	 */
	DBManager db = null;

	/**
	 * Each progress dialog is created anew for every run and dismissed by the matching Handler.
	 */
	ProgressDialog updatePD;
	ProgressDialog checkForUpdatePD;
	
	Thread updaterThread;
	Thread checkForUpdateThread;
	
	/**
	 * Read only in setupWidgets, which runs from onCreate, so a change in settings takes effect
	 * only when the screen is next created.
	 */
	Boolean automaticUpdateCheck;
	
	/** Set by onDestroy: what the workers still report is then dropped. */
	Boolean destroyed = false;
	
	/**
	 * Names of the expanded groups, each between two ';', which no name holds as the chart file
	 * separates its fields with it.
	 */
	String groupsExpanded = "";
	/**
	 * Country names that the expand and collapse listeners index by group position, so they must
	 * follow the adapter's group order; setupListView refreshes them on every rebuild.
	 */
	ArrayList<String> groups;
	
	/**
	 * Stays -1 until a list row or menu item opens another screen; onResume passes it to
	 * setSelection.
	 */
	Integer scrollPosition = -1;
	
    @Override    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charts_list);
        
        //initialize db        
        db = new DBManager(this);
        // Must be opened before setupWidgets, because building the list and reading the settings
        // both query it.
        db.open();
        
        // A preference value of -1 means "update" was never written, so the country table is
        // filled once and the flag is set to 1 so that this does not repeat.
        if (GlobalSettings.getIntPref("update", -1, getBaseContext()) == -1) {
        	//fill countries table at initial setup
        	db.fillCountryTable();
        	GlobalSettings.setIntPref("update", 1, getBaseContext());
        }        
        
        //disable gallery scan
        GlobalSettings.createNoMediaFile();
        
        setupWidgets();
        
        //do update, based on settings and last update
        doUpdate(true);
        
        //Inform user if any important news are in cast
        NewsInformer.inform(this, "Music Charts Deluxe");
        
        //Ask for rating
        AppRater.app_launched(this, "Music Charts Deluxe");
        
        //Load interstitial advert if enough app-startups
       	InterstitialManager.requestInterstitialAdByCounter(this, this, "appOpeningCounter", 3);    	
    } 
        
    /*** UPDATE STUFF ***/  
    private void doUpdate(Boolean checkIfAutomaticIsActivated) {
    	// A missing initial load takes priority over the flag. At launch the flag is true, so the
    	// check runs only when automatic checking is on; the menu passes false, so the check
    	// always runs.
    	if (initialUpdateNeeded()) {
			doInitialUpdate();
		} else {
			if (checkIfAutomaticIsActivated) {
				if (automaticUpdateCheck) {
			    	checkForUpdate();
		    	}
			} else {
				checkForUpdate();
			}
		}
    }
     
    private void doInitialUpdate() {
		Toast.makeText(getBaseContext(), "Starting initial data setup..", Toast.LENGTH_LONG).show();	    		
			
		Handler handler = new Handler(); 
		// The update starts 3200 ms later and asks initialUpdateNeeded again at that moment, so
		// the dialog title reflects the state at start time.
		handler.postDelayed(new Runnable() { 
			public void run() { 
				performUpdate(initialUpdateNeeded()); 
			} 
		}, 3200);
	}
		
	private Boolean initialUpdateNeeded() {
		// A stored last-update date of "n/a" counts as no data loaded yet.
		if (db.getLastUpdateDate().equals("n/a")) {
			return true;
		} else {
			return false;
		}												
	}
         
    //Setup list view and its listeners
    private void setupWidgets() {
    	chartsListView = (ExpandableListView) findViewById(R.id.chartsList);
        setupListView();
                
    	chartsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick( ExpandableListView parent, View v,
                    int groupPosition, int childPosition,
                    long id) {
            	            	
            	//save scroll position
            	scrollPosition = chartsListView.getFirstVisiblePosition();
            	
                // The chart id is looked up by the row's visible text, so the lookup depends on
                // that name matching a chart in the database.
                TextView name = (TextView) v.findViewById(R.id.toptext_child);
                String chartsName = String.valueOf(name.getText());
                Integer chartsid = db.getChartsId(chartsName);
                        	
                //Go to detail activity
	           	Intent intent = new Intent(getApplicationContext(), ShowSongList.class);
	           	intent.putExtra("chartListID", chartsid);	           	
	            startActivity(intent);  
	            
            	// Returning false leaves the click unconsumed after the detail screen has been
            	// started.
            	return false;
            }
        });
    	
        //maintains open group state
    	chartsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // The ';' delimiters prevent partial matches. For example, expanding "US" adds
                // ";US;", which is not found inside ";USA;", so the two groups stay independent.
                // Expanding the same group again adds nothing.
                if (!groupsExpanded.contains(";" + groups.get(groupPosition) + ";")) {
                	groupsExpanded += ";" + groups.get(groupPosition) + ";";
                }
            }
        });

    	chartsListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {
                // Removes exactly the delimited entry that onGroupExpand added, if it is present.
                groupsExpanded = groupsExpanded.replace(";" + groups.get(groupPosition) + ";", "");
            }
        });
        
        //Set activity title
        setTitle("Music Charts Deluxe");
        
        //check if automatic update check is enabled
        automaticUpdateCheck = db.getAutomaticUpdateCheckAsBool();       
    }
    	
    public void updateListview() {
    	// Skips rebuilding while no data has been loaded yet. Otherwise it rebuilds and warns when
    	// no countries are selected, because the list would then be empty.
    	if (!initialUpdateNeeded()) {
    		setupListView();    		
    		ArrayList<String> results = db.getCountryNamesAsArrayList(true);
    		
    		if (results.size() == 0) {
    			Toast.makeText(getBaseContext(), "No items to display! " +
    					"Go to settings and select desired countries!", Toast.LENGTH_LONG).show();
    		}          	
    	}    	    
    }
    
    private void checkForUpdate() {
    	// The dialog is not cancelable; only checkForUpdateHandler dismisses it, and it does so on
    	// every outcome.
    	checkForUpdatePD = new ProgressDialog(this);
    	checkForUpdatePD.setMessage("Please wait..");
    	checkForUpdatePD.setTitle("Checking for update..");
    	checkForUpdatePD.setCancelable(false);
    	checkForUpdatePD.show();
    	
    	// Read here, so the worker needs no database, which the screen's destroy closes.
    	final String storedDataFileDate = db.getLastUpdateDate();
    	checkForUpdateThread = new Thread() {
    		public void run() {    			
    			// Having no connection is reported as code 0, the same code a failed download
    			// uses.
    			if (!InternetHelper.isInternetAvailable()) {
    				checkForUpdateHandler.sendMessage(GlobalSettings.getMessage(0, 0, 0));
    				return;
    			}
    					    			
        		//download last data update datetime
        		// A null result means the download failed. Newlines are stripped before comparing,
        		// so a trailing line break does not count as a change.
        		String serverDataFileDate = InternetHelper.downloadTextFile("http://charts.example/musicchartsdeluxe/charts_checkforupdate.php");
        		         		
        		if (serverDataFileDate == null) {
        			//something went wrong
        			checkForUpdateHandler.sendMessage(GlobalSettings.getMessage(0, 0, 0));
        		} else {
        			if (serverDataFileDate.replace("\n", "").equals(storedDataFileDate)) {
        				//no update availible
        				checkForUpdateHandler.sendMessage(GlobalSettings.getMessage(1, 0, 0));
        			} else {
        				//update availible
        				checkForUpdateHandler.sendMessage(GlobalSettings.getMessage(2, 0, 0));
        			}
        		}
    		}
    	};   	
    	checkForUpdateThread.start();
    }
    
    /**
     * Created on the UI thread while the activity is constructed, so its messages run there and it
     * may safely touch dialogs and views. Codes: 0 means no check was possible, 1 means the data
     * is current, 2 means the server date differs.
     */
    private final Handler checkForUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed)
				return;
			// Dismissed before any code is examined, so the dialog closes even for an unknown
			// code.
			checkForUpdatePD.dismiss();
			
			//0 = error during check
			if (msg.what == 0) {				
				Toast.makeText(getBaseContext(), "No check for updates done as no internet connection!", Toast.LENGTH_LONG).show();								
			}
			//1 = up to date
			if (msg.what == 1) {				
				Toast.makeText(getBaseContext(), "No charts data update available!", Toast.LENGTH_LONG).show();				
			}
			//2 = update needed
			if (msg.what == 2) {				
				Toast.makeText(getBaseContext(), "Charts data update is available!\nStarting update..", Toast.LENGTH_LONG).show();
				
				// As with the initial load, the update starts 3200 ms later; performUpdate then
				// returns early if the screen has been destroyed in the meantime.
				Handler handler = new Handler(); 
				handler.postDelayed(new Runnable() { 
					public void run() { 
						performUpdate(initialUpdateNeeded()); 
					} 
				}, 3200);			
			}
    	}
	};   
    
    /**
     * The dialog counts steps out of a maximum of 4. retrieveAndUpdateChartsData receives
     * updaterHandler, whose case 4 takes arg1 as the current step.
     */
    private void performUpdate(final Boolean initialUpdate) {
    	// The delayed start may come after the screen was destroyed.
    	if (destroyed)
    		return;
    	updatePD = new ProgressDialog(this);
    	
    	if (initialUpdate) {
    		updatePD.setTitle("Inital setup");
    	} else {
    		updatePD.setTitle("Update charts data..");
    	}    	
    	updatePD.setMessage("Please wait..");
    	updatePD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	updatePD.setProgress(0);
    	updatePD.setMax(4);
    	updatePD.setCancelable(false);
    	updatePD.show();
    	
    	updaterThread = new Thread() {
    		public void run() {
    			    			
    			// A database of its own, which the screen's destroy leaves open.
    			DBManager db = new DBManager(ShowChartsList.this).open();
    			Boolean result = db.retrieveAndUpdateChartsData(updaterHandler, initialUpdate);
    			// Closed before the result is posted, so this worker's database never stays open
    			// after it reports.
    			db.close();
    			
    			// Maps the kind of run and its result to a single code: initial success 0, initial
    			// failure 1, update success 2, update failure 3.
    			if (initialUpdate) {
    				if (result) {
    					updaterHandler.sendMessage(GlobalSettings.getMessage(0, 0, 0));
    				} else {
    					updaterHandler.sendMessage(GlobalSettings.getMessage(1, 0, 0));
    				}
    			} else {
    				if (result) {
    					updaterHandler.sendMessage(GlobalSettings.getMessage(2, 0, 0));
    				} else {
    					updaterHandler.sendMessage(GlobalSettings.getMessage(3, 0, 0));
    				}
    			}
    		}
    	};   	
    	updaterThread.start();
    }
    
    /**
     * Runs on the UI thread. Codes 0 to 3 close the dialog and report the outcome; only the
     * success codes rebuild the list, and only the non-initial codes request an interstitial.
     */
    private final Handler updaterHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed)
				return;
			
			//0 = Successful done initial setup
			if (msg.what == 0) {				
				updatePD.dismiss();
				updateListview();
				Toast.makeText(getBaseContext(), "Setup complete!\nWelcome to Music Charts Deluxe!", Toast.LENGTH_LONG).show();
			}
			//1 = Initial setup not succesfull
			if (msg.what == 1) {				
				updatePD.dismiss();
	    		Toast.makeText(getBaseContext(), "Initial setup failed.\nPlease check your internet connection and retry via menu => Update", Toast.LENGTH_LONG).show();
	    	}
			//2 = Successful done update
			if (msg.what == 2) {				
				updatePD.dismiss();
				updateListview();
				Toast.makeText(getBaseContext(), "Successfully updated charts data!", Toast.LENGTH_LONG).show();
				
				//Request interstitial advert after update
		    	InterstitialManager.requestInterstitialAd(ShowChartsList.this);
	    	}
			//3 = Update not succesfull
			if (msg.what == 3) {				
				updatePD.dismiss();
	    		Toast.makeText(getBaseContext(), "Update failed, check network connection!", Toast.LENGTH_LONG).show();
	    		
	    		//Request interstitial advert after update
		    	InterstitialManager.requestInterstitialAd(ShowChartsList.this);
	    	}
			//4 = Update progress
			if (msg.what == 4) {
				// A progress step that arrives after the dialog has closed is ignored.
				if (updatePD.isShowing()) {
					updatePD.setProgress(msg.arg1);	
					updatePD.setMessage("Step "+msg.arg1);	
				}											    		    
	    	}
    	}
	};   
          
    /**
     * Rebuilding here shows any country selection changed in settings. It runs after onCreate as
     * well, so the list is built twice at launch. The saved position is applied after the rebuild
     * so that it refers to the new adapter.
     */
    @Override
    protected void onResume() 
    {    	
    	//update listview
        updateListview();
        
        //scroll to saved position before activity change
        chartsListView.setSelection(scrollPosition);
        
    	super.onResume();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_chartslist, menu);
		return true;
	}   
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	// Each item that opens another screen first stores the scroll position, so returning
	    	// restores it.
	    	case R.id.exploreChartList :
	        {
	        	//save scroll position
            	scrollPosition = chartsListView.getFirstVisiblePosition();
	        	
	        	//Go to activity
	           	Intent intent = new Intent(this, ShowExplore.class);
	           	intent.putExtra("chartListID", -1);
	           	startActivity(intent);
	           	
	            break;
	        }
	    	case R.id.update :
	    	{	    	  			   		
	    		// Passing false forces a check even when automatic checking is off.
	    		doUpdate(false);
	    		
	    		break;
	    	}     	
	    	case R.id.settingsChartList :
	    	{	    		
	    		//save scroll position
            	scrollPosition = chartsListView.getFirstVisiblePosition();	    		
	    		
	    		//Show settings
	    		Intent intent = new Intent(this, ShowSettings.class);	           	
	            startActivity(intent);
	    		
	    		break;
	    	} 
	    	case R.id.about : 
	    	{
		    	//show about window
		    	Intent intent = new Intent(this, ShowAboutText.class);	      	
		        startActivity(intent);	    		
	    	} 	    		    
	    }
	    // Every item, including unknown ones, is reported as handled.
	    return true;
	}
    
	@Override
	protected void onDestroy()
	{
		// The flag is set before the database is closed, so Handler messages and delayed starts
		// that are already queued return without touching the closed database or dismissed
		// dialogs.
		super.onDestroy();	    
		destroyed = true;
	    db.close();	    
	} 
	
    /** Setup list view **/
    public void setupListView() {
    	//get country groups and their charts children
    	
    	SimpleExpandableListAdapter listAdapter = new SimpleExpandableListAdapter(
    			this,
    			db.getCountries(true),
    			R.layout.charts_list_row,
    			new String[] {"name"},
    			new int[] { R.id.toptext },
    			db.getCountryChilds(),
    			R.layout.charts_list_row_child,
    			new String[] {"name"},
    			new int[] { R.id.toptext_child }) {
    		
    				@Override
    				public View getGroupView(int groupPosition, boolean isExpanded,
         				   View convertView, ViewGroup parent) {
		         	 		    
    					// The base class inflates the row through newGroupView; the name is then
    					// set explicitly and the flag is added from the group's map.
    					View v =  super.getGroupView(groupPosition, isExpanded, convertView, parent);
		         	    	  		  
		         	    //replace toptext
		         	    String flag = (String) ((Map)getGroup(groupPosition)).get("flag");
		         	    String name = (String) ((Map)getGroup(groupPosition)).get("name");
		         	    		         	    
		         	    TextView topText = (TextView) v.findViewById(R.id.toptext);
		                topText.setText(name);
		                
		                //edit country image
		                ImageView iv = (ImageView)v.findViewById(R.id.icon);
		                // The drawable is found by name, for example flag "at" becomes "flag_at".
		                // getIdentifier returns 0 when no such drawable exists.
		                int resID = getBaseContext().getResources().getIdentifier("flag_" + flag, "drawable", getBaseContext().getPackageName());
		                iv.setImageResource(resID);
		         	    		         	    		         	    	  
		         	    return v;		      
    				}
    				
    				//Custom row layout    
    			    public View newGroupView(boolean isLastChild,
    			    						ViewGroup parent) {
    			    	// Inflated with a null parent and no attach, so the returned view is
    			    	// unattached until the list adds it.
    			    	return ((LayoutInflater) getBaseContext().getSystemService(
    			    	          Context.LAYOUT_INFLATER_SERVICE))
    			    	          .inflate(
    			    	          R.layout.charts_list_row, null, false);
    			    }
    	};
    	   
    	chartsListView.setAdapter(listAdapter);
    	 
    	// Reloaded after the adapter is set so that the listeners' position lookups match the new
    	// groups.
    	groups = db.getCountryNamesAsArrayList(true);
    	
    	//expand groups if saved in groupsExpanded string
		for (int i = 0; i < groups.size(); i++) {
			// Restores expansion from groupsExpanded, so it survives the adapter rebuild.
			if (groupsExpanded.contains(";" + groups.get(i) + ";")) {
				// Expanding here fires onGroupExpand, whose duplicate guard keeps groupsExpanded
				// from growing.
				chartsListView.expandGroup(i);				
			}
		}	     	
    }    
}
