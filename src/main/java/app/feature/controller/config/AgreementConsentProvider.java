/*
 * Registered through AutoService so that ServiceLocator returns it for ConsentProvider; it reads
 * the shared ConfigManager flag on every call.
 */
package app.feature.controller.config;

import com.google.auto.service.AutoService;

import adservice.ConsentProvider;

/**
 * The ads get the user's consent from the agreement given in WelcomeDialog.
 */
@AutoService(ConsentProvider.class)
public class AgreementConsentProvider implements ConsentProvider {
    @Override
    public boolean hasUserConsent() {
        return ConfigManager.getInstance().agreementAccepted;
    }
}
