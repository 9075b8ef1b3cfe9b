/*
 * Opens the ht_user.db database and creates the user table, whose name comes from
 * HTUserUtil.tableTAG; the caller chooses the schema version.
 */
package sellalia.sdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存登录过的用户（表 User）
 */
public class HTSQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ht_user.db";

	public HTSQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + HTUserUtil.tableTAG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
				+ " account TEXT, token TEXT, channelUID TEXT, idNumber TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade discards every stored user, because the table is dropped and then recreated
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + HTUserUtil.tableTAG);
		onCreate(db);
	}
}
