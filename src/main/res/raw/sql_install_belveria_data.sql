CREATE TABLE objects (
    type TEXT NOT NULL,
    id INTEGER NOT NULL,
    state INTEGER NOT NULL,
    name TEXT,
    latitude REAL,
    longitude REAL,
    creation_date INTEGER,
    length INTEGER,
    duration INTEGER,
    difficulty INTEGER,
    rating REAL,
    category INTEGER,
    data TEXT,
    PRIMARY KEY (type, id)
);
CREATE INDEX objects_state ON objects (type, state);
CREATE TABLE publishing_rights (
    id INTEGER PRIMARY KEY,
    data TEXT NOT NULL
);
