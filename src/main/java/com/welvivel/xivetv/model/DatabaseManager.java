/*
 * Keeps a local SQLite cache of collections, their series and videos, per-user watch-later entries
 * and video comments, and converts rows to and from the app's value objects. Every public method
 * is synchronized on this helper, so calls from different threads run one at a time. Writes use
 * ContentValues inserts or DELETE statements built by concatenation. Reads build a SELECT with the
 * numeric ids concatenated in, copy each cursor row into a new list, and close both cursor and
 * database in a finally block. Rows in different tables are linked only by the id_collection and
 * id_series values that callers pass in; there are no foreign keys.
 */
package com.welvivel.xivetv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvivel.xivetv.VOs.CollectionVO;
import com.welvivel.xivetv.VOs.CommentVO;
import com.welvivel.xivetv.VOs.ItemVO;
import com.welvivel.xivetv.VOs.MixedItemsVO;
import com.welvivel.xivetv.VOs.SearchObjectVO;
import com.welvivel.xivetv.VOs.SeriesVO;
import com.welvivel.xivetv.VOs.VideosVO;
import com.welvivel.xivetv.utils.Utility;

import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing older
     * database is opened, and onUpgrade drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "XIVETVDB";

    /**
     * Table names. onCreate, onUpgrade and deleteAll each name tables through these constants, so
     * a new table must be added to each of those places that should cover it.
     */
    private static final String TABLE_COLLECTION = "collection";
    private static final String TABLE_COLLECTION_DETAILS = "collection_details";
    private static final String TABLE_VIDEOS = "video";
    private static final String TABLE_SERIES_DETAILS = "series_details";
    private static final String TABLE_WATCH_LATER = "watchlater";
    private static final String TABLE_COMMENTS = "comments";

    /**
     * Column names are shared across tables, so the same constant, such as title or id_collection,
     * names a column in several tables.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_RATING = "rating";
    private static final String KEY_IMAGEURL = "image_url";
    private static final String KEY_COUNT_SERIES = "series_count";
    private static final String KEY_COUNT_VIDEOS = "video_count";
    private static final String KEY_SHORT_DESC = "short_description";
    private static final String KEY_UNIQUE_DESC = "unique_description";
    private static final String KEY_IMAGE_PATH = "image_path";
    private static final String KEY_IMAGE_NAME = "image_name";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ID_VIDEO = "id_videos";
    private static final String KEY_ID_SERIES = "id_series";
    private static final String KEY_ID_COLLECTION = "id_collection";

    private static final String KEY_ID_CDN = "id_cdn";
    private static final String KEY_ID_PLAYER = "id_player";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_VIDEONAME = "video_name";
    /**
     * This camelCase column exists in the video and series tables, and getCollectionVideos sorts
     * on it.
     */
    private static final String KEY_VIEWCOUNT = "viewCount";

    private static final String KEY_COMMENTS = "comment";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_DATE = "date";
    private static final String KEY_USER_ID = "user_id";

    /**
     * Holds the order value taken from the value objects. Reads return it, but no query in this
     * class sorts by it.
     */
    private static final String KEY_ORDER = "item_order";

    /**
     * This is a different column from short_description (KEY_SHORT_DESC). The video table uses
     * this one, while the collection, series and watch-later tables use the other, so swapping the
     * two constants makes getColumnIndex miss the column.
     */
    private static final String KEY_SHORT_DESCRIPTION = "shortDescription";
    /**
     * Watch-later item kind, stored as 0 for a collection, 1 for a series and 2 for anything else
     * (see createWatchLater).
     */
    private static final String KEY_TYPE = "type";

    /**
     * No database is opened here. SQLiteOpenHelper opens or creates the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. None of the tables has a primary key or
     * unique constraint, so inserting the same ids twice stores two rows. The reads use SELECT
     * DISTINCT *, which collapses only rows that are equal in every column.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_COLLECTION = "CREATE TABLE "
                + TABLE_COLLECTION + "(" + KEY_ID_COLLECTION
                + " INTEGER," + KEY_IMAGEURL + " TEXT,"
                + KEY_SHORT_DESC + " TEXT,"+KEY_UNIQUE_DESC + " TEXT," + KEY_IMAGE_PATH
                + " TEXT,"+KEY_IMAGE_NAME + " TEXT," + KEY_TITLE + " TEXT,"
                + KEY_COUNT_SERIES + " INTEGER," + KEY_COUNT_VIDEOS
                + " INTEGER," + KEY_RATING
                + " INTEGER," + KEY_ORDER+" INTEGER" + ")";

        db.execSQL(CREATE_TABLE_COLLECTION);

        String CREATE_TABLE_COLLECTION_DETAIL = "CREATE TABLE "
                + TABLE_COLLECTION_DETAILS + "(" + KEY_ID_COLLECTION
                + " INTEGER," + KEY_ID_SERIES + " INTEGER," + KEY_ID_VIDEO + " INTEGER, "
                + KEY_TITLE + " TEXT," + KEY_IMAGEURL + " TEXT, "+ KEY_COUNT_SERIES+" INTEGER, "
                + KEY_COUNT_VIDEOS + " INTEGER" + ")";

        db.execSQL(CREATE_TABLE_COLLECTION_DETAIL);

        String CREATE_TABLE_VIDEO = "CREATE TABLE "
                + TABLE_VIDEOS + "(" + KEY_ID_COLLECTION
                + " INTEGER," + KEY_ID_SERIES + " INTEGER," + KEY_ID_VIDEO
                + " INTEGER," + KEY_TITLE + " TEXT," + KEY_IMAGEURL
                + " TEXT," + KEY_ID_CDN + " TEXT, "+ KEY_ID_PLAYER +" TEXT, "+KEY_VIDEONAME+" TEXT, "
                + KEY_DURATION + " TEXT, "+ KEY_VIEWCOUNT +" INTEGER, " +KEY_SHORT_DESCRIPTION+" TEXT, "+KEY_ORDER+" INTEGER" +")";

        db.execSQL(CREATE_TABLE_VIDEO);

        // The series table is built here but created at the very end of onCreate. Its position
        // does not matter, because no table refers to another.
        String CREATE_TABLE_SERIES_DETAIL = "CREATE TABLE "
                + TABLE_SERIES_DETAILS + "(" + KEY_ID_COLLECTION
                + " INTEGER," + KEY_ID_SERIES + " INTEGER," + KEY_TITLE + " TEXT,"
                + KEY_IMAGEURL + " TEXT,"+KEY_SHORT_DESC+" TEXT,"+ KEY_COUNT_SERIES + " INTEGER," + KEY_COUNT_VIDEOS + " INTEGER,"
                + KEY_VIEWCOUNT + " INTEGER, " + KEY_ORDER + " INTEGER"+ ")";

        // user_id scopes each entry to one user, while id together with type identifies the saved
        // item.
        String CREATE_TABLE_WATCH_LATER = "CREATE TABLE "
                + TABLE_WATCH_LATER + "(" + KEY_USER_ID
                + " INTEGER," + KEY_ID + " INTEGER," + KEY_TITLE + " TEXT," + KEY_IMAGEURL
                + " TEXT," + KEY_DURATION + " TEXT, "+ KEY_VIDEONAME+" TEXT, "+ KEY_SHORT_DESC+" TEXT, "
                + KEY_TYPE + " INTEGER" + ")";

        db.execSQL(CREATE_TABLE_WATCH_LATER);

        // id is the first column of this table, which the ORDER BY 1 in getAllComments depends on.
        String CREATE_TABLE_COMMENTS = "CREATE TABLE "
                + TABLE_COMMENTS + "(" + KEY_ID
                + " INTEGER," + KEY_ID_COLLECTION + " INTEGER,"
                + KEY_ID_SERIES + " INTEGER," + KEY_ID_VIDEO + " INTEGER,"
                + KEY_COMMENTS + " TEXT," + KEY_USERNAME + " TEXT, "+KEY_DATE+" TEXT"+ ")";

        db.execSQL(CREATE_TABLE_COMMENTS);
		
		db.execSQL(CREATE_TABLE_SERIES_DETAIL);
    }

    /**
     * Ignores oldVersion and newVersion and rebuilds from scratch, so every version bump erases
     * all cached content, including watch-later entries and comments.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLLECTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLLECTION_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERIES_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WATCH_LATER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        onCreate(db);
    }

    /**
     * Only delegates to the parent. Being synchronized, it cannot run in the middle of another
     * synchronized method of this helper.
     */
    @Override
    public synchronized void close() {
        super.close();

    }

    /**
     * Inserts one collection row; calling it twice with the same unique id stores two rows. The
     * value from getOrder is stored in item_order.
     */
    public synchronized void createCollection(CollectionVO item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID_COLLECTION,item.getUniqueId());
        values.put(KEY_TITLE, item.getTitle());
        values.put(KEY_SHORT_DESC, item.getShortDescription());
        values.put(KEY_UNIQUE_DESC, item.getUniqueDescription());
        values.put(KEY_IMAGEURL, item.getImageUrl());
        values.put(KEY_IMAGE_PATH, item.getPath());
        values.put(KEY_IMAGE_NAME, item.getImageName());
        values.put(KEY_COUNT_SERIES, item.getSeriesCount());
        values.put(KEY_COUNT_VIDEOS, item.getEpisodesCount());
        values.put(KEY_RATING, item.getRating());
        values.put(KEY_ORDER,item.getOrder());
        db.insert(TABLE_COLLECTION, null, values);

        // Closing here means the next call to this helper reopens the database through
        // getWritableDatabase or getReadableDatabase.
        db.close();
    }
    /**
     * Sets the rating on every collection row with this id and returns how many rows changed,
     * which is 0 when no such collection is stored.
     */
    public synchronized int updateRating(int id,int rating) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_RATING, rating);
        return db.update(TABLE_COLLECTION, values, KEY_ID_COLLECTION+" = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Returns 0 when no row matches or when any exception occurs. If several rows share the id,
     * the loop keeps the rating of the last row read.
     */
    public synchronized int getRating(int id) {
        Cursor c = null;
        SQLiteDatabase db = null;
        int rating = 0;

        try {
            // id is an int, so the concatenation always produces a plain numeric literal in the
            // WHERE clause.
            String selectQuery = "SELECT " + KEY_RATING + " FROM " + TABLE_COLLECTION + " WHERE " + KEY_ID_COLLECTION + " = " + id;
            db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    // getColumnIndex returns -1 for an unknown column, which makes getInt throw.
                    // Control then goes to the catch, and the method returns 0 unless an earlier
                    // row already set rating.
                    rating = c.getInt(c.getColumnIndex(KEY_RATING));
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return rating;
    }

    /**
     * Stores a video under the caller-given collection and series ids. getAllVideos,
     * getAllVideos1, getAllVideosMix and removeAllVideo only find it with both ids equal, and
     * getSeriesVideo with the series id alone.
     */
    public synchronized void createVideo(VideosVO item, int collection_id, int series_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID_COLLECTION, collection_id);
        values.put(KEY_ID_SERIES, series_id);
        values.put(KEY_ID_VIDEO,item.getVideoId());
        values.put(KEY_TITLE,item.getTitle());
        values.put(KEY_IMAGEURL,item.getImageUrl());
        values.put(KEY_VIDEONAME,item.getVideoName());
        values.put(KEY_DURATION,item.getDuration());
        values.put(KEY_VIEWCOUNT,item.getViewCount());
        values.put(KEY_SHORT_DESCRIPTION,item.getShortDescription());
        values.put(KEY_ORDER,item.getOrder());
        db.insert(TABLE_VIDEOS, null, values);

        db.close();
    }

    /**
     * Maps an ItemVO onto the same video columns. Its title fills both title and video_name, its
     * left text goes into duration, and viewCount is fixed at 0, so in getCollectionVideos these
     * rows sort after any video with a positive count.
     */
    public synchronized void createVideo(ItemVO item, int collectionId, int seriesId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID_COLLECTION, collectionId);
        values.put(KEY_ID_SERIES, seriesId);
        values.put(KEY_ID_VIDEO,item.getItemId());
        values.put(KEY_TITLE,item.getTitle());
        values.put(KEY_IMAGEURL,item.getImageUrl());
        values.put(KEY_VIDEONAME,item.getTitle());
        values.put(KEY_DURATION,item.getLeftText());
        values.put(KEY_VIEWCOUNT,0);
        values.put(KEY_SHORT_DESCRIPTION,item.getShortDescription());
        values.put(KEY_ORDER,item.getOrder());
        db.insert(TABLE_VIDEOS, null, values);

        db.close();
    }

    /**
     * Stores only the columns put below, so short_description and series_count are NULL in rows
     * written by this method.
     */
    public synchronized void createSeries(SeriesVO item, int collection_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID_COLLECTION, collection_id);
        values.put(KEY_ID_SERIES,item.getSeriesId());
        values.put(KEY_TITLE,item.getTitle());
        values.put(KEY_IMAGEURL,item.getImageUrl());
        values.put(KEY_COUNT_VIDEOS,item.getEpisodesCount());
        values.put(KEY_VIEWCOUNT,item.getViewCount());
        values.put(KEY_ORDER,item.getOrder());
        db.insert(TABLE_SERIES_DETAILS, null, values);

        db.close();
    }

    /**
     * Saves the entry for the user in Utility.USERID. Saving the same item twice stores two rows,
     * which getAllWatchLaters returns twice unless every column matches.
     */
    public synchronized void createWatchLater(SearchObjectVO item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_USER_ID, Utility.USERID);
        values.put(KEY_TITLE,item.getTitle());
        values.put(KEY_IMAGEURL,item.getImageUrl());
        values.put(KEY_DURATION,item.getDuration());
        values.put(KEY_VIDEONAME,item.getName());
        values.put(KEY_SHORT_DESC,item.getShortDescription());
        // Encodes the enum as an int. For example, SERIES becomes 1 and VIDEO becomes 2. The
        // decoding in getAllWatchLaters and the type argument of isInWatchLaterList and
        // removeWatchLater must use these same codes.
        values.put(KEY_TYPE,item.getType()== SearchObjectVO.TYPE.COLLECTION?0:item.getType()== SearchObjectVO.TYPE.SERIES?1:2);
        db.insert(TABLE_WATCH_LATER, null, values);

        db.close();
    }

    /**
     * Empties the collection, video, series, comment and watch-later tables but keeps their
     * definitions. Watch-later rows of every user are removed, unlike deleteAllWatchLater.
     */
    public synchronized void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_COLLECTION);
        db.execSQL("DELETE FROM " + TABLE_VIDEOS);
		db.execSQL("DELETE FROM " + TABLE_SERIES_DETAILS);
        db.execSQL("DELETE FROM " + TABLE_COMMENTS);
        db.execSQL("DELETE FROM " + TABLE_WATCH_LATER);
    }
    /**
     * Removes the series and video rows of one collection. The collection row itself and any
     * comments remain.
     */
    public synchronized void deleteCollectionByCollectionId(int collectionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SERIES_DETAILS, KEY_ID_COLLECTION + "=?", new String[]{String.valueOf(collectionId)});
        db.delete(TABLE_VIDEOS, KEY_ID_COLLECTION + "=?", new String[]{String.valueOf(collectionId)});
    }
    /**
     * Removes only video rows that match both ids; the series row in series_details stays.
     */
    public synchronized void deleteSeriesBySeriesId(int seriesId,int collectionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_VIDEOS, KEY_ID_SERIES + "=? AND "+KEY_ID_COLLECTION +"=?", new String[]{String.valueOf(seriesId),String.valueOf(collectionId)});
    }
    /**
     * Removes every series_details row of the given collection; no series id is involved.
     */
    public synchronized void deleteSeriesDetailBySeriesId(int collectionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SERIES_DETAILS, KEY_ID_COLLECTION + "=?", new String[]{String.valueOf(collectionId)});
    }
    /**
     * A null where clause deletes every row, and the empty argument array matches that clause
     * having no placeholders.
     */
    public synchronized void deleteAllCollection() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COLLECTION, null,new String[0]);
    }

    /**
     * Removes only the current user's entries, by comparing user_id with Utility.USERID.
     */
    public synchronized void deleteAllWatchLater() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_WATCH_LATER + " where "+KEY_USER_ID+"="+Utility.USERID);
    }

    /**
     * Returns collections in whatever order SQLite yields them, since there is no ORDER BY.
     * Callers that need item_order must sort the list themselves.
     */
    public synchronized ArrayList<CollectionVO> getAllCollections() {

        ArrayList<CollectionVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_COLLECTION;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty result, leaving the list empty. An exception
            // partway through is swallowed by the catch, so the list keeps the rows already added.
            // The other list readers below follow the same pattern.
            if (c.moveToFirst()) {
                do {
                    CollectionVO item = new CollectionVO();
                    item.setUniqueId(c.getInt(c.getColumnIndex(KEY_ID_COLLECTION)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setShortDescription(c.getString(c.getColumnIndex(KEY_SHORT_DESC)));
                    item.setUniqueDescription(c.getString(c.getColumnIndex(KEY_UNIQUE_DESC)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setPath(c.getString(c.getColumnIndex(KEY_IMAGE_PATH)));
                    item.setImageName(c.getString(c.getColumnIndex(KEY_IMAGE_NAME)));
                    item.setSeriesCount(c.getInt(c.getColumnIndex(KEY_COUNT_SERIES)));
                    item.setEpisodesCount(c.getInt(c.getColumnIndex(KEY_COUNT_VIDEOS)));
                    item.setRating(c.getInt(c.getColumnIndex(KEY_RATING)));
                    item.setOrder(c.getInt(c.getColumnIndex(KEY_ORDER)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Copies only id, title, image and video count. The order and view count columns are not read
     * into the objects.
     */
    public synchronized ArrayList<SeriesVO> getAllSeries(int collectionid) {

        ArrayList<SeriesVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_SERIES_DETAILS + " WHERE " + KEY_ID_COLLECTION + "=" + collectionid;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    SeriesVO item = new SeriesVO();
                    item.setSeriesId(c.getInt(c.getColumnIndex(KEY_ID_SERIES)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setEpisodesCount(c.getInt(c.getColumnIndex(KEY_COUNT_VIDEOS)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Marks each row as a series, so that when these results are combined with getAllVideosMix
     * items, the two kinds can be told apart. The order is copied so the combined list can be
     * ordered by it.
     */
    public synchronized ArrayList<MixedItemsVO> getAllSeriesMix(int collectionid) {

        ArrayList<MixedItemsVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_SERIES_DETAILS + " WHERE " + KEY_ID_COLLECTION + "=" + collectionid;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    MixedItemsVO item = new MixedItemsVO();
                    item.setIsSeries(true);
                    item.setSeriesId(c.getInt(c.getColumnIndex(KEY_ID_SERIES)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setEpisodesCount(c.getInt(c.getColumnIndex(KEY_COUNT_VIDEOS)));
                    item.setOrder(c.getInt(c.getColumnIndex(KEY_ORDER)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Deletes the same rows as deleteSeriesDetailBySeriesId, using a literal SQL statement.
     */
    public synchronized void removeAllSeries(int collection_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SERIES_DETAILS + " WHERE "+KEY_ID_COLLECTION+"="+collection_id);
    }

    /**
     * Both ids must match. For example, (5, 0) returns only the videos stored with collection 5
     * and series 0, not the other series of collection 5.
     */
    public synchronized ArrayList<VideosVO> getAllVideos(int collection_id,int series_id) {

        ArrayList<VideosVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_VIDEOS + " WHERE " + KEY_ID_COLLECTION + "="+collection_id+" AND "+ KEY_ID_SERIES + "="+series_id;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    VideosVO item = new VideosVO();
                    item.setVideoId(c.getInt(c.getColumnIndex(KEY_ID_VIDEO)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setDuration(c.getString(c.getColumnIndex(KEY_DURATION)));
                    item.setVideoName(c.getString(c.getColumnIndex(KEY_VIDEONAME)));
                    item.setShortDescription(c.getString(c.getColumnIndex(KEY_SHORT_DESCRIPTION)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Reverses the mapping of createVideo(ItemVO): duration returns as the left text, and the item
     * type is fixed at 3.
     */
    public synchronized ArrayList<ItemVO> getAllVideos1(int collection_id,int series_id) {

        ArrayList<ItemVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_VIDEOS + " WHERE " + KEY_ID_COLLECTION + "="+collection_id+" AND "+ KEY_ID_SERIES + "="+series_id;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    ItemVO item = new ItemVO();
                    item.setItemId(c.getInt(c.getColumnIndex(KEY_ID_VIDEO)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setLeftText(c.getString(c.getColumnIndex(KEY_DURATION)));
                    // This second setTitle replaces the first, so the returned title is
                    // video_name. For rows written by createVideo(ItemVO), both columns hold the
                    // same text.
                    item.setTitle(c.getString(c.getColumnIndex(KEY_VIDEONAME)));
                    item.setShortDescription(c.getString(c.getColumnIndex(KEY_SHORT_DESCRIPTION)));
                    item.setItemType(3);
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Marks each row as a video (isSeries false) and copies the order, matching the shape of
     * getAllSeriesMix.
     */
    public synchronized ArrayList<MixedItemsVO> getAllVideosMix(int collection_id,int series_id) {

        ArrayList<MixedItemsVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_VIDEOS + " WHERE " + KEY_ID_COLLECTION + "="+collection_id+" AND "+ KEY_ID_SERIES + "="+series_id;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    MixedItemsVO item = new MixedItemsVO();
                    item.setIsSeries(false);
                    item.setVideoId(c.getInt(c.getColumnIndex(KEY_ID_VIDEO)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setDuration(c.getString(c.getColumnIndex(KEY_DURATION)));
                    item.setVideoName(c.getString(c.getColumnIndex(KEY_VIDEONAME)));
                    item.setShortDescription(c.getString(c.getColumnIndex(KEY_SHORT_DESCRIPTION)));
                    item.setOrder(c.getInt(c.getColumnIndex(KEY_ORDER)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Deletes exactly the rows that getAllVideos selects for the same pair of ids.
     */
    public synchronized void removeAllVideo(int collection_id,int series_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_VIDEOS + " WHERE "+KEY_ID_COLLECTION+"="+collection_id+" AND "+KEY_ID_SERIES+"="+series_id);
    }

    /**
     * Lists only the entries of the user in Utility.USERID.
     */
    public synchronized ArrayList<SearchObjectVO> getAllWatchLaters() {

        ArrayList<SearchObjectVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_WATCH_LATER+ " where "+KEY_USER_ID+"="+Utility.USERID;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    SearchObjectVO item = new SearchObjectVO();
                    item.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setDuration(c.getString(c.getColumnIndex(KEY_DURATION)));
                    item.setName(c.getString(c.getColumnIndex(KEY_VIDEONAME)));
                    item.setShortDescription(c.getString(c.getColumnIndex(KEY_SHORT_DESC)));
                    // Decodes the int stored by createWatchLater. 0 gives COLLECTION, 1 gives
                    // SERIES, and any other value, including 2, gives VIDEO.
                    item.setType(c.getInt(c.getColumnIndex(KEY_TYPE))==0?SearchObjectVO.TYPE.COLLECTION:c.getInt(c.getColumnIndex(KEY_TYPE))==1?SearchObjectVO.TYPE.SERIES:SearchObjectVO.TYPE.VIDEO);
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Returns true when at least one row has this id and type code. For example, a series with id
     * 12 is checked with (12, 1).
     */
    public synchronized boolean isInWatchLaterList(int id, int type) {

        String selectQuery = "SELECT * FROM " + TABLE_WATCH_LATER + " WHERE " + KEY_ID + "=" + id + " AND " + KEY_TYPE + "=" + type;
        SQLiteDatabase db = DatabaseManager.this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;

    }

    /**
     * Deletes every row with this id and type code, so duplicate saves of the same item are all
     * removed.
     */
    public synchronized void removeWatchLater(int id, int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_WATCH_LATER + " WHERE "+KEY_ID+"="+id+ " AND "+KEY_TYPE+"="+type);
    }

    /**
     * The collection, series and video ids come from the arguments, not from the comment, while
     * the comment's own id goes into the id column.
     */
    public synchronized void addComment(CommentVO item,int collection_id, int series_id, int video_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID,item.getId());
        values.put(KEY_ID_COLLECTION, collection_id);
        values.put(KEY_ID_SERIES, series_id);
        values.put(KEY_ID_VIDEO, video_id);
        values.put(KEY_COMMENTS,item.getComment());
        values.put(KEY_DATE,item.getDate());
        values.put(KEY_USERNAME,item.getUsername());
        db.insert(TABLE_COMMENTS, null, values);

        db.close();
    }

    /**
     * All three ids must match. ORDER BY 1 sorts on the first column of the result, id, so the
     * highest comment id comes first. The returned objects do not receive the three context ids.
     */
    public synchronized ArrayList<CommentVO> getAllComments(int collection_id, int series_id, int video_id) {



        ArrayList<CommentVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_COMMENTS+ " WHERE " + KEY_ID_COLLECTION + "="+collection_id
                    +" AND "+ KEY_ID_SERIES + "="+series_id+" AND "+ KEY_ID_VIDEO + "="+video_id+" ORDER BY 1 DESC";

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    CommentVO item = new CommentVO();
                    item.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    item.setComment(c.getString(c.getColumnIndex(KEY_COMMENTS)));
                    item.setUsername(c.getString(c.getColumnIndex(KEY_USERNAME)));
                    item.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }

    /**
     * Deletes exactly the comments that getAllComments returns for the same three ids.
     */
    public synchronized void removeAllComments(int collection_id, int series_id, int video_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_COMMENTS+ " WHERE " + KEY_ID_COLLECTION + "="+collection_id
                +" AND "+ KEY_ID_SERIES + "="+series_id+" AND "+ KEY_ID_VIDEO + "="+video_id);
    }

    /**
     * Runs the same query as getAllSeries but also copies each series' view count.
     */
    public synchronized ArrayList<SeriesVO> getCollectionSeries(int collection_id) {

        ArrayList<SeriesVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_SERIES_DETAILS + " WHERE " + KEY_ID_COLLECTION + "=" + collection_id;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    SeriesVO item = new SeriesVO();
                    item.setSeriesId(c.getInt(c.getColumnIndex(KEY_ID_SERIES)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setEpisodesCount(c.getInt(c.getColumnIndex(KEY_COUNT_VIDEOS)));
                    item.setViewCount(c.getInt(c.getColumnIndex(KEY_VIEWCOUNT)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }
    /**
     * Returns every video of the collection, whatever its series, with the highest viewCount
     * first. Ties come back in SQLite's own order.
     */
    public synchronized ArrayList<VideosVO> getCollectionVideos(int collection_id) {

        ArrayList<VideosVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_VIDEOS + " WHERE " + KEY_ID_COLLECTION + "="+collection_id+" order by "+ KEY_VIEWCOUNT + " desc";

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    VideosVO item = new VideosVO();
                    item.setVideoId(c.getInt(c.getColumnIndex(KEY_ID_VIDEO)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setVideoName(c.getString(c.getColumnIndex(KEY_VIDEONAME)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setDuration(c.getString(c.getColumnIndex(KEY_DURATION)));
                    item.setViewCount(c.getInt(c.getColumnIndex(KEY_VIEWCOUNT)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }
    /**
     * Filters on series id alone, so rows with the same series id under different collections are
     * all returned together.
     */
    public synchronized ArrayList<VideosVO> getSeriesVideo(int series_id) {

        ArrayList<VideosVO> items = new ArrayList<>();

        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            String selectQuery = "SELECT DISTINCT * FROM " + TABLE_VIDEOS + " WHERE "+ KEY_ID_SERIES + "="+series_id;

            db = DatabaseManager.this.getReadableDatabase();

            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    VideosVO item = new VideosVO();
                    item.setVideoId(c.getInt(c.getColumnIndex(KEY_ID_VIDEO)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setVideoName(c.getString(c.getColumnIndex(KEY_VIDEONAME)));
                    item.setImageUrl(c.getString(c.getColumnIndex(KEY_IMAGEURL)));
                    item.setDuration(c.getString(c.getColumnIndex(KEY_DURATION)));
                    items.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }

        return items;
    }
}
