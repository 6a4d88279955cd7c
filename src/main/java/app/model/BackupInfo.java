/*
 * Writes and reads backup metadata, kept as label/value rows in a BackupInfo table of an SQLite
 * database: a name, a creation time and a database version. save writes the three rows, and the
 * cursor constructor reads them back, falling back to defaults when the table cannot be queried.
 * The other methods count events, load schedules and drop the metadata table on the database they
 * are given.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class BackupInfo
{
    /**
     * This default stays when no BackupName row is read.
     */
    public String name = "NULL";
    public DateTime time = DateTime.now();
    public int dbVersion;

    public BackupInfo(String name, int dbVersion)
    {
        this.name = name;
        this.dbVersion = dbVersion;
        time = DateTime.now();
    }

    public void save(SQLiteDatabase db)
    {
        // Write-ahead logging is switched on only for the three inserts and switched off again
        // afterward.
        db.enableWriteAheadLogging();
        // The table is created if needed, but existing rows are kept. Saving twice therefore
        // leaves two rows per label, and the reader keeps whichever it meets last.
        db.execSQL("CREATE TABLE IF NOT EXISTS BackupInfo (INFO_ID integer primary key AUTOINCREMENT, INFO_LABEL text, INFO_VALUE text)");
        ContentValues vName = new ContentValues();
        vName.put("INFO_LABEL", "BackupName");
        vName.put("INFO_VALUE", name);
        ContentValues vTime = new ContentValues();
        vTime.put("INFO_LABEL", "BackupTime");
        vTime.put("INFO_VALUE", time.toString());
        ContentValues vDBVersion = new ContentValues();
        vDBVersion.put("INFO_LABEL", "DBVersion");
        // Goes into a text column; the reader turns it back into a number with Integer.parseInt.
        vDBVersion.put("INFO_VALUE", dbVersion);
        db.insert("BackupInfo", null, vName);
        db.insert("BackupInfo", null, vTime);
        db.insert("BackupInfo", null, vDBVersion);
        db.disableWriteAheadLogging();
    }

    public int countEvents(SQLiteDatabase db)
    {
        String[] columns = new String[]{"Event_ID"};
        // Counts every row of Events, with no filter.
        Cursor cursor = db.query("Events", columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public List<Schedule> loadSchedules(SQLiteDatabase db)
    {
        List<Schedule> schedules = new ArrayList<>();
        // Builds one Schedule from each row of Schedule2, in cursor order.
        Cursor cursor = db.query("Schedule2", null, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            schedules.add(new Schedule(cursor));
        }
        cursor.close();
        return schedules;
    }

    public void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS BackupInfo");
    }

    /**
     * Any label with no row keeps its default: name "NULL", time at now, dbVersion 0. Labels other
     * than the three are ignored.
     */
    public BackupInfo(SQLiteDatabase db)
    {
        this.dbVersion = 0;
        try {
            Cursor cursor = db.query("BackupInfo", null, null, null, null, null, null);
            try {
                while (cursor.moveToNext())
                {
                    String label = cursor.getString(cursor.getColumnIndex("INFO_LABEL"));
                    String val = cursor.getString(cursor.getColumnIndex("INFO_VALUE"));
                    switch (label)
                    {
                        case "BackupName":
                            this.name = val;
                            break;
                        case "BackupTime":
                            // Older backups stored the time as epoch milliseconds
                            if(val.matches("[0-9]+")){
                                // Calendar and SimpleDateFormat both use the default time zone, so
                                // a value of 0 becomes the start of 1970 UTC written as local time
                                // before DateTime.parse reads it.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(Long.parseLong(val));
                                this.time = DateTime.parse(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(calendar.getTime()));
                            }
                            else this.time = DateTime.parse(val);
                            break;
                        case "DBVersion":
                            this.dbVersion = Integer.parseInt(val);
                            break;
                    }
                }
            } catch (Throwable th) {
                // On any error the cursor is closed, any failure while closing is attached as
                // suppressed, and the original error is rethrown, so the cursor is closed on every
                // path.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
            cursor.close();
        }
        catch (SQLException sqle)
        {}
    }
}
