/*
 * Lets the user pick the app language from those that have a values- folder in the assets, and
 * stores the choice. onCreate builds the countries table, where each row holds an asset folder
 * suffix, a display name and the shortcut stored in settings. setAppLanguages turns matching asset
 * folders into sorted display names, puts a Default entry at position 0 and finds the current
 * choice. saveLanguage runs on Back or Done; it writes the shortcut, applies it as the resource
 * locale and starts MainActivity, while Cancel starts MainActivity without saving.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.AutoResizeTextView;

import java.io.IOException;
import java.lang.reflect.Array;
import java.text.Collator;
import java.util.Locale;

/**
 * Class LanguageActivity - application language selection
 * 
 */
public class LanguageActivity extends Activity 
{
	TextView myTextView;
	ArrayAdapter myAdapter;
	ListView listLanguages;
	PreferenceStore  mySettings;
	String languageShortcut = null;
	String language = null;
    /**
     * Index of the current choice in myAdapter; it stays 0, the Default entry, when no stored
     * shortcut matches a listed language.
     */
    int position=0;
    /**
     * Rows of {folder suffix after values-, display name, shortcut saved in settings}; filled in
     * onCreate before setAppLanguages reads it.
     */
    String[][] countries ;
    
    /**
     * Save language settings
     */
    private void saveLanguage() 
    {	
    	// getCheckedItemPosition gives 0 for Default and -1 when nothing is checked; both take the
    	// else branch, which clears the stored shortcut and uses Locale.getDefault().
    	int id = listLanguages.getCheckedItemPosition(); 
		if (id > 0)
		{    		
			for (int i=0 ; i<countries.length; i++)
			{
				// Rows are searched by display name: the first row in table order whose name
				// contains the selected text wins. If none matches, nothing is saved, but
				// MainActivity is still started.
				if (countries[i][1].contains(myAdapter.getItem(id).toString())==true)
				{
					String s = countries[i][2];
			    	mySettings.putString("APP_LANGUAGE_SHORTCUT", s);	
			    	// Set language
			    	Locale loc = new Locale(s);
			    	try {
			    		// Detect invalid language    
			    		String parts[] = s.split("_");        		
			    		if (1<Array.getLength(parts)) {
			    			if(LogFile.debugLogging){Log.i ("Ems", " LanguageActivity saveLanguage" + " language="+parts[0]+" country="+parts[1]);}
			    			loc =  new Locale(parts[0], parts[1]);
			    		}
			    	} catch (Exception ex) {
			    		if(LogFile.debugLogging){Log.i("Ems", " LanguageActivity saveLanguage" + " Exception language="+ s );}
			    		loc =  new Locale(s);                
			    	}
			    	Configuration config = getResources().getConfiguration();	
			    	config.locale = loc;
			    	// Updating the resource configuration changes the locale used for resources
			    	// loaded afterwards, including by the MainActivity started below.
			    	getResources().updateConfiguration(config, getResources().getDisplayMetrics());
					break;
				}
			}
		} else {
			
			mySettings.putString("APP_LANGUAGE_SHORTCUT", "");				
			Locale loc = Locale.getDefault();
			Configuration config = getResources().getConfiguration();	
			config.locale = loc;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}      	
        
		// Every path through saveLanguage ends by starting MainActivity and finishing this screen.
		startActivity(new Intent(this, MainActivity.class));
        finish();		
	}	
    
    /**
     * Load locazlization information to the menu
     */
    private void setAppLanguages()
    {    	
    	// Only languages with a values- folder in the assets are offered. Sorting happens before
    	// Default is inserted at index 0, so Default stays first and language positions start at
    	// 1.
    	myAdapter = new ArrayAdapter(this, R.layout.simple_one_item_layout);
    	AssetManager assMan = this.getAssets();
    	
    	try {
    		// Loading localization information    		
			for (String file:assMan.list("")){
				
				if (file.contains("values-"))
				{
					// Splitting with a limit of 2 keeps the region part, so values-en-rUS gives
					// en-rUS to match column 0 of the table; folders with no table row are
					// skipped.
					String[] locale = file.split("-", 2);
					if (locale.length>1){						
						for (int j=0 ; j<countries.length; j++)
						{
							if (countries[j][0].equals(locale[1]))
							{
								myAdapter.add(countries[j][1]);
								break;
							}
						}
					}
				}				
			}
			
			// Sort it
			myAdapter.sort(Collator.getInstance(Locale.getDefault()));
			
			// Add Default value
			myAdapter.insert(getResources().getString(R.string.Default_lan), 0);	
			
			// Find index of current language

			for (int j=0 ; j<countries.length; j++)
			{
				// The loop stops at the first row whose shortcut equals the stored one; position
				// and language are set only if that row's name is in the list, so otherwise
				// Default remains selected.
				if (!Tools.isBlank(languageShortcut)) {
					if (countries[j][2].equals(languageShortcut)) {
						int i = myAdapter.getPosition(countries[j][1]);
						if (i >= 0) {
							position = i;
							language = countries[j][1];
						}
						break;
					}					
				} 
			}
		} catch (IOException e) {			
			// An IOException from listing assets is printed only when debug logging is on; the
			// adapter keeps what was added before the failure, and Default is not inserted.
			if(LogFile.debugLogging){e.printStackTrace();}
		}		
    }
    
    private void setMenuHeader(int resID)
	{
		AutoResizeTextView r=(AutoResizeTextView) findViewById( R.id.textViewMenuHeader);
		// The header view may be absent from the layout, in which case nothing is set.
		if(r!=null)
		{
			r.setText(getResources().getString(resID));
	      
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_layout);    
        setMenuHeader(R.string.Language_Header);
        
        // The table must exist before setAppLanguages and saveLanguage run, since both read it.
        countries = new String [][]
			{ 

        		{"default", getResources().getString(R.string.Default_lan),"default"},
				{"cs", getResources().getString(R.string.Czech_lan), "cs" },
				{"da", getResources().getString(R.string.Danish_lan), "da" },
				{"de", getResources().getString(R.string.German_lan), "de" },
				{"en-rUS", getResources().getString(R.string.EnglishUS_lan), "en_US" },			
				{"es", getResources().getString(R.string.Spanish_lan), "es" },
				{"es-rCL", getResources().getString(R.string.SpanishChile_lan), "es_CL" },
				{"fi", getResources().getString(R.string.Finnish_lan), "fi" },
				{"fr", getResources().getString(R.string.French_lan), "fr" },
				{"fr-rCA", getResources().getString(R.string.FrenchCanada_lan), "fr_CA" },
				{"hu", getResources().getString(R.string.Hungarian_lan), "hu" },
				{"it", getResources().getString(R.string.Italian_lan), "it" },
				{"iw", getResources().getString(R.string.Hebrew_lan), "iw" },
				{"ja", getResources().getString(R.string.Japanese_lan), "ja" },
				{"ko", getResources().getString(R.string.Korean_lan), "ko" },			
				{"nl", getResources().getString(R.string.Dutch_lan), "nl" },
				{"no", getResources().getString(R.string.Norwegian_lan), "no" },
				{"pl", getResources().getString(R.string.Polish_lan), "pl" }, 
				{"pt-rBR", getResources().getString(R.string.PortugueseBrazil_lan), "pt_BR" },					
				{"ro", getResources().getString(R.string.Romanian_lan), "ro" },
				{"ru", getResources().getString(R.string.Russian_lan), "ru" },
				{"sk", getResources().getString(R.string.Slovak_lan), "sk" },
				{"sv", getResources().getString(R.string.Swedish_lan), "sv" },
				{"tr", getResources().getString(R.string.Turkish_lan), "tr" },		
				{"zh", getResources().getString(R.string.ChineseTraditional_lan), "zh" },
				{"zh-rCN", getResources().getString(R.string.ChineseSimplified_lan), "zh_CN" } 	
			};			
			
	    // ListView for language list
	    myTextView = (TextView) findViewById(R.id.language);
	    listLanguages = (ListView) findViewById(R.id.listLanguage);	  
	    // The application context must be an EmsApplication, or this cast throws.
	    mySettings=((EmsApplication) getApplicationContext()).getSettings();
	  
	    // Get current language & default value if it does not exist
	    languageShortcut = mySettings.getStringOr("APP_LANGUAGE_SHORTCUT" ,"");  				
	    
		setAppLanguages();
		
		listLanguages.setAdapter(myAdapter);
		boolean setByUser = true;
		// With position 0 or no found name, the system default locale is described instead, as its
		// display language plus the country in brackets when it has one, and Default is checked.
		if (Tools.isBlank(language)|| position == 0)
		{			
			setByUser = false;
		}
		
		if (setByUser == true) {
			myTextView.setText(language);
			listLanguages.setItemChecked(position, true);
		} else 			{
			Locale l =  Locale.getDefault();	    
			String s = l.getDisplayLanguage();
			String country = l.getDisplayCountry();
			if (!Tools.isBlank(country))
			{	s+=" ("+country+")";
			}
			myTextView.setText(s);
			listLanguages.setItemChecked(0, true);			
		}       
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = new MenuInflater(this);
		// The antivirus settings menu is reused; its Cancel and Done items are handled below.
		inflater.inflate(R.menu.antivirus_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key goes to the superclass first; Back then saves and leaves through saveLanguage,
		// and false is returned for all keys.
		super.onKeyDown(keyCode, event);
		
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			saveLanguage();
	    }
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{				
			// Cancel returns to MainActivity without saving; Done saves, which also returns to
			// MainActivity.
			case R.id.Antivirus_Menu_Settings_Cancel:
			    startActivity(new Intent(this, MainActivity.class));
			    finish();
				break;
				
			case R.id.Antivirus_Menu_Settings_Done:	
				saveLanguage();				
				break;	
        }
		
		return super.onOptionsItemSelected(item);
	}	
}
