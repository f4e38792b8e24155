/*
 * Holds a cap for events and a cap for identities and passes both to CleanerDao.clean whenever
 * clean is called; what gets removed is decided by the DAO.
 */
package com.oblera.pulse.tracker.internal.startup;

import com.oblera.pulse.tracker.internal.repository.CleanerDao;

public class DatabaseCleaner {

  private static final int MAX_EVENTS = 1000;
  private static final int MAX_IDENTITIES = 1000;

  private final CleanerDao cleanerDao;
  private final int maxEvents;
  private final int maxIdentities;

  /**
   * Uses the default cap of 1000 for both events and identities.
   */
  public DatabaseCleaner(CleanerDao cleanerDao) {
    this(cleanerDao, MAX_EVENTS, MAX_IDENTITIES);
  }

  public DatabaseCleaner(CleanerDao cleanerDao, int maxEvents, int maxIdentities) {
    this.cleanerDao = cleanerDao;
    this.maxEvents = maxEvents;
    this.maxIdentities = maxIdentities;
  }

  public void clean() {
    cleanerDao.clean(maxEvents, maxIdentities);
  }
}
