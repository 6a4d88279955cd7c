/*
 * Reads and writes the Notifications table. The per-entity lookup and delete match only rows whose
 * NotifType is 1 or 2, so rows of other types that share a NotifEntityId are neither returned nor
 * removed. The other methods select by NotifId or by type alone, and the getters return cursors
 * moved to their first row.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.scheduler2.SchedulerDatabaseHelper;

public class NotificationDao {
    Context context;
    SchedulerDatabaseHelper helper;

    public NotificationDao(Context context){
        this.context=context;
        helper=SchedulerDatabaseHelper.getInstance(context);
    }

    public Cursor getNotificationsForEntity(int entityId){
        // The parentheses are required because AND binds tighter than OR; without them, every
        // type-1 row would match, whatever its entity.
        String sql="(NotifType=1 OR NotifType=2) AND NotifEntityId="+entityId;
        Cursor cursor = helper.openReadableDatabase().query("Notifications",null,sql,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getNotificationById(int notifId){
        Cursor cursor = helper.openReadableDatabase().query("Notifications",null,"NotifId="+notifId,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getNotificationsByType(int notifType) {
        Cursor cursor = helper.openReadableDatabase().query("Notifications", null, "NotifType=" + notifType, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public int insertNotification(ContentValues values){
        long rowid=helper.getWritableDatabase().insert("Notifications",null,values);
        // insert returns -1 on failure, which survives the cast to int.
        return (int)rowid;
    }

    public void deleteNotificationsForEntity(int entityId){
        // Uses the same filter as getNotificationsForEntity, so this deletes exactly the rows that
        // method returns.
        String sql="(NotifType=1 OR NotifType=2) AND NotifEntityId="+entityId;
        helper.getWritableDatabase().delete("Notifications",sql,null);
    }

    public void deleteNotificationById(int notifId){
        helper.getWritableDatabase().delete("Notifications","NotifId="+notifId,null);
    }

    public void updateNotification(int notifId,ContentValues values){
        String sql="NotifId="+notifId;
        helper.getWritableDatabase().update("Notifications",values,sql,null);
    }
}
