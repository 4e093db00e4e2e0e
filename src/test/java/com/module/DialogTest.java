/*
 * Robolectric tests of WelcomeDialog, the agreement dialog that MainActivity shows, and of
 * AppLogger's filtering. The dialog helper shows a WelcomeDialog on a fresh Activity and records
 * every choice in the shared choices list; spans reads the clickable ranges of the agreement text
 * in the order they appear. The dialog reads ConfigManager.agreementAccepted when it opens, and
 * its controls write it, so tests that set it put it back to false before opening the next dialog.
 */
package com.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.consent.R;
import com.model.base.BaseApp;
import com.module.controller.dialogs.WelcomeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.feature.controller.config.ConfigManager;
import common.AppLogger;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * Choices from every dialog in the test, in order: 1 from the confirm button, 0 from
     * know-more.
     */
    private final List<Integer> choices = new ArrayList<>();

    private WelcomeDialog dialog(boolean mandatory) {
        WelcomeDialog dialog = new WelcomeDialog(Robolectric.buildActivity(Activity.class).setup().get(), choices::add, mandatory);
        dialog.show();
        return dialog;
    }

    private static ClickableSpan[] spans(WelcomeDialog dialog) {
        Spanned text = (Spanned) dialog.checkText.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void mainActivityShowsTheAgreementWithItsLinks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeDialog dialog = activity.welcomeDialog;
        assertTrue(dialog.isShowing());
        assertTrue(dialog.titleText.getPaint().getShader() instanceof LinearGradient);
        Spanned text = (Spanned) dialog.checkText.getText();
        String info = activity.getString(R.string.welcome_agree_info);
        int agreement = info.indexOf(activity.getString(R.string.welcome_agreement));
        ClickableSpan[] spans = spans(dialog);
        // Expected spans: the first runs from 0 up to the agreement link, the second covers the
        // agreement words, and the third starts at the privacy words.
        assertEquals(List.of(0, agreement, agreement, agreement + activity.getString(R.string.welcome_agreement).length(),
                        info.indexOf(activity.getString(R.string.welcome_privacy))),
                List.of(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0]), text.getSpanStart(spans[1]), text.getSpanEnd(spans[1]), text.getSpanStart(spans[2])));
        assertFalse(dialog.checkImage.isSelected() || dialog.confirmButton.isEnabled());
        // A dialog opened after agreementAccepted is set to true starts ticked, with confirm
        // enabled.
        ConfigManager.getInstance().agreementAccepted = true;
        WelcomeDialog accepted = dialog(false);
        assertTrue(accepted.checkImage.isSelected() && accepted.confirmButton.isEnabled());
    }

    @Test
    public void togglingAndTheChoices() {
        WelcomeDialog dialog = dialog(false);
        // A click on controlLayout ticks the box, enables confirm and sets agreementAccepted; a
        // click on the first span undoes all three.
        dialog.controlLayout.performClick();
        assertTrue(dialog.checkImage.isSelected() && dialog.confirmButton.isEnabled() && ConfigManager.getInstance().agreementAccepted);
        spans(dialog)[0].onClick(dialog.checkText);
        assertFalse(dialog.checkImage.isSelected() || dialog.confirmButton.isEnabled() || ConfigManager.getInstance().agreementAccepted);
        dialog.confirmButton.performClick();
        WelcomeDialog other = dialog(false);
        other.knowMoreText.performClick();
        assertEquals(List.of(1, 0), choices);
        assertFalse(dialog.isShowing() || other.isShowing());
    }

    @Test
    public void afterTheChoiceTheAdsStartWithTheConsentGiven() {
        // Confirming with the box ticked initialises the SDK and gives consent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.welcomeDialog.controlLayout.performClick();
        activity.welcomeDialog.confirmButton.performClick();
        Tests.idle();
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void withoutTheAgreementTheAdsGetNoConsent() {
        // Know-more still initialises the SDK, but consent stays false.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.welcomeDialog.knowMoreText.performClick();
        Tests.idle();
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void closeAndBackAcceptOnlyWhenNotMandatory() {
        // When not mandatory, the close image and the back key both accept the agreement and
        // dismiss the dialog without reporting a choice; when mandatory, the close image is GONE
        // and back leaves the dialog open and not accepted.
        WelcomeDialog dialog = dialog(false);
        dialog.backImage.performClick();
        assertTrue(ConfigManager.getInstance().agreementAccepted && !dialog.isShowing());
        ConfigManager.getInstance().agreementAccepted = false;
        dialog = dialog(false);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ConfigManager.getInstance().agreementAccepted && !dialog.isShowing());
        ConfigManager.getInstance().agreementAccepted = false;
        dialog = dialog(true);
        assertEquals(View.GONE, dialog.backImage.getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertFalse(ConfigManager.getInstance().agreementAccepted);
        assertTrue(choices.isEmpty());
    }

    @Test
    public void linksOpenTheTermsAndPrivacyPages() {
        WelcomeDialog dialog = dialog(false);
        // Each span click starts an ACTION_VIEW activity; the test expects the privacy intent,
        // started second, to be returned first.
        spans(dialog)[1].onClick(dialog.checkText);
        spans(dialog)[2].onClick(dialog.checkText);
        Intent privacy = shadowOf(BaseApp.app()).getNextStartedActivity();
        Intent terms = shadowOf(BaseApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse(BaseApp.app().getString(R.string.agreement_url)), terms.getData());
        assertEquals(Uri.parse(BaseApp.app().getString(R.string.privacy_url)), privacy.getData());
    }

    @Test
    public void onlyWarningsAndErrorsReachTheLog() {
        // Warning, error and wtf messages must reach the log, with or without a Throwable, while
        // debug, info and verbose are dropped; TestBaseApp has set AppLogger.debugEnabled to
        // false.
        Throwable failure = new Throwable();
        AppLogger.debug("T", "d");
        AppLogger.info("T", "i");
        AppLogger.verbose("T", "v");
        AppLogger.warning("T", "w");
        AppLogger.warning("T", "w2", failure);
        AppLogger.error("T", "e");
        AppLogger.error("T", "e2", failure);
        AppLogger.wtf("T", "a");
        assertEquals(List.of("w", "w2", "e", "e2", "a"), ShadowLog.getLogsForTag("T").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void placeholderArtShowsTheBoxStatesAndTheCloseIcon() {
        WelcomeDialog dialog = dialog(false);
        Resources resources = dialog.getContext().getResources();
        // The check image draws a GradientDrawable whose color follows the selected state, the
        // close image uses close_icon, and the label text must be dark, with luminance under 0.2.
        dialog.checkImage.setSelected(true);
        assertEquals(resources.getColor(R.color.check_on), color(dialog.checkImage.getDrawable().getCurrent()));
        dialog.checkImage.setSelected(false);
        assertEquals(resources.getColor(R.color.check_off), color(dialog.checkImage.getDrawable().getCurrent()));
        assertEquals(resources.getColor(R.color.close_icon), color(dialog.backImage.getDrawable()));
        assertTrue(Color.luminance(dialog.checkText.getCurrentTextColor()) < 0.2f);
    }

    /**
     * Works only on a GradientDrawable; any other drawable throws ClassCastException.
     */
    private static int color(Drawable drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }
}
