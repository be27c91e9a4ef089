/*
 * Creates and versions the SQLite file that stores customer rows. The platform helper opens the
 * database by name and version, calls onCreate once when the file is new, and calls onUpgrade when
 * DATABASEVERSION rises above the stored version.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelperCustomer extends SQLiteOpenHelper
{
    private static final String DATABASENAME = "bankcustomer.db";

    private static final String UserID = "UserID";

    private static final String TagStr = "TagStr";

    private static final String CompanyName = "CompanyName";

    private static final String Keywords = "Keywords";

    private static final String RealName = "RealName";

    private static final String HeadImg = "HeadImg";

    private static final String Address = "Address";

    private static final String MobilePhone = "MobilePhone";
    
    /**
     * Raising this number makes the next open run onUpgrade, which deletes every stored customer
     * row.
     */
    private static final int DATABASEVERSION = 1;
    
    public DbHelperCustomer(Context context)
    {
        super(context, DATABASENAME, null, DATABASEVERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Builds one table whose key database_no is assigned automatically; the other eight
        // columns take their names from the constants above and hold text.
        String sql = "CREATE TABLE bankcustomer (database_no integer primary key autoincrement, "
                + UserID
                + " varchar(255), "
                + RealName
                + " varchar(255), "
                + MobilePhone
                + " varchar(255), "
                + TagStr
                + " varchar(255), "
                + HeadImg
                + " varchar(255), "
                + CompanyName
                + " varchar(255), "
                + Address
                + " varchar(255), " + Keywords + " varchar(255)" + ") ";
        db.execSQL(sql);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drops rather than migrates, so an upgrade starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS bankcustomer");
        onCreate(db);
    }
    
}
