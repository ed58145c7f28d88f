/*
 * Settings screen with two tabs. One tab holds spinners and a checkbox for general options; the
 * other lists countries whose checkboxes choose which charts the main page shows. onCreate builds
 * the tabs and opens the database, then setupSettingsLayout sets each control from its stored
 * value and writes every change straight back through DBManager or GlobalSettings. actualTab
 * records the visible tab so onPrepareOptionsMenu can show the tick-all and untick-all items only
 * on the filter tab. Those items call setAllFilters, which updates the database and requeries the
 * list's cursor, and the database is closed in onDestroy.
 */
package at.torratec.musiccharts;

import android.app.TabActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import at.torratec.musiccharts.data.SettingsChartsSimpleCursorAdapter;
import at.torratec.musiccharts.db.DBManager;
import at.torratec.musiccharts.settings.GlobalSettings;

public class ShowSettings extends TabActivity {

	ListView settingsListView = null;
	CheckBox chbPreviewImages = null;
	TabHost mTabHost = null;
	Boolean indexListLoaded = false;
	DBManager db = null;
	Cursor settingsQuery = null;
	/**
	 * Holds the tab id ("settings" or "filter"); the tab listener and onCreate write it, and
	 * onPrepareOptionsMenu reads it.
	 */
	String actualTab;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
 
        // TabActivity requires the layout set above to contain a TabHost with Android's standard
        // ids.
        mTabHost = getTabHost(); 
        
        // Tab for general settings
        TabHost.TabSpec SettingsTab = mTabHost.newTabSpec("settings");
        // setting Title and Icon for the Tab
        SettingsTab.setIndicator("Settings", getResources().getDrawable(R.drawable.tab_manage));
        // Tab content is a view that already exists in the settings layout, not a separate
        // activity.
        SettingsTab.setContent(R.id.settingsControls);
 
        // Tab for chart filters
        TabHost.TabSpec FilterTab = mTabHost.newTabSpec("filter");        
        FilterTab.setIndicator("Filter charts", getResources().getDrawable(R.drawable.tab_star));
        FilterTab.setContent(R.id.settingsList);
 
        // Adding all TabSpec to TabHost
        mTabHost.addTab(SettingsTab); // Adding settings tab
        mTabHost.addTab(FilterTab); // Adding filter tab
        
        //When a new TabSpec is opened 
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	actualTab = tabId;
            	// The ids compared here must match the strings passed to newTabSpec above.
            	if(tabId.equals("filter")){
            		Toast.makeText(getBaseContext(), "Select the countries that should be shown on main page..", 3).show();
            	}else{
            		Toast.makeText(getBaseContext(), "Here you can modify some general settings..", 3).show();
            	}
            	
            }
        });
        
        mTabHost.setCurrentTab(0);
        // Set directly so onPrepareOptionsMenu finds a value before the user has switched tabs.
        actualTab = "settings";
		
        // The database must be open before setupSettingsLayout, because every control reads its
        // stored value from it.
        db = new DBManager(this);
        db.open();
        setupSettingsLayout();
		Toast.makeText(getBaseContext(), "Modify some general settings..", 3).show();
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // This relies on menu_settings having at least two items, at indexes 0 and 1; both are
	    // hidden on the general tab and shown on the filter tab.
	    if(actualTab.equals("settings")){
	    	menu.getItem(0).setVisible(false);
		    menu.getItem(1).setVisible(false);	
	    }else{
	    	menu.getItem(0).setVisible(true);
		    menu.getItem(1).setVisible(true);	
	    }
	    
	    return super.onPrepareOptionsMenu(menu);
	}
	
	private void setupSettingsLayout(){
		setTitle("Music Charts Deluxe: Settings");
	    Spinner spinnerAutomaticalCheckForUpdates = (Spinner) findViewById(R.id.settingsSpinnerAutomaticalCheckForUpdates);	    
	    ArrayAdapter<CharSequence> automaticalCheckForUpdatesAdapter = ArrayAdapter.createFromResource(
	            this, R.array.spinnerAutomaticalCheckForUpdates_values, android.R.layout.simple_spinner_item);
	    automaticalCheckForUpdatesAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
	    spinnerAutomaticalCheckForUpdates.setAdapter(automaticalCheckForUpdatesAdapter);
	    // The stored value is the spinner position, because onItemSelected saves pos as a string;
	    // choosing the third entry stores "2", so position 2 is selected on the next visit.
	    spinnerAutomaticalCheckForUpdates.setSelection(db.getAutomaticUpdateCheck());
	    spinnerAutomaticalCheckForUpdates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) { 
					db.setAutomaticUpdateCheck(pos+"");
				}  

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				} 

			});
	    
	    Spinner spinnerDataRetriever = (Spinner) findViewById(R.id.settingsSpinnerBackgroundRetriever);	    
	    ArrayAdapter<CharSequence> dataRetrieverAdapter = ArrayAdapter.createFromResource(
	            this, R.array.spinnerBackgroundRetriever_values, android.R.layout.simple_spinner_item);
	    dataRetrieverAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
	    spinnerDataRetriever.setAdapter(dataRetrieverAdapter);
	    spinnerDataRetriever.setSelection(db.getAutomaticDataRetriever());
	    spinnerDataRetriever.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) { 
					db.setAutomaticDataRetriever(pos+"");
				}  

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				} 
		}); 
	    
	    Spinner spinnerShowPreviewImages = (Spinner) findViewById(R.id.settingsSpinnerShowPreviewImages);	    
	    ArrayAdapter<CharSequence> showPreviewImagesAdapter = ArrayAdapter.createFromResource(
	            this, R.array.spinnerShowPreviewImages_values, android.R.layout.simple_spinner_item);
	    showPreviewImagesAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
	    spinnerShowPreviewImages.setAdapter(showPreviewImagesAdapter);
	    spinnerShowPreviewImages.setSelection(db.getShowPreviewImages());
	    spinnerShowPreviewImages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) { 
					db.setShowPreviewImages(pos+"");
				}  

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				} 
		}); 
	    
	    CheckBox chbAutoPlayNextSong = (CheckBox) findViewById(R.id.chbAutoPlayNextSong);
	    // When no preference has been saved yet, the checkbox starts checked.
	    chbAutoPlayNextSong.setChecked(GlobalSettings.getBooleanPref("autoplaynextsong", true, this));
	    chbAutoPlayNextSong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalSettings.setBooleanPref("autoplaynextsong", isChecked, ShowSettings.this);
			}
		});
	    
	    settingsListView = (ListView) findViewById(R.id.settingsList);
	    
	    settingsListView.setAdapter(new ArrayAdapter(getBaseContext(), R.layout.settings_charts_list_row, db.getCountryNamesAsArrayList(false)));
	    
          /* Set up Adapter and Settings Mapping for CursorAdapter */
        settingsQuery = db.querySettingChartsOverview();
        // Letting the activity manage the cursor ties its deactivation and requery to the activity
        // lifecycle.
        startManagingCursor(settingsQuery);	   
            
        String[] columns = new String[] {"name", "flag"};
        // Columns map to views by position: "name" fills toptext and "flag" fills icon.
        int[] names = new int[] {R.id.toptext, R.id.icon};
            
        ListAdapter settingsChartsAdapter = new SettingsChartsSimpleCursorAdapter(this, R.layout.settings_charts_list_row, settingsQuery, columns, names, db);
        settingsListView.setAdapter(settingsChartsAdapter);
            
        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            	
         @Override
         public void onItemClick(AdapterView parent, View v, int position, long id) {
        	 // A click anywhere on the row toggles its checkbox, and the new checked state decides
        	 // whether this country's filter is switched on or off.
        	 CheckBox cb = (CheckBox)v.findViewById(R.id.checkbox);	
        	 cb.toggle();
        			     
        	 // The list position equals the cursor row because the adapter is backed by this
        	 // cursor; the row's "flag" value is the key the filter is stored under.
        	 settingsQuery.moveToPosition(position);
        	 String countryFlag = settingsQuery.getString(settingsQuery.getColumnIndex("flag"));		     		            
        	 if(cb.isChecked()){	            			 
        		 db.setFilter(countryFlag,true);
           	 }else{	
           		db.setFilter(countryFlag,false);
           	 }            		
	      }
        });
        
        
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);
        return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.untickall:
	        setAllFilters(false);
	        break;
	    case R.id.tickall:
	        setAllFilters(true);
	        break;
	    default:
	        break;
	    }
	 
	    // Returns true for every item, including ids not handled above.
	    return true;
	}
	
	 @Override
	 protected void onDestroy() {
         super.onDestroy();
         // Closes the connection opened in onCreate.
         db.close();
     }
	 
	 public void setAllFilters(Boolean display){
		db.setAllFilters(display);
		// The requery reloads the rows, so every checkbox shows the bulk change just written.
		settingsQuery.requery();
	 }

}
