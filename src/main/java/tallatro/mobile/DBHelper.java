/*
 * Keeps received push messages in one SQLite table and turns the newest ones into an HTML
 * fragment. insert adds a row. getResult reads rows back, URL-decodes message and title, and
 * HTML-escapes the text values before building markup. The write methods each open the database
 * and close it when done.
 */
package tallatro.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; onUpgrade leaves existing tables as
        // they are.
        db.execSQL("CREATE TABLE MONEYBOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, title TEXT, imgurl TEXT, weblink TEXT,create_at Date);");
    }

    public void insert(String message, String title, String imgurl, String weblink, String create_at) {
        SQLiteDatabase db = getWritableDatabase();

        // The null first value lets AUTOINCREMENT assign _id. The last column is filled from the
        // clock at insert time with the pattern yyyy-MM-dd HH:mm:ss, not from the create_at
        // argument.
        db.execSQL("INSERT INTO MONEYBOOK VALUES(null, ?, ?, ?, ?, ?);",
                new Object[]{message, title, imgurl, weblink, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())});


        db.close();
    }

    public void update(String item, int price) {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("UPDATE MONEYBOOK SET price=? WHERE item=?;", new Object[]{price, item});
        db.close();
    }

    public void delete(String item) {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("DELETE FROM MONEYBOOK WHERE item=?;", new Object[]{item});
        db.close();
    }

    public String getResult() {
        SQLiteDatabase db = getReadableDatabase();
        String result = "";

        // Newest first by _id, at most ten rows. Columns are read by position: 0 _id, 1 message, 2
        // title, 3 imgurl, 4 weblink, 5 create_at.
        Cursor cursor = db.rawQuery("SELECT * FROM MONEYBOOK " +
                " order by _id desc limit 10", null);
        while (cursor.moveToNext()) {
            String imgurl;
            String message=cursor.getString(1);
            String title=cursor.getString(2);
            if(cursor.getString(3)!=null)
            {
                 imgurl=cursor.getString(3);
            }
            else
                imgurl=null;

            Log.d("bb", "'"+imgurl+"'");
            try {
                 // Message and title are stored URL-encoded and decoded here, so a stored '+'
                 // comes out as a space. Text that does not decode is shown as it was stored.
                 message = URLDecoder.decode(message, "UTF-8");
                  title = URLDecoder.decode(title, "UTF-8");

                Log.d("DBHelper","title="+title);

            } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }

            // A row with a non-empty image URL gets an img tag and a paragraph repeating the URL.
            // Otherwise the message is added with no paragraph around it. A null value still shows
            // as the text null in the string.
            if(!TextUtils.isEmpty(imgurl)) {
                result += "<p>" + cursor.getString(0) + " : [ " + htmlEscape(title) + " ]</p>\n" + "<p>" +
                        htmlEscape(message) + "</p>" + "<p><img alt=\"\" src=\"" + htmlEscape(imgurl) + "\"  /></p>" +"<p>사진 "+htmlEscape(cursor.getString(3))+"</p>"
                        + "<p><a href=\"" + htmlEscape(cursor.getString(4)) + "\">" + htmlEscape(cursor.getString(4)) + "</a></p>\n" +
                        "수신날짜 " + htmlEscape(cursor.getString(5)) + "<p></p><p></p><br><br>\n\n";
                Log.d("bb","result= "+result);
            }
            else{
                result += "<p>" + cursor.getString(0) + " : [ " + htmlEscape(title) + " ]</p>\n" + htmlEscape(message) + "\n" +
                        "<p><a href=\"" + htmlEscape(cursor.getString(4)) + "\">" + htmlEscape(cursor.getString(4)) + "</a></p>\n" +
                        "수신날짜 " + htmlEscape(cursor.getString(5)) + "<p></p><p></p><p></p><br><br>\n";}
        }
        cursor.close();
        return result;
    }

    private static String htmlEscape(String s) {
        // TextUtils.htmlEncode escapes angle brackets, ampersands and quotes; null passes through
        // as null instead of failing.
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
