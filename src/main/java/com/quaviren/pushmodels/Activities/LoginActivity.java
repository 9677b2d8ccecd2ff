package com.quaviren.pushmodels.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviren.pushmodels.BaseActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.LoginController;

import org.json.JSONObject;

import utils.PreferenceUtils;

/**
 * Launcher. With a stored login (the token LoginController keeps under "pref_token") it goes
 * straight on to the main screen; otherwise it shows the login form, with links to sign up and to
 * the forgotten password screen. The 401 handler of ServerRequest also returns here.
 */
public class LoginActivity extends BaseActivity {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private ProgressDialog mLoginProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PreferenceUtils.getPreferenceValue(this, "pref_token", null) != null) {
            openMainScreen();
            return;
        }

        setContentView(R.layout.activity_login_form);

        mUsernameEditText = (EditText) findViewById(R.id.login_username_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);
        Button loginButton = (Button) findViewById(R.id.login_button);
        TextView forgotPassword = (TextView) findViewById(R.id.login_forgot_password_textview);
        TextView signUp = (TextView) findViewById(R.id.login_sign_up_textview);

        // LoginController keeps the name typed at the last successful login under "username".
        mUsernameEditText.setText(PreferenceUtils.getPreferenceValue(this, "username", ""));

        mLoginProgressDialog = new ProgressDialog(this);
        mLoginProgressDialog.setTitle("Logging in...");
        mLoginProgressDialog.setMessage("Please wait");
        mLoginProgressDialog.setCancelable(false);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
    }

    private void login() {
        String username = mUsernameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();

        LoginController.getStaticInstance(this).volleyLogin(username, password, mLoginProgressDialog,
                new LoginController.LoginControllerCompletionHandler() {
                    @Override
                    public void onLoginCompleted(JSONObject loginResult) {
                        // A failed login has already shown its alert; only a login that stored a
                        // token goes on.
                        if (loginResult != null && loginResult.optBoolean("success")
                                && PreferenceUtils.getPreferenceValue(LoginActivity.this, "pref_token", null) != null) {
                            openMainScreen();
                        }
                    }
                });
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivityWithToggle.class));
        finish();
    }
}
