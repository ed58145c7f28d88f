/*
 * Keeps chart lists, their songs, a per-country visibility filter and named settings in one SQLite
 * database, and serves them to the app's screens. A caller builds a DBManager with a Context,
 * calls open() before any other method and close() when done; every method after that shares the
 * single mDb handle. retrieveAndUpdateChartsData downloads a sectioned text file and replaces the
 * charts and songs tables in one transaction. It then rebuilds the countries table from the
 * distinct chart flags and hides again the countries that were hidden before. The other methods
 * read or change single songs, settings rows and filters, or build lists of maps for list views.
 * DatabaseHelper creates the four tables and seeds default settings on first creation.
 */
package at.torratec.musiccharts.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import at.torratec.musiccharts.network.InternetHelper;
import at.torratec.musiccharts.settings.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DBManager { 

    //=================================================================================================================================   
    //					                                MEMBERS
    //=================================================================================================================================	 	
	private static final String DATABASE_NAME = "musicchartsDB";
	/**
	 * One row per chart, holding its charts_index, display name and country flag; songs point to a
	 * chart through the same charts_index value, not through _id.
	 */
	private static final String TABLE_INDEX = "charts";
    /**
     * One row per song, linked to its chart by charts_index; youtubeid starts out null and
     * alreadyTried starts out as '0' when the update inserts a row.
     */
    private static final String TABLE_DATA = "songs";
    /**
     * Key/value rows looked up by the name column; every setter uses UPDATE, so it only works for
     * names that onCreate seeded.
     */
    private static final String TABLE_SETTINGS = "settings";
    /**
     * One row per distinct chart flag with a readable country name; display '0' hides that
     * country, '1' shows it.
     */
    private static final String TABLE_COUNTRIES = "countries";
    
    /**
     * When a device holds an older version, SQLiteOpenHelper calls onUpgrade on open.
     */
    private static final int DATABASE_VERSION = 2;
   
    private final Context mCtx;
   
    /**
     * Both handles are null until open() runs, so any query before open() throws a
     * NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
  
    //=================================================================================================================================   
    //					                           CONSTRUCTORS/DESTRUCTORS, OPEN, CLOSE
    //=================================================================================================================================	 		
	
	public DBManager(Context ctx) 
    {
        this.mCtx = ctx;
    }
   
    /**
     * getWritableDatabase runs onCreate or onUpgrade first when needed. Returning this allows new
     * DBManager(ctx).open() in one expression.
     */
    public DBManager open() throws SQLException 
    {
        this.mDbHelper = new DatabaseHelper(mCtx);
        this.mDb = mDbHelper.getWritableDatabase();
        return this;
    }
 
    /**
     * Closing the helper closes the database it opened. mDb still points to it, so every query
     * after close() fails until open() is called again.
     */
    public void close() 
    {
        mDbHelper.close();
    }
    
    //=================================================================================================================================   
    //					                                    HELPERS
    //=================================================================================================================================	 		
	
    public Integer BoolToInt(Boolean val)
    {
    	Integer erg = 0;
    	
    	// A null Boolean throws a NullPointerException when unboxed here; true gives 1 and false
    	// gives 0.
    	if(val)
    	{
    		erg = 1;
    	}
    	
    	return erg;
    }
    
    /**
     * Only the exact string "1" gives true; "0", "true" or " 1" give false, and a null val throws
     * a NullPointerException.
     */
    public Boolean StrToBool(String val)
    {
    	Boolean erg = false;
    	
    	if(val.equals("1"))
    	{
    		erg = true;
    	}
    	
    	return erg;
    }
    
    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal, for example
     * O'Neil becomes O''Neil.
     */
    public String escapeForSQL(String para)
    {
    	return para.replace("'", "''");
    }
    
    //=================================================================================================================================   
    //					                              Retrieve and update data
    //=================================================================================================================================	 	

    public boolean retrieveAndUpdateChartsData(final Handler handler, Boolean initialUpdate)
    {
    	 // Returns true only when the download had all three section markers and the database
    	 // transaction committed. It returns false when the file is missing or malformed and when
    	 // any statement failed, and in those cases the old charts and songs remain.
    	 boolean result = false;
    	 // The hidden flags must be read before the tables are rebuilt, because fillCountryTable
    	 // recreates every country with display '1'; they are applied again at the end of the
    	 // transaction.
    	 Cursor c = getAllActiveCountryFilters();
    	 ArrayList<String> hiddenFlags = new ArrayList<String>();
    	 String placeholders = "";
    	 
    	 for(int i = 0; i < c.getCount(); i++)
    	 {
    		 c.moveToPosition(i);
    	
    		 hiddenFlags.add(c.getString(c.getColumnIndex("flag")));
    		 // Builds one bind placeholder per hidden flag, for example three flags give "?,?,?".
    		 // With no hidden flags the list is empty; SQLite accepts IN () and it matches no row.
    		 placeholders = placeholders + "?";
    		
    		 // The comma goes between placeholders only, never after the last one.
    		 if(i < c.getCount() - 1)
    		 {
    			 placeholders = placeholders + ",";
    		 }
    	 }
    	 
    	 c.close();
    	 
    	 //progress step 1: download started
    	 handler.sendMessage(GlobalSettings.getMessage(4, 1, 0));		 	    	 
    	        	
    	 // The download must contain all three markers, with [index] before [data] before [end];
    	 // otherwise the substring calls below would get a start greater than the end and throw.
    	 String indexStr = "[index]\n";
    	 String dataStr = "\n[data]\n";
    	 String endStr = "\n[end]";
    	 String url = GlobalSettings.getUpdateUrl(initialUpdate);
      	 // A null result, for example after a failed download, skips the whole update and the
      	 // method returns false.
      	 String tmpFile = InternetHelper.downloadEncryptedTextFile(url);
     	
    	 if(tmpFile != null && tmpFile.contains(indexStr) && tmpFile.contains(dataStr) && tmpFile.contains(endStr))
    	 {
    		//progress step 2: charts downloaded
    		handler.sendMessage(GlobalSettings.getMessage(4, 2, 0));
    		 
    		// Whatever comes before the first newline is stored as the lastupdate setting.
    		// indexStr itself contains a newline, so indexOf never returns -1 here.
    		String firstLine = tmpFile.substring(0, tmpFile.indexOf("\n"));	 
    	
    		// For the text "v\n[index]\n1;Top;at\n[data]\n1;1;Art;Song\n[end]", charts becomes
    		// "1;Top;at" and data becomes "1;1;Art;Song". The newlines around the markers are not
    		// part of either section.
    		String charts = tmpFile.substring(tmpFile.indexOf(indexStr) + indexStr.length(), tmpFile.indexOf(dataStr));
    		String data = tmpFile.substring(tmpFile.indexOf(dataStr) + dataStr.length(), tmpFile.indexOf(endStr));

    		
    		Boolean successful = true;
    		String [] chartFields, songFields;    		    
    		// Every delete and insert below commits together or not at all. Any exception inside
    		// the try is caught, successful becomes false, and endTransaction rolls everything
    		// back.
    		mDb.beginTransaction();
    		
    		try
			{
    			// The lastupdate value is written inside the transaction, so it also rolls back
    			// when a later line fails.
    			mDb.execSQL("UPDATE " + TABLE_SETTINGS + " SET value = ?" + " WHERE name = 'lastupdate';", new Object[] { firstLine });
    			
				// Every chart is deleted and inserted again, so a chart missing from the new file
				// disappears. Each new chart gets display '1'.
				mDb.execSQL("DELETE FROM " + TABLE_INDEX + ";");
				
				for(String chartLine : charts.split("\n"))
				{			
					// Each chart line must be "charts_index;name;flag"; extra fields are ignored.
					// A line with fewer fields, including an empty index section, throws an
					// ArrayIndexOutOfBoundsException and rolls back the whole update.
					chartFields = chartLine.split(";");
				
					mDb.execSQL("INSERT INTO " + TABLE_INDEX + "(charts_index, name, flag, display) VALUES (?, ?, ?,'1');",
								new Object[] { chartFields[0], chartFields[1], chartFields[2] });
				}
				
				mDb.execSQL("DELETE FROM " + TABLE_DATA + ";");
				
				for(String dataLine : data.split("\n"))
				{			
					// Each song line must be "charts_index;rank;interpret;title". youtubeid is
					// left null so querySongsWithoutYoutubeLink picks up the song later.
					songFields = dataLine.split(";");
						
					mDb.execSQL("INSERT INTO " + TABLE_DATA + "(charts_index, rank, interpret, title, alreadyTried) VALUES (?, ?, ?, ?,'0');",
								new Object[] { songFields[0], songFields[1], songFields[2], songFields[3] });
					Log.i("deluxe", "INSERT INTO " + TABLE_DATA + "(charts_index, rank, interpret, title, alreadyTried) VALUES ('" 
								+ songFields[0] + "', '" 
								+ songFields[1] + "', '" 
								+ songFields[2] + "', '" 
								+ songFields[3] + "','0');");
				}								
				
				//fill new countries - this is the filter list, default all charts are shown
				fillCountryTable();
				
				//set selected country filters to hide - with 1 you show media, with 0 don't displays
				mDb.execSQL("UPDATE " + TABLE_COUNTRIES + " SET display = 0 WHERE flag IN ("+placeholders+")", hiddenFlags.toArray());
				
				// Without this mark, endTransaction at the end would roll back every change above.
				mDb.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				// The exception is swallowed; a caller only sees the false return value.
				successful = false;
			} 
    		finally 
            {
                // This commits when setTransactionSuccessful ran and rolls back otherwise; the old
                // preview images are only deleted after a commit.
                mDb.endTransaction();

                /*if database work was successful we delete old preview images - otherwise rollback and don't delete anything */
                if(successful)
                {
                    //progress step 3: database updated
                    handler.sendMessage(GlobalSettings.getMessage(4, 3, 0));

                    //delete old preview images
                	GlobalSettings.deleteAndCreatePreviewPicDir();

                    //make sure the .nomedia file exists - will make sure that preview images won't be shown in the gallery
                    GlobalSettings.createNoMediaFile();
                    
                    //progress step 4: finished
                    handler.sendMessage(GlobalSettings.getMessage(4, 4, 0));
                }
                else
                {
                    // Returning here skips result = true, and the preview picture directory is
                    // left untouched.
                    return false;
                }
            }
    		
    		 // Reached only after the transaction committed. When the download was rejected,
    		 // result keeps its initial false.
    		 result = true;
    	 }    	
    	       
    	return result;
    }

    //=================================================================================================================================   
    //					                                    MUSIC CHARTS OVERVIEW
    //=================================================================================================================================	 
  
    public Cursor querySongsOverview(Integer chartsid)
    {
    	 // The caller owns the returned cursor and must close it; _id is included because
    	 // Android's CursorAdapter requires that column. charts_index is a VARCHAR column, and
    	 // SQLite applies its text affinity to the number, so 5 matches '5'.
    	 return mDb.rawQuery("SELECT _id, rank, interpret, title, youtubeid, alreadyTried FROM " + TABLE_DATA + " WHERE " + "charts_index = " + chartsid, null);
    }
    
    public Cursor querySongsWithoutYoutubeLink(Integer chartsid)
    {
    	 // Lists the songs of one chart that still have no youtubeid and have alreadyTried '0',
    	 // oldest insert first. Setting either youtubeid or alreadyTried removes a song from this
    	 // result.
    	 return mDb.rawQuery("SELECT _id FROM " + TABLE_DATA + " WHERE " + "charts_index = " + chartsid + " AND " +
    			 "youtubeid is null AND alreadyTried = '0' ORDER BY _id", null);
    }
    
    public String getChartsName(Integer chartsid)
    {
    	Cursor c = mDb.rawQuery("SELECT name FROM " + TABLE_INDEX + " WHERE " + "charts_index = " + chartsid, null);
    	// If no chart has this id, moveToFirst returns false and getString throws. The same holds
    	// for every single-row getter below that reads without checking.
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("name"));
    	c.close();
    	
    	return tmp;
    }
    
    public String getYoutubeId(Integer songid)
    {
    	Cursor c = mDb.rawQuery("SELECT youtubeid FROM " + TABLE_DATA + " WHERE _id = "  + songid, null);
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("youtubeid"));
    	c.close();
    	
    	return tmp;
    }
    
    public void setYoutubeId(Integer songid, String youtubeid)
    {
    	// The song id is placed directly into the SQL text, while the youtubeid is bound as a
    	// parameter.
    	mDb.execSQL("UPDATE " + TABLE_DATA + " SET youtubeid = ? WHERE _id = " + songid + ";", new Object[] { youtubeid });    		   	
    }
    
    public void setAlreadyTried(Integer songid, String already)
    {
    	// The value is stored as given; querySongsWithoutYoutubeLink only treats the exact text
    	// '0' as not yet tried.
    	mDb.execSQL("UPDATE " + TABLE_DATA + " SET alreadyTried = ? WHERE _id = " + songid + ";", new Object[] { already });    		   	
    }
    
    public String getInterpret(Integer songid)
    {
    	// The title and interpret getters differ only in the column they read.
    	Cursor c = mDb.rawQuery("SELECT interpret FROM " + TABLE_DATA + " WHERE _id = " + songid, null);
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("interpret"));
    	c.close();
    	
    	return tmp;
    }
   
    public String getTitle(Integer songid)
    {
    	Cursor c = mDb.rawQuery("SELECT title FROM " + TABLE_DATA + " WHERE _id = " + songid, null);
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("title"));
    	c.close();
    	
    	return tmp;
    }
    
    //=================================================================================================================================   
    //					                                       SETTINGS
    //=================================================================================================================================	
    //=================================================================================================================================   
    //                                                         Filters
    //=================================================================================================================================      
    
    public void setFilter(String flag, Boolean enabled)
    {
        // BoolToInt gives 1 or 0; stored in the VARCHAR column it compares equal to the '1' and
        // '0' written elsewhere.
        mDb.execSQL("UPDATE " + TABLE_COUNTRIES + " SET display = " + BoolToInt(enabled) + " WHERE flag = ?;", new Object[] { flag });
    }
    
    /* all filters need to be set to 1 or 0 - 1 means shown, 0 means hidden */
    public void setAllFilters(Boolean enabled)
    {
        // The value is quoted, so every country row gets the text '1' or '0' and all filters
        // change in one statement.
        mDb.execSQL("UPDATE " + TABLE_COUNTRIES + " SET display = '" + BoolToInt(enabled) + "';");
    }
    
    /* returns the flags of all countries which are hidden by a filter (display = 0) */
    public Cursor getAllActiveCountryFilters()
    {
        // Here an "active" filter is a hidden country. retrieveAndUpdateChartsData reads this list
        // to carry the hidden countries across a data update.
        return mDb.rawQuery("SELECT flag FROM " + TABLE_COUNTRIES + " WHERE display = 0", null);
    }
  
  //=================================================================================================================================   
  //                                  Getters, Setters, in general every function which uses the DBHelper class child TABLE_SETTINGS
  //=================================================================================================================================  
    
    public String getLastUpdateDate()
    {
    	// Holds the first line of the last downloaded file, or "n/a" as seeded by onCreate when no
    	// update has run yet.
    	String active = "";
    
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'lastupdate'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	return active;
    }

    
    public Integer getAutomaticDataRetriever()
    {
    	String active = "";
    
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'automaticdataretriever'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	// The setters accept any string, so a stored value that is not a number makes parseInt
    	// throw a NumberFormatException.
    	return Integer.parseInt(active);
    }
    
    public Boolean getAutomaticDataRetrieverAsBool()
    {
    	String active = "";
    
    	// Reads the same row as getAutomaticDataRetriever, but only "1" gives true.
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'automaticdataretriever'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	return StrToBool(active);
    }
    
    public void setAutomaticDataRetriever(String value)
    {
    	// Stores the string as given; the getters later parse it as an integer or compare it with
    	// "1".
    	mDb.execSQL("UPDATE " + TABLE_SETTINGS + " SET value = ? WHERE name = 'automaticdataretriever';", new Object[] { value });
    }
    
    public Integer getYoutubeVideoAppId()
    {
    	String active = "";
    
    	// Seeded with "0" by onCreate.
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'videoappid'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	return Integer.parseInt(active);
    }
    
    public void setYoutubeVideoAppId(String value)
    {
    	mDb.execSQL("UPDATE " + TABLE_SETTINGS + " SET value = ? WHERE name = 'videoappid';", new Object[] { value });
    }
    
    public Integer getShowPreviewImages()
    {
    	String active = "";
    
    	// Seeded with "1" by onCreate, so preview images are on until the user changes this.
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'previewimages'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	return Integer.parseInt(active);
    }
  
    public Boolean getShowPreviewImagesAsBool()
    {
    	String active = "";
    
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'previewimages'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	return StrToBool(active);
    }
    
    public void setShowPreviewImages(String value)
    {
    	mDb.execSQL("UPDATE " + TABLE_SETTINGS + " SET value = ? WHERE name = 'previewimages';", new Object[] { value });
    }

    public void setAutomaticUpdateCheck(String value)
    {
    	// Updates nothing if the automaticupdatecheck row is missing; onCreate seeds it.
    	mDb.execSQL("UPDATE " + TABLE_SETTINGS + " SET value = ? WHERE name = 'automaticupdatecheck';", new Object[] { value });
    }
    
    public Integer getAutomaticUpdateCheck()
    {
    	String active = "";
    
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'automaticupdatecheck'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	return Integer.parseInt(active);
    }
    
    public Boolean getAutomaticUpdateCheckAsBool()
    {
    	String active = "";
    
    	// Only the stored string "1" counts as enabled.
    	Cursor c = mDb.rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE name = 'automaticupdatecheck'", null);
    	c.moveToFirst();
    	active = c.getString(c.getColumnIndex("value"));
    	c.close();
    	
    	return StrToBool(active);
    }
  
    //=================================================================================================================================   
    //                                  Getters, which are passed directly to a list view
    //=================================================================================================================================  
    /*gets all countries - if filtered is set to true only filtered country names are shown in the list*/
    public List getCountries(Boolean filtered)
    {
 	   // Returns one map per country with the keys name and flag, sorted by name. When filtered is
 	   // true, only countries with display 1 are returned.
 	   String sql = "SELECT name, flag FROM " + TABLE_COUNTRIES + " ORDER BY name asc";
 	   
 	   if(filtered)
 	   {
 		   sql = "SELECT name, flag FROM " + TABLE_COUNTRIES + " WHERE display = 1 ORDER BY name asc";
 	   }

        Cursor c = mDb.rawQuery(sql, null);
        
        ArrayList<HashMap<String, String>> parents = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> curGroupMap;
        
        // The new cursor starts before the first row, so moveToNext visits every row; an empty
        // table gives an empty list.
        while(c.moveToNext())
        {
       	   curGroupMap = new HashMap<String, String>();
       	   // The map is added before it is filled; the list holds the same object, so the puts
       	   // still show up in it.
       	   parents.add(curGroupMap);
       	   curGroupMap.put("name", c.getString(c.getColumnIndex("name")));
       	   curGroupMap.put("flag", c.getString(c.getColumnIndex("flag")));
        }

        c.close();
        return parents;
    }
    
    /*gets all countries - if filtered is set to true only filtered country names are shown in the array list*/
    public ArrayList<String> getCountryNamesAsArrayList(Boolean filtered)
    {
 	   // Each entry is "name;flag", for example "Austria;AT"; getCountryChilds splits it again on
 	   // ';'.
 	   ArrayList<String> result = new ArrayList<String>();
 	 
 	   String sql = "SELECT name, flag FROM "  + TABLE_COUNTRIES  + " ORDER BY name asc";
 	   
 	   if(filtered)
 	   {
 		   // The quoted '1' and the unquoted 1 in getCountries select the same rows, because the
 		   // column has text affinity.
 		   sql = "SELECT name, flag FROM " + TABLE_COUNTRIES + " WHERE display = '1' ORDER BY name asc";
 	   }
 	   
 		Cursor c = mDb.rawQuery(sql, null);
         
 	    while(c.moveToNext()) 
 	    {
 	    	 result.add(c.getString(c.getColumnIndex("name")) + ";" +  c.getString(c.getColumnIndex("flag")));
 	 	}
 	    
 	    c.close();
 	    
 	    return result;
    } 
 
    public ArrayList<String> getChartsByFlagName(String flag)
    {
 	   ArrayList<String> charts = new ArrayList<String>();
 	   // The flag is bound as a parameter, so flags containing quotes need no escaping.
 	   Cursor c = mDb.rawQuery("SELECT name FROM " + TABLE_INDEX + " WHERE flag = ? ORDER BY name asc", new String[] { flag });
        
	    // loop through and add the resulting chart names to the ArrayList
	    while(c.moveToNext()) 
	    {
	    	charts.add(c.getString(c.getColumnIndex("name")));
		}
	    
	    c.close();
	    
	    return charts;
    } 
   
    public List getCountryChilds()
    {   
       // Builds one inner list per visible country, each holding maps with the key name for that
       // country's charts. The outer order follows getCountryNamesAsArrayList(true), which filters
       // and sorts like getCountries(true), so index i here matches group i there.
       ArrayList<ArrayList<HashMap<String, String>>> parents = new ArrayList<ArrayList<HashMap<String, String>>>();
       ArrayList<HashMap<String, String>> secList;
       HashMap<String, String> curChildMap;
       ArrayList<String> charts;
       
       for(String country : getCountryNamesAsArrayList(true))
       {
      	  secList = new ArrayList<HashMap<String, String>>();
    	
    	  // Index 1 of the "name;flag" entry is the flag used to look up that country's charts.
    	  charts = getChartsByFlagName(country.split(";")[1]);
    	   
    	  for(String chart : charts)
    	  {
    		  curChildMap = new HashMap<String, String>();
    	      secList.add(curChildMap);
    	      curChildMap.put("name", chart);
    	   }
    	   
    	   parents.add(secList);
       }
       
       return parents;
    }

    /* returns id of a given chartsName */
    public int getChartsId(String name)
    {
    	// If several charts share a name, the row SQLite returns first is used. A non-numeric
    	// charts_index makes parseInt throw.
    	Cursor c = mDb.rawQuery("SELECT charts_index FROM " + TABLE_INDEX + " WHERE name = ?", new String[] { name });
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("charts_index"));
    	c.close();

    	return Integer.parseInt(tmp);
    }
    
    /*setFilterForCountry by a given country - country name and country ID are part of TABLE_COUNTRIES and are filled or 
    updated when the musiccharts database gets updated */
    public void setFilterForCountry(String name, Boolean active)
    {
        // Matches by the English country name that fillCountryTable stored, not by flag.
        mDb.execSQL("UPDATE " + TABLE_COUNTRIES + " SET display = " + BoolToInt(active) + " WHERE name = ?;", new Object[] { name });
    }
    
    /*updates/fills countries table of filters, this table needs to be filled after all charts are added to the overview - 
    then you can take the charts table for filling this one. if you want to update this you first have to empty the table - 
    delete all entries. after refilling/updating, Filter functions can be used, like setFilterForCountry(country);*/
    public void fillCountryTable()
    {
        String sql;
        
        // Every country row is recreated from the current charts table, so earlier display values
        // are lost. Inside retrieveAndUpdateChartsData this delete is part of the transaction and
        // rolls back with it.
        mDb.execSQL("DELETE FROM " + TABLE_COUNTRIES + ";");
        
        Cursor c = mDb.rawQuery("SELECT DISTINCT flag FROM " + TABLE_INDEX + " ORDER BY flag asc", null);

		while(c.moveToNext()) 
		{
			sql = "INSERT INTO " + TABLE_COUNTRIES + " (name, flag, display) VALUES ";
			// Locale upper-cases the flag, so "at" becomes "AT" and getDisplayCountry gives
			// "Austria". A code Locale cannot name falls back to the code itself.
			Locale loc = new Locale("en", c.getString(c.getColumnIndex("flag")));
						
			sql += "(?, ?, '1');";
			mDb.execSQL(sql, new Object[] { loc.getDisplayCountry(Locale.ENGLISH), c.getString(c.getColumnIndex("flag")) });
		}
		c.close(); 
    }
    
    
    //=================================================================================================================================   
    //					                                    SETTING OVERVIEW
    //=================================================================================================================================	 
    public Cursor querySettingChartsOverview()
    {
    	 // Includes _id for a CursorAdapter and returns every country, hidden or not, sorted by
    	 // name; the caller closes the cursor.
    	 return mDb.rawQuery("SELECT _id, name, flag, display FROM " + TABLE_COUNTRIES + " ORDER BY name", null);
    }
 
    //=================================================================================================================================   
    //					                                    SONG DATA ACCESS
    //=================================================================================================================================
    /*gets a random overall song id*/
    public Integer getRandomSongId()
    {
    	// ORDER BY RANDOM() LIMIT 1 picks one song at random; with an empty songs table getString
    	// throws.
    	Cursor c = mDb.rawQuery("SELECT _id FROM songs " + " ORDER BY RANDOM() LIMIT 1", null);
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("_id"));
    	c.close();
    	
    	return Integer.parseInt(tmp);
    }
    
    public Integer getRandomSongIdByCharts(Integer chartsid)
    {
    	Cursor c = mDb.rawQuery("SELECT _id FROM songs " + " WHERE charts_index = " + chartsid + " ORDER BY RANDOM() LIMIT 1", null);
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("_id"));
    	c.close();
    	
    	return Integer.parseInt(tmp);
    }
    
    public Integer getRandomSongIdByCountry(String flag)
    {
    	// The subquery collects every chart of the given flag, so the random song can come from
    	// any chart of that country.
    	Cursor c = mDb.rawQuery("SELECT _id FROM songs " + " WHERE charts_index IN " + "(SELECT charts_index FROM charts WHERE flag = ?) " + "ORDER BY RANDOM() LIMIT 1" , new String[] { flag });
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("_id"));
    	c.close();
    	
    	return Integer.parseInt(tmp);
    }
    
    public String getRank(Integer songid)
    {
    	// rank is stored as text, so it is returned exactly as it appeared in the download.
    	Cursor c = mDb.rawQuery("SELECT rank FROM songs WHERE _id = " + songid, null);
    	c.moveToFirst();
    	String tmp = c.getString(c.getColumnIndex("rank"));
    	c.close();
    	return tmp;
    }
    
    public String getChartsNameBySongId(Integer songid)
    {
    	// Finds the song's chart through the shared charts_index; if several chart rows share that
    	// value, the first row returned is used.
    	Cursor c = mDb.rawQuery("select c.name from charts c, songs s WHERE c.charts_index = s.charts_index AND s._id = " + songid, null);
    	c.moveToFirst();    	
    	String tmp = c.getString(c.getColumnIndex("name"));
    	c.close();
    	
    	return tmp;
    }
    
    public String getChartsCountryFlagBySongId(Integer songid)
    {
    	Cursor c = mDb.rawQuery("select c.flag from charts c, songs s WHERE c.charts_index = s.charts_index AND s._id = " + songid, null);
    	c.moveToFirst();    	
    	String tmp = c.getString(c.getColumnIndex("flag"));
    	c.close();
    	
    	return tmp;
    }
    
    public Integer getAlreadyTriedBySongId(Integer songid)
    {
    	// Parsing fails when setAlreadyTried stored a value that is not a number.
    	Cursor c = mDb.rawQuery("SELECT alreadyTried FROM songs WHERE _id = " + songid, null);
    	c.moveToFirst();    	
    	String tmp = c.getString(c.getColumnIndex("alreadyTried"));
    	c.close();
    	
    	return Integer.parseInt(tmp);
    }
    
    public Integer getChartsIdBySongId(Integer songid)
    {
    	Cursor c = mDb.rawQuery("SELECT charts_index  FROM songs WHERE _id = " + songid, null);
    	c.moveToFirst();    	
    	String tmp = c.getString(c.getColumnIndex("charts_index"));
    	c.close();
    	
    	return Integer.parseInt(tmp);
    }
    
    //=================================================================================================================================   
    //					                            SONG DATA ACCESS FOR DOWNLOADER
    //=================================================================================================================================
    /* returns a list of youtubeid's of specific charts id*/
    public ArrayList<String> getYoutubeIdsByChartsId(Integer chartsid)
    {
    	// rank is VARCHAR, so the CAST makes ranks sort as numbers: text order would put "10"
    	// before "2". Songs without a youtubeid still add an entry to the list.
    	String sql = "SELECT youtubeid FROM songs WHERE charts_index = " + chartsid + " ORDER BY CAST(rank as INTEGER) asc";
    	Cursor c = mDb.rawQuery(sql, null);
    	ArrayList<String> result = new ArrayList<String>();
    	
 	    while(c.moveToNext()) 
 	    {
 	    	 result.add(c.getString(c.getColumnIndex("youtubeid")));
 	 	}
 	    
 	    c.close();
 	    return result;
    }
    
   //=================================================================================================================================   
   //					                                DATABASE, SCHEMA, AND CREATION
   //=================================================================================================================================	 		
	private static class DatabaseHelper extends SQLiteOpenHelper
    {
 
        /**
         * SQLiteOpenHelper calls onCreate when the file does not exist yet and onUpgrade when the
         * stored version is lower than DATABASE_VERSION.
         */
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
 
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // Every column except _id is VARCHAR, so numbers such as charts_index, rank and
            // display are stored and compared as text.
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + TABLE_INDEX + " (_id INTEGER PRIMARY KEY, charts_index VARCHAR, name VARCHAR, flag VARCHAR, display VARCHAR);");			
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + TABLE_DATA + " (_id INTEGER PRIMARY KEY, charts_index VARCHAR, rank VARCHAR, interpret VARCHAR, title VARCHAR, youtubeid VARCHAR, alreadyTried VARCHAR);");
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + TABLE_SETTINGS + " (_id INTEGER PRIMARY KEY, name VARCHAR, value VARCHAR);");
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + TABLE_COUNTRIES + " (_id INTEGER PRIMARY KEY, name VARCHAR, flag VARCHAR, display VARCHAR);");
        
            /*init settings*/
            createStandardSetting(db, "lastupdate", "n/a");          
            createStandardSetting(db, "automaticupdatecheck", "1"); //true / 1 is default       
            createStandardSetting(db, "automaticdataretriever", "1"); //true / 1 is default            
            createStandardSetting(db, "previewimages", "1"); //true / 1 is default            
            createStandardSetting(db, "videoappid", "0"); //0 is default     
        }
                  
        /**
         * Inserts the default only when no row with this name exists yet, so repeated calls never
         * create duplicates or overwrite a value the user changed.
         */
        public void createStandardSetting(SQLiteDatabase db, String name, String value)
        {
     	   Cursor c = db.rawQuery("SELECT name FROM " + TABLE_SETTINGS + " WHERE name = ?", new String[] { name });

     	   if(c.getCount() == 0)
     	   {
     		   db.execSQL("INSERT OR IGNORE INTO " + TABLE_SETTINGS + " (name, value) VALUES (?, ?);", new Object[] { name, value });
     	   }
     	   c.close();
        }
        
        /**
         * Whatever oldVersion and newVersion are, this only adds the countries table if it is
         * missing. Existing charts, songs and settings are kept, and the new table stays empty
         * until the next successful update runs fillCountryTable.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        	db.execSQL( "CREATE TABLE IF NOT EXISTS " + TABLE_COUNTRIES + " (_id INTEGER PRIMARY KEY, name VARCHAR, flag VARCHAR, display VARCHAR);");
        }
    }
}
