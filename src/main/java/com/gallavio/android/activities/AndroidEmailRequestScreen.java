/*
 * Asks the user for an email address and hands the flow to EmailRequestPresenter. onCreate
 * inflates the layout, installs the toolbar as the action bar, sets the field for email input and
 * wires Continue to onContinue. Only then does it create and initialise the presenter with the
 * injected repository and validator. The presenter reads and writes the field through getEmail and
 * setEmail, and calls showNextScreen. showNextScreen starts the screen the intent factory picks
 * for this screen id and finishes this activity. Back is offered to the presenter first.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.EmailRequestPresenter;
import com.gallavio.client.ui.EmailRequestView;
import com.gallavio.platform.toolbar.ToolbarHelper;

import common.core.injection.DependencyProvider;

import pk.com.onecloud.cloud.R;

public class AndroidEmailRequestScreen extends BaseActivity implements EmailRequestView {

    private EmailRequestPresenter emailRequestPresenter;

    private EditText emailField;

    @Override
    public void onBackPressed() {
        // Default back handling runs only when handleBack returns false.
        if(!emailRequestPresenter.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Controller controller = AppInitializer.getInstance(this).getController();

        setContentView(R.layout.actemailrequest);

        setSupportActionBar(findViewById(R.id.toolbar));

        emailField = findViewById(R.id.emailrequestscreen_lblemail);
        // Combining TYPE_CLASS_TEXT with the email address variation asks for an email-style
        // keyboard.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button continueButton = findViewById(R.id.emailrequestscreen_btncontinue);
        continueButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                emailRequestPresenter.onContinue();
            }
        });


        // The presenter is created last, after emailField exists, because the presenter reaches
        // the field through getEmail and setEmail.
        emailRequestPresenter = new EmailRequestPresenter(this, controller,
                DependencyProvider.provideEmailRequestRepository(getApplicationContext()),
                DependencyProvider.provideEmailRequestValidator(getApplicationContext()));

        emailRequestPresenter.init();
    }

    @Override
    public String getEmail() {
        return emailField.getText().toString();
    }

    // We indicate that this is the email request screen

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID;
    }


    @Override
    public void showNextScreen() {

        // The injected factory chooses the next intent from this screen's id, and finish removes
        // this screen, so back from the next screen does not return here.
        Intent mainScreenIntent = DependencyProvider.provideScreenIntentFactory(true, getApplicationContext()).createIntent(getScreenId(), this);
        DependencyProvider.provideActivityLauncher().launch(this, mainScreenIntent);
        finish();
    }

    // Set the value of the email address

    @Override
    public void setEmail(String email) {
        emailField.setText(email);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toolbar is looked up again after creation completes and handed to
        // ToolbarHelper.setup.
        Toolbar toolbar = findViewById(R.id.toolbar);
        ToolbarHelper.setup(toolbar, this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
