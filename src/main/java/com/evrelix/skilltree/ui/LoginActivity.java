/*
 * Shows a sign-in button. A click asks GoogleSignIn for an ID token and sends it through the
 * shared Retrofit client. A successful answer stores the app's token, the sign-in time and the
 * login flag, then moves on to HomeActivity. Every failure keeps the user on this screen and shows
 * an error through one GeneralAlertDialog. A missing Google token or a refused exchange shows the
 * sign-in failure text; a call that gets no answer shows the unreachable-server text.
 */
package com.evrelix.skilltree.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.SkillTreeApplication;
import com.evrelix.skilltree.network.model.TokenModel;
import com.evrelix.skilltree.ui.views.dialog.GeneralAlertDialog;
import com.evrelix.skilltree.util.SharedPreferenceManager;

import googlesignin.GoogleSignIn;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user in with Google and exchanges the Google ID token for the app's token.
 */
public class LoginActivity extends AppCompatActivity {

    private SharedPreferenceManager mSharedPrefManager;
    private GeneralAlertDialog generalAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mSharedPrefManager = new SharedPreferenceManager(this);
        generalAlertDialog = new GeneralAlertDialog(this);

        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        String googleToken = GoogleSignIn.getIdToken(this);
        // Without a Google token nothing is sent.
        if (googleToken == null) {
            generalAlertDialog.showError(getString(R.string.error_sign_in_failed));
            return;
        }

        Call<TokenModel> tokenCall = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(this).getAuthorizationToken(googleToken);
        // enqueue runs the call off the main thread. On Android, Retrofit delivers both callbacks
        // on the main thread, so they can show dialogs and start activities.
        tokenCall.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                // A non-2xx status or an empty body counts as a refused exchange.
                if (response.isSuccessful() && response.body() != null) {
                    // The flag is saved last, so a signed-in state always has its token.
                    mSharedPrefManager.saveToken(response.body().getToken());
                    mSharedPrefManager.saveDateTimeInstance(System.currentTimeMillis());
                    mSharedPrefManager.saveLoginState(true);

                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    // Finishing keeps Back from returning to the sign-in screen.
                    finish();
                } else {
                    generalAlertDialog.showError(getString(R.string.error_sign_in_failed));
                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {
                generalAlertDialog.showError(getString(R.string.error_server_unreachable));
            }
        });
    }
}
