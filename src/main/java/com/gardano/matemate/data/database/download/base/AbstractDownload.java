/*
 * Maps one row of the mt_download table to a record. The static columns array fixes the column
 * order used both by the finders' queries and by hydrate, and toContentValues writes every column
 * except the key. Setters mark the record dirty so DatabaseRecord.save writes it, while hydrate
 * clears the flag once all six columns have loaded. The two finders read a single row by download
 * type or alias and build a Download from it.
 */
package com.gardano.matemate.data.database.download.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.data.database.DatabaseRecord;
import com.gardano.matemate.data.database.DatabaseRecordException;
import com.gardano.matemate.data.database.download.Download;

public abstract class AbstractDownload extends DatabaseRecord {

   private String downloadType;

    private String alias;

    private int downloadedVersionNumber;

    private int availableVersionNumber;

    private int requiredBundleVersion;


    /**
     * Order matters: hydrate reads pk at index 0 through required_bundle_version at 5, and the
     * finders pass this array as the projection.
     */
    private static String[] columns = new String[] { "pk", "download_type", "alias", "downloaded_version_number", "available_version_number", "required_bundle_version" };

   /**
    * Called from the DatabaseRecord constructor for new records, after the base has set id 0 and
    * the dirty flag; it resets the fields to empty strings and zero versions.
    */
   protected final void init()  {
      super.init();

      downloadType = "";

      alias = "";

      downloadedVersionNumber = 0;

      availableVersionNumber = 0;

      requiredBundleVersion = 0;

   }

   /**
    * Each setter marks the record dirty even when the value is unchanged, so the next save writes
    * the whole row.
    */
   public final void setDownloadType(final String newValue) {
       this.downloadType = newValue;
       setDirty(true);
   }

   /**
    * @see DatabaseRecord#getTableName
    */
   public final String getTableName() {
       return "mt_download";
   }

   public final void setAlias(final String newValue) {
       this.alias = newValue;
       setDirty(true);
   }

   public final void setDownloadedVersionNumber(final int newValue) {
       this.downloadedVersionNumber = newValue;
       setDirty(true);
   }

   public final void setAvailableVersionNumber(final int newValue) {
       this.availableVersionNumber = newValue;
       setDirty(true);
   }

   public final void setRequiredBundleVersion(final int newValue) {
       this.requiredBundleVersion = newValue;
       setDirty(true);
   }

   /**
    * @see DatabaseRecord#getKeyColumn
    */
   public final String getKeyColumn() {
       return "pk";
   }

    public final String getAlias() {
        return alias;
    }

    public final int getDownloadedVersionNumber() {
        return downloadedVersionNumber;
    }

    public final int getAvailableVersionNumber() {
        return availableVersionNumber;
    }

    public final int getRequiredBundleVersion() {
        return requiredBundleVersion;
    }

   /**
    * @see DatabaseRecord#hydrate
    */
   public final void hydrate(Cursor cursor)
           throws DatabaseRecordException {

        // A closed cursor cannot be read, so hydrate fails before touching any column.
        if (cursor.isClosed())
            throw new DatabaseRecordException(this,"Tried to hyrdate Download from closed cursor.");

        try {
            // getColumnIndexOrThrow turns a missing column into an exception that each block wraps
            // with the column name. setId here also decides whether a later save inserts or
            // updates.
            this.setId(cursor.getLong(cursor.getColumnIndexOrThrow(AbstractDownload.columns[0])));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DatabaseRecordException(this,"Error fetching column 'pk' from table 'mt_download'",e);
        }

        try {
            downloadType = cursor.getString(cursor.getColumnIndexOrThrow(AbstractDownload.columns[1]));
            setDirty(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DatabaseRecordException(this,"Error fetching column 'download_type' from table 'mt_download'",e);
        }

        try {
            alias = cursor.getString(cursor.getColumnIndexOrThrow(AbstractDownload.columns[2]));
            setDirty(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DatabaseRecordException(this,"Error fetching column 'alias' from table 'mt_download'",e);
        }

        try {
            downloadedVersionNumber = cursor.getInt(cursor.getColumnIndexOrThrow(AbstractDownload.columns[3]));
            setDirty(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DatabaseRecordException(this,"Error fetching column 'downloaded_version_number' from table 'mt_download'",e);
        }

        try {
            availableVersionNumber = cursor.getInt(cursor.getColumnIndexOrThrow(AbstractDownload.columns[4]));
            setDirty(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DatabaseRecordException(this,"Error fetching column 'available_version_number' from table 'mt_download'",e);
        }

        try {
            requiredBundleVersion = cursor.getInt(cursor.getColumnIndexOrThrow(AbstractDownload.columns[5]));
            setDirty(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DatabaseRecordException(this,"Error fetching column 'required_bundle_version' from table 'mt_download'",e);
        }

        // Reached only when all six columns loaded; the record now matches its row, so save skips
        // it until a setter runs.
        setDirty(false);

   }

   /**
    * @see DatabaseRecord#toContentValues
    */
   public final ContentValues toContentValues() {

       // pk is left out, so inserts let the autoincrement key choose and updates never change the
       // key; the capacity of 5 matches the five values put.
       ContentValues contentValues = new ContentValues(5);

       contentValues.put("download_type",downloadType);

       contentValues.put("alias",alias);

       contentValues.put("downloaded_version_number",downloadedVersionNumber);

       contentValues.put("available_version_number",availableVersionNumber);

       contentValues.put("required_bundle_version",requiredBundleVersion);

       return contentValues;

   }

   public AbstractDownload(SQLiteOpenHelper helper) {
       super(helper);
   }

   public AbstractDownload(SQLiteOpenHelper helper,Cursor cursor) {
       super(helper,cursor);
   }

    /**
     * Reads at most one row because of the limit "1" and returns null when no download_type
     * matches; the cursor is closed on both paths.
     */
    public static Download findByDownloadType(SQLiteOpenHelper helper,String value) {
        Cursor cursor =
                helper.getReadableDatabase().query( "mt_download",
                        AbstractDownload.columns,
                        "download_type = ?",
                        new String[]{ value },
                        null,null,null,"1");
        // On an empty result moveToFirst leaves the cursor after the last row, which is how the
        // no-match case is detected.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        } else {
            // The Download constructor hydrates from the current row, so it must be built before
            // the cursor is closed.
            Download result = new Download(helper,cursor);
            cursor.close();
            return result;
        }
    }

    /**
     * alias is UNIQUE in the table, so at most one row can match; otherwise this follows the same
     * flow as findByDownloadType.
     */
    public static Download findByAlias(SQLiteOpenHelper helper,String value) {
        Cursor cursor =
                helper.getReadableDatabase().query( "mt_download",
                        AbstractDownload.columns,
                        "alias = ?",
                        new String[]{ value },
                        null,null,null,"1");
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        } else {
            Download result = new Download(helper,cursor);
            cursor.close();
            return result;
        }
    }

}
