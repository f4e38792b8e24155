/*
 * Checks what PulseEnvironment.Builder derives from a context and a client id: the configuration
 * address, the organization, the client SDRN, the provider product and type, the user agent, and
 * the options that depend on debug. Each test builds environments directly, with no tracker or
 * servers.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblera.pulse.tracker.environment.CompanyBelonging;
import com.oblera.pulse.tracker.environment.DeployStage;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void builderDerivesTheEnvironment() {
        // With only a context and a client id, the configuration address uses the media path, and
        // the client SDRN joins the default organization with the client id.
        PulseEnvironment environment = new PulseEnvironment.Builder(context, "app").build();
        assertEquals("https://sdkconfig.tracker.example/org_media/config/", environment.getConfigurationUrl());
        assertEquals("oblera", environment.getOrganization());
        assertEquals("sdrn:oblera:client:app", environment.getSdrnAppClientId());
        // The product is the app's package name, and a phone-sized screen gives MobileApp.
        assertEquals(context.getPackageName(), environment.getProviderProperties().getProduct());
        assertEquals("MobileApp", environment.getProviderProperties().getProductType());
        assertTrue(environment.getDeviceProperties().getUserAgent().contains("AndroidPulseTracker/10.0.2"));

        // Company and deploy stage alter the configuration address, and the organization alters
        // the client SDRN.
        PulseEnvironment other = new PulseEnvironment.Builder(context, "app", CompanyBelonging.CLASSIFIEDS)
                .deployStage(DeployStage.PRE).organization("acme").additionalUserAgentTokens("extra/1").build();
        assertEquals("https://sdkconfig-pre.tracker.example/org_classifieds/config/", other.getConfigurationUrl());
        assertEquals("sdrn:acme:client:app", other.getSdrnAppClientId());
        // Additional user agent tokens are appended after a single space.
        assertTrue(other.getDeviceProperties().getUserAgent().endsWith(" extra/1"));
    }

    @Test
    public void builderConfigurationUrlWins() {
        // An explicit configuration address replaces the derived one instead of being combined
        // with it.
        PulseEnvironment environment = new PulseEnvironment.Builder(context, "app")
                .configurationUrl("https://config.example/app/").build();
        assertEquals("https://config.example/app/", environment.getConfigurationUrl());
    }

    @Test
    public void debugSetsDispatchIntervalAndHttpLogging() {
        PulseEnvironment debug = new PulseEnvironment.Builder(context, "app").debug(true).build();
        // Debug chooses a dispatch interval of 10000 and turns HTTP logging on; release gives
        // 120000 with logging off.
        assertEquals(10000L, debug.getConfigurationOption("interval_between_dispatches"));
        assertEquals(true, debug.getConfigurationOption("enable_http_logging"));
        PulseEnvironment release = new PulseEnvironment.Builder(context, "app").debug(false).build();
        assertEquals(120000L, release.getConfigurationOption("interval_between_dispatches"));
        assertEquals(false, release.getConfigurationOption("enable_http_logging"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletComesFromResources() {
        PulseEnvironment environment = new PulseEnvironment.Builder(context, "app").build();
        assertTrue(environment.getDeviceProperties().isTablet());
        assertEquals("TabletApp", environment.getProviderProperties().getProductType());
    }
}
