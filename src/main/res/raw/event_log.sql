CREATE TABLE IF NOT EXISTS environment (
    id TEXT NOT NULL PRIMARY KEY,
    os_api_level INTEGER NOT NULL,
    app_version_code INTEGER NOT NULL,
    os_version TEXT NOT NULL,
    app_version TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS user_data (
    id TEXT NOT NULL PRIMARY KEY,
    user_id TEXT,
    user_hash TEXT
);
CREATE TABLE IF NOT EXISTS visit (
    id TEXT NOT NULL PRIMARY KEY,
    updated_at INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS user_consent (
    id TEXT NOT NULL PRIMARY KEY,
    cmp TEXT NOT NULL,
    purpose_data TEXT,
    vendor_data TEXT,
    feature_data TEXT,
    consent_string TEXT
);
CREATE TABLE IF NOT EXISTS event (
    id TEXT NOT NULL PRIMARY KEY,
    name TEXT NOT NULL,
    data TEXT NOT NULL,
    timestamp INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
    protocol_version TEXT NOT NULL,
    environment_id TEXT NOT NULL REFERENCES environment(id),
    visit_id TEXT NOT NULL REFERENCES visit(id),
    user_data_id TEXT NOT NULL REFERENCES user_data(id),
    user_consent_id TEXT REFERENCES user_consent(id)
);
