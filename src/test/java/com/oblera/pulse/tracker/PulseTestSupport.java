/*
 * Base class that gives each test fresh local servers, an environment builder pointed at them, a
 * way to start a real tracker, and a wait for identify answers. JUnit makes a new instance for
 * each test, so the servers are created for each test and closed after it.
 */
package com.oblera.pulse.tracker;

import com.oblera.pulse.tracker.environment.LiveDataHolder;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.Engine;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import servers.PulseServers;

/** A tracker as an app makes it, pointed at the server stand-in. */
public abstract class PulseTestSupport {
    protected final PulseServers servers;

    protected PulseTestSupport() {
        try {
            servers = new PulseServers();
        } catch (IOException e) {
            // A server that cannot start fails the test at construction.
            throw new AssertionError(e);
        }
    }

    @After
    public void closeServers() {
        servers.close();
    }

    protected PulseEnvironment.Builder builder() {
        // A dispatch interval of 0 lets events go out without waiting, and the configuration
        // address points at the local servers.
        return new PulseEnvironment.Builder(RuntimeEnvironment.getApplication(), "client-1")
                .setConfigurationOption("configuration_url", servers.configurationUrl())
                .setConfigurationOption("interval_between_dispatches", 0L);
    }

    protected GlobalPulseTracker start(PulseEnvironment environment) {
        // Unlike the tests that pass a null engine, this tracker gets a real Engine and so talks
        // to the servers.
        return new PulseTrackerImpl(environment, new Engine(environment));
    }

    /**
     * Waits for the count-th identify answer to reach the environment's live data; the environment
     * id comes first, and the other values are posted right after it.
     */
    protected String awaitIdentity(int count) {
        // The list is fetched once and then read on every poll.
        List<String> answered = servers.answeredEnvironmentIds();
        Await.until("identity " + count, () -> answered.size() >= count
                && answered.get(count - 1).equals(LiveDataHolder.environmentIdLiveData.getValue()));
        try {
            // The 100 ms pause, and the extra looper pass in the wait that follows, let values
            // posted after the environment id reach live data; for a count of 2 the result is the
            // second answered id.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Await.until("the other values", () -> true);
        return answered.get(count - 1);
    }
}
