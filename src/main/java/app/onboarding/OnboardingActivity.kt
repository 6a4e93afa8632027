/*
 * Builds the onboarding screen as a view of OnboardingPresenter. The two buttons push intents into
 * one subject. Each view state refills the slide row and sets the buttons, and each effect opens a
 * screen, starts another activity or shows an error. Whether the slide row shows is decided once
 * at creation from the onboarding customization, apart from any state. Subscriptions live in one
 * CompositeDisposable, which onDestroy clears.
 */
package app.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.gallavio.analytics.Analytics
import com.gallavio.client.controller.Controller
import com.gallavio.util.mvi.ViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import pk.com.onecloud.cloud.R
import java.io.Serializable

/**
 * The onboarding screen of a first start: the app's highlights, when the onboarding is feature
 * oriented, and the sign-in buttons of this build.
 */
class OnboardingActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    /**
     * Carries button presses and the initial intent to the presenter through processIntents.
     */
    private val intents = PublishSubject.create<OnboardingIntent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding)
        val controller = Controller.getInstance()
        // The presenter is retained across recreations, so this factory, with Slides and the
        // sign-in options, runs only on first creation.
        val presenter = ViewModelProviders.of(this, ViewModelFactory.create {
            OnboardingPresenter(Slides, DefaultSignInOptions(controller.customization, controller.localization),
                controller.localization, Analytics)
        }).get(OnboardingPresenter::class.java)
        val slides = findViewById<LinearLayout>(R.id.onboarding_slides)!!
        slides.visibility = if (controller.onboardingCustomization.isOnboardingFeatureOriented()) View.VISIBLE else View.GONE
        val primary = findViewById<Button>(R.id.onboarding_primary)!!
        val secondary = findViewById<Button>(R.id.onboarding_secondary)!!
        primary.setOnClickListener { intents.onNext(OnboardingIntent.SignInPrimaryButtonPressed) }
        secondary.setOnClickListener { intents.onNext(OnboardingIntent.SignInSecondaryButtonPressed) }

        disposables.add(presenter.viewState().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            state.highlights?.run {
                slides.removeAllViews()
                // Fixed order: intro, flash, search, potd. Each slide becomes a TextView with its
                // image above the text.
                listOf(introSlide, flashSlide, searchSlide, potdSlide).forEach { slide ->
                    slides.addView(TextView(this@OnboardingActivity).apply {
                        text = slide.title
                        setCompoundDrawablesWithIntrinsicBounds(0, slide.imageResId, 0, 0)
                    })
                }
            }
            // The buttons are set on every state, whether or not it has highlights.
            show(primary, state.signInPrimaryButton)
            show(secondary, state.signInSecondaryButton)
        })
        disposables.add(presenter.viewEffects().observeOn(AndroidSchedulers.mainThread()).subscribe { effect ->
            when (effect) {
                is OnboardingPresenter.Effect.ShowScreen -> controller.displayManager.showScreen(effect.screenId,
                    Bundle().apply { effect.params?.forEach { (key, value) -> putSerializable(key, value as Serializable) } })
                is OnboardingPresenter.Effect.StartActivity -> startActivity(effect.intent)
                is OnboardingPresenter.Effect.GenericError -> controller.displayManager.showMessage(
                    controller.localization.getString("common_something_went_wrong_please_try_again"))
                OnboardingPresenter.Effect.NoOp -> {}
            }
        })
        // Initialize is sent on every onCreate, recreations included.
        presenter.processIntents(intents) { intents.onNext(OnboardingIntent.Initialize) }
    }

    private fun show(button: Button, signInButton: SignInButton?) {
        // A null button gets no label and is hidden.
        button.text = signInButton?.label
        button.visibility = if (signInButton?.visible == true) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Given to the presenter as its OnboardingAssets, one drawable per slide.
     */
    private object Slides : OnboardingAssets {
        override fun introSlideDrawable() = R.drawable.onboarding_intro
        override fun flashbackSlideDrawable() = R.drawable.onboarding_flashback
        override fun searchSlideDrawable() = R.drawable.onboarding_search
        override fun potdSlideDrawable() = R.drawable.onboarding_potd
    }
}
