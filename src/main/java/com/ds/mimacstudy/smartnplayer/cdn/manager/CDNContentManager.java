/*
 * Keeps the player's local records in an SQLite database named CDN.db at schema version 4. It
 * holds downloaded files, watermark settings, bookmarks, playback-progress rows in PLAY and
 * SEEKLMS, per-content MEGALMS statistics with their playing and speed blocks, and user-built
 * projects with their playlists. The class is its own open helper and keeps one shared database
 * handle; almost every public method first reopens that handle through openDb when it has been
 * closed, then builds SQL and runs it. Reads go through CursorToDataTable or CursorToLongTable,
 * which turn a cursor into a list of column-name maps and close it. Text that may contain
 * apostrophes is written through changeSyntax and read back through changeSyntaxRestore, so
 * writers and readers of a column must use the same encoding.
 */
package com.ds.mimacstudy.smartnplayer.cdn.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import content.ContentInfo;

import logging.Logger;

/**
 * Table setup can be repeated: every CREATE uses IF NOT EXISTS, and each ALTER that adds a
 * DOWNLOAD column ignores the error raised when the column already exists, so onCreate,
 * createTable, openDb and onUpgrade can run any number of times on the same file.
 */
public class CDNContentManager extends SQLiteOpenHelper {
	/**
	 * Handle shared by every query; assigned by the constructor, by onCreate and onUpgrade when
	 * the framework passes its database, and by openDb.
	 */
	private SQLiteDatabase database;
	/**
	 * Marker stored in place of each apostrophe; stored text that already contains this exact
	 * sequence comes back with an apostrophe in its place.
	 */
	public final String SYTAX ="<so>";

	// DB 만들기
	private final String downloadTableSql = "CREATE TABLE IF NOT EXISTS DOWNLOAD (_id integer primary key autoincrement, cId text not null, userId text not null, customerId text not null,downloadListUrl text not null, contentPath text not null, downloadContext text not null, modified text, filepath text not null, RESOLUTION integer default 1,OVERWRITE integer default 0, UPDATERIGHT integer default 0, PLAYTIME integer default 0,totalSize text); ";

	/**
	 * The position column is what getProjectList orders projects by.
	 */
	private final String projectTableSql = "CREATE TABLE IF NOT EXISTS PROJECT(_id integer primary key autoincrement,projectname text not null, position integer );";
	/**
	 * Rows belong to a project through projectid; playlistAdd stores only the file name in content
	 * and the encoded paths in pathname and filePath.
	 */
	private final String playlistTableSql = "CREATE TABLE IF NOT EXISTS PLAYLIST(_id integer primary key autoincrement,customerid text not null, cid text not null, pathname text not null, content text not null, filePath text not null, customer text not null, userid text not null, position integer, projectid integer );";
	/**
	 * tm, rt and cl are text columns, so the numbers written by the LMS update methods are stored
	 * and read back as decimal strings; rt and cl start as empty strings until set.
	 */
	private final String playTableSql = "CREATE TABLE IF NOT EXISTS PLAY (_id integer primary key autoincrement, userid text not null, cid text not null, tm text not null, pos integer not null, ts integer not null, customerid text not null,rt text default '',cl text default '');";
	/**
	 * MARK has no key, so repeated waterMarkAdd calls for one customer add more rows;
	 * deleteWaterMark removes them all at once.
	 */
	private final String markTableSql = "CREATE TABLE IF NOT EXISTS MARK (customerid text not null, wmText text, wmColor text, wmSize integer, shadeColor text, wmImage text, wmPadding text, wmPos integer, isText integer not null)";
	private final String bookmarkTableSql = "CREATE TABLE IF NOT EXISTS BOOKMARK (filepath text not null, position integer not null)";
	/**
	 * cid is the primary key, so the table holds at most one row per cid across all users and
	 * customers.
	 */
	private final String megaLmsTableSql = "CREATE TABLE IF NOT EXISTS MEGALMS (userid text not null, cid text primary key not null, customerid text not null,"
								+ "tm text not null, pt integer not null, et integer not null,"
								+ "b1 text not null, b2 integer not null, b3 integer not null,"
								+ "b4 text not null, b5 integer not null, b6 integer not null,"
								+ "b7 text not null, b8 integer not null, b9 integer not null,"
								+ "b10 text not null,"
								+ "t1 text not null, t2 integer not null, t3 integer not null,"
								+ "t4 text not null, t5 integer not null, t6 integer not null,"
								+ "t7 text not null, t8 integer not null, t9 integer not null,"
								+ "t10 text not null,"
								+ "st1 text not null, st2 integer not null, st3 integer not null,"
								+ "st4 text not null, st5 integer not null, st6 integer not null,"
								+ "st7 integer not null, st8 integer not null"
								+ ");";

	/**
	 * Any number of start/end rows can exist for one cid and customer pair; InsertPlayingBlock
	 * only appends.
	 */
	private final String playingBlockTableSql = "CREATE TABLE IF NOT EXISTS MEGALMS_PlAYING_BLOCK (_id integer primary key autoincrement,cid text not null, customerid text not null,StartTime integer not null, EndTime integer not null);";
	/**
	 * Same layout as the playing-block table, holding speed/time pairs instead of start/end times.
	 */
	private final String speedBlockTableSql = "CREATE TABLE IF NOT EXISTS MEGALMS_SPEED_BLOCK (_id integer primary key autoincrement,cid text not null, customerid text not null,speed integer not null, time integer not null);";
	/**
	 * These four ALTERs add columns that the DOWNLOAD CREATE statement already contains; they only
	 * succeed on a DOWNLOAD table built without them, and fail harmlessly otherwise.
	 */
	private final String alterResolutionSql = "ALTER TABLE DOWNLOAD ADD RESOLUTION integer default 1;";
	private final String alterOverwriteSql = "ALTER TABLE DOWNLOAD ADD OVERWRITE integer default 0;";
	private final String alterUpdateRightSql = "ALTER TABLE DOWNLOAD ADD UPDATERIGHT integer default 0;";
	private final String alterPlayTimeSql = "ALTER TABLE DOWNLOAD ADD PLAYTIME integer default 0;";

	/**
	 * One text value st per row, keyed in practice by customerid, userid and cid, with no
	 * uniqueness enforced.
	 */
	private final String seekLmsTableSql = "CREATE TABLE IF NOT EXISTS SEEKLMS (_id integer primary key autoincrement, userid text not null, cid text not null, customerid text not null,st text not null);";
	
	// 다 지우기
	private final String dropDownloadSql = "DROP TABLE IF EXISTS DOWNLOAD";
	/**
	 * Used only by dropTable.
	 */
	private final String dropPlaySql = "DROP TABLE IF EXISTS PLAY";
	private final String dropMarkSql = "DROP TABLE IF EXISTS MARK";
	private final String dropLicenseSql = "DROP TABLE IF EXISTS LICENSE";
	private final String dropBookmarkSql = "DROP TABLE IF EXISTS BOOKMARK";
	private final String dropMegaLmsSql = "DROP TABLE IF EXISTS MEGALMS";
	private final String dropPlayingBlockSql = "DROP TABLE IF EXISTS MEGALMS_PlAYING_BLOCK";
		
	/**
	 * Opening a writable database makes the framework call onCreate for a new file or onUpgrade
	 * for an older version; onCreate is then run again directly so every table and added column
	 * exists on each launch, including for files already at version 4.
	 */
	public CDNContentManager(Context context) {
		// 생성자
		// 1) 컨텍스트
		// 2) DB명
		// 3) factory : 커서팩토리
		// 4) DB버젼
		super(context, "CDN.db", null, 4);
		
		if (database != null) {
			if (database.isOpen() == true)
				database.close();
		}
		
		database = getWritableDatabase();
		// Needed for files already at the current version, where the framework calls neither
		// onCreate nor onUpgrade.
		onCreate(database);
	}
	
	/**
	 * Runs the same setup as onCreate against the shared handle, but any failure is swallowed
	 * silently and stops the remaining CREATE statements.
	 */
	public void createTable() {
		try {
			database.execSQL(downloadTableSql);
			database.execSQL(playTableSql);
			database.execSQL(markTableSql);
			database.execSQL(bookmarkTableSql);
			database.execSQL(megaLmsTableSql);
			database.execSQL(playingBlockTableSql);
			database.execSQL(speedBlockTableSql);
			database.execSQL(seekLmsTableSql);
			database.execSQL(playlistTableSql);
			database.execSQL(projectTableSql);
			// Each ALTER sits in its own try so one existing column does not keep the later
			// columns from being added.
			try {
				database.execSQL(alterResolutionSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
			try {
				database.execSQL(alterOverwriteSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
			try {
				database.execSQL(alterUpdateRightSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
			try {
				database.execSQL(alterPlayTimeSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
		} catch (SQLiteException e) {
		}
	}
	
	/**
	 * Called by the framework with its own handle during getWritableDatabase, and directly by the
	 * constructor, onUpgrade and openDb.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Stores the handle so the other methods use the same database the framework just opened.
		database = db;
		
		try{
			db.execSQL(playTableSql);
			db.execSQL(markTableSql);
			db.execSQL(bookmarkTableSql);
			db.execSQL(megaLmsTableSql);
			db.execSQL(playingBlockTableSql);
			db.execSQL(speedBlockTableSql);
			db.execSQL(seekLmsTableSql);
			db.execSQL(playlistTableSql);
			db.execSQL(projectTableSql);
			// DOWNLOAD must exist before the ALTERs below, which only target that table.
			db.execSQL(downloadTableSql);
			try {
				db.execSQL(alterResolutionSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
			try {
				db.execSQL(alterOverwriteSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
			try {
				db.execSQL(alterUpdateRightSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
			try {
				db.execSQL(alterPlayTimeSql);
			} catch (SQLiteException e) {
				// 예외는 무시. 컬럼이 존재하는 경우 예외가 발생한다.
			}
		}catch(Exception e){
			// A failing CREATE stops all later statements; the error is only logged.
			Log.e("duks", "SQL exception");
			e.printStackTrace();
		}
		
	}

	/**
	 * No data migration is done: moving from any older version keeps existing rows and only adds
	 * missing tables and DOWNLOAD columns by re-running onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		database = db;
		onCreate(db);
	}
	
	/**
	 * Reopening also re-runs onCreate, so tables removed by dropTable come back at this point.
	 */
	public void openDb() {
		database = getWritableDatabase();
		onCreate(database);
	}

	/**
	 * Dropped tables are not recreated here and the handle stays open, so the isOpen checks in
	 * other methods will not restore them; createTable or openDb must run before those tables are
	 * used again. SEEKLMS and MEGALMS_SPEED_BLOCK keep their rows.
	 */
	public void dropTable() {
		database.execSQL(dropDownloadSql);
		database.execSQL(dropPlaySql);
		database.execSQL(dropMarkSql);
		database.execSQL(dropBookmarkSql);
		database.execSQL(dropMegaLmsSql);
		database.execSQL(dropPlayingBlockSql);
		// 플레이리스트와 프로젝트 테이블은 지우지 않고 없으면 만든다.
		database.execSQL(playlistTableSql);
		database.execSQL(projectTableSql);
	}
	
	/**
	 * Turns every row into a map from column name to string value, in query order.
	 */
	public ArrayList<HashMap<String, Object>> CursorToDataTable(Cursor cursor)
	{
		String columnName;
		HashMap<String, Object> hash;
		ArrayList<HashMap<String, Object>> table;
		
		// Null is returned both for a null cursor and for a query with no rows, so callers must
		// test for null rather than for an empty list.
		if(cursor == null)
			return null;
		
		if(cursor.getCount() == 0)
			return null;
		
		String[] columNames = cursor.getColumnNames();
		
		table = new ArrayList<HashMap<String, Object>>();
		
		while(cursor.moveToNext()){
			hash = new HashMap<String, Object>();
			
			for(int i = 0; i < columNames.length; i++){
				columnName = columNames[i];
				
				Logger.d("CursorToDataTable name[" + columnName +"]  Value[" + cursor.getString(i) + "]");
				// Every value is read as a string and decoded: an integer column holding 3 gives
				// "3", stored "Tom<so>s" gives "Tom's", and a NULL column gives "" because
				// changeSyntaxRestore maps null to the empty string.
				hash.put(columnName, changeSyntaxRestore(cursor.getString(i)));
			}
			
			table.add(hash);
		}
		
		cursor.close();
		
		return table;
	}
	
	/**
	 * Unlike CursorToDataTable, a query with no rows gives an empty list; only a null cursor gives
	 * null.
	 */
	public ArrayList<HashMap<String, Long>> CursorToLongTable(Cursor cursor){
		Long tmp_value = 0l;
		
		if(cursor == null)
			return null;
		
		String[] columNames = cursor.getColumnNames();
		
		ArrayList<HashMap<String, Long>> table = new ArrayList<HashMap<String, Long>>();
		
		while(cursor.moveToNext()){
			HashMap<String, Long> hash = new HashMap<String, Long>();
			
			for(int i = 0; i < columNames.length; i++){
				String columnName = columNames[i];
				// Every selected column must hold a whole number: "1500" becomes 1500L, while NULL
				// or non-numeric text throws NumberFormatException out to the caller.
				tmp_value = Long.parseLong(cursor.getString(i));
				hash.put(columnName, tmp_value);
			}
			
			table.add(hash);
		}
		
		cursor.close();
		
		return table;
	}
	
	/**
	 * Encodes text for placement inside a single-quoted SQL literal; null becomes "".
	 */
	public String changeSyntax(String text) {
		String str = "";
		if(text != null){
			// The regex \' matches a plain apostrophe, so "Tom's" becomes "Tom<so>s".
			str = text.replaceAll("\\'",SYTAX);
		}
		return str;
	}
	
	/**
	 * Reverses changeSyntax; null becomes "", which is how CursorToDataTable turns NULL columns
	 * into empty strings.
	 */
	public String changeSyntaxRestore(String text) {
		String str = "";
		if(text != null){
			str = text.replaceAll(SYTAX,"\'");
		}
		return str;
	}

	/**
	 * Logs every column of every row of the named table, decoded; called by setSeekLMSUpdate and
	 * getSeekLMSInfo on each run.
	 */
	void dumpTable(String table_name) {
		if(database.isOpen() == false)
			openDb();

		Cursor cursor;
		String query;

		query = "SELECT * FROM " + table_name +";";

		cursor = database.rawQuery(query, null);
		if(cursor == null)
			return;

		String[] columNames = cursor.getColumnNames();

		while(cursor.moveToNext()){
			for(int i = 0; i < columNames.length; i++){
				Logger.i("Table ["+table_name+"] "+columNames[i] + ":" + changeSyntaxRestore(cursor.getString(i)));
			}
		}
		cursor.close();
	}

	
	/****************************************************************************************************
	 * BookMark 관련 함수들
	 *****************************************************************************************************/
	public ArrayList<Integer> GetBookMark(String filepath){
		// Returns the positions saved for one file path as integers, in table order; an empty list
		// when there are none.
		if(database.isOpen() == false)
			openDb();
		
		final String SQL_SELECT = "SELECT position " +
										"FROM BOOKMARK " +
										"WHERE filepath=?;";
		
		Cursor cursor;
		ArrayList<Integer> bookMarkTable = new ArrayList<Integer>();
		cursor = database.rawQuery(SQL_SELECT, new String[]{filepath});
		if(cursor == null)
			return bookMarkTable;
		if(cursor.getCount() == 0)
			return bookMarkTable;
		while(cursor.moveToNext()){
			// Positions come back as text and are parsed, e.g. "42" becomes 42.
			bookMarkTable.add(Integer.parseInt(cursor.getString(0)));
		}
		cursor.close();
		return bookMarkTable;
	}
	
	public void contentBookMarkAdd(String filePath, int position){
		if(database.isOpen() == false)
			openDb();
		// The position is written as a quoted number such as '42'; the integer column stores it as
		// 42. Any failure is printed and swallowed, so the caller is not told the row was not
		// added.
		try
		{
			
			//북마크 테이블 필드 값: filepath(파일경로) / position(위치 값)
			database.execSQL(String.format(
			"INSERT INTO BOOKMARK ( " +
				"filepath, position) "+
				"values ( '%s', '%d');"
				, filePath, position));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not reopen the handle, so the database must already be open; logs every bookmark
	 * column.
	 */
	public void dumpeBookMark(){
		Cursor cursor;
		
		String query = "SELECT * FROM BOOKMARK;";
		
		cursor = database.rawQuery(query, null);
		if(cursor == null){
			return;
		}
		if(cursor.getCount() == 0){
			return;
		}
		
		String[] columNames = cursor.getColumnNames();
		
		Logger.i("boomark dump");
		
		while(cursor.moveToNext()){
			for(int i = 0; i < columNames.length; i++){
				Logger.i(columNames[i] + " : " + cursor.getString(i));
			}
		}		
		Logger.i("boomark end");
		cursor.close();
	}

	/**
	 * Removes every row matching both path and position, so duplicate bookmarks at one position go
	 * together; failures are swallowed.
	 */
	public void deleteBookMark(String filepath, int position){
		if(database.isOpen() == false)
			openDb();
		
		try {
			database.delete("BOOKMARK", "filepath='"+filepath +"'"
										+" AND position="+position, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Removes all bookmarks of one path; unlike deleteBookMark, errors reach the caller.
	 */
	public void deleteAllBookMark(String filepath){
		if(database.isOpen() == false)
			openDb();
		
		database.delete("BOOKMARK", "filepath='"+filepath +"'", null);
	}
	
	/**
	 * Moves all bookmarks from one path to another; filePath matches the filepath column because
	 * SQLite column names are case-insensitive.
	 */
	public void UpdateBookMarkFilePath(String old_filepath, String new_filepath){
		if(database.isOpen() == false)
			openDb();
		
		database.execSQL(String.format(
				"UPDATE BOOKMARK SET filePath='%s' where filePath='%s';"
				, new_filepath, old_filepath));
	}

	/****************************************************************************************************
	 * 현재 플레이중인 컨텐츠의 재생시간 관리하는 부분
	 *****************************************************************************************************/
	//현재 플레이중인 컨텐츠의 재생시간 설정
	public void setContentPlayTime(String filePath, long playingTime){
		// Writes playingtime on every CONTENT row with this filePath; failures are printed and
		// swallowed.
		if(database.isOpen() == false)
			openDb();
		
		try {			
			ContentValues values = new ContentValues();
			values.put("playingtime", playingTime);
			
			database.update("CONTENT", values, "filePath='"+filePath +"'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//컨텐츠의 재생시간 반환
	public long getContentPlayTime(String filePath){
		// Returns the stored playing time, or -1 when the query fails, no row matches, or the
		// value does not parse.
		if(database.isOpen() == false)
			openDb();
			
		String sqlSelect = "SELECT playingtime FROM CONTENT WHERE filePath='" + filePath + "';";
		Cursor cursor = null;
		ArrayList<HashMap<String, Object>> fileTable;
		long playTime = -1;
		
		try{
			// DB에서 데이터 꺼내기
			cursor = database.rawQuery(sqlSelect, null);
			fileTable = CursorToDataTable(cursor);
		}catch(Exception e){
			e.printStackTrace();
			return playTime;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		// The do-while(false) block lets each break jump to the shared -1 return.
		do
		{
			if(fileTable == null)
				break;
			
			if(fileTable.size() == 0)
				break;
			
			String strPlayTime = (String)fileTable.get(0).get("playingtime");
			Logger.i("playingtime : [" +strPlayTime +"]");
			
			try {
				// A NULL column arrives as "" and fails to parse, giving -1; "95000" gives 95000.
				playTime = Long.parseLong(strPlayTime);
			} catch (Exception e) {
				playTime = -1;
				e.printStackTrace();
			}
			
			return playTime;
			
		}while(false);
		
		return playTime;
	}
	
	/****************************************************************************************************
	 * Content 관련 함수들
	 *****************************************************************************************************/
	public ArrayList<HashMap<String, Object>> getContentFromFileList(String filePath)
				throws Exception 
	{
		// Returns every column of the CONTENT rows for the path as strings, or null when none
		// match.
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = "SELECT * FROM CONTENT"
									+" WHERE filePath='"+filePath +"';";
		
		// DB에서 데이터 꺼내기
		return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
	}

	/**
	 * Deletes every watermark row of the customer.
	 */
	public void deleteWaterMark(String customerId)throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		database.delete("MARK", "customerid='"+customerId+"'", null);
	}
	
	/**
	 * wmSize and wmPos are written as quoted numbers, which the integer columns store as integers.
	 */
	public void waterMarkAdd(String customerId, String wmText, String wmColor, int wmSize, String shadeColor, String wmImage, String wmPadding, int wmPos, boolean isText) throws Exception {
		if(database.isOpen() == false)
			openDb();
		database.execSQL(String.format(
			"INSERT INTO MARK ( " +
				"customerid, wmText, wmColor, " +
				"wmSize, shadeColor, " +
				"wmImage, wmPadding, " +
				"wmPos, isText)" +
				" values ( " +
				"'%s', '%s', '%s', '%d', '%s', '%s', '%s', '%d', '%d');", 
				customerId, wmText, wmColor, wmSize, shadeColor, wmImage, wmPadding, wmPos, isText?0:1));
	}
	
	/**
	 * Returns the customer's watermark rows with all values as strings, or null when the customer
	 * has none.
	 */
	public ArrayList<HashMap<String, Object>> getWaterMarkList(String customerId) throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		String sqlSelect = "SELECT wmText, wmColor, wmSize, shadeColor, wmImage, wmPadding, wmPos, isText FROM MARK WHERE customerid='" + customerId + "'";
		Cursor cursor;
		ArrayList<HashMap<String, Object>> licenseTable;
		cursor = database.rawQuery(sqlSelect, null);
		licenseTable = CursorToDataTable(cursor);
		
		return licenseTable;
	}
	
	/****************************************************************************************************
	 * lms 관련 함수들
	 *****************************************************************************************************/
	public void deleteLMSData(String customerId, String cId)
			throws Exception {
			// Deletes every PLAY row for the customer and content pair.
			if(database.isOpen() == false)
				openDb();
			
			database.delete("PLAY", "customerid='"+customerId+"' AND cid='"+cId+"'", null);
		}
	
	public void setLMSAdd(	String customerId,
							String userId,
							String cId,
							int tm,
							int rt,
							int pos,
							String ts)throws Exception {
		// Always inserts a new row; PLAY enforces no uniqueness on customerid and cid, so callers
		// use getLMSInfoCount to choose between this and the update methods. cl is left at its
		// default ''.
		if(database.isOpen() == false)
			openDb();
		database.execSQL(String.format(
				"INSERT INTO PLAY ( " +
					"customerid, " +
					"userid," +
					"cid," +
					"tm," +
					"rt," +
					"pos," +
					"ts ) " +
					"values ( '%s', '%s', '%s', '%d', '%d', '%d','%s');", 
					customerId, userId, cId, tm, rt, pos, ts));
	}

	/**
	 * Rewrites tm on every PLAY row of the pair as text, e.g. 3000 is stored as "3000"; when no
	 * row matches, nothing changes and no error is raised.
	 */
	public void setLMS_TMUpdate(	long tm,
									String customerId,
									String cId)throws Exception {
		if(database.isOpen() == false)
			openDb();
		database.execSQL(String.format(
				"UPDATE PLAY SET tm='%s' " +
				"WHERE customerid='%s' "+
				"AND cid='%s';", 
				""+tm, customerId, cId));
	}

	/**
	 * Same pattern as setLMS_TMUpdate for the rt text column.
	 */
	public void setLMS_RTUpdate(	long rt,
									String customerId,
									String cId)throws Exception {
		if(database.isOpen() == false)
			openDb();
		database.execSQL(String.format(
				"UPDATE PLAY SET rt='%s' " +
				"WHERE customerid='%s' "+
				"AND cid='%s';", 
				""+rt, customerId, cId));
	}
	
	/**
	 * pos is written as a quoted number, which the integer column stores as an integer.
	 */
	public void setLMS_POSUpdate(	int pos,
									String customerId,
									String cId)throws Exception {
		if(database.isOpen() == false)
			openDb();
		database.execSQL(String.format(
				"UPDATE PLAY SET pos='%d' " +
				"WHERE customerid='%s' "+
				"AND cid='%s';", 
				pos, customerId, cId));
	}
	
	/**
	 * ts is written unchanged between quotes into the integer column.
	 */
	public void setLMS_TSUpdate(	String ts,
									String customerId,
									String cId)throws Exception {
		if(database.isOpen() == false)
			openDb();
		database.execSQL(String.format(
				"UPDATE PLAY SET ts='%s' " +
				"WHERE customerid='%s' "+
				"AND cid='%s';", 
				ts, customerId, cId));
	}
	
	/**
	 * Fills the cl column, which reads back as "" until this runs.
	 */
	public void setLMS_DurationUpdate(	long cl,
									String customerId,
									String cId)throws Exception {
		if(database.isOpen() == false)
			openDb();
		database.execSQL(String.format(
				"UPDATE PLAY SET cl='%s' " +
				"WHERE customerid='%s' "+
				"AND cid='%s';", 
				""+cl, customerId, cId));
	}
	
	/**
	 * Returns cl for each matching row; null when there is no row, "" when the duration was never
	 * set.
	 */
	public ArrayList<HashMap<String, Object>> getLMSDuration(String customerId, String cId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			String SQL_SELECT = "SELECT cl FROM PLAY "
										+"WHERE customerid='" + customerId + "' "
										+"AND cid='" + cId + "'";
			// DB에서 데이터 꺼내기
			return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
		}
	
	public ArrayList<HashMap<String, Object>> getLMSTMInfo(String customerId, String cId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			String SQL_SELECT = "SELECT tm FROM PLAY "
										+"WHERE customerid='" + customerId + "' "
										+"AND cid='" + cId + "'";
			// DB에서 데이터 꺼내기
			return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
		}
	
	public ArrayList<HashMap<String, Object>> getLMSRTInfo(String customerId, String cId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			String SQL_SELECT = "SELECT rt FROM PLAY "
										+"WHERE customerid='" + customerId + "' "
										+"AND cid='" + cId + "'";
			// DB에서 데이터 꺼내기
			return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
		}
	
	/**
	 * Counts the PLAY rows of the pair; 0 means setLMSAdd is needed before any update has an
	 * effect.
	 */
	public int getLMSInfoCount(String customerId, String cId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			String SQL_SELECT = "SELECT _id FROM PLAY "
										+"WHERE customerid='" + customerId + "' "
										+"AND cid='" + cId + "'";
			// DB에서 데이터 꺼내기
			Cursor cursor = database.rawQuery(SQL_SELECT, null);
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
	
	/**
	 * Returns the customer's PLAY rows with all values as strings, or null when there are none.
	 */
	public ArrayList<HashMap<String, Object>> getLMSInfoList(String customerId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			String SQL_SELECT = "SELECT userid, cid, tm, rt, pos, ts,cl, customerid FROM PLAY "
										+"WHERE customerid='" + customerId + "'";
			// DB에서 데이터 꺼내기
			return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
		}

	/****************************************************************************************************
	 * seek lms 관련 함수들
	 *****************************************************************************************************/
	public void setSeekLMSAdd(	String customerId,
								String userId,
								String cId,
								String st)throws Exception {
		// Inserts without checking for an existing row; getSeekLMSInfoCount tells the caller
		// whether one exists.
		if(database.isOpen() == false)
			openDb();
		
		database.execSQL(String.format(
				"INSERT INTO SEEKLMS ( " +
					"customerid, " +
					"userid," +
					"cid," +
					"st ) " +
					"values ( '%s', '%s', '%s', '%s');", 
					customerId, userId, cId, st));
	}
	
	public void setSeekLMSUpdate(	String customerId, 
									String userId, 
									String cId, 
									String st)throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		// Logs the statement before running it and dumps the whole table afterwards; unlike the
		// delete and count methods, the match also includes userid.
		Logger.i("setSeekLMSUpdate=="+String.format(
				"UPDATE SEEKLMS SET st='%s' " +
				"WHERE customerid='%s' "+
				"AND userid='%s' "+
				"AND cid='%s';", 
				st, customerId, userId, cId));
		
		database.execSQL(String.format(
				"UPDATE SEEKLMS SET st='%s' " +
				"WHERE customerid='%s' "+
				"AND userid='%s' "+
				"AND cid='%s';", 
				st, customerId, userId, cId));
		
		
		dumpTable("SEEKLMS");
	}
	
	public void deleteSeekLMSData(String customerId, String cId)
			throws Exception {
			if(database.isOpen() == false)
				openDb();
			
			database.delete("SEEKLMS", "customerid='"+customerId+"' AND cid='"+cId+"'", null);
		}
	
	/**
	 * The parameters come in the order cId then customerId, the reverse of the other SEEKLMS
	 * methods; the table is dumped to the log before the query.
	 */
	public ArrayList<HashMap<String, Object>> getSeekLMSInfo(String cId, String customerId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			dumpTable("SEEKLMS");
			String SQL_SELECT = "SELECT  st FROM SEEKLMS "
										+"WHERE  customerid='" + customerId + "' "
										+"AND cid='" + cId + "'";
			// DB에서 데이터 꺼내기
			return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
		}
	
	/**
	 * Counts the SEEKLMS rows of the pair without looking at userid.
	 */
	public int getSeekLMSInfoCount(String customerId, String cId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			String SQL_SELECT = "SELECT _id FROM SEEKLMS "
										+"WHERE customerid='" + customerId + "' "
										+"AND cid='" + cId + "'";
			// DB에서 데이터 꺼내기
			Cursor cursor = database.rawQuery(SQL_SELECT, null);
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
	
	/**
	 * Returns userid, cid and st for all the customer's rows, or null when there are none.
	 */
	public ArrayList<HashMap<String, Object>> getSeekLMSInfoList(String customerId)
			throws Exception 
		{
			if(database.isOpen() == false)
				openDb();
			
			String SQL_SELECT = "SELECT userid, cid, st FROM SEEKLMS "
										+"WHERE customerid='" + customerId + "'";
			// DB에서 데이터 꺼내기
			return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
		}

	/****************************************************************************************************
	 * MegaLMS 관련 함수들
	 *****************************************************************************************************/
	public void setMegaLMSTable( String userId, String cid, String customerId, String values ){
		// Parses an ampersand-separated statistics string and writes it as the MEGALMS row for the
		// cid, inserting when no row exists and updating otherwise. Any error is printed and
		// swallowed, so a bad string leaves the table unchanged.
		if(database.isOpen() == false)
			openDb();
		try
		{
			// The first character of values is dropped before splitting; a null or empty values
			// throws here and nothing is written.
			String[] strings = values.substring(1).split("&");
			// The writes below read pieces 0 to 30, so a string with 11 to 30 pieces throws an
			// index error that the final catch swallows.
			if(strings.length > 10){
				
				String SQL_SELECT = "SELECT * FROM MEGALMS"
										+" WHERE cid='"+cid +"';";
				// Existence is checked by cid alone, matching the table's primary key.
				Cursor cursor = database.rawQuery(SQL_SELECT, null);
				boolean isRegDb;
				
				if(cursor != null){
					isRegDb = cursor.getCount() == 0 ? false : true;
					
					if(cursor != null){
						cursor.close();
						
					}
					
					if( isRegDb == false ){
						// Each piece loses a fixed prefix before parsing: 3 characters for
						// two-character keys such as tm or b1, 4 for b10, t10 and st1 to st8, so a
						// piece like "b10=25" gives 25. Every parse runs before execSQL, so one
						// bad number writes nothing.
						database.execSQL(String.format(
								"INSERT INTO MEGALMS ( " +
									"userid, cid, customerid, tm, pt, et," +
									"b1,b2,b3,b4,b5,b6,b7,b8,b9,b10," +
									"t1,t2,t3,t4,t5,t6,t7,t8,t9,t10," +
									"st1,st2,st3,st4,st5,st6,st7,st8) " +
									"values ( '%s', '%s', '%s'," +
									"'%d', '%d', '%d'," +
									"'%d', '%d', '%d'," +
									"'%d', '%d', '%d'," +
									"'%d', '%d', '%d'," +
									"'%d'," +
									"'%d', '%d', '%d'," +
									"'%d', '%d', '%d'," +
									"'%d', '%d', '%d'," +
									"'%d'," +
									"'%d', '%d', '%d'," +
									"'%d', '%d', '%d'," +
									"'%d', '%d'" +
									");", 
				
									userId, cid, customerId,
									Integer.parseInt(strings[0].substring(3)),//tm
									Integer.parseInt(strings[1].substring(3)),//pt
									Integer.parseInt(strings[2].substring(3)),//et
									
									Integer.parseInt(strings[3].substring(3)),//b1,b2,b3
									Integer.parseInt(strings[4].substring(3)),
									Integer.parseInt(strings[5].substring(3)),
									
									Integer.parseInt(strings[6].substring(3)),//b4,b5,b6
									Integer.parseInt(strings[7].substring(3)),
									Integer.parseInt(strings[8].substring(3)),
									
									Integer.parseInt(strings[9].substring(3)),//b7,b8,b9
									Integer.parseInt(strings[10].substring(3)),
									Integer.parseInt(strings[11].substring(3)),
									
									Integer.parseInt(strings[12].substring(4)),//b10
									
									Integer.parseInt(strings[13].substring(3)),//t1,t2,t3
									Integer.parseInt(strings[14].substring(3)),
									Integer.parseInt(strings[15].substring(3)),
									
									Integer.parseInt(strings[16].substring(3)),//t4,t5,t6
									Integer.parseInt(strings[17].substring(3)),
									Integer.parseInt(strings[18].substring(3)),
									
									Integer.parseInt(strings[19].substring(3)),//t7,t8,t9
									Integer.parseInt(strings[20].substring(3)),
									Integer.parseInt(strings[21].substring(3)),
									
									Integer.parseInt(strings[22].substring(4)),//t10
									
									Integer.parseInt(strings[23].substring(4)),//st1,st2,st3
									Integer.parseInt(strings[24].substring(4)),
									Integer.parseInt(strings[25].substring(4)),
									
									Integer.parseInt(strings[26].substring(4)),//st4,st5,st6
									Integer.parseInt(strings[27].substring(4)),
									Integer.parseInt(strings[28].substring(4)),
									
									Integer.parseInt(strings[29].substring(4)),//st7,st8
									Integer.parseInt(strings[30].substring(4))
							    ));
					}else{
						// Rewrites all 31 numeric columns of the existing row; userid is left as
						// first inserted.
						database.execSQL(String.format(
								"UPDATE MEGALMS SET " +
										"tm='%d', pt='%d', et='%d'," +
										"b1='%d',b2='%d',b3='%d'," +
										"b4='%d',b5='%d',b6='%d'," +
										"b7='%d',b8='%d',b9='%d'," +
										"b10='%d'," +
										"t1='%d',t2='%d',t3='%d'," +
										"t4='%d',t5='%d',t6='%d'," +
										"t7='%d',t8='%d',t9='%d'," +
										"t10='%d'," +
										"st1='%d',st2='%d',st3='%d',st4='%d'," +
										"st5='%d',st6='%d',st7='%d',st8='%d' " +
										"WHERE customerid='%s' "+
										"AND cid='%s';", 
										Integer.parseInt(strings[0].substring(3)),//tm
										Integer.parseInt(strings[1].substring(3)),//pt
										Integer.parseInt(strings[2].substring(3)),//et
										
										Integer.parseInt(strings[3].substring(3)),//b1,b2,b3
										Integer.parseInt(strings[4].substring(3)),
										Integer.parseInt(strings[5].substring(3)),
										
										Integer.parseInt(strings[6].substring(3)),//b4,b5,b6
										Integer.parseInt(strings[7].substring(3)),
										Integer.parseInt(strings[8].substring(3)),
										
										Integer.parseInt(strings[9].substring(3)),//b7,b8,b9
										Integer.parseInt(strings[10].substring(3)),
										Integer.parseInt(strings[11].substring(3)),
										
										Integer.parseInt(strings[12].substring(4)),//b10
										
										Integer.parseInt(strings[13].substring(3)),//t1,t2,t3
										Integer.parseInt(strings[14].substring(3)),
										Integer.parseInt(strings[15].substring(3)),
										
										Integer.parseInt(strings[16].substring(3)),//t4,t5,t6
										Integer.parseInt(strings[17].substring(3)),
										Integer.parseInt(strings[18].substring(3)),
										
										Integer.parseInt(strings[19].substring(3)),//t7,t8,t9
										Integer.parseInt(strings[20].substring(3)),
										Integer.parseInt(strings[21].substring(3)),
										
										Integer.parseInt(strings[22].substring(4)),//t10
										
										Integer.parseInt(strings[23].substring(4)),//st1,st2,st3
										Integer.parseInt(strings[24].substring(4)),
										Integer.parseInt(strings[25].substring(4)),
										
										Integer.parseInt(strings[26].substring(4)),//st4,st5,st6
										Integer.parseInt(strings[27].substring(4)),
										Integer.parseInt(strings[28].substring(4)),
										
										Integer.parseInt(strings[29].substring(4)),//st7,st8
										Integer.parseInt(strings[30].substring(4)),
										
										customerId, cid));
					}
				}
			}
		} catch (Exception e) {
			// Parse, index and SQL failures all end here without reaching the caller.
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the MEGALMS row for the pair.
	 */
	public void deleteMegaLMSList(String cId, String customerId) {
		if(database.isOpen() == false)
			openDb();
		
		database.delete("MEGALMS", String.format("customerid='%s' AND cid='%s';", customerId, cId), null);
	}
	
	/**
	 * Returns all of the customer's MEGALMS rows with values as strings, or null when none exist.
	 */
	public ArrayList<HashMap<String, Object>> getMegaLMSList(String customerId){
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = String.format("SELECT * FROM MEGALMS WHERE customerid='%s';", customerId);
			
		// DB에서 데이터 꺼내기
		return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
	}
	
	/**
	 * Because cid is the primary key, at most one row can match; null when none.
	 */
	public ArrayList<HashMap<String, Object>> getMegaLMSList(String userId, String cid, String customerId){
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = String.format("SELECT * FROM MEGALMS WHERE customerid='%s' AND cid='%s' AND userid='%s';", customerId, cid, userId);
			
		// DB에서 데이터 꺼내기
		ArrayList<HashMap<String, Object>> MegaLmsList = CursorToDataTable(database.rawQuery(SQL_SELECT, null));
		
		return MegaLmsList;
	}
	
	/****************************************************************************************************
	 * MegaLMS PlayingBlock 관련 함수들
	 *****************************************************************************************************/
	public ArrayList<HashMap<String, Long>> getPlayingBlock(String cid, String customerid){
		// Returns each block as a map with Long values under StartTime and EndTime; an empty list
		// when there are none.
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = "SELECT StartTime, EndTime FROM MEGALMS_PlAYING_BLOCK " +
								"WHERE customerid='" + customerid + "' AND cid='"+cid+"'";
		
		// DB에서 데이터 꺼내기
		Cursor cursor_p = database.rawQuery(SQL_SELECT, null);
		ArrayList<HashMap<String, Long>> playingBlockList = CursorToLongTable(cursor_p);
		return playingBlockList;
	}
	
	/**
	 * Failures are printed and swallowed.
	 */
	public void deletePlayingBlock(String cId, String customerId) {
		if(database.isOpen() == false)
			openDb();
		
		try {
			database.delete("MEGALMS_PlAYING_BLOCK", "customerid='"+customerId+"' AND cid='"+cId+"'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each map needs StartTime and EndTime keys, the same keys getPlayingBlock returns. Rows are
	 * only appended, so deletePlayingBlock must run first to replace a cid's blocks. Each row is
	 * its own statement with no transaction, so an exception stops the loop and keeps the rows
	 * already written.
	 */
	public void InsertPlayingBlock(String cid, String customerid, ArrayList<HashMap<String, Long>> StartMS_EndMS){
		if(database.isOpen() == false)
			openDb();
		try
		{
			if(StartMS_EndMS.size()>0){
				//데이터 넣는 부분
				Iterator<HashMap<String, Long>> iter = StartMS_EndMS.iterator();
				while(iter.hasNext()){
					HashMap<String, Long> hashMap_DB =iter.next();
					String strQuery = String.format("INSERT INTO MEGALMS_PlAYING_BLOCK ( "
														+"cid, customerid, StartTime, EndTime"
														+ ") values ( "
														+"'%s', '%s',  '%d', '%d');", 
														cid, customerid, hashMap_DB.get("StartTime"), hashMap_DB.get("EndTime"));
					database.execSQL(strQuery);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/****************************************************************************************************
	 * 
	 * MegaLMS SpeedPlayingBlock 관련 함수들
	 * 
	 *****************************************************************************************************/
	
	public ArrayList<HashMap<String, Long>> getSpeedPlayingBlock(String cid, String customerid){
		// Same as getPlayingBlock, returning speed and time as Long values; the cid, customer and
		// row count are logged.
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = "SELECT speed, time FROM MEGALMS_SPEED_BLOCK " +
								"WHERE customerid='" + customerid + "' AND cid='"+cid+"'";
		
		// DB에서 데이터 꺼내기
		Cursor cursor = database.rawQuery(SQL_SELECT, null);
		
		Logger.i("getSpeedPlayingBlock cid :"+cid);
		Logger.i("getSpeedPlayingBlock customerid :"+customerid);
		if(cursor != null){
			Logger.i("getSpeedPlayingBlock Count=> :"+cursor.getCount());
		}
		
		ArrayList<HashMap<String, Long>> playingBlockList = CursorToLongTable(cursor);
		return playingBlockList;
	}
	
	/**
	 * Failures are printed and swallowed.
	 */
	public void deleteSpeedPlayingBlock(String cId, String customerId) {
		if(database.isOpen() == false)
			openDb();
		
		try {
			database.delete("MEGALMS_SPEED_BLOCK", "customerid='"+customerId+"' AND cid='"+cId+"'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each map needs speed and time keys; rows are appended one statement at a time and each
	 * statement is logged before it runs.
	 */
	public void InsertSpeedPlayingBlock(String cid, String customerid, ArrayList<HashMap<String, Long>> StartMS_EndMS){
		if(database.isOpen() == false)
			openDb();
		try
		{
			if(StartMS_EndMS.size()>0){
				//데이터 넣는 부분
				Iterator<HashMap<String, Long>> iter = StartMS_EndMS.iterator();
				while(iter.hasNext()){
					HashMap<String, Long> hashMap_DB =iter.next();
					String strQuery = String.format("INSERT INTO MEGALMS_SPEED_BLOCK ( "
														+"cid, customerid, speed, time"
														+ ") values ( "
														+"'%s', '%s',  '%d', '%d');", 
														cid, customerid, hashMap_DB.get("speed"), hashMap_DB.get("time"));
					
					Logger.i("InsertSpeedPlayingBlock SQL :"+strQuery);
					database.execSQL(strQuery);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every DOWNLOAD row with this file path.
	 */
	public void deleteDownLoadList(String filePath)
		throws Exception {
		
		if(database.isOpen() == false)
			openDb();
		
		database.delete("DOWNLOAD", "filepath='"+filePath+"'", null);
	}
	
	/**
	 * Counts rows for the content id across all users and customers; 0 means it is not in the
	 * download list.
	 */
	public int isDownloadExist(String cId) throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		String sql = "SELECT cId,customerId,filepath FROM DOWNLOAD WHERE cId='"+cId+"'";
		Cursor cursor = database.rawQuery(sql, null);
		
		int count = cursor.getCount();
		
		cursor.close();
		
		return count;
	}
	
	/**
	 * Counts DOWNLOAD rows with this file path.
	 */
	public int countDownload(String filepath) throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = "SELECT _id FROM DOWNLOAD WHERE filepath='"+filepath+"'";
		Cursor cursor = database.rawQuery(SQL_SELECT, null);
		
		int count = cursor.getCount();
		
		cursor.close();
		
		return count;
	}
	
	/**
	 * Returns the file paths stored for the pair, or null when none; the row count is logged
	 * first.
	 */
	public ArrayList<HashMap<String, Object>> countDownload(String cId, String customerId) throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = "SELECT filepath FROM DOWNLOAD WHERE cId='"+cId+"' AND customerId='"+customerId+"'";
		Cursor cursor = database.rawQuery(SQL_SELECT, null);
		
		Logger.i("countDownload =>"+cursor.getCount());
		
		return CursorToDataTable(cursor);
	}
	
	/**
	 * Column mapping: contentMetaDataUrl goes to downloadListUrl, siteAddress to contentPath,
	 * contentDownloadPath to downloadContext. RESOLUTION, OVERWRITE, UPDATERIGHT and PLAYTIME keep
	 * their defaults 1, 0, 0 and 0. siteAddress is encoded even though values are bound, so
	 * getDownLoadList decodes it like every other row.
	 */
	public void downloadAdd(	String cId, String userId,
								String customerId,
								String contentMetaDataUrl,
								String siteAddress,
								String contentDownloadPath,
								String filepath) throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		database.execSQL(
				"INSERT INTO DOWNLOAD ( " +
					"cId, userId, customerId, downloadListUrl, contentPath, downloadContext, filepath) " +
				"values ( ?, ?, ?, ?, ?, ?, ?);", 
				new Object[]{cId, userId, customerId, contentMetaDataUrl, changeSyntax(siteAddress), contentDownloadPath, filepath});
	}
	
	/**
	 * Same column mapping as the first overload; booleans are stored as 1 for true and 0 for
	 * false, and PLAYTIME keeps its default 0.
	 */
	public void downloadAdd(	String cId, String userId,
								String customerId,
								String contentMetaDataUrl,
								String siteAddress,
								String contentDownloadPath,
								String filepath, int resolution, boolean overwrite, boolean updateRight) throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		database.execSQL(String.format(
				"INSERT INTO DOWNLOAD ( " +
					"cId, userId, customerId, downloadListUrl, contentPath, downloadContext, filepath,RESOLUTION,OVERWRITE,UPDATERIGHT) " +
				"values ( '%s', '%s', '%s', '%s', '%s', '%s', '%s',%d ,%d, %d);", 
				cId, userId, customerId, contentMetaDataUrl, changeSyntax(siteAddress), contentDownloadPath, filepath, resolution, overwrite?1:0, updateRight?1:0));
	}
	
	/**
	 * Same as the previous overload, also writing PLAYTIME.
	 */
	public void downloadAdd(	String cId, String userId,
								String customerId,
								String contentMetaDataUrl,
								String siteAddress,
								String contentDownloadPath,
								String filepath, int resolution, boolean overwrite, boolean updateRight, int playTime) throws Exception {
			if(database.isOpen() == false)
				openDb();
			
			database.execSQL(String.format(
					"INSERT INTO DOWNLOAD ( " +
						"cId, userId, customerId, downloadListUrl, contentPath, downloadContext, filepath,RESOLUTION,OVERWRITE,UPDATERIGHT,PLAYTIME) " +
					"values ( '%s', '%s', '%s', '%s', '%s', '%s', '%s',%d ,%d, %d,%d);", 
					cId, userId, customerId, contentMetaDataUrl, changeSyntax(siteAddress), contentDownloadPath, filepath, resolution, overwrite?1:0, updateRight?1:0,playTime));
		}
	
	/**
	 * Sets the modified text on every row with this file path.
	 */
	public void downLoadModify(String modyfy, String filepath)
			throws Exception {
			if(database.isOpen() == false)
				openDb();
		
		database.execSQL(String.format(
				"UPDATE DOWNLOAD SET modified='%s' " +
						"WHERE filepath='%s';", 
						modyfy, filepath));
	}
	
	/**
	 * Clears both columns to empty strings rather than NULL; readers get "" in either case through
	 * CursorToDataTable.
	 */
	public void resetDownLoadModify(String filepath)
			throws Exception {
			if(database.isOpen() == false)
				openDb();
		
		database.execSQL(String.format(
				"UPDATE DOWNLOAD SET modified='"+"'"+", totalSize='"+"'" + " WHERE filepath='%s'", 
				filepath));
	}
			

	/**
	 * Stores the size as decimal text, e.g. 1048576 becomes "1048576"; getDownLoadFileSize reads
	 * it back as that string.
	 */
	public void downLoadFileSize(long totalSize, String filepath)
			throws Exception {
			if(database.isOpen() == false)
				openDb();
		
		database.execSQL(String.format(
				"UPDATE DOWNLOAD SET totalSize='%s' " +
						"WHERE filepath='%s';", 
						""+totalSize, filepath));
	}
	
	/**
	 * Moves every row of the pair to the new path; filePath matches the filepath column
	 * case-insensitively.
	 */
	public void updateDownloadFilePath(String cId, String customerId, String filepath)
			throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		String sql = "UPDATE DOWNLOAD SET filePath=? WHERE cId=? AND customerId=?";
		database.execSQL(sql, new Object[]{filepath, cId, customerId});
	}
	
	/**
	 * Returns every download row with all values as strings, e.g. RESOLUTION as "1" and
	 * contentPath decoded; null when the table is empty.
	 */
	public ArrayList<HashMap<String, Object>> getDownLoadList()
		throws Exception {
			if(database.isOpen() == false)
				openDb();
		return CursorToDataTable(
			database.rawQuery(
			"SELECT " +
				"cId, userId, customerId, " +
				"downloadListUrl, contentPath, " +
				"downloadContext, filepath,RESOLUTION,OVERWRITE,UPDATERIGHT,PLAYTIME " +
				"FROM DOWNLOAD", null));
	}
	
	/**
	 * Returns the totalSize string for the path, "" when unset or reset, or null when no row
	 * matches.
	 */
	public ArrayList<HashMap<String, Object>> getDownLoadFileSize(String filepath)
			throws Exception {
			if(database.isOpen() == false)
				openDb();
		
		return CursorToDataTable(
			database.rawQuery(
			"SELECT " +
				"totalSize " +
			"FROM DOWNLOAD " +
			"WHERE filepath='"+filepath+"'", null));
	}
	
	/**
	 * Returns the modified string for the path, "" when unset or reset, or null when no row
	 * matches.
	 */
	public ArrayList<HashMap<String, Object>> getDownLoadModify(String filepath)
			throws Exception {
			if(database.isOpen() == false)
				openDb();
		
		return CursorToDataTable(
			database.rawQuery(
			"SELECT " +
				"modified " +
			"FROM DOWNLOAD " +
			"WHERE filepath='"+filepath+"'", null));
	}

	/**
	 * Counts DOWNLOAD rows for the pair; customerid and cid match the customerId and cId columns
	 * case-insensitively.
	 */
	public int getDownLoadedList(String cid, String customerId)
			throws Exception {
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = "SELECT cId, customerId FROM DOWNLOAD " +
								"WHERE customerid='" + customerId + "' AND cid='"+cid+"'";
		
		Cursor cursor = database.rawQuery(SQL_SELECT, null);
		
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}
	
	//프로젝트 신규 추가
	public void projectAdd(String projectname, int position){
		// Trims the name before encoding; a null name is stored as an empty string because
		// changeSyntax maps null to "".
		if(database.isOpen() == false)
			openDb();
		
		projectname = projectname != null ? projectname.trim() : projectname;
		
		database.execSQL(String.format(
				"INSERT INTO PROJECT ( " +
					"projectname, position ) " +
					"values ( '%s', '%d' );", 
					changeSyntax(projectname), position));
	}
	
	//프로젝트 목록리스트 가져오기
	public ArrayList<HashMap<String, Object>> getProjectList(String projectname) throws Exception 
	{
		// projectname only seeds a first project at position 0 when the table is empty, after
		// which the query is run again. Returns projects ordered by position, or null when the
		// table stays empty because projectname is null.
		if(database.isOpen() == false)
			openDb();
		
		String SQL_SELECT = "SELECT _id, projectname, position FROM PROJECT ORDER BY position ASC";
		Cursor cur = database.rawQuery(SQL_SELECT, null);
		
		if(cur.getCount() == 0){
			if(projectname != null){
				projectAdd(projectname, 0);
			}
			
			cur = database.rawQuery(SQL_SELECT, null);
		}
		
		// DB에서 데이터 꺼내기
		return CursorToDataTable(cur);
	}
	
	//플레이 리스트 정보 저장
	public void playlistAdd(ContentInfo content, int position, int projectId) {
		// Adds one content item to a project at the given position. A null content writes nothing,
		// while a null content path throws.
		if(database.isOpen() == false)
			openDb();

		String cId="",customerid="",path="",filepath="",fullPath="",filename="",customer="",userid="";
		String[] path_to_filename;
		
		if(content == null)
			return;
		
		cId = content.getCid();
		fullPath = content.getContent();
		customerid = content.getCustomerid();
		path = content.getParent();
		filepath = content.getFilePath();
		customer = content.getCustomer();
		userid = content.getUserid();
		
		// The stored name is the last path segment: "dir/sub/b.mp4" gives "b.mp4", a string
		// without a slash is kept whole, and "dir/sub/" gives "sub" because split drops trailing
		// empty strings.
		path_to_filename = fullPath.split("/");
		filename = path_to_filename[path_to_filename.length-1];
		
		database.execSQL(String.format(
			"INSERT INTO PLAYLIST ( " +
				"customerid, cid, pathname, content, filePath, customer, userid, position, projectid" +
				"  ) values ( " +
				"'%s', '%s', '%s', '%s', '%s', "+
				"'%s', '%s', '%d', '%d' );", customerid, cId, changeSyntax(path), changeSyntax(filename), changeSyntax(filepath), customer, userid, position, projectId));
	}
	
	//프로젝트 이름 수정
	public void updateProject(int projectId, String projectName) {
		// Trims and encodes the name the same way projectAdd does, so hasProjectName compares like
		// with like.
		if(database.isOpen() == false)
			openDb();

		projectName = projectName != null ? projectName.trim() : projectName;
		
		database.execSQL(String.format(
				"UPDATE PROJECT SET projectname='%s'" +
				"WHERE _id='%d';", 
				changeSyntax(projectName), projectId));
	}
	
	/**
	 * Sets the project's position used by getProjectList ordering.
	 */
	public void updateProject(int projectId, int position) {
		if(database.isOpen() == false)
			openDb();

		database.execSQL(String.format(
				"UPDATE PROJECT SET position='%d'" +
				"WHERE _id='%d';", 
				position, projectId));
	}
	
	//프로젝트 삭제
	public void deleteProject(int projectId) {
		// Deletes the project's playlist rows before the project itself, so no playlist is left
		// pointing at the removed id.
		if(database.isOpen() == false)
			openDb();
		
		if(database.isOpen() == false)
			openDb();
		
		//프로젝트에 등록되어 있는 플레이리스트 삭제
		database.delete("PLAYLIST", "projectid='"+projectId+"'", null);
		
		//프로젝트 삭제
		database.delete("PROJECT", "_id='"+projectId+"'", null);
	}
	
	//프로젝트에 등록되어 있는 플레이리스트 가져오기
	public ArrayList<HashMap<String, Object>> getPlayList(int projectId, boolean sorting) throws Exception 
	{
		// sorting true orders by saved position, false by file name; returns null when the project
		// has no items.
		if(database.isOpen() == false)
			openDb();
		
		String sort = sorting==true?"ORDER BY position ASC":"ORDER BY content ASC";
		String SQL_SELECT = "SELECT _id, customerid, cid, pathname, content, filePath, customer, userid, position, projectid FROM PLAYLIST " +
			"WHERE projectid="+projectId+" "+sort;
		
		// DB에서 데이터 꺼내기
		return CursorToDataTable(database.rawQuery(SQL_SELECT, null));
	}
	
	//플레이리스트 순서 업데이트
	public void updatePlaylist(int playlistId, int position) {
		// Sets one playlist row's position used when getPlayList sorts by position.
		if(database.isOpen() == false)
			openDb();

		database.execSQL(String.format(
				"UPDATE PLAYLIST SET position='%d'" +
				"WHERE _id='%d';", 
				position, playlistId));
	}
	
	//플레이리스트 삭제
	public void deletePlaylist(int playlistId) {
		// Deletes one playlist row by its id.
		if(database.isOpen() == false)
			openDb();
		
		if(database.isOpen() == false)
			openDb();

		//선택된 파일 삭제
		database.delete("PLAYLIST", "_id='"+playlistId+"'", null);
	}
	
	//플레이리스트 삭제
	public void deletePlaylist(String filepath, String customerid) {
		// The path is encoded to match how playlistAdd stored it; otherwise paths with apostrophes
		// would never match.
		if(database.isOpen() == false)
			openDb();
		
		if(database.isOpen() == false)
			openDb();

		//선택된 파일 삭제
		database.delete("PLAYLIST", "filePath='"+changeSyntax(filepath)+"' AND customerid='"+customerid+"'", null);
	}
	
	/**
	 * -1 means no project is excluded from the name check.
	 */
	public boolean hasProjectName(String projectName){
		return hasProjectName(-1, projectName);
	}
	
	//프로젝트 이름 중복 체크
	public boolean hasProjectName(int projectId, String projectName) {
		// When projectId is given, that project's own row is skipped: renaming project 3 to its
		// current name finds no clash and returns false.
		if(database.isOpen() == false)
			openDb();
		
		projectName = projectName != null ? projectName.trim() : projectName;
		
		// The name is trimmed and encoded as projectAdd stores it, and the comparison is exact and
		// case-sensitive.
		String SQL_SELECT = "SELECT COUNT(*) AS count FROM PROJECT WHERE projectname='"+changeSyntax(projectName)+"'";
		
		if(projectId != -1){
			SQL_SELECT += "  AND _id <>"+projectId;
		}
		
		Cursor cur = database.rawQuery(SQL_SELECT, null);
		if(cur == null)
			return false;
		
		// COUNT(*) always yields one row, so moving to the first row is enough.
		cur.moveToFirst();
		String value = cur.getString(cur.getColumnIndexOrThrow("count"));
		
		cur.close();
		
		return Integer.parseInt(value) != 0;
	}
	
	//플레이 리스트 갯수 틍히
	public int getPlayListCount(int projectId) throws Exception {
		// Does not reopen the handle, so the database must already be open; returns the number of
		// playlist rows in the project.
		String SQL_SELECT = "SELECT COUNT(*) AS count FROM PLAYLIST WHERE projectid="+projectId+" ";
		Cursor cur = database.rawQuery(SQL_SELECT, null);
		if(cur == null)
			return 0;
		
		cur.moveToFirst();
		String value = cur.getString(cur.getColumnIndexOrThrow("count"));
		
		cur.close();
		
		return Integer.parseInt(value);
	}
	
	//프로젝트에 있는 플레이리스트 삭제
	public void deleteProjectPlayList(int projectId) {
		// Empties the project's playlist while keeping the project row.
		if(database.isOpen() == false)
			openDb();
		
		if(database.isOpen() == false)
			openDb();

		//프로젝트에 등록되어 있는 플레이리스트 삭제
		database.delete("PLAYLIST", "projectid='"+projectId+"'", null);
	}
}
