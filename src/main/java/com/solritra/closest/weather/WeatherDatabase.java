/*
 * SQLite store holding service keys in wwo_keys and new_here_keys, important days with show counts
 * and date windows, saved places, and a short history of recent station locations. As an
 * SQLiteOpenHelper it opens schema version 10, and onCreate creates all five tables with
 * create-if-not-exists statements that onUpgrade reruns. Nearly every public method opens the
 * database through getWritableDatabase and guards its work with one read-write lock per instance:
 * readers take the read lock, writers the write lock. Dates are stored as text in dd.MM.yyyy
 * HH:mm:ss and parsed back, with the epoch substituted when parsing fails. List getters return
 * null rather than an empty list when no rows match.
 */
package com.solritra.closest.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WeatherDatabase extends SQLiteOpenHelper {

    /**
     * The lock belongs to this instance, so it orders only calls made through the same object;
     * each WeatherDatabase created elsewhere has its own.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock();
    private final Lock w = rwl.writeLock();

    public WeatherDatabase(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "t-hava-durumu.db", null, 10);
    }

    /**
     * Returns an open cursor the caller must close; the lock is released before the rows are read,
     * so getWwoKeys holds its own read lock around the whole read.
     */
    private Cursor queryWwoKeys() {
        r.lock();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select id,wun_key,mail from wwo_keys", null);
        r.unlock();
        return c;
    }

    public boolean deletePlace(int id) {
        long test = 0;
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        test = db.delete("yerler", "id = ?", new String[]{String.valueOf(id)});
        w.unlock();
        // delete reports a count of removed rows, so this is true whenever the call completes,
        // including when no row had that id.
        return test != -1;
    }

    /**
     * Returns places newest first by id, or null when the table is empty.
     */
    public List<Place> getPlaces() {
        r.lock();
        List<Place> list = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select id,yer_adi,il_adi,ilce_adi,latitude,longitude from yerler order by id desc", null);
        if( c !=null && c.getCount() > 0 ){
            list = new ArrayList<Place>();
            // If reading a row throws, the error is printed and the places read so far are
            // returned.
            try {
                while (c.moveToNext()) {
                    Place place = new Place();
                    place.setId(c.getInt(0));
                    place.setName(c.getString(1));
                    place.setProvince(c.getString(2));
                    place.setDistrict(c.getString(3));
                    place.setLatitude(c.getDouble(4));
                    place.setLongitude(c.getDouble(5));

                    list.add(place);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        r.unlock();
        return list;
    }

    /**
     * With no row for gun_adi the count is read as 0 and the update changes nothing. The read and
     * the update share one write lock, so two calls cannot both read the same count.
     */
    public boolean incrementShowCount(String gun_adi) {
        boolean bReturn = false;

        SQLiteDatabase db = getWritableDatabase();

        int iShowCount = 0;

        w.lock();
        Cursor c = db.rawQuery("select gosterim_sayi from onemli_gunler where gun_adi=?", new String[] { gun_adi });
        if (c.moveToFirst())
            iShowCount = c.getInt(0);
        c.close();
        db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // For example, a stored count of 2 is written back as 3.
        iShowCount++;

        values.put("gosterim_sayi", iShowCount);

        long test = db.update("onemli_gunler", values, "gun_adi = ?", new String[] { gun_adi });
        // update returns the number of rows changed, so this is also true when no row matched.
        bReturn = (test != -1);
        w.unlock();
        return bReturn;
    }

    /**
     * Returns only date-restricted days of type 0 or 2, without end date, counts, type or version.
     */
    public List<ImportantDay> getImportantDays() {
        r.lock();
        List<ImportantDay> list = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select id,gun_adi,metin,bas_tarih,aciklama,mesaj,mini_mesaj,resim_id from onemli_gunler where tarih_kisitlamali=1  and (tip=0 or tip=2)", null);
        if( c !=null && c.getCount() > 0 ){
            list = new ArrayList<ImportantDay>();
            try {
                while (c.moveToNext()) {
                    ImportantDay importantDay = new ImportantDay();
                    importantDay.setId(c.getInt(0));

                    importantDay.setDayName( c.getString(1));

                    importantDay.setText(c.getString(2));

                    String strDate = c.getString(3);
                    // The pattern must match the one insertImportantDay writes; parsing uses the
                    // default time zone.
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date dateStart = null;
                    try {
                        // A null column value makes parse throw NullPointerException rather than
                        // ParseException; the outer catch then ends the loop with the days read so
                        // far.
                        dateStart = df.parse(strDate);
                    } catch (ParseException e) {
                        // use a date in the past if the date was empty or invalid
                        dateStart = new Date();
                        dateStart.setTime(0);
                        e.printStackTrace();
                    }
                    importantDay.setStartDate(dateStart);

                    importantDay.setDescription(c.getString(4));

                    importantDay.setMessage(c.getString(5));

                    importantDay.setMiniMessage(c.getString(6));

                    importantDay.setImageId(c.getString(7));

                    list.add(importantDay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        r.unlock();
        return list;
    }

    /**
     * Returns every row with end date, type and version, but without show counts or the
     * date-restricted flag.
     */
    public List<ImportantDay> getAllImportantDays() {
        r.lock();
        List<ImportantDay> list = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select id,gun_adi,metin,bas_tarih,aciklama,mesaj,mini_mesaj,resim_id,bit_tarih,tip,surum_kodu from onemli_gunler", null);
        if( c !=null && c.getCount() > 0 ){
            list = new ArrayList<ImportantDay>();

            try {
                while (c.moveToNext()) {
                    ImportantDay importantDay = new ImportantDay();
                    importantDay.setId(c.getInt(0));

                    importantDay.setDayName(c.getString(1));

                    importantDay.setText(c.getString(2));

                    String strDate = c.getString(3);
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date dateStart = null;
                    try {
                        dateStart = df.parse(strDate);
                    } catch (ParseException e) {
                        // use a date in the past if the date was empty or invalid
                        dateStart = new Date();
                        dateStart.setTime(0);
                        e.printStackTrace();
                    }
                    importantDay.setStartDate(dateStart);

                    importantDay.setDescription(c.getString(4));

                    importantDay.setMessage(c.getString(5));

                    importantDay.setMiniMessage(c.getString(6));

                    importantDay.setImageId(c.getString(7));

                    // The end date gets the same epoch substitute when missing or malformed, using
                    // the same formatter.
                    strDate = c.getString(8);
                    Date dateEnd = null;
                    try {
                        dateEnd = df.parse(strDate);
                    } catch (ParseException e) {
                        // use a date in the past if the date was empty or invalid
                        dateEnd = new Date();
                        dateEnd.setTime(0);
                        e.printStackTrace();
                    }
                    importantDay.setEndDate(dateEnd);

                    // Both values are narrowed to short, so out-of-range values wrap: 40000 is
                    // read as -25536.
                    importantDay.setType((short)c.getInt(9));

                    importantDay.setVersionCode((short)c.getInt(10));

                    list.add(importantDay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        r.unlock();
        return list;
    }

    /**
     * Returns days of type 0 or 1 with show counts, limit, restriction flag, end date and version,
     * but not type.
     */
    public List<ImportantDay> getVisibleImportantDays() {
        r.lock();
        List<ImportantDay> list = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select id,gun_adi,metin,bas_tarih,aciklama,mesaj,mini_mesaj,resim_id,gosterim_sayi,max_gosterim_sayi,tarih_kisitlamali,bit_tarih,surum_kodu from onemli_gunler where (tip=0 or tip=1)", null);
        if( c !=null && c.getCount() > 0 ){
            list = new ArrayList<ImportantDay>();

            try {
                while (c.moveToNext()) {
                    ImportantDay importantDay = new ImportantDay();
                    importantDay.setId(c.getInt(0));

                    importantDay.setDayName(c.getString(1));

                    importantDay.setText(c.getString(2));

                    String strDate = c.getString(3);
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date dateStart = null;
                    try {
                        dateStart = df.parse(strDate);
                    } catch (ParseException e) {
                        // use a date in the past if the date was empty or invalid
                        dateStart = new Date();
                        dateStart.setTime(0);
                        e.printStackTrace();
                    }
                    importantDay.setStartDate(dateStart);

                    importantDay.setDescription(c.getString(4));

                    importantDay.setMessage(c.getString(5));

                    importantDay.setMiniMessage(c.getString(6));

                    importantDay.setImageId(c.getString(7));

                    importantDay.setShowCount((short)c.getInt(8));

                    importantDay.setMaxShowCount((short)c.getInt(9));

                    // Only a stored 1 counts as restricted; any other value reads as false.
                    importantDay.setDateRestricted((c.getInt(10) == 1));

                    strDate = c.getString(11);
                    Date dateEnd = null;
                    try {
                        dateEnd = df.parse(strDate);
                    } catch (ParseException e) {
                        // use a date in the past if the date was empty or invalid
                        dateEnd = new Date();
                        dateEnd.setTime(0);
                        e.printStackTrace();
                    }
                    importantDay.setEndDate(dateEnd);

                    importantDay.setVersionCode((short)c.getInt(12));

                    list.add(importantDay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        r.unlock();
        return list;
    }

    /**
     * The id column is left out so SQLite assigns it; because gun_adi is unique, a name already
     * present makes insert return -1 and this returns false. gosterim_sayi takes its default of 0.
     */
    public boolean insertImportantDay(ImportantDay importantDay) {
        boolean test = false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gun_adi", importantDay.getDayName());

        values.put("metin", importantDay.getText());

        // Both start and end dates must be non-null to be formatted.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        values.put("bas_tarih", format.format( importantDay.getStartDate()));

        values.put("bit_tarih", format.format( importantDay.getEndDate()));

        values.put("aciklama", importantDay.getDescription());

        values.put("mesaj", importantDay.getMessage());

        values.put("mini_mesaj", importantDay.getMiniMessage());

        values.put("resim_id", importantDay.getImageId());

        values.put("max_gosterim_sayi", importantDay.getMaxShowCount());

        values.put("surum_kodu", importantDay.getVersionCode());

        values.put("tarih_kisitlamali", importantDay.isDateRestricted() ? 1 : 0);

        values.put("tip", importantDay.getType());

        // The values are built outside the lock; only the insert itself is guarded.
        w.lock();
        try {
            test = (db.insert("onemli_gunler", null, values) != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        w.unlock();

        return test;
    }

    public boolean deleteImportantDay(String gun_adi) {
        long test = 0;
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        test = db.delete("onemli_gunler", "gun_adi = ?", new String[]{gun_adi});
        w.unlock();
        // As with deletePlace, this is true even when no day had that name.
        return test != -1;
    }

    public boolean insertRecentLocation(StationInfo station) {
        // Trimming runs first under its own write lock, so the table holds at most 10 rows before
        // this insert and at most 11 after it; the next insert trims back to 10.
        trimRecentLocations();
        boolean test = false;
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        values.put("yer_adi", station.getStationName());
        // Falls back to the current time when the station has no observation time.
        values.put("tarih", format.format((station.getObservedAt()!=null)?station.getObservedAt():Calendar.getInstance().getTime()));
        values.put("latitude", station.getLatitude());
        values.put("longitude", station.getLongitude());
        // Altitude goes into the dogruluk column, which getNearestLocation does not read back.
        values.put("dogruluk", station.getAltitude());
        try {
            test = (db.insert("son_konum", null, values) != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        w.unlock();
        return test;
    }

    public void trimRecentLocations() {
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        // keep only the 10 most recent locations
        db.execSQL("delete from son_konum where id<(select min(id) from (select id from son_konum order by id desc limit 10))");
        w.unlock();
    }

    /**
     * Returns only the wun_key column, or null when the table is empty; queryWwoKeys takes the
     * read lock again, which the reentrant lock allows.
     */
    public List<String> getWwoKeys() {
        r.lock();
        List<String> wwoKeys = null;
        Cursor c = queryWwoKeys();
        if(c !=null && c.getCount() > 0 ){
            wwoKeys = new ArrayList<String>();
            while(c.moveToNext()){
                wwoKeys.add(c.getString(1));
            }
        }
        if (c != null) c.close();
        r.unlock();
        return wwoKeys;
    }

    public boolean insertWwoKey(int id, String wwoKey, String mail) {
        boolean bReturn = false;
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("wun_key", wwoKey);
        values.put("mail", mail);
        // wun_key is unique, so inserting a key that is already stored returns -1 and the method
        // returns false; id is not unique and may repeat.
        long test = db.insert("wwo_keys", null, values);
        w.unlock();
        bReturn = (test != -1);
        return bReturn;
    }

    public void clearWwoKeys() {
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from wwo_keys");
        w.unlock();
    }

    /**
     * Chooses by age, not distance: the stored location observed the fewest whole minutes ago,
     * provided its age is at most tolerance; coordinates are not compared. A tolerance of 0 always
     * gives null.
     */
    public StationInfo getNearestLocation(int tolerance) {
        StationInfo bestLocation = null;
        r.lock();
        SQLiteDatabase db = getWritableDatabase();
        List<StationInfo> list = null;
        Cursor c = db.rawQuery("select id,yer_adi,tarih,latitude,longitude,dogruluk from son_konum order by id desc", null);
        if( c !=null && c.getCount() > 0 ){
            list = new ArrayList<StationInfo>();
            try {
                while (c.moveToNext()) {
                    StationInfo station = new StationInfo();
                    // The row id is kept as the station code.
                    station.setStationCode(c.getInt(0));
                    station.setStationName(c.getString(1));

                    String strDate = c.getString(2);
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date dateStart = null;
                    try {
                        dateStart = df.parse(strDate);
                    } catch (ParseException e) {
                        // use a date in the past if the date was empty or invalid
                        dateStart = new Date();
                        dateStart.setTime(0);
                        e.printStackTrace();
                    }
                    station.setObservedAt(dateStart);

                    station.setLatitude(c.getDouble(3));

                    station.setLongitude(c.getDouble(4));

                    list.add(station);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        // Starting at 999 means an entry 999 minutes old or older is never chosen, whatever the
        // tolerance.
        long mintime = 999;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                StationInfo station = list.get(i);
                if (station != null) {
                    Date date = station.getObservedAt();
                    Date currentDate = Calendar.getInstance().getTime();
                    // Integer division truncates, so an age of 89 seconds counts as 1 minute.
                    long diff = (currentDate.getTime() - date.getTime()) / (60 * 1000);

                    if (diff < mintime) {
                        // For example, with tolerance 30 and entries aged 45, 12 and 5 minutes,
                        // the 45 is skipped, the 12 is taken and then replaced by the 5.
                        if (diff <= tolerance && tolerance != 0) {
                            bestLocation = station;
                            mintime = diff;
                        }
                    }
                }
            }
        }
        r.unlock();
        return bestLocation;
    }

    /**
     * Reads id and api_key only; the mail column is not returned.
     */
    public List<ApiAccount> getHereKeys() {
        r.lock();
        List<ApiAccount> hereKeys = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select id, api_key from new_here_keys", null);
        if( c != null && c.getCount() > 0 ) {
            hereKeys = new ArrayList<ApiAccount>();
            try {
                while(c.moveToNext()){
                    ApiAccount credential = new ApiAccount();
                    credential.setId(c.getInt(0));
                    credential.setApiKey(c.getString(1));
                    hereKeys.add(credential);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        r.unlock();
        return hereKeys;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside getWritableDatabase while the calling thread may already hold the read or
        // write lock; ReentrantReadWriteLock lets a reader re-enter and lets a writer take the
        // read lock, so this does not block on its own thread.
        r.lock();
        try {
            // No primary key here; uniqueness is enforced only on wun_key.
            db.execSQL("create table  if not exists wwo_keys (id INTEGER ," +
                    "wun_key TEXT unique," +
                    "mail TEXT)");
            // Defaults: show count 0, max show count 1, version 0, date-restricted 1 and type 0,
            // which rows inserted without these columns receive.
            db.execSQL("create table  if not exists onemli_gunler (id INTEGER PRIMARY KEY," +
                    "gun_adi TEXT unique," +
                    "metin TEXT," +
                    "bas_tarih datetime," +
                    "bit_tarih datetime," +
                    "aciklama TEXT," +
                    "mesaj TEXT," +
                    "resim_id TEXT," +
                    "mini_mesaj TEXT," +
                    "gosterim_sayi INTEGER DEFAULT 0," +
                    "max_gosterim_sayi INTEGER DEFAULT 1," +
                    "surum_kodu INTEGER DEFAULT 0," +
                    "tarih_kisitlamali INTEGER DEFAULT 1," +
                    "tip INTEGER DEFAULT 0)");
            db.execSQL("create table  if not exists yerler (id INTEGER " +
                    "PRIMARY KEY," +
                    "yer_adi TEXT unique," +
                    "il_adi TEXT ," +
                    "ilce_adi TEXT," +
                    "latitude REAL," +
                    "longitude REAL)");
            // id is an INTEGER PRIMARY KEY, so SQLite assigns rising ids on insert, and both the
            // trim and the newest-first ordering depend on that.
            db.execSQL("create table  if not exists son_konum (id INTEGER PRIMARY KEY," +
                    "yer_adi TEXT," +
                    "tarih datetime," +
                    "latitude REAL," +
                    "longitude REAL," +
                    "dogruluk REAL)");
            // No unique column, so inserting the same key twice stores two rows.
            db.execSQL("create table  if not exists new_here_keys (id INTEGER, api_key TEXT, mail TEXT)");
        } catch (Exception e) {
            // An exception skips the remaining create statements and is only printed.
            e.printStackTrace();
        }
        r.unlock();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // Because every statement is create-if-not-exists, an upgrade adds missing tables but
        // neither alters nor drops existing ones, and stored data stays.
        onCreate(db);
    }

    public boolean insertHereKey(ApiAccount pair) {
        boolean test = false;
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The mail column is not written and stays null.
        values.put("id", pair.getId());
        values.put("api_key", pair.getApiKey());
        try {
            long rowId = db.insert("new_here_keys", null, values);
            w.unlock();
            test = (rowId != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return test;
    }

    public void clearHereKeys() {
        w.lock();
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Removes every stored key; an error is printed and the lock is still released.
            db.execSQL("delete from new_here_keys");
        } catch (Exception e) {
            e.printStackTrace();
        }
        w.unlock();
    }
}
