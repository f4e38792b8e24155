/*
 * Builds a PulseDatabase held only in memory, so its contents end with the process. Each call to
 * create first closes the instance built by the previous call. The static previousInstance is
 * shared by every provider object, so only the newest in-memory database stays open.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.content.Context;
import android.util.Log;

import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

import androidx.room.Room;
import androidx.room.RoomDatabase;

class InMemoryPulseDatabaseProvider extends SingletonProvider<PulseDatabase> {

  private static PulseDatabase previousInstance;

  private final PulseEnvironmentDiModule pulseEnvironmentDiModule;

  public InMemoryPulseDatabaseProvider(PulseEnvironmentDiModule pulseEnvironmentDiModule) {
    this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
  }

  @Override public PulseDatabase create() {
    closePreviousInstance();
    Context context = pulseEnvironmentDiModule.providePulseEnvironment().getApplicationContext();
    // A null database name makes the builder create an in-memory database
    RoomDatabase.Builder<PulseDatabase> dbBuilder = Room.inMemoryDatabaseBuilder(context, PulseDatabase.class);
    // Lets queries run on the main thread, which Room otherwise rejects.
    dbBuilder.allowMainThreadQueries();
    previousInstance = dbBuilder.build();
    return previousInstance;
  }

  /**
   * Any exception from close is swallowed so a new database can still be built.
   */
  private static void closePreviousInstance() {
    if (previousInstance == null) {
      return;
    }

    try {
      Log.d("PULSE", "Previous instance of in-memory database found. Closing it...");
      previousInstance.close();
    } catch (Exception e) {
      // Ignored.
    }
  }
}
