/*
 * Defines the table and column names for nine tables as string constants, along with static
 * methods that assemble DDL text from them: a CREATE TABLE IF NOT EXISTS and a DROP TABLE IF
 * EXISTS statement for each table, plus one CREATE INDEX statement on mritem. Nothing here runs
 * SQL; each method returns a string for the caller to execute. Each CREATE method builds its
 * statement from the same column constants that name the columns, so one edit changes both.
 * Because the CREATE statements are skipped when the table already exists, a schema change reaches
 * an existing database only after the matching DROP runs first. That DROP also discards the
 * table's rows.
 */
package com.evrovan.medicalrecord.db;

/**
 * Stateless holder: every field is a public static final String and every method is static, so
 * instances carry nothing and callers use the class name directly.
 */
public class DBTable {

    /**
     * Name of the shelf table. The BOOK_* constants below are its column names, and
     * CREATE_BOOK_SHELF_TABLE_SQL joins them in its own order.
     */
    public static final String BOOK_SHELF_TABLE = "book_shelf";
    /**
     * uid and id together form the composite primary key, so one id may repeat under different uid
     * values but not under the same one.
     */
    public static final String BOOK_UID = "uid";
    public static final String BOOK_ID = "id";
    public static final String BOOK_TYPE = "type";
    public static final String BOOK_INFO = "info";
    public static final String BOOK_AUTHOR = "author";
    public static final String BOOK_FAV_ID = "fav_id";
    public static final String BOOK_IMG = "img";
    public static final String BOOK_NUM = "num";
    public static final String BOOK_NAME = "name";
    /**
     * Stored as its own TEXT column next to name; the DDL treats the two independently.
     */
    public static final String BOOK_NAME1 = "name1";
    /**
     * Declared BIGINT, the widest integer type used in these tables, in the same way as the other
     * time columns below.
     */
    public static final String BOOK_CREATE_TIME = "create_time";
    public static final String BOOK_GRADE = "grade";
    public static final String BOOK_ABS = "abs";
    public static final String BOOK_DYNASTY = "dynasty";

    /**
     * Appends each column as "name TYPE" followed by " , ", so the last column is also followed by
     * a comma, which is what lets the PRIMARY KEY clause come next. The result starts "CREATE
     * TABLE IF NOT EXISTS book_shelf (uid TEXT , id TEXT , ..." and ends "PRIMARY KEY ( uid,id
     * ))". The grade separator ",  " differs only in whitespace.
     */
    public static String CREATE_BOOK_SHELF_TABLE_SQL() {
        // The append order here, not the order of the constants above, fixes the column order of a
        // newly created table; for example, abs comes before name.
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(BOOK_SHELF_TABLE).append(" (")
                .append(BOOK_UID).append(" TEXT").append(" , ")
                .append(BOOK_ID).append(" TEXT").append(" , ")
                .append(BOOK_TYPE).append(" TEXT").append(" , ")
                .append(BOOK_INFO).append(" TEXT").append(" , ")
                .append(BOOK_AUTHOR).append(" TEXT").append(" , ")
                .append(BOOK_FAV_ID).append(" TEXT").append(" , ")
                .append(BOOK_IMG).append(" TEXT").append(" , ")
                .append(BOOK_NUM).append(" INT").append(" , ")
                .append(BOOK_ABS).append(" TEXT").append(" , ")
                .append(BOOK_NAME).append(" TEXT").append(" , ")
                .append(BOOK_NAME1).append(" TEXT").append(" , ")
                .append(BOOK_CREATE_TIME).append(" BIGINT").append(" , ")
                .append(BOOK_GRADE).append(" INT").append(",  ")
                .append(BOOK_DYNASTY).append(" TEXT").append(" , ")
                .append("PRIMARY KEY ( ").append(BOOK_UID).append(",").append(BOOK_ID).append(" )")
                .append(")").
                toString();
    }

    /**
     * IF EXISTS makes this a no-op on a database without the table instead of an error.
     */
    public static String DROP_BOOK_SHELF_TABLE_SQL() {
        return "DROP TABLE IF EXISTS " + BOOK_SHELF_TABLE;
    }

    /**
     * Table of download entries. Unlike book_shelf, its key has a single column.
     */
    public static final String DOWNLOAD_ENTRY_TABLE = "download_entry";
    /**
     * entry_id alone is the primary key; the separate id column has no uniqueness constraint.
     */
    public static final String DOWNLOAD_ENTRY_ID = "entry_id";
    public static final String DOWNLOAD_ID = "id";
    public static final String DOWNLOAD_DATA_URL = "data_url";
    /**
     * total_length and current_length are both declared INT.
     */
    public static final String DOWNLOAD_TOTAL_LENGTH = "total_length";
    public static final String DOWNLOAD_CURRENT_LENGTH = "current_length";
    /**
     * Constant name kept as spelled; its value is the column "status", declared INT.
     */
    public static final String DOWNLAOD_STATUS = "status";
    public static final String DOWNLOAD_FILE_NAME = "file_name";

    /**
     * With entry_id as the only key column, inserting a second row with an existing entry_id
     * violates the key, whatever id holds. The statement reads "CREATE TABLE IF NOT EXISTS
     * download_entry (entry_id TEXT , ... PRIMARY KEY ( entry_id ))".
     */
    public static String CREATE_DOWNLOAD_ENTRY_TABLE_SQL() {
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(DOWNLOAD_ENTRY_TABLE).append(" (")
                .append(DOWNLOAD_ENTRY_ID).append(" TEXT").append(" , ")
                .append(DOWNLOAD_ID).append(" TEXT").append(" , ")
                .append(DOWNLOAD_DATA_URL).append(" TEXT").append(" , ")
                .append(DOWNLOAD_TOTAL_LENGTH).append(" INT").append(" , ")
                .append(DOWNLOAD_CURRENT_LENGTH).append(" INT").append(" , ")
                .append(DOWNLAOD_STATUS).append(" INT").append(" , ")
                .append(DOWNLOAD_FILE_NAME).append(" TEXT").append(" , ")
                .append("PRIMARY KEY ( ").append(DOWNLOAD_ENTRY_ID).append(" )")
                .append(")").
                toString();
    }

    /**
     * Removes download_entry with its rows; a later CREATE_DOWNLOAD_ENTRY_TABLE_SQL call rebuilds
     * it empty.
     */
    public static String DROP_DOWNLOAD_ENTRY_TABLE_SQL() {
        return "DROP TABLE IF EXISTS " + DOWNLOAD_ENTRY_TABLE;
    }

    /**
     * Every column of this table carries the note_carrier_ prefix, unlike the bare names used by
     * book_shelf.
     */
    public static final String NOTE_CARRIER_TABLE = "note_carrier";
    public static final String NOTE_CARRIER_ID = "note_carrier_id";
    public static final String NOTE_CARRIER_UID = "note_carrier_uid";
    public static final String NOTE_CARRIER_NAME = "note_carrier_name";
    public static final String NOTE_CARRIER_IMG = "note_carrier_img";
    public static final String NOTE_CARRIER_AUTHOR = "note_carrier_author";
    public static final String NOTE_CARRIER_AGE = "note_carrier_age";
    /**
     * The description is the only column here bounded at VARCHAR(255); the other text columns are
     * TEXT.
     */
    public static final String NOTE_CARRIER_DESC = "note_carrier_desc";
    public static final String NOTE_CARRIER_NUM = "note_carrier_num";
    public static final String NOTE_CARRIER_TIMESTAMP = "note_carrier_timestamp";
    /**
     * note_carrier_sync and note_carrier_delete are both declared TINYINT.
     */
    public static final String NOTE_CARRIER_SYNC = "note_carrier_sync";
    public static final String NOTE_CARRIER_DELETE = "note_carrier_delete";
    /**
     * The type column is declared VARCHAR(10).
     */
    public static final String NOTE_CARRIER_TYPE = "note_carrier_type";

    /**
     * The key is note_carrier_id alone and the uid column is not part of it, so unlike book_shelf
     * the same id cannot exist twice even under different uid values.
     */
    public static String CREATE_NOTE_CARRIER_SQL(){
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(NOTE_CARRIER_TABLE).append(" (")
                .append(NOTE_CARRIER_ID).append(" TEXT").append(" , ")
                .append(NOTE_CARRIER_UID).append(" TEXT").append(" , ")
                .append(NOTE_CARRIER_NAME).append(" TEXT").append(" , ")
                .append(NOTE_CARRIER_IMG).append(" TEXT").append(" , ")
                .append(NOTE_CARRIER_AUTHOR).append(" TEXT").append(" , ")
                .append(NOTE_CARRIER_AGE).append(" TEXT").append(" , ")
                .append(NOTE_CARRIER_DESC).append(" VARCHAR(255)").append(" , ")
                .append(NOTE_CARRIER_NUM).append(" INT").append(" , ")
                .append(NOTE_CARRIER_TIMESTAMP).append(" BIGINT").append(" , ")
                .append(NOTE_CARRIER_SYNC).append(" TINYINT").append(" , ")
                .append(NOTE_CARRIER_DELETE).append(" TINYINT").append(" , ")
                .append(NOTE_CARRIER_TYPE).append(" VARCHAR(10)").append(" , ")
                .append("PRIMARY KEY ( ").append(NOTE_CARRIER_ID).append(" )")
                .append(")").
                toString();
    }

    /**
     * Drops note_carrier only; note_detail is dropped separately by DROP_NOTE_SQL.
     */
    public static String DROP_NOTE_CARRIER_SQL(){
        return "DROP TABLE IF EXISTS " + NOTE_CARRIER_TABLE;
    }

    /**
     * Detail table. Its columns use the note_detail_ prefix, and its key is note_detail_id alone.
     */
    public static final String NOTE_DETAIL_TABLE = "note_detail";
    public static final String NOTE_DETAIL_ID = "note_detail_id";
    /**
     * Holds a carrier id as plain TEXT; CREATE_NOTE_SQL declares no FOREIGN KEY, so the database
     * accepts any value here.
     */
    public static final String NOTE_DETAIL_CARRIER_ID = "note_detail_carrier_id";
    public static final String NOTE_DETAIL_UID = "note_detail_uid";
    /**
     * The chapter number and the four position columns from here through
     * note_detail_book_end_position are all declared INT.
     */
    public static final String NOTE_DETAIL_CHAPTER_NUM = "note_detail_chapter_num";
    public static final String NOTE_DETAIL_CHAPTER_POSITION = "note_detail_chapter_position";
    public static final String NOTE_DETAIL_BOOK_POSITION= "note_detail_book_position";
    public static final String NOTE_DETAIL_CHAPTER_END_POSITION = "note_detail_chapter_end_position";
    public static final String NOTE_DETAIL_BOOK_END_POSITION = "note_detail_book_end_position";
    public static final String NOTE_DETAIL_ARTICLE = "note_detail_article";
    public static final String NOTE_DETAIL_CONTENT = "note_detail_content";
    public static final String NOTE_DETAIL_TIMESTAMP = "note_detail_timestamp";
    public static final String NOTE_DETAIL_SYNC = "note_detail_sync";
    public static final String NOTE_DETAIL_DELETE = "note_detail_delete";
    public static final String NOTE_DETAIL_TYPE = "note_detail_type";
    /**
     * Carrier type is declared VARCHAR(10), the same size as note_carrier_type.
     */
    public static final String NOTE_DETAIL_CARRIER_TYPE = "note_detail_carrier_type";

    /**
     * Builds "CREATE TABLE IF NOT EXISTS note_detail (note_detail_id TEXT , ... PRIMARY KEY (
     * note_detail_id ))" with the columns in the order appended below.
     */
    public static String CREATE_NOTE_SQL(){
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(NOTE_DETAIL_TABLE).append(" (")
                .append(NOTE_DETAIL_ID).append(" TEXT").append(" , ")
                .append(NOTE_DETAIL_CARRIER_ID).append(" TEXT").append(" , ")
                .append(NOTE_DETAIL_UID).append(" TEXT").append(" , ")
                .append(NOTE_DETAIL_CHAPTER_NUM).append(" INT").append(" , ")
                .append(NOTE_DETAIL_CHAPTER_POSITION).append(" INT").append(" , ")
                .append(NOTE_DETAIL_BOOK_POSITION).append(" INT").append(" , ")
                .append(NOTE_DETAIL_CHAPTER_END_POSITION).append(" INT").append(" , ")
                .append(NOTE_DETAIL_BOOK_END_POSITION).append(" INT").append(" , ")
                .append(NOTE_DETAIL_ARTICLE).append(" TEXT").append(" , ")
                .append(NOTE_DETAIL_CONTENT).append(" TEXT").append(" , ")
                .append(NOTE_DETAIL_TIMESTAMP).append(" BIGINT").append(" , ")
                .append(NOTE_DETAIL_SYNC).append(" TINYINT").append(" , ")
                .append(NOTE_DETAIL_DELETE).append(" TINYINT").append(" , ")
                .append(NOTE_DETAIL_TYPE).append(" VARCHAR(10)").append(" , ")
                .append(NOTE_DETAIL_CARRIER_TYPE).append(" VARCHAR(10)").append(" , ")
                .append("PRIMARY KEY ( ").append(NOTE_DETAIL_ID).append(" )")
                .append(")").
                toString();
    }

    /**
     * Drops note_detail with its rows, leaving note_carrier untouched.
     */
    public static String DROP_NOTE_SQL(){
        return "DROP TABLE IF EXISTS " + NOTE_DETAIL_TABLE;
    }

    //以下为录音缓存表结构
    public static final String AUDIO_RECENT_TABLE = "audio_recent";
    /**
     * id and uid form the composite primary key of audio_recent.
     */
    public static final String AUDIO_RECENT_ID = "id";
    public static final String AUDIO_RECENT_UID = "uid";
    /**
     * Column names from here down are camelCase values such as "albumId" and "dataUrl", so queries
     * must use these constants rather than snake_case names.
     */
    public static final String AUDIO_RECENT_ALBUMID = "albumId";
    public static final String AUDIO_RECENT_URL = "dataUrl";
    public static final String AUDIO_RECENT_CLASS = "class";
    public static final String AUDIO_RECENT_SUMMARY = "summary";
    public static final String AUDIO_RECENT_TITLE = "title";
    public static final String AUDIO_RECENT_IMG = "img";
    public static final String AUDIO_RECENT_LASTID = "lastId";
    public static final String AUDIO_RECENT_NEXTID = "nextId";
    public static final String AUDIO_RECENT_TIMESTAMP = "timestamp";
    public static final String AUDIO_RECENT_DURATION = "duration";
    /**
     * num and audioIndex are declared SMALLINT.
     */
    public static final String AUDIO_RECENT_NUM = "num";
    public static final String AUDIO_RECENT_INDEX = "audioIndex";

    //audio_recent create table sql
    public static String CREATE_AUDIO_RECENT_TABLE_SQL() {
        // Column order follows the constants; the statement ends "PRIMARY KEY ( id,uid ))".
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(AUDIO_RECENT_TABLE).append(" (")
                .append(AUDIO_RECENT_ID).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_UID).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_ALBUMID).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_URL).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_CLASS).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_SUMMARY).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_TITLE).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_IMG).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_LASTID).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_NEXTID).append(" TEXT").append(" , ")
                .append(AUDIO_RECENT_TIMESTAMP).append(" BIGINT").append(" , ")
                .append(AUDIO_RECENT_DURATION).append(" INT").append(" , ")
                .append(AUDIO_RECENT_NUM).append(" SMALLINT").append(" , ")
                .append(AUDIO_RECENT_INDEX).append(" SMALLINT").append(" , ")
                .append("PRIMARY KEY ( ").append(AUDIO_RECENT_ID).append(",").append(AUDIO_RECENT_UID).append(" )")
                .append(")").toString();
    }
    //drop audio_recent table sql
    public static String DROP_AUDIO_RENCENT_TABLE_SQL() {
        // Method name kept as spelled; it drops audio_recent.
        return "DROP TABLE IF EXISTS " + AUDIO_RECENT_TABLE;
    }


    /**
     * Separate table that repeats most audio_recent column names and adds status, length and file
     * name columns.
     */
    public static final String AUDIO_DOWNLOAD_TABLE = "audio_download";
    /**
     * id and uid form the composite primary key of audio_download.
     */
    public static final String AUDIO_DOWNLOAD_ID = "id";
    public static final String AUDIO_DOWNLOAD_UID = "uid";
    public static final String AUDIO_DOWNLOAD_ALBUMID = "albumId";
    public static final String AUDIO_DOWNLOAD_URL = "dataUrl";
    public static final String AUDIO_DOWNLOAD_CLASS = "class";
    public static final String AUDIO_DOWNLOAD_SUMMARY = "summary";
    public static final String AUDIO_DOWNLOAD_TITLE = "title";
    public static final String AUDIO_DOWNLOAD_IMG = "img";
    public static final String AUDIO_DOWNLOAD_LASTID = "lastId";
    public static final String AUDIO_DOWNLOAD_NEXTID = "nextId";
    /**
     * Despite the UPDATETIME constant name, the column is called "timestamp", the same as in
     * audio_recent.
     */
    public static final String AUDIO_DOWNLOAD_UPDATETIME = "timestamp";
    public static final String AUDIO_DOWNLOAD_DURATION = "duration";
    public static final String AUDIO_DOWNLOAD_NUM = "num";
    public static final String AUDIO_DOWNLOAD_INDEX = "audioIndex";
    public static final String AUDIO_DOWNLOAD_STATUS = "status";
    /**
     * Constant name kept as spelled; its value is the column "currentLength", declared INT like
     * totalLength.
     */
    public static final String AUDIO_DOWNLOAD_CURRNTLENGTH = "currentLength";
    public static final String AUDIO_DOWNLOAD_TOTALLENGTH = "totalLength";
    /**
     * filename is appended right after summary in CREATE_AUDIO_DOWNLOAD_TABLE_SQL, so it sits
     * there in the table even though its constant is declared last.
     */
    public static final String AUDIO_DOWNLOAD_FILENAME = "filename";

    //audio_download create table sql
    public static String CREATE_AUDIO_DOWNLOAD_TABLE_SQL() {
        // Append order differs from the constant order: filename follows summary, and the two
        // length columns come before num and audioIndex. The statement ends "status TINYINT ,
        // PRIMARY KEY ( id,uid ))".
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(AUDIO_DOWNLOAD_TABLE).append(" (")
                .append(AUDIO_DOWNLOAD_ID).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_UID).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_ALBUMID).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_URL).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_CLASS).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_SUMMARY).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_FILENAME).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_TITLE).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_IMG).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_LASTID).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_NEXTID).append(" TEXT").append(" , ")
                .append(AUDIO_DOWNLOAD_UPDATETIME).append(" BIGINT").append(" , ")
                .append(AUDIO_DOWNLOAD_DURATION).append(" INT").append(" , ")
                .append(AUDIO_DOWNLOAD_CURRNTLENGTH).append(" INT").append(" , ")
                .append(AUDIO_DOWNLOAD_TOTALLENGTH).append(" INT").append(" , ")
                .append(AUDIO_DOWNLOAD_NUM).append(" SMALLINT").append(" , ")
                .append(AUDIO_DOWNLOAD_INDEX).append(" SMALLINT").append(" , ")
                .append(AUDIO_DOWNLOAD_STATUS).append(" TINYINT").append(" , ")
                .append("PRIMARY KEY ( ").append(AUDIO_DOWNLOAD_ID).append(",").append(AUDIO_DOWNLOAD_UID).append(" )")
                .append(")").toString();
    }
    //drop audio_download table sql
    public static String DROP_AUDIO_DOWNLOAD_TABLE_SQL() {
        // Drops audio_download only; album_download has its own drop method.
        return "DROP TABLE IF EXISTS " + AUDIO_DOWNLOAD_TABLE;
    }


    /**
     * Album table with the composite primary key (id, uid), like the audio tables.
     */
    public static final String ALBUM_DOWNLOAD_TABLE = "album_download";
    public static final String ALBUM_DOWNLOAD_ID = "id";
    public static final String ALBUM_DOWNLOAD_UID = "uid";
    public static final String ALBUM_DOWNLOAD_TITLE = "title";
    public static final String ALBUM_DOWNLOAD_IMG = "img";
    public static final String ALBUM_DOWNLOAD_SUMMARY = "summary";
    public static final String ALBUM_DOWNLOAD_CLASS = "class";
    public static final String ALBUM_DOWNLOAD_FAVORID = "favorId";
    /**
     * The constant is named UPDATETIME but its value is the column "timestamp", declared BIGINT.
     */
    public static final String ALBUM_DOWNLOAD_UPDATETIME = "timestamp";
    /**
     * total is declared INT.
     */
    public static final String ALBUM_DOWNLOAD_TOTAL = "total";

    //album_download create table sql
    public static String CREATE_ALBUM_DOWNLOAD_TABLE_SQL() {
        // The separator after total is ",  ", which differs only in whitespace. The statement ends
        // "total INT,  PRIMARY KEY ( id,uid ))".
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(ALBUM_DOWNLOAD_TABLE).append(" (")
                .append(ALBUM_DOWNLOAD_ID).append(" TEXT").append(" , ")
                .append(ALBUM_DOWNLOAD_UID).append(" TEXT").append(" , ")
                .append(ALBUM_DOWNLOAD_TITLE).append(" TEXT").append(" , ")
                .append(ALBUM_DOWNLOAD_IMG).append(" TEXT").append(" , ")
                .append(ALBUM_DOWNLOAD_SUMMARY).append(" TEXT").append(" , ")
                .append(ALBUM_DOWNLOAD_CLASS).append(" TEXT").append(" , ")
                .append(ALBUM_DOWNLOAD_FAVORID).append(" TEXT").append(" , ")
                .append(ALBUM_DOWNLOAD_UPDATETIME).append(" BIGINT").append(" , ")
                .append(ALBUM_DOWNLOAD_TOTAL).append(" INT").append(",  ")
                .append("PRIMARY KEY ( ").append(ALBUM_DOWNLOAD_ID).append(",").append(ALBUM_DOWNLOAD_UID).append(" )")
                .append(")").toString();
    }
    //drop album_download table sql
    public static String DROP_ALBUM_DOWNLOAD_TABLE_SQL() {
        // Removes album_download with its rows.
        return "DROP TABLE IF EXISTS " + ALBUM_DOWNLOAD_TABLE;
    }

    //以下为病历本表定义
    public static final String MRITEM_TABLE = "mritem";

    /**
     * id and uid form the composite primary key of mritem.
     */
    public static final String MRITEM_ID = "id";
    public static final String MRITEM_UID = "uid";
    public static final String MRITEM_NAME = "name";
    /**
     * Age is declared SMALLINT, while sex and subsequent are declared TINYINT.
     */
    public static final String MRITEM_AGE = "age";
    public static final String MRITEM_SEX = "sex";
    public static final String MRITEM_SUBSEQUENT = "subsequent";
    public static final String MRITEM_DISEASE = "disease";
    public static final String MRITEM_JUDGE = "judge";
    public static final String MRITEM_SHOW = "show";
    public static final String MRITEM_PRESCRIPTION = "prescription";
    /**
     * bagid is TEXT with no FOREIGN KEY; it is the one column indexed by
     * CREATE_MRITEM_TABLE_INDEX_SQL.
     */
    public static final String MRITEM_BAGID = "bagid";
    /**
     * Creation, update and judge times are all declared BIGINT.
     */
    public static final String MRITEM_CREATETIME = "create_time";
    public static final String MRITEM_UPDATETIME = "update_time";
    public static final String MRITEM_JUDGE_TIME = "judge_time";
    /**
     * The sync and deleted columns are declared TINYINT; the column name is "deleted", not
     * "delete".
     */
    public static final String MRITEM_SYNC = "sync";
    public static final String MRITEM_DELETE = "deleted";


    //mritem create table sql
    public static String CREATE_MRITEM_TABLE_SQL() {
        // Appends the sixteen columns in constant order, then "PRIMARY KEY ( id,uid ))".
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(MRITEM_TABLE).append(" (")
                .append(MRITEM_ID).append(" TEXT").append(" , ")
                .append(MRITEM_UID).append(" TEXT").append(" , ")
                .append(MRITEM_NAME).append(" TEXT").append(" , ")
                .append(MRITEM_AGE).append(" SMALLINT").append(" , ")
                .append(MRITEM_SEX).append(" TINYINT").append(" , ")
                .append(MRITEM_SUBSEQUENT).append(" TINYINT").append(" , ")
                .append(MRITEM_DISEASE).append(" TEXT").append(" , ")
                .append(MRITEM_JUDGE).append(" TEXT").append(" , ")
                .append(MRITEM_SHOW).append(" TEXT").append(" , ")
                .append(MRITEM_PRESCRIPTION).append(" TEXT").append(" , ")
                .append(MRITEM_BAGID).append(" TEXT").append(" , ")
                .append(MRITEM_CREATETIME).append(" BIGINT").append(" , ")
                .append(MRITEM_UPDATETIME).append(" BIGINT").append(" , ")
                .append(MRITEM_JUDGE_TIME).append(" BIGINT").append(" , ")
                .append(MRITEM_SYNC).append(" TINYINT").append(" , ")
                .append(MRITEM_DELETE).append(" TINYINT").append(" , ")
                .append("PRIMARY KEY ( ").append(MRITEM_ID).append(",").append(MRITEM_UID).append(" )")
                .append(")").toString();
    }
    /**
     * Fills the template with the local index name, the table and the column: "CREATE INDEX
     * bagIdIndex ON mritem (bagid)". The statement has no IF NOT EXISTS, so it must run after the
     * table exists and only once per database. A second run fails because an index with that name
     * already exists. Dropping mritem removes the index with the table, so it must be created
     * again after the table is rebuilt.
     */
    public static String CREATE_MRITEM_TABLE_INDEX_SQL (){
        // The index name is local to this method; no constant exposes it.
        final String BAGIDINDEX = "bagIdIndex";
        String str = "CREATE INDEX %s ON %s (%s)";
        str = String.format(str, BAGIDINDEX, MRITEM_TABLE, MRITEM_BAGID);
        return str;
    }
    //drop mritem table sql
    public static String DROP_MRITEM_TABLE_SQL() {
        // Dropping mritem also removes bagIdIndex along with the table.
        return "DROP TABLE IF EXISTS " + MRITEM_TABLE;
    }

    //以下为病历袋定义
    public static final String MRSITEM_TABLE = "mrsitem";
    /**
     * id and uid form the composite primary key of mrsitem, as in mritem.
     */
    public static final String MRSITEM_ID = "id";
    public static final String MRSITEM_UID = "uid";
    public static final String MRSITEM_NAME = "name";
    public static final String MRSITEM_CREATETIME = "create_time";
    public static final String MRSITEM_UPDATETIME = "update_time";
    public static final String MRSITEM_SYNC = "sync";
    public static final String MRSITEM_DELETE = "deleted";

    //mrsItem create table sql
    public static String CREATE_MRSITEM_TABLE_SQL() {
        // Builds "CREATE TABLE IF NOT EXISTS mrsitem (id TEXT , uid TEXT , name TEXT , ... PRIMARY
        // KEY ( id,uid ))"; no index is defined for this table.
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(MRSITEM_TABLE).append(" (")
                .append(MRSITEM_ID).append(" TEXT").append(" , ")
                .append(MRSITEM_UID).append(" TEXT").append(" , ")
                .append(MRSITEM_NAME).append(" TEXT").append(" , ")
                .append(MRSITEM_CREATETIME).append(" BIGINT").append(" , ")
                .append(MRSITEM_UPDATETIME).append(" BIGINT").append(" , ")
                .append(MRSITEM_SYNC).append(" TINYINT").append(" , ")
                .append(MRSITEM_DELETE).append(" TINYINT").append(" , ")
                .append("PRIMARY KEY ( ").append(MRSITEM_ID).append(",").append(MRSITEM_UID).append(" )")
                .append(")").toString();
    }
    //drop mrsItem table sql
    public static String DROP_MRSITEM_TABLE_SQL() {
        // Drops mrsitem; mritem rows stay in place, since no FOREIGN KEY ties mritem.bagid to this
        // table.
        return "DROP TABLE IF EXISTS " + MRSITEM_TABLE;
    }
}
