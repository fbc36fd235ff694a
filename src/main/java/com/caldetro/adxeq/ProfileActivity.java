package com.caldetro.adxeq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.caldetro.adxeq.Entity.UserProfile;
import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.NetworkManager;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.SettingsManager;
import com.caldetro.adxeq.Helper.URLBuilder;
import com.google.gson.Gson;

public class ProfileActivity extends ActionBarActivity {


	private NetworkManager netMan = null;
	private ProgressDialog myDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
	}
	
    @Override
    public void onStart() 
    {
        super.onStart();
        try {
        	
        	netMan = new NetworkManager(this);
        	Misc.forceRefresh = true;
	        
	        Context ctx = getApplicationContext();
	        //check if is logged in, otherwise move to main activity.
	        SettingsManager sm = new SettingsManager(ctx);
	        if (!sm.IsLoggedIn()) { //if not logged in that gooto main activty.
	    		Intent intent = new Intent(ctx, MainActivity.class);
	    		startActivity(intent);
	    		finish();
	    		return;
	        }
            //check if network connection is available or not
            if(netMan.HasConnection()){
        		myDialog = ProgressDialog.show(this, "", getString(R.string.loading) +"...", true);
                  //call async task to do stuff
               new ProfileAsync().execute(new URLBuilder(this).GetProfileURL());
            }
            else
            {
            	showErrorPage();
            }
        	
        } catch (Exception e) {

        }
        
    }
	
	public void btnLogout_Click(View v) {

		try {

			Context ctx = getApplicationContext();
			SettingsManager sm = new SettingsManager(ctx);
			sm.SetAuthToken("");
			
    		Intent intent = new Intent(ctx, MainActivity.class);	
    		startActivity(intent);
    		finish();
			
		} catch (Exception e) {
			
		}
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

	
	   //Download JSON from the server and do stuff on it
	   //passing a string argument that will be used in
	   //"doInBackground(String... urls)" method.
	   private class ProfileAsync extends AsyncTask<String, Void, String> 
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

	        }catch(Exception ex)
	        {
	    	 DialogDismiss(); 
	        }
	        return jsonStr;
	    }
	    
	    @Override
	    protected void onPostExecute(String jsonStr) {
	    	try {
	    		
	        if (jsonStr !=null) {
	        	Gson gson = new Gson();
		        UserProfile user = gson.fromJson(jsonStr,  UserProfile.class);
		        
		    	if (user != null) {
	
		    		TextView txtName = (TextView) findViewById(R.id.txtName);
		    		TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
		    		
		    		txtName.setText(user.Name);
		    		txtEmail.setText(user.Email);
		    	}
		    	else {
		    		// A failed download returns the empty string, which parses to null.
		    		showErrorPage();
		    	}
	        }
	        
	        DialogDismiss();
	    	} catch (Exception e)
	    	{
	    		showErrorPage();
	    	}
	    }
	  }
}
