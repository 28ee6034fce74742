-- Local content store, created on first open (StandAloneDataAccessLayer).
-- update_time is epoch seconds as text; ord is the server's order, also text.

CREATE TABLE applications (
    id             TEXT PRIMARY KEY,
    title          TEXT,
    theme          TEXT,
    hashtag        TEXT,
    bundle_id      TEXT,
    background_set TEXT
);

CREATE TABLE quotes (
    id                 TEXT PRIMARY KEY,
    application_id     TEXT,
    text               TEXT,
    type               TEXT,
    media_url          TEXT,
    image_post_url     TEXT,
    thumb_url          TEXT,
    update_time        TEXT,
    author             TEXT,
    source             TEXT,
    category           TEXT,
    ord                TEXT,
    contributor_id     TEXT,
    contributor_nick   TEXT,
    contributor_avatar TEXT,
    contributor_source TEXT,
    contributor_state  INTEGER DEFAULT 0
);

CREATE INDEX quotes_application ON quotes (application_id);

CREATE TABLE quote_tags (
    quote_id TEXT NOT NULL,
    tag      TEXT NOT NULL,
    UNIQUE (quote_id, tag)
);

CREATE TABLE answers (
    id        TEXT PRIMARY KEY,
    quote_id  TEXT NOT NULL,
    text      TEXT,
    author    TEXT,
    source    TEXT,
    image_url TEXT
);

CREATE INDEX answers_quote ON answers (quote_id);

CREATE TABLE backgrounds (
    id       INTEGER PRIMARY KEY AUTOINCREMENT,
    set_name TEXT NOT NULL,
    path     TEXT NOT NULL,
    pattern  INTEGER DEFAULT 0,
    UNIQUE (set_name, path)
);
