/*
 * Builds the on-disk PulseDatabase, using the file name given by the environment's database_name
 * option. It registers three migrations, covering 1→2, 2→3 and 7→8. Any upgrade step outside
 * those, for example 3 to 4, has no migration path. fallbackToDestructiveMigration then lets Room
 * drop and recreate the tables, losing the stored rows instead of failing to open.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.content.Context;

import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.utils.ObjectUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;

class OnDiskPulseDatabaseProvider extends SingletonProvider<PulseDatabase> {

  private final PulseEnvironmentDiModule pulseEnvironmentDiModule;

  public OnDiskPulseDatabaseProvider(PulseEnvironmentDiModule pulseEnvironmentDiModule) {
    this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
  }

  @Override public PulseDatabase create() {
    Context context = pulseEnvironmentDiModule.providePulseEnvironment().getApplicationContext();
    RoomDatabase.Builder<PulseDatabase> dbBuilder = Room.databaseBuilder(context, PulseDatabase.class, provideDatabaseName());
    dbBuilder.addMigrations(PulseDatabase.MIGRATION_1_2, PulseDatabase.MIGRATION_2_3, PulseDatabase.MIGRATION_7_8);
    dbBuilder.fallbackToDestructiveMigration();
    return dbBuilder.build();
  }

  public String provideDatabaseName() {
    // The name comes from the environment's database_name option and is cast to String.
    return (String) ObjectUtils.requireNonNull(pulseEnvironmentDiModule.providePulseEnvironment().getConfigurationOption("database_name"));
  }
}
