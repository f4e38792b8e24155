/*
 * Holds the single configuration row (cis, data collector, version, refresh interval and refresh
 * timestamp) and the table and column names that go with it. The id is always 0, so each stored
 * configuration occupies the same row. The constructors without a timestamp stamp the current
 * time. equals and hashCode cover every field except id.
 */
package com.oblera.pulse.tracker.internal.repository;

import com.oblera.pulse.tracker.internal.utils.AssertionUtils;

import java.util.Date;

public class Configuration {

    /**
     * Table and column names for this row.
     */
    static final String TABLE_NAME = "Configuration";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_CIS = "cis";
    static final String COLUMN_DATA_COLLECTOR = "data_collector";
    static final String COLUMN_MIN_VERSION = "min_version";
    static final String COLUMN_CONFIGURATION_REFRESH_INTERVAL = "configuration_refresh_interval";
    static final String COLUMN_CONFIGURATION_REFRESH_TIMESTAMP = "configuration_refresh_timestamp";

    // only one row expected
    final long id;

    public final String cis;

    public final String dataCollector;

    /**
     * Stored in the min_version column and shown as minVersion by toString.
     */
    public final Integer version;

    public final Integer configurationRefreshInterval;

    public final Long configurationRefreshTimestamp;

    public Configuration(long id, String cis, String dataCollector, Integer version, Integer configurationRefreshInterval, Long configurationRefreshTimestamp) {
        // The field is set to 0 before the check, so any instance that gets constructed has id 0,
        // whatever id was passed.
        this.id = 0L;
        AssertionUtils.assertEquals("ID must be always 0L, was: " + id, 0L, id);

        this.cis = cis;
        this.dataCollector = dataCollector;
        this.version = version;
        this.configurationRefreshInterval = configurationRefreshInterval;
        this.configurationRefreshTimestamp = configurationRefreshTimestamp;
    }

    public Configuration(String cis, String dataCollector, Integer version, Integer configurationRefreshInterval) {
        // The timestamp is milliseconds since the epoch at construction, so two otherwise
        // identical configurations made a millisecond apart are not equal.
        this(0L, cis, dataCollector, version, configurationRefreshInterval, new Date().getTime());
    }

    /**
     * Lets a caller keep an existing timestamp, for example one read back from storage, instead of
     * stamping the current time.
     */
    public Configuration(String cis, String dataCollector, Integer version, Integer configurationRefreshInterval, Long configurationRefreshTimestamp) {
        this(0L, cis, dataCollector, version, configurationRefreshInterval, configurationRefreshTimestamp);
    }

    /**
     * id is left out of equality; it is always 0 anyway.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Configuration that = (Configuration) o;

        if (cis != null ? !cis.equals(that.cis) : that.cis != null) return false;
        if (dataCollector != null ? !dataCollector.equals(that.dataCollector) : that.dataCollector != null)
            return false;
        if (version != null ? !version.equals(that.version) : that.version != null)
            return false;
        if (configurationRefreshTimestamp != null ? !configurationRefreshTimestamp.equals(that.configurationRefreshTimestamp) : that.configurationRefreshTimestamp != null)
            return false;
        return configurationRefreshInterval != null ? configurationRefreshInterval.equals(that.configurationRefreshInterval) : that.configurationRefreshInterval == null;

    }

    /**
     * Uses the same fields as equals, combined with the usual 31 multiplier, and counts a null
     * field as 0.
     */
    @Override
    public int hashCode() {
        int result = cis != null ? cis.hashCode() : 0;
        result = 31 * result + (dataCollector != null ? dataCollector.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (configurationRefreshInterval != null ? configurationRefreshInterval.hashCode() : 0);
        result = 31 * result + (configurationRefreshTimestamp != null ? configurationRefreshTimestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: dataCollector prints as "datacollector" and
        // version as "minVersion".
        return "Configuration{" +
                "cis='" + cis + '\'' +
                ", datacollector='" + dataCollector + '\'' +
                ", minVersion=" + version +
                ", configurationRefreshInterval=" + configurationRefreshInterval +
                ", configurationRefreshTimestamp=" + configurationRefreshTimestamp +
                '}';
    }
}
