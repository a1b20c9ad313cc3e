package com.vallenex.android.utils.urlcache;

// To prevent someone from accidentally instantiating the contract class,
// make the constructor private.
public final class UrlCacheReaderContract {
    /**
     * Holds only constants for the URL cache table.
     */
    private UrlCacheReaderContract() {}

    /* Inner class that defines the table contents */
    public static class CacheEntry {
        public static final String TABLE_NAME = "url_cache";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_MIME_TYPE = "mime_type";
        public static final String COLUMN_NAME_PAYLOAD = "payload";
        public static final String COLUMN_NAME_GZIPPED = "gzipped";
        public static final String COLUMN_NAME_TIMESTAMP = "time_saved";
    }
}
