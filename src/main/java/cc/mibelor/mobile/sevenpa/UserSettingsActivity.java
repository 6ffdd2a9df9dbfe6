/*
 * Wires four rows. Three open ChangePwdActivity, AboutActivity and HelpActivity. The log-out row
 * overwrites the stored login and user info with nulls, then returns to MainActivity with the
 * login action and closes itself. No state is kept between the handlers.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cc.mibelor.mobile.sevenpa.api.PerfUtils;

/**
 * Account settings, opened from the settings tab when logged in: change password, about, help,
 * and log out.
 */
public class UserSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_usersettings);
        setCenterTitle(R.string.usersettings_title);
        initView();
    }

    private void initView() {
        findViewById(R.id.changepwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserSettingsActivity.this, ChangePwdActivity.class));
            }
        });
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserSettingsActivity.this, AboutActivity.class));
            }
        });
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserSettingsActivity.this, HelpActivity.class));
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogout();
            }
        });
    }

    /**
     * Clears the saved login, the session and the cached profile, then brings MainActivity back,
     * which opens the login screen.
     */
    private void onLogout() {
        // Both saves run before MainActivity is started, so it sees the cleared values when it
        // handles the login action.
        PerfUtils.saveLogin(this, null, null, null);
        PerfUtils.saveUserInfo(this, null);
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the screens above an existing MainActivity. SINGLE_TOP delivers this
        // intent to that instance through onNewIntent instead of creating a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("action", MainActivity.NEWINTENT_ACTION_LOGIN);
        startActivity(i);
        finish();
    }
}
