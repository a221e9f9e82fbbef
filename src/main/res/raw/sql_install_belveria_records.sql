CREATE TABLE records (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    state INTEGER,
    start_time INTEGER,
    duration INTEGER,
    distance REAL,
    ascent REAL,
    descent REAL,
    segment INTEGER
);
CREATE TABLE record_points (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    record_id INTEGER NOT NULL,
    segment INTEGER,
    latitude REAL,
    longitude REAL,
    elevation REAL,
    time INTEGER,
    speed REAL,
    bearing REAL,
    accuracy INTEGER
);
CREATE INDEX record_points_record ON record_points (record_id);
CREATE TABLE record_medias (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    record_id INTEGER NOT NULL,
    filename TEXT,
    latitude REAL,
    longitude REAL,
    time INTEGER
);
