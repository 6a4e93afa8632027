/*
 * Static factory methods that hand screens their collaborators: some build a new object on each
 * call, and others return what CompositionRoot or the Controller singleton hands out.
 */
package common.core.injection;

import android.content.Context;

import app.core.composition.CompositionRoot;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.EmailRequestValidator;
import com.gallavio.dal.configuration.ConfigurationRepository;
import com.gallavio.dal.email.EmailRepository;
import com.gallavio.dal.userfeature.UserFeatureRepository;

import common.core.navigation.ActivityLauncher;
import common.core.navigation.ScreenIntentFactory;

/**
 * Gives the screens what their presenters are built with.
 */
public final class DependencyProvider {

    private DependencyProvider() {
    }

    public static ConfigurationRepository provideConfigurationRepository(Context context) {
        // A new repository on each call, built with the context and the composition root's REST
        // provider.
        return new ConfigurationRepository(context, CompositionRoot.getRestProvider());
    }

    public static Configuration provideConfigurationSettings() {
        // Read from the controller singleton on each call.
        return Controller.getInstance().getConfiguration();
    }

    public static UserFeatureRepository provideConfigurationFeatures() {
        return CompositionRoot.getUserFeatureRepository();
    }

    public static ActivityLauncher provideActivityLauncher() {
        return new ActivityLauncher();
    }

    public static EmailRepository provideEmailRequestRepository(Context context) {
        return CompositionRoot.getEmailRepository();
    }

    public static EmailRequestValidator provideEmailRequestValidator(Context context) {
        return new EmailRequestValidator();
    }

    public static ScreenIntentFactory provideScreenIntentFactory(boolean clearTop, Context context) {
        // Passes clearTop and the context on to a new factory each call; clearTop decides whether
        // an open home screen is reused.
        return new ScreenIntentFactory(clearTop, context);
    }
}
