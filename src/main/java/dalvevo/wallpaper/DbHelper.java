/*
 * SQLite helper for wallpaper.db, version 2, holding favourites keyed by image id, download
 * entries, and the selected wallpaper paths that CallAlarm rotates through. Write and check
 * methods open the writable database, do their work and close it. The cursor getters leave the
 * database open, so the caller must close the cursor and the helper, as CallAlarm does.
 * addFavorite and addSelectedWallpaper query before they write, updating a matching row or
 * inserting a new one.
 */
package dalvevo.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper
{

	/**
	 * 数据库名字
	 */
	private static final String DATABASE_NAME = "wallpaper.db";
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * 下载
	 */
	public static final String DOWNLOAD_TABLE = "download_list";
	/**
	 * 收藏图片
	 */
	public static final String FAVORITE_TABLE = "favorite_list";

	/**
	 * 已选图片
	 */
	public static final String SELECTED_TABLE = "selected_list";

	public DbHelper(Context context)
	{
		// Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the old and new
		// numbers on the next open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// fileSize and count are declared TEXT even though Image holds them as numbers.
		String favoriteTab = "CREATE TABLE " + FAVORITE_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY," +
				"name TEXT," +
				"fileSize TEXT," +
				"count TEXT," +
				"thumbUrl TEXT," +
				"wallpaperUrl TEXT," +
				"previewUrl TEXT" + ");";

		String downloadTab = "CREATE TABLE " + DOWNLOAD_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY," +
				"bookId INTEGER," +
				"bookName TEXT," +
				"largeName TEXT," +
				"fileId INTEGER," +
				"fileName TEXT," +
				"fileUrl TEXT," +
				"fileSize LONG," +
				"state INTEGER," +
				"posation LONG" + ");";

		// One row per chosen wallpaper, holding only its local file path; _id is assigned by
		// SQLite.
		String selectedTab = "CREATE TABLE " + SELECTED_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY," +
				"wallpaperPath TEXT" + ");";

		db.execSQL(favoriteTab);
		db.execSQL(downloadTab);
		db.execSQL(selectedTab);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the upgrade from version 1 is handled; it adds the selected table, which fresh
		// installs get from onCreate.
		if(oldVersion==1)
		{
			String selectedTab = "CREATE TABLE " + SELECTED_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY," +
					"wallpaperPath TEXT" + ");";

			db.execSQL(selectedTab);
		}
	}

	
	/** 获取收藏 */
	public Cursor getFavorite()
	{
		// Returns an open cursor over every favourite; the caller owns it and must close it.
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(FAVORITE_TABLE, null, null, null, null, null,
				null);
		return cursor;
	}
	
	/** 添加收藏 */
	public void addFavorite(Image image)
	{
		ContentValues contentValues = new ContentValues();
		// The row id is the image's own id, so a favourite is looked up and replaced by image id.
		contentValues.put("_id", image.getId());
		contentValues.put("name", image.name);
		contentValues.put("fileSize", image.size);
		contentValues.put("count", image.downloadCount);
		contentValues.put("thumbUrl", image.getThumbUrl());
		contentValues.put("wallpaperUrl", image.getWallpaperUrl());
		contentValues.put("previewUrl", image.getPreviewUrl());
		SQLiteDatabase db = getWritableDatabase();
		// Existence check by id that decides between update and insert below.
		Cursor cur = db.query(FAVORITE_TABLE, null, "_id =" + image.id, null,
				null, null, null);
		if (cur != null && cur.getCount() > 0)
		{
			db.update(FAVORITE_TABLE, contentValues, "_id =" + image.id, null);// 更新该id的记录
		}
		else
		{
			db.insert(FAVORITE_TABLE, null, contentValues);
		}
		if (cur != null)
		{
			cur.close();
		}
		db.close();
	}

	/** 删除收藏 */
	public void deleteFavorite(Image image)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Deletes the row whose _id equals the image id; nothing happens if it is absent.
		db.delete(FAVORITE_TABLE, "_id=" + image.getId(), null);
		db.close();
	}

	/** 收藏中是否存在 */
	public boolean isFavorite(Image image)
	{
		boolean ret = false;
		// Returns true when at least one favourite row has this image's id.
		SQLiteDatabase db = getWritableDatabase();
		Cursor cur = db.query(FAVORITE_TABLE, null, "_id =" + image.id, null,
				null, null, null);
		if (cur != null && cur.getCount() > 0)
		{
			ret = true;
		}
		if (cur != null)
		{
			cur.close();
		}
		db.close();
		return ret;
	}
	
	public void addSelectedWallpaper(String path)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("wallpaperPath", path);
		SQLiteDatabase db = getWritableDatabase();
		// The path is passed as a bound argument, so quotes in file names need no escaping.
		Cursor cur = db.query(SELECTED_TABLE, null, "wallpaperPath =?", new String[] { path },
				null, null, null);
		if (cur != null && cur.getCount() > 0)
		{
			// Rewriting the same path leaves the row as it was, so this method keeps at most one
			// row per path.
			db.update(SELECTED_TABLE, contentValues, "wallpaperPath =?", new String[] { path });// 更新该路径的记录
		}
		else
		{
			db.insert(SELECTED_TABLE, null, contentValues);
		}
		if (cur != null)
		{
			cur.close();
		}
		db.close();
	}
	
	public void deleteSelected(String path)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(SELECTED_TABLE, "wallpaperPath =?", new String[] { path });
		db.close();
	}
	
	/**
	 * With no arguments, every selected row is removed.
	 */
	public void deleteSelected()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(SELECTED_TABLE, null, null);
		db.close();
	}
	
	/** 获取所有的数据 */
	public Cursor getSelected()
	{
		// Returns all selected rows in storage order, the order CallAlarm rotates through; the
		// caller closes the cursor.
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(SELECTED_TABLE, null, null, null,
				null, null, null);
		return cursor;
	}
	
	/** 获取指定的数据 */
	public Cursor getSelected(String path)
	{
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(SELECTED_TABLE, null, "wallpaperPath =?", new String[] { path },
				null, null, null);
		return cursor;
	}
	
	/**
	 * True when the path already has a row in the selected table.
	 */
	public boolean isSelected(String path)
	{
		boolean ret = false;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cur = db.query(SELECTED_TABLE, null, "wallpaperPath =?", new String[] { path },
				null, null, null);
		if (cur != null && cur.getCount() > 0)
		{
			ret = true;
		}
		if (cur != null)
		{
			cur.close();
		}
		db.close();
		return ret;
	}

}
