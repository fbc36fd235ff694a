package com.caldetro.adxeq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.NetworkManager;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.SettingsManager;
import com.caldetro.adxeq.Helper.URLBuilder;

public class RecoverPasswordActivity extends ActionBarActivity {

	private NetworkManager netMan = null;
	private ProgressDialog myDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover_password);
	}
	
	//validate login
    @Override
    public void onStart() 
    {
 	   
        super.onStart();
        
		netMan = new NetworkManager(this);
        //check if is already logged in that move to main activity.
        Context ctx = getApplicationContext();
		SettingsManager sm = new SettingsManager(ctx);
        if (sm.IsLoggedIn()) { //if already logged in that gooto main activty.
     		Intent intent = new Intent(ctx, MainActivity.class);
    		startActivity(intent);
        } 
        
    }	
	
	
	public void btnRecover_Click(View v) {
		
		try {
			String email = ((EditText)findViewById(R.id.txtEmail)).getText().toString();
	        //show loading dialog
	        myDialog = ProgressDialog.show(this, "", getString(R.string.loading) +"...", true);
	    	if(Misc.IsValidEmail(email)) {
	    		new RecoverPasswordAsync().execute(new URLBuilder(getApplicationContext()).GetResetPasswordURL(email));
	    	} else {
	    		DialogDismiss();
	    		
	    		new AlertDialog.Builder(this)
	            .setTitle(getString(R.string.invalid_data))
	            .setNeutralButton(getString(android.R.string.ok),null)
	            .show();
	    	}

		} catch (Exception e){
			DialogDismiss();
		}
		
	}
	//Dimisses loading dialog box
	private void DialogDismiss()
	{
	  if (myDialog != null) {
	   myDialog.dismiss();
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
	
	   //Download JSON from the server and do stuff on it
	   //passing a string argument that will be used in
	   //"doInBackground(String... urls)" method.
	   private class RecoverPasswordAsync extends AsyncTask<String, Void, String> 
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
	    		boolean res = false;
	    	
	    		if (jsonStr != null) {
	    			if (jsonStr.toLowerCase().contains("true"))
	    			{
	    				res = true;
	    			}
	    		}

		        DialogDismiss();
		        
		        if (res) {
	                new AlertDialog.Builder(RecoverPasswordActivity.this)
	                .setTitle(getString(R.string.recover_password_ok))
	                .setNeutralButton(getString(android.R.string.ok),null)
	                .show();
		        }
		        else if (jsonStr == null || jsonStr.length() == 0) {
		        	// A failed request returns the empty string.
		        	showErrorPage();
		        }

	    	} catch(Exception e) {
	    		showErrorPage();
	    	}

	    }
	  }
}
