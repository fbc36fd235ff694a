package com.caldetro.adxeq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.caldetro.adxeq.Entity.Publisher;
import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.NetworkManager;
import com.caldetro.adxeq.Helper.PublishersRowBuilder;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.URLBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PublishersActivity extends ActionBarActivity {

	private NetworkManager netMan = null;
	private ProgressDialog myDialog = null;
	private List<Publisher> lsPublishers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishers);
	}

    @Override
    public void onStart() 
    {
        super.onStart();
        try {
        	
        	netMan = new NetworkManager(this);	        	
        	Misc.forceRefresh = true;	        	
        	
            //check if network connection is available or not
            if(netMan.HasConnection()){
        		myDialog = ProgressDialog.show(this, "", getString(R.string.loading) +"...", true);
                 // call async task to do stuff
                 new DownloadAsync().execute(new URLBuilder(this).GetPublishersURL());
            }
            else
            {
            	showErrorPage();
            }
        	
        } catch (Exception e) {

        }
    }
    
    public void LoadPublishers(List<Publisher> publisherList) {
  	  
        try {
            PublishersRowBuilder dataAdapter = new PublishersRowBuilder(this, R.layout.row_publishers, publisherList);
            
            ListView listView = (ListView) findViewById(R.id.lvPublishers);

            // Assign adapter to ListView
            listView.setAdapter(dataAdapter);

        } catch (Exception e) {}

     }
    
  //if something went wrong, showing up the error page
  private void showErrorPage(){
	  DialogDismiss();
	  
		  new AlertDialog.Builder(this)
		  .setTitle(getString(R.string.conn_problem))
		  .setMessage(getString(R.string.turn_internet_on))
		  .setNeutralButton(getString(android.R.string.ok),null)
		  .show();
  }
	//Dimisses loading dialog box
	private void DialogDismiss()
	{
		  if (myDialog != null) {
		   myDialog.dismiss();
		  }
	}
	
	/***********************************************************************************
	 * Inner Class
	***********************************************************************************/ 
	   
	   //Download JSON from the server and do stuff on it
	   //passing a string argument that will be used in
	   //"doInBackground(String... urls)" method.
	   private class DownloadAsync extends AsyncTask<String, Void, String> 
	   {
	    //the reason of return type is that we need it to pass it to
	    //"onPostExecute(String result)" that we do stuff based on
	    //the content of downloaded data that will pass as result.
	    @Override
	    protected String doInBackground(String... urls)
	    {
	    	String jsonStr = "";
	        try 
	        {

	        	ServiceHandler sh = new ServiceHandler();
	        	jsonStr = sh.makeServiceCall(urls[0], 1);
	        	
	        } catch(Exception ex)
	        {
	    	 DialogDismiss();
	    	 
	        }
	        return jsonStr;

	    }
	    
	    
	    @Override
	    protected void onPostExecute(String jsonStr) 
	    {
	    	try {
	    	
	        if(jsonStr !=null)
	        {
	        	Gson gson = new Gson();

	        	Type type = new TypeToken<List<Publisher>>(){}.getType();
	        	lsPublishers = gson.fromJson(jsonStr, type);
		        
		    if(lsPublishers != null)
		    {
		      	LoadPublishers(lsPublishers);
		    }
		    else
		    {
		    	// A failed download returns the empty string, which parses to null.
		    	showErrorPage();
		    }
	        }
		    
	        DialogDismiss();
	    	} catch (Exception e) {
	    		showErrorPage();
	    	}
	    }
	  }
}
