/*
 * Checks how the tracker picks, refreshes and falls back on its configuration, using the local
 * servers and helpers from PulseTestSupport. The start-up tests read configuration and identify
 * requests from the servers. The last two tests call the converter, the provider and the DI
 * modules directly.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.CompanyBelonging;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationConstants;
import com.oblera.pulse.tracker.internal.config.ConfigurationConverter;
import com.oblera.pulse.tracker.internal.config.ConfigurationProvider;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationDiModule;
import com.oblera.pulse.tracker.internal.repository.Configuration;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest extends PulseTestSupport {

    @Test
    public void configurationOfTheCompanyAndNameIsUsed() {
        JsonObject body = new JsonObject();
        // The media entry points away from the test server, so an identify answer can only come
        // through the classifieds entry, which must therefore be the one chosen for a CLASSIFIEDS
        // environment tagged app.
        body.add("media", servers.configuration("app", "http://127.0.0.1:1/unused/", 3600));
        body.add("classifieds", servers.configuration("app", servers.baseUrl() + "cis/", 3600));
        servers.setConfigurationBody(body.toString());
        start(new PulseEnvironment.Builder(RuntimeEnvironment.getApplication(), "client-1", CompanyBelonging.CLASSIFIEDS)
                .setConfigurationOption("configuration_url", servers.configurationUrl())
                .configurationTag("app").build());
        awaitIdentity(1);
    }

    @Test
    public void configurationIsFetchedAgainOnceItsIntervalPassed() {
        JsonObject body = new JsonObject();
        // Built with 0 where the other tests use 3600; after the first identity and a track call,
        // the test expects at least two configuration requests.
        body.add("media", servers.configuration("default", servers.baseUrl() + "cis/", 0));
        servers.setConfigurationBody(body.toString());
        GlobalPulseTracker tracker = start(builder().build());
        awaitIdentity(1);
        tracker.track(new JsonObject());
        Await.until("second fetch", () -> servers.configurationRequests() >= 2);
    }

    @Test
    public void emptyCisUrlDisablesIdentification() throws InterruptedException {
        GlobalPulseTracker tracker = start(builder().setConfigurationOption("cis_url", "").build());
        tracker.track(new JsonObject());
        // Absence cannot be polled for, so once the configuration request arrives, a fixed 500 ms
        // wait gives any identify request time to appear.
        Await.until("configuration", () -> servers.configurationRequests() > 0);
        Thread.sleep(500);
        assertTrue(servers.identifyRequests().isEmpty());
    }

    @Test
    public void unreadableBodyGivesTheBuiltInConfiguration() {
        Configuration builtIn = ConfigurationConstants.INSTANCE.getConfigurationBasedOnCompanyBelonging(CompanyBelonging.MEDIA);
        // An unreadable body must yield the same CIS and collector values as the built-in MEDIA
        // configuration.
        Configuration converted = ConfigurationConverter.INSTANCE.convertConfiguration("<html>", CompanyBelonging.MEDIA, "default");
        assertEquals(builtIn.cis, converted.cis);
        assertEquals(builtIn.dataCollector, converted.dataCollector);
    }

    @Test
    public void cisUrlComesFromTheOptionElseTheStoredConfiguration() {
        PulseEnvironment environment = builder().setConfigurationOption("enable_advanced_testing", true).build();
        PulseEnvironmentDiModule environmentModule = new PulseEnvironmentDiModule(environment);
        RepositoryDiModule repositoryModule = new RepositoryDiModule(environmentModule);
        // Modules other than the environment and repository modules are passed as null;
        // provideCisUrl is expected to work without them.
        IdentificationDiModule module = new IdentificationDiModule(environmentModule, null, repositoryModule, null, null, null, null);
        ConfigurationDao dao = repositoryModule.provideConfigurationDao();
        // Before any configuration is stored, getSafeCisUrl still returns a slash where
        // provideCisUrl returns nothing.
        assertEquals("", module.provideCisUrl());
        assertEquals("/", ConfigurationProvider.INSTANCE.getSafeCisUrl(dao, environment));

        // Once a row is stored, provideCisUrl returns its CIS address unchanged, while
        // getSafeCisUrl appends a trailing slash.
        dao.insert(new Configuration("https://cis.example/v", "https://collector.example/", 1, 60));
        assertEquals("https://cis.example/v", module.provideCisUrl());
        assertEquals("https://cis.example/v/", ConfigurationProvider.INSTANCE.getSafeCisUrl(dao, environment));

        // Reusing repositoryModule keeps the stored row, so the assertion shows the cis_url option
        // taking precedence over the stored configuration.
        PulseEnvironment withOption = builder().setConfigurationOption("cis_url", "https://option.example/").build();
        assertEquals("https://option.example/", new IdentificationDiModule(new PulseEnvironmentDiModule(withOption),
                null, repositoryModule, null, null, null, null).provideCisUrl());
    }
}
