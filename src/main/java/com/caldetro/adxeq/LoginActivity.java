/*
 * Signs the user in by email and password and sends them to the main screen. Each time the screen
 * shows, it marks the home listing for reload, moves ahead if the user is already signed in, and
 * clears both fields. A valid form starts a background request. Its JSON reply either stores the
 * auth token and closes this screen or shows an invalid-login alert.
 */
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

import com.caldetro.adxeq.Entity.UserResponse;
import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.NetworkManager;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.SettingsManager;
import com.caldetro.adxeq.Helper.URLBuilder;
import com.google.gson.Gson;

public class LoginActivity extends ActionBarActivity {
    private NetworkManager netMan = null;
    private ProgressDialog myDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onStart() {
        super.onStart();

        netMan = new NetworkManager(this);
        // Makes MainActivity download the listing again on its next resume instead of reusing the
        // cached one.
        Misc.forceRefresh = true;
        Context ctx = getApplicationContext();
        SettingsManager sm = new SettingsManager(ctx);

        // When already signed in, MainActivity opens on top of this screen.
        if(sm.IsLoggedIn()) {
            Intent intent = new Intent(ctx, MainActivity.class);
            startActivity(intent);
        }

        EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
        EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
        // Cleared on every start, so returning here never shows the last input.
        txtEmail.setText("");
        txtPassword.setText("");
    }

    public void btnLogin_Click(View view) {
        try{
            if(netMan.HasConnection()) {
                String email = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
                String password = ((EditText) findViewById(R.id.txtPassword)).getText().toString();

                // No request is sent unless Misc.IsValidEmail accepts the address and the password
                // has at least one character.
                if (!Misc.IsValidEmail(email) || password.length() <= 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invalid_data))
                            .setNeutralButton(getString(android.R.string.ok), null)
                            .show();
                } else {
                    // The progress dialog stays up until LoginAsync's onPostExecute dismisses it.
                    myDialog = ProgressDialog.show(this, "", getString(R.string.loading) + "...", true);
                    new LoginAsync().execute(new URLBuilder(getApplicationContext()).GetLoginURL(email, password));
                }
            }
            else{
                showErrorPage();
            }
        }
        catch(Exception e){
            DialogDismiss();
        }
    }

    public void btnRegister_Click(View view) {
        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        startActivity(intent);
    }

    public void btnRecoverPassword_Click(View view) {
        Intent intent = new Intent(getApplicationContext(), RecoverPasswordActivity.class);
        startActivity(intent);
    }

    private void showErrorPage(){
        DialogDismiss();
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.conn_problem))
                .setMessage(getString(R.string.turn_internet_on))
                .setNeutralButton(getString(android.R.string.ok), null)
                .show();
    }

    private void DialogDismiss(){
        if(myDialog != null){
            myDialog.dismiss();
        }
    }

    private class LoginAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try{
                ServiceHandler sh = new ServiceHandler();
                response = sh.makeServiceCall(params[0], 1);
            }
            catch(Exception e){
                DialogDismiss();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            try{
                UserResponse userResponse = null;
                if (jsonStr != null) {
                    Gson gson = new Gson();
                    userResponse = gson.fromJson(jsonStr, UserResponse.class);
                }

                DialogDismiss();

                if(userResponse != null){
                    Context ctx = getApplicationContext();

                    // The server's integer code is compared with the ordinal of URErrorType.None,
                    // so None's position in that enum must match the server's success code.
                    if(userResponse.ErrorType == UserResponse.URErrorType.None.ordinal()){
                        SettingsManager sm = new SettingsManager(ctx);
                        sm.SetAuthToken(userResponse.AuthToken);

                        Intent intent = new Intent(ctx, MainActivity.class);
                        startActivity(intent);
                        // finish removes the login screen, so going back from MainActivity does
                        // not return here.
                        finish();
                    }
                    else{
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(getString(R.string.invalid_login))
                                .setNeutralButton(getString(android.R.string.ok), null)
                                .show();
                    }
                }
                else{
                    // An empty reply parses to null and gets the same invalid-login alert as a
                    // rejected sign-in.
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(getString(R.string.invalid_login))
                            .setNeutralButton(getString(android.R.string.ok), null)
                            .show();
                }
            }
            catch(Exception e){
                // A reply that is not valid JSON for UserResponse throws during parsing and shows
                // the connection alert instead.
                showErrorPage();
            }
        }
    }
}
