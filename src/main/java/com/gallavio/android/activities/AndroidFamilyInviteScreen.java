/*
 * Hosts FamilyInviteFragment in the content area and listens for its outcome. onCreate reuses the
 * fragment found by tag if the fragment manager already holds one, and otherwise adds a new one.
 * The activity registers itself as the invite listener in onCreate and again in onResume.
 * Permission results are forwarded to the fragment. When the invite finishes, the activity sets
 * RESULT_FIRST_USER if it was started for a result, then closes.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.Logger;

public class AndroidFamilyInviteScreen extends BaseActivity implements FamilyInviteFragment.InviteListener {

    /**
     * Set in onCreate, either found by tag or newly created; the permission and listener methods
     * rely on it being non-null.
     */
    FamilyInviteFragment inviteFragment;

    private void attachInviteListener() {
        inviteFragment.setInviteListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger.isLoggable(Logger.DEBUG)) {
            Logger.log("AndroidFamilyInviteScreen", "AndroidFamilyInviteScreen is created.");
        }
        FragmentManager fm = getSupportFragmentManager();
        // Looking up by tag first avoids adding a second copy when the system restores fragments,
        // for example after a rotation.
        inviteFragment = (FamilyInviteFragment) fm.findFragmentByTag("com.gallavio.android.activities.FamilyInviteFragment");
        if (inviteFragment == null) {
            inviteFragment = new FamilyInviteFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(android.R.id.content,
                    inviteFragment,
                    "com.gallavio.android.activities.FamilyInviteFragment");
            // commit is asynchronous, but the listener is set on the instance directly, so it does
            // not wait for the transaction.
            transaction.commit();
        }

        attachInviteListener();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        inviteFragment.onPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, in addition to onCreate, so the fragment always points
        // at this activity instance.
        attachInviteListener();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.INVITE_FAMILY_MEMBERS_SCREEN_ID;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onInviteResponse(String response) {
    }

    @Override
    public void onInviteFinished() {
        // getCallingActivity is non-null only when the activity was started for a result, so only
        // such callers receive RESULT_FIRST_USER; otherwise it simply finishes.
        if (getCallingActivity() != null) {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }
}
