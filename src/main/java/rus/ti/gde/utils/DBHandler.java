/*
 * Stores JSON text records in two SQLite tables named by EndPoints, and the main table also keeps
 * lowercased sender and recipient names for LIKE filtering. addmydata inserts rows, updatemData
 * and the delete methods change them, and the query methods read rows back as mData objects built
 * from column 0 (the id) and column 1 (the JSON). getAllmDataSemya, getActualmData and
 * getAllmDataByDate also delete each scanned row whose jsn_dat fails ut.isWithinDays(...,10), so
 * these reads change the table. getAllmDataFilter pages newest-first: a LastId of "0" starts at
 * the newest row, and each later call passes an id from the previous page.
 */
package rus.ti.gde.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each public method gets its own handle from the helper. addmydata, deleteAllData,
 * deletemDataInids and deletemData close it when they finish, and the next getWritableDatabase or
 * getReadableDatabase call reopens it.
 */
public class DBHandler extends SQLiteOpenHelper  {

//
// SQL.
//
    private static int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "datainfo";
    /**
     * TABLE_mdata has id, data and the two name columns, while TABLE_temp has only id and data,
     * which is why addmydata skips the names for it.
     */
    private static final String TABLE_mdata = EndPoints.TABLE_mdata;
    private static final String TABLE_temp  = EndPoints.TABLE_temp ;
    /**
     * Every SELECT * below reads KEY_ID as column 0 and KEY_data as column 1 by position, so
     * onCreate must keep these two columns first in both tables.
     */
    private final String KEY_ID = "KEY_ID";
    private final String KEY_data  = "KEY_data";
    private final String KEY_sender = "KEY_sndr";
    private final String KEY_geter  = "KEY_gtr";
    private final String IND_sender = "IND_sender";
    private final String IND_geter  = "IND_geter";
    private final String KEY_datasem = "KEY_datasem";
    Context ctx;
    /**
     * set.getCount() gives the page size for getAllmDataFilter, and set.getMail() is compared with
     * jsn_vkid in getVKid and getActualmData.
     */
    settings set;
    utils ut;
    /**
     * Creates the settings and utils helpers once per DBHandler; SQLiteOpenHelper does not open
     * the database file until a method first asks for a handle.
     */
    public DBHandler(Context ct ) {
            super(ct , DATABASE_NAME , null , DATABASE_VERSION);
            ctx = ct;
            set = new settings(ct);
            ut  = new utils(ct);
        }
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging lets reads go on while a write is in progress. From API 16 the
        // helper's own switch is used, and older devices enable it directly on the opened
        // database.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
        } else {
            db.enableWriteAheadLogging();
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // KEY_data is unique with ON CONFLICT REPLACE. In SQLite a clause on the statement
        // overrides this, so addmydata's CONFLICT_IGNORE keeps the existing row when the same JSON
        // text arrives again. A plain update that gives a row another row's JSON deletes that
        // other row.
        String CREATE_TABLE = "CREATE TABLE "+TABLE_mdata+"("
                + KEY_ID+" INTEGER PRIMARY KEY autoincrement,"
                + KEY_data +" TEXT,"
                + KEY_sender  +" TEXT,"
                + KEY_geter  +" TEXT,"
                + " unique("+KEY_data+") on conflict replace)";
        db.execSQL(CREATE_TABLE);
        String CREATE_IND = "CREATE INDEX "+IND_sender+" ON "+TABLE_mdata+" ("+KEY_sender+")";
        db.execSQL(CREATE_IND);
        String CREATE_IND2 = "CREATE INDEX "+IND_geter+" ON "+TABLE_mdata+" ("+KEY_geter+")";
        db.execSQL(CREATE_IND2);
        // TABLE_temp gets the same uniqueness rule on KEY_data but has no name columns or indexes.
        String CREATE_TABLE2 = "CREATE TABLE "+TABLE_temp+"("
                + KEY_ID+" INTEGER PRIMARY KEY autoincrement,"
                + KEY_data +" TEXT,"
                + " unique("+KEY_data+") on conflict replace)";
        db.execSQL(CREATE_TABLE2);
    }
    //
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // если меняется версия БД, то очищаем на каждом клиенте список входящих запросов
        if (newVersion>oldVersion) {
            // The schema is not altered here, so a column added in onCreate exists only on fresh
            // installs; TABLE_mdata rows survive the upgrade untouched.
            db.execSQL("delete from "+TABLE_temp);
        }
    }
//
// add MyData in base.
//
    public void addmydata(String TB,mData contact,String from,String to) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_data, contact.getjsn_data());
        // For TABLE_temp only the JSON is stored. Because of this, getUniqNames and
        // getAllmDataFilter must be given TABLE_mdata, the only table that has the name columns.
        if (!TB.equals(TABLE_temp))
        {
        // Names are stored in lower case because SQLite LIKE ignores case only for ASCII letters.
        // getUniqNames and getAllmDataFilter lowercase their filters the same way.
        values.put(KEY_sender, from.toLowerCase(Locale.getDefault()));
        values.put(KEY_geter ,to.toLowerCase(Locale.getDefault()));
        }
        //
        Log.e("addmydata",contact.getjsn_data());
        //
        db.insertWithOnConflict(TB, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // After this close, the next method call reopens the database through the helper.
        db.close(); // Закрываем
    }
//
// получить список уникальных пользователей из полей КОМУ и ОТ КОГО
//
    public List<String> getUniqNames(String TB,String Filter)
    {
    List<String> mStringList= new ArrayList<String>();
    SQLiteDatabase db = this.getReadableDatabase();
    String Qr = "";
    // The filter is lowercased to match the stored names, its single quotes are doubled so the
    // text stays one SQL literal, and it is wrapped in % for a substring match; O'Neil becomes
    // '%o''neil%'. An empty filter gives '%', which matches every non-null name.
    if (Filter.length()>0) Qr ="'%" + Filter.toLowerCase(Locale.getDefault()).replace("'", "''") + "%'";else Qr="'%'";
    // UNION merges recipient and sender names and drops duplicates. The trailing limit 0,5 applies
    // to the merged result, so at most five distinct names come back.
    String selectQuery  = "SELECT "+KEY_geter +" FROM "+TB+" where "+KEY_geter +" like " +Qr+" UNION select "+KEY_sender+" FROM "+TB+" where "+KEY_sender+" like " +Qr+" limit 0,5";
    Cursor cursor = db.rawQuery(selectQuery , null);
    if (cursor.moveToFirst()) {
        do {
            mStringList.add(cursor.getString(0));
            Log.e("mStringList",cursor.getString(0));
        } while (cursor.moveToNext());
    }
    cursor.close();
    return mStringList;
    }
//
// список маячков с фильтром по пользователям
//
    public List<mData> getAllmDataFilter(String filt,String TB,int MODE,String LastId) {
        List<mData> list = new ArrayList<mData>();
        String Filter = "";
        String Qr     = "";
        // The filter literal is built exactly as in getUniqNames.
        if (filt.length()>0) Filter = "'%" + filt.toLowerCase(Locale.getDefault()).replace("'", "''") + "%'";else Filter = "'%'";
        SQLiteDatabase db = this.getReadableDatabase();
        // For the first page the start id is the highest id plus one, so a strict "<" still
        // includes the newest row; with ids up to 10, LastId becomes 11. An empty table gives "0"
        // and so LastId "1".
        if (LastId.equals("0")){ LastId = String.valueOf(Integer.valueOf(getmDataLastId(TB,db))+1);}//для первого запроса берем максимальный ID+1
        // Parsing and reprinting leaves only a plain number in the SQL text. " 42 " becomes "42",
        // and a non-numeric LastId throws NumberFormatException before any query runs.
        LastId = String.valueOf(Long.parseLong(LastId.trim()));
         // op is "<" whenever the filter alone matches at least one row. A later call with the
         // smallest id of the previous page (8 after ids 10, 9, 8) then returns rows below 8
         // without repeating it. "<=" is used only when the count query finds no match.
         String op = "";//операнд для правильной фильтрации запроса и добавления посл строк таблицы
        switch (MODE)
        {
            case 1:// по ПОЛУЧАТЕЛЮ
            // MODE 1 filters on the recipient column only. Each branch first counts all filter
            // matches to choose op, then takes at most set.getCount() rows with ids below LastId,
            // newest first.
            op=(getmDataCountByQuery(TB,"SELECT " + "* FROM " + TB+" where  "+KEY_geter +" like " + Filter +" order by "+KEY_ID+" desc",db)==0 ? "<=" : "<");
            Qr = "SELECT " + "* FROM " + TB+" where  "+KEY_geter +" like " + Filter +" and "+KEY_ID+op+LastId+" order by "+KEY_ID+" desc limit 0,"+String.valueOf(set.getCount()).toString();
            break;
            case 2:// по ПОЛУЧАТЕЛЮ и ОТПРАВИТЕЛЮ
            // MODE 2 matches the filter against either name.
            op=(getmDataCountByQuery(TB,"SELECT " + "* FROM " + TB+" where  ("+KEY_geter +" like " + Filter +" or "+KEY_sender+" like " + Filter +") "+"  order by "+KEY_ID+" desc ",db)==0 ? "<=" : "<");
            Qr = "SELECT " + "* FROM " + TB+" where  ("+KEY_geter +" like " + Filter +" or "+KEY_sender+" like " + Filter +") and "+KEY_ID+op+LastId+"  order by "+KEY_ID+" desc limit 0,"+String.valueOf(set.getCount()).toString();
            break;
            case 3:// по ОТПРАВИТЕЛЮ
            op=(getmDataCountByQuery(TB,"SELECT " + "* FROM " + TB+" where  "+KEY_sender+" like " + Filter +" order by "+KEY_ID+" desc ",db)==0 ? "<=" : "<");
            Qr = "SELECT " + "* FROM " + TB+" where  "+KEY_sender+" like " + Filter +" and "+KEY_ID+op+LastId+" order by "+KEY_ID+" desc limit 0,"+String.valueOf(set.getCount()).toString();
            break;
            // Any other MODE uses the same either-name filter as MODE 2, with the id condition
            // written first.
            default:// по ЛЮБОМУ ИЗ НИХ
            op=(getmDataCountByQuery(TB,"SELECT " + "* FROM " + TB+" where  ("+KEY_geter +" like " + Filter +" or "+KEY_sender +" like " + Filter +") order by "+KEY_ID+" desc",db)==0 ? "<=" : "<");
            Qr = "SELECT " + "* FROM " + TB+" where "+KEY_ID+op+LastId+" and ("+KEY_geter +" like " + Filter +" or "+KEY_sender +" like " + Filter +") order by "+KEY_ID+" desc limit 0,"+String.valueOf(set.getCount()).toString();
            break;
        }
        Log.e("selectQuery",Qr);
        Cursor cursor = db.rawQuery(Qr , null);
        if (cursor.moveToFirst()) {
            do {
                mData cont = new mData();
                // Only the id and the JSON are copied into mData; the name columns are read just
                // for the log line.
                cont.setId(Integer.parseInt(cursor.getString(0)));
                cont.setjsn_data(cursor.getString(1));
                // Добавляем контакт в список
                list.add(cont);
                Log.e("selectmDataList",cursor.getString(2)+"|"+cursor.getString(3)+"|"+cursor.getString(0)+"###"+cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
//
// получить список семьи
//
    public List<mData> getAllmDataSemya(String TB,final String jsn_vkid,final String datefrom,final String datato) {
        // When jsn_vkid is "3" every row is read; any other value limits the rows to those whose
        // JSON holds that vkid. A row that passes ut.isWithinDays is kept only if its jsn_dat lies
        // strictly between datefrom and datato. A row that fails it is deleted after the scan.
        List<mData> list = new ArrayList<mData>();
        String Qr     = "";
        // This is a match on the JSON text up to the closing quote, so a vkid of "12" does not
        // match stored ids that only start with "12".
        if (!jsn_vkid.equals("3")) Qr = "SELECT * FROM "+TB+" where "+KEY_data+" like '%vkid\":\""+jsn_vkid.replace("'", "''")+"\"%' ";else Qr="SELECT * FROM "+TB;
        // A writable handle is needed because rows that fail the age check are deleted at the end.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(Qr, null);
        ArrayList<String> oldIds = new ArrayList<String>();
        //Заносим значения в ArrayList
        if (cursor.moveToFirst()){
            do{
                Log.e("getKontakt",cursor.getString(0)+"|"+cursor.getString(1));
                mData cont = new mData();
                cont.setId(Integer.parseInt(cursor.getString(0)));
                cont.setjsn_data(cursor.getString(1));
                // Both jsn_dat and the datefrom/datato arguments must use the pattern dd.MM.yyyy
                // HH:mm:ss.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                // Each Date starts as the current time. When jsn_dat fails to parse, the row keeps
                // that value and is judged as if it were stamped now.
                Date myDat = new Date();Date dateFrom = new Date();Date dateTo = new Date();
                try {myDat=sdf.parse(ut.parseJsonData(cursor.getString(1),"jsn_dat"));} catch (ParseException e) {e.printStackTrace();}
                // If datefrom fails to parse, datato is skipped too. Both then keep their
                // current-time values, which leaves almost no room for the strict range check
                // below.
                try {
                    dateFrom = sdf.parse(datefrom);
                    dateTo   = sdf.parse(datato);
                } catch (ParseException e) {
                    Log.e("ParseException",e.getMessage());
                    e.printStackTrace();
                }
                Log.e("parseJsonData",datefrom+" # "+datato);
                Log.e("parseJsonData(cursor.",ut.parseJsonData(cursor.getString(1),"jsn_dat"));
                //
                if (ut.isWithinDays(myDat,10))
                {
                    Log.e("dCheck.after",dateFrom.toString()+" # "+myDat.toString() + " # "+dateTo.toString());
                    // Both bounds are strict, so a row stamped exactly at datefrom or datato is
                    // left out of the result, though it is not deleted.
                    if (myDat.after(dateFrom) && dateTo.after(myDat))
                    list.add(cont);
                }
                else
                {
                    // Ids are only collected while the cursor is open, and they are deleted in one
                    // statement after it is closed.
                    oldIds.add(cursor.getString(0));
                }
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        //
        Log.e("oldIds.size",String.valueOf(oldIds.size()));
        if (oldIds.size()>0)
        {
            String del_id ="";
            for (int i = 0; i < oldIds.size(); i++)
            {
                // Each id gets a leading comma and the first one is cut afterwards; ids 4 and 7
                // give ",4,7" and then "4,7".
                del_id+=","+oldIds.get(i);
            }
            //
            del_id = del_id.substring(1);
            db.execSQL("delete from "+TB+" where "+KEY_ID+" in ("+del_id+")");
            Log.e("oldIds.del_id","delete from "+TB+" where "+KEY_ID+" in ("+del_id+")");
        }
        return list;
    }
//
// получить список КОНТАКТОВ  путем поиска VKID+Name
//
    public Map<String,String> getVKid(String TB)
    {
    // Maps jsn_vkid to jsn_name across all rows. It skips rows missing either value and rows whose
    // vkid equals set.getMail(). When several rows share a vkid, the row read last decides the
    // name.
    Map<String, String> resultMap = new HashMap<String, String>();
    String Qr = "SELECT * FROM "+TB;//Выполняем запрос
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(Qr, null);
    String jsn_vkid="";
    String jsn_name="";
    if (cursor.moveToFirst()){
        do{
            jsn_vkid=ut.parseJsonData(cursor.getString(1),"jsn_vkid");
            jsn_name=ut.parseJsonData(cursor.getString(1),"jsn_name");
            if ((jsn_vkid.length()>0)&&(jsn_name.length()>0) && (!jsn_vkid.equals(set.getMail()))) resultMap.put(jsn_vkid, jsn_name);
           }
        while(cursor.moveToNext());
    }
    cursor.close();
    return resultMap;
    }
//
// актуальные записи семьи или контактов, устаревшие записи удаляются
//
    public List<mData> getActualmData(String tab,boolean isSem)
    {
        List<mData> list = new ArrayList<mData>();
        ArrayList<String> oldIds = new ArrayList<String>();
        String Qr="SELECT * FROM "+tab;//Выполняем запрос
        Date myDat=new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // A writable handle is needed because stale rows are deleted after the scan.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(Qr, null);
        // result gathers rows with jsn_issem "1" and resultKont gathers rows with "2". Both are
        // keyed by jsn_vkid, so each vkid appears once and the last fresh row read wins.
        Map<String, String> result = new HashMap<String, String>();
        Map<String, String> resultKont = new HashMap<String, String>();
        if (cursor.moveToFirst()){
            do{
                //
                // An unparseable jsn_dat counts as the current time, as in getAllmDataSemya.
                try {myDat=sdf.parse(ut.parseJsonData(cursor.getString(1),"jsn_dat"));} catch (ParseException e) {myDat=new Date();e.printStackTrace();}
                //
                if (ut.isWithinDays(myDat,10))
                    {
                        String jsn_vkid=ut.parseJsonData(cursor.getString(1),"jsn_vkid");
                        String jsn_issem=ut.parseJsonData(cursor.getString(1),"jsn_issem");
                        //
                        if ((jsn_vkid.length()>0)&&(jsn_vkid.equals(set.getMail())))
                        {
                        resultKont.put(jsn_vkid, cursor.getString(0)+"|"+cursor.getString(1));
                        result.put(jsn_vkid, cursor.getString(0)+"|"+cursor.getString(1));
                        }
                        //
                        if (jsn_vkid.length()>0 && jsn_issem.equals("1")) result.put(jsn_vkid, cursor.getString(0)+"|"+cursor.getString(1));
                        Log.e("cursor.getString(1)",jsn_vkid+"|"+ jsn_issem +"|"+cursor.getString(1));
                        if (jsn_vkid.length()>0 && jsn_issem.equals("2")) resultKont.put(jsn_vkid, cursor.getString(0)+"|"+cursor.getString(1));
                    }
                    else
                    {
                        oldIds.add(cursor.getString(0));
                    }
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        Log.e("resultsize",String.valueOf(result.size()));
        Log.e("resultKont",String.valueOf(resultKont.size()));
        // Only one of the two maps becomes the result, and its entries come out in HashMap order,
        // not by id.
        if (isSem)
        {
        for(Map.Entry entry: result.entrySet())
        {
            Log.e("entry","Key: " + entry.getKey().toString() + " Value: "
                    + entry.getValue().toString());
            // Each stored value is "id|json". The part before the first | is parsed back into the
            // id, and the next part becomes the JSON text.
            list.add(new mData(Integer.valueOf(entry.getValue().toString().split("[|]")[0]),entry.getValue().toString().split("[|]")[1]));
        }
        resultKont.clear();
        }
        else
        {
            for(Map.Entry entry: resultKont.entrySet())
            {
                Log.e("entrykont","Keykont: " + entry.getKey().toString() + " Value: "
                        + entry.getValue().toString());
                list.add(new mData(Integer.valueOf(entry.getValue().toString().split("[|]")[0]),entry.getValue().toString().split("[|]")[1]));
            }
            result.clear();
        }
        //
        Log.e("oldIds.size", String.valueOf(oldIds.size()));
        // Stale rows are removed with the same comma-joined id list as in getAllmDataSemya.
        if (oldIds.size() > 0) {
            String del_id = "";
            for (int i = 0; i < oldIds.size(); i++) {
                del_id += "," + oldIds.get(i);
            }
            //
            del_id = del_id.substring(1);
            db.execSQL("delete from " + tab + " where " + KEY_ID + " in (" + del_id + ")");
            Log.e("oldIds.del_id", "delete from " + tab + " where " + KEY_ID + " in (" + del_id + ")");
        }
        return list;
    }
//
// Получить маячок из базы по id
//
    public mData getmdata(String tb,int id) {
        // Unlike the rawQuery methods, this one passes the id as a bound argument.
        SQLiteDatabase db = this.getReadableDatabase();
        //
        Cursor cursor = db.query(tb, new String[] {KEY_ID,KEY_data }, KEY_ID + "=?",new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // no row with this id
        if (cursor.getCount() == 0) {cursor.close();return null;}
        //
        mData contact = new mData(Integer.parseInt(cursor.getString(0)), cursor.getString(1));
        cursor.close();
        return contact;
    }
//
// выбираем данные по перечислению id
//
    public List<mData> getmDataByIds(String tb,String Ids) {
        List<mData> list = new ArrayList<mData>();
        // Ids goes through idList, so each entry is parsed as a number first. An Ids with no
        // numbers yields "in ()", which SQLite accepts and which matches no row.
        String selectQuery = "SELECT  * FROM " +tb + " where "+KEY_ID+" in ("+idList(Ids)+")"+" order by "+KEY_ID+" desc";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Перебираем все строки
        if (cursor.moveToFirst()) {
            do {
                mData cont = new mData();
                cont.setId(Integer.parseInt(cursor.getString(0)));
                cont.setjsn_data(cursor.getString(1));
                // Добавляем контакт в список
                list.add(cont);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // возвращаем список контактов
        return list;
    }
//
// Выбрать из базы последние 5 записей
//
    public List<mData> getAllmData(String tb) {
        List<mData> list = new ArrayList<mData>();
        // Returns up to five rows with the highest ids, newest first.
        String selectQuery = "SELECT  * FROM " +tb + " order by "+KEY_ID+" desc"+" limit 5";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Перебираем все строки
        if (cursor.moveToFirst()) {
            do {
                mData cont = new mData();
                cont.setId(Integer.parseInt(cursor.getString(0)));
                cont.setjsn_data(cursor.getString(1));
                // Добавляем контакт в список
                list.add(cont);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // возвращаем список контактов
        return list;
    }
//
// Выбираем последнюю актуальную запись по VKID, устаревшие записи удаляются
//
    public List<mData> getAllmDataByDate(String tb,String vkid) {
        List<mData> list = new ArrayList<mData>();
        // Reads every row without ordering, so that all rows can be age-checked and stale ones
        // deleted.
        String selectQuery = "SELECT  * FROM " +tb ;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        Date myDat=new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        ArrayList<String> oldIds = new ArrayList<String>();
        //
        String id = ""; String data = "";
        Map<String, String> result = new HashMap<String, String>();
        // Перебираем все строки
        if (cursor.moveToFirst()) {
            do {
                try {myDat=sdf.parse(ut.parseJsonData(cursor.getString(1),"jsn_dat"));} catch (ParseException e) {myDat=new Date();e.printStackTrace();}
                Log.e("moveToFirst",cursor.getString(0)+"#"+cursor.getString(1));
                if (ut.isWithinDays(myDat,10))
                {
                // For each fresh row with a matching jsn_vkid, id and data are overwritten, so the
                // last match in cursor order is returned and the list holds at most one element.
                if (ut.parseJsonData(cursor.getString(1),"jsn_vkid").equals(vkid))
                {
                    //
                    if (cursor.getString(0).length()>0)id = cursor.getString(0);
                    if (cursor.getString(1).length()>0)data = cursor.getString(1);
                    Log.e("moveToFirst1",id+"#"+data);
                }
                }
                else
                {
                oldIds.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.e("moveToFirst2",id+"#"+data);
        // An empty id means no fresh row matched, and the list is returned empty.
        if (id.length()>0){
        mData cont = new mData();
        cont.setId(Integer.parseInt(id));
        cont.setjsn_data(data);
        list.add(cont);
        }
        Log.e("oldIds.size",String.valueOf(oldIds.size()));
        if (oldIds.size()>0)
        {
            String del_id ="";
            for (int i = 0; i < oldIds.size(); i++)
            {
             del_id+=","+oldIds.get(i);
            }
            //
            del_id = del_id.substring(1);
            db.execSQL("delete from "+tb+" where "+KEY_ID+" in ("+del_id+")");
            Log.e("oldIds.del_id","delete from "+tb+" where "+KEY_ID+" in ("+del_id+")");
        }
        return list;
    }
//
    int getmDataCountByQuery(String TB,String Query,SQLiteDatabase db) {
        // Counts by running the whole query and reading the cursor's row count. It uses the
        // caller's handle and leaves that handle open.
        Cursor cursor = db.rawQuery(Query, null);
        int cnt = cursor.getCount();
        cursor.close();
        // возвращаем количество записей
        return cnt;
    }
//
    public int getmDataCount(String tb) {
        // Counts all rows of tb the same way, by materializing a SELECT * cursor.
        String countQuery = "SELECT  * FROM " + tb;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        // возвращаем количество записей
        return cnt;
    }
//
    public String getmDataLastId(String tb,SQLiteDatabase db) {
        // Returns the highest id as text, or "0" when tb is empty; getAllmDataFilter turns this
        // into its first-page start id.
        String countQuery = "SELECT  * FROM " + tb + " order by "+KEY_ID+" desc"+" limit 1";
        String found_id = "0";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){found_id = cursor.getString(0);}
        cursor.close();
        // возвращаем последний id
        return found_id;
    }
//
// Обновляем событие
//
    public int updatemData(String tb,mData contact) {
        // Only KEY_data is rewritten. The return value is the number of changed rows, which is 0
        // when no row has the contact's id. If the new JSON equals another row's JSON, the table's
        // REPLACE rule deletes that row.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_data, contact.getjsn_data());

        // обновить строку
        return db.update(tb, values, KEY_ID + " = ?",new String[] { String.valueOf(contact.getId()) });
    }
//
// Очищаем все таблицы
//
    public boolean deleteAllData() {
        // Both tables are emptied, but with AUTOINCREMENT SQLite keeps the id counters, so new
        // rows still get ids above the old ones. The method always returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+TABLE_mdata);
        db.execSQL("delete from "+TABLE_temp);
        db.close();
        return true;
    }
//
// Удаляем записи по списку id
//
    public void deletemDataInids(String IDS) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only TABLE_mdata is affected, and IDS goes through idList first.
        db.execSQL("delete from "+TABLE_mdata+" where "+KEY_ID+" in ("+idList(IDS)+")");
        db.close();
    }
//
// Разбор списка id через запятую в числовой вид
//
    private String idList(String ids) {
        // Splits on commas, drops blank parts and reprints each part as a long; " 3, ,007" gives
        // "3,7". Any non-numeric part throws NumberFormatException before SQL is built.
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String p = part.trim();
            if (p.length() == 0) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(Long.parseLong(p));
        }
        return sb.toString();
    }
//
// Удаление единственной записи
//
    public void deletemData(String tb,mData contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the contact's id with a bound argument, then closes the handle.
        db.delete(tb, KEY_ID + " = ?",new String[] { String.valueOf(contact.getId()) });
        db.close();
    }
}
