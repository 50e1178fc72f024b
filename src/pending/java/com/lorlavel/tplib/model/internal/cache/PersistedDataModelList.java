/*
 * Keeps a local SQLite cache of app members, friend rows (including Facebook friends) and flagged
 * content, and answers lookups from it. The constructor deletes an older database file and opens
 * the current one through CacheAdapterDBHelper, which builds or migrates the schema from the two
 * SQL arrays. Each query lives in a LazySQLiteStatement field and is run against the shared db
 * field, with arguments bound at call time. Member and friend writes read the stored row first,
 * then insert, update or skip it, and the batch methods wrap that in one transaction. close()
 * closes every statement and then the database.
 */
package com.lorlavel.tplib.model.internal.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.FilterQueryProvider;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.TpContact;
import com.lorlavel.tplib.model.internal.net.RemoteResult;
import com.lorlavel.tplib.util.DebugOptions;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.view.people.FriendCursorAdapter;
import com.lorlavel.tplib.view.people.FriendCursorColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersistedDataModelList {



	/**
	 * Gives each cache a short internal name that toString returns; for example CONVO.toString()
	 * yields "convoList" rather than the constant's own name.
	 */
	public enum CacheId {
		CONVO("convoList"),
		COMMUNITY("commList");

		private final String internalName;

		CacheId(String internalName) {
			this.internalName = internalName;
		}

		public String toString() {
			return this.internalName;
		}
	}

	/**
	 * Name of the file that SQLiteOpenHelper opens; OLD_DATABASE_NAME is deleted on every
	 * construction.
	 */
	private static final String DATABASE_NAME = "textPlusPersistedDataModel";
	private static final String OLD_DATABASE_NAME = "textPlusDataModel";
	/**
	 * Version handed to the helper; onUpgrade's thresholds (7, 8, 9 and 11) are measured against
	 * the stored version when this value is higher.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * Used only by onUpgrade. Every statement is DROP TABLE IF EXISTS, so running the list twice
	 * in one upgrade is harmless.
	 */
	private static final String[] SQL_DROP_TABLES = {
			"DROP TABLE IF EXISTS chatgroup_cache;",
            "DROP TABLE IF EXISTS chatgroup_cache2",
			"DROP TABLE IF EXISTS chatposts_cache;",
            "DROP TABLE IF EXISTS chatposts_cache2;",
            "DROP TABLE IF EXISTS chatposts_cache3",
			"DROP TABLE IF EXISTS chatmembers_cache;",
			"DROP TABLE IF EXISTS chatmembers_cache2;",
			"DROP TABLE IF EXISTS chatmembers_cache3;",
			"DROP TABLE IF EXISTS chatmembers_cache4"
	};
	
	/**
	 * Run in order by onCreate and by the pre-7 upgrade. The leading drops include
	 * gogiimembers_cache and friends_cache, so running the whole list rebuilds those two tables
	 * empty. flaggedContent is never dropped here and is created only IF NOT EXISTS, so it
	 * survives. Only gogiimembers_cache declares member_id UNIQUE, which is what lets insert or
	 * replace overwrite a member by id; in friends_cache only _id is unique.
	 */
	private static final String[] SQL_CREATE_TABLES = {
		"DROP TABLE IF EXISTS chatgroup_cache;",
		"DROP TABLE IF EXISTS chatposts_cache;",
		"DROP TABLE IF EXISTS chatposts_cache2;",
		"DROP TABLE IF EXISTS chatmembers_cache;",
		"DROP TABLE IF EXISTS chatmembers_cache2;",
		"DROP TABLE IF EXISTS chatmembers_cache3;",
		"DROP TABLE IF EXISTS gogiimembers_cache;",
		"DROP TABLE IF EXISTS friends_cache",
        "DROP TABLE IF EXISTS chatgroup_cache2",
        "DROP TABLE IF EXISTS chatposts_cache3",
        "CREATE TABLE IF NOT EXISTS flaggedContent ("
                + "	'_id' INTEGER PRIMARY KEY, " //0
                + "	'member_id' CHAR, " //1
                + "	'username' CHAR, " //2
                + "	'phone' CHAR, " //3
                + "	'content' CHAR, " //4
                + "	'severity' INTEGER, " //5
                + "	'contentType' CHAR " //6
                + "	);",
		"CREATE TABLE IF NOT EXISTS gogiimembers_cache ("
			+ "	'_id' INTEGER PRIMARY KEY, "
			+ "	'member_id' CHAR UNIQUE, "
			+ "	'username' CHAR, "
			+ "	'nickname' CHAR, "
			+ "	'phone' CHAR, "
			+ "	'avatarURL' CHAR, "
			+ "	'isNew' INTEGER, "
			+ "	'display_name' CHAR, "
			+ "	'lookup' CHAR, "
			+ "	'native_contact_id' CHAR, "
			+ "    'tptn' CHAR, "
			+ "    'email' CHAR, "
			+ "    'age' CHAR, "
			+ "    'gender' CHAR, "
			+ "    'zip' CHAR, "
			+ "    'country' CHAR, "
			+ "    'city' CHAR, "
			+ "    'aboutMe' CHAR, "
			+ "	'hasText' CHAR, "
			+ "	'hasVoice' CHAR, "
			+ "    'isBlocked' INTEGER, "
			+ "    'completeness' CHAR, "
			+ "    'lastUpdateTime' INTEGER DEFAULT (0), "
			+ "    'lastContactTime' INTEGER DEFAULT (0));",
        "CREATE TABLE IF NOT EXISTS friends_cache ("
            + "	'_id' INTEGER PRIMARY KEY, "
            + "	'member_id' CHAR, "
            + "	'username' CHAR, "
            + "	'nickname' CHAR, "
            + "	'phone' CHAR, "
            + "	'avatarURL' CHAR, "
            + "	'friend_type' CHAR, " //6
            + "	'facebookId' CHAR, "
            + "	'display_name' CHAR, "
            + "	'has_invited' INTEGER, "
            + "	'isNew' INTEGER, "
            + "	'email' CHAR, "
            + "	'age' CHAR, "
            + "	'gender' CHAR, "
            + "	'zip' CHAR, "
            + "	'country' CHAR, "
            + "	'city' CHAR, "
            + "	'address' CHAR, "
            + "	'type' CHAR, "
            + "	'completeness' CHAR, "
            + "	'hasText' CHAR, "
            + "	'hasVoice' CHAR, "
            + "	'isBlocked' INTEGER);",
	};

	
	/**
	 * Shared by every statement call; it stays null when the constructor cannot open the database,
	 * and close() sets it back to null.
	 */
	private SQLiteDatabase db;
	private CacheAdapterDBHelper cacheAdapterDBHelper;
	private final LazySQLiteStatement clearFlagContentStatement = new LazySQLiteStatement("delete from flaggedContent");
	/**
	 * ?1 is bound once and reused three times: a prefix match on username, a prefix match on
	 * nickname, or a match on a later word of the nickname. Constraint "jo" matches username
	 * "john", nickname "Jo Ann" and nickname "Mary Jo". Usernames shorter than three characters
	 * and those matching the guest pattern are left out. SQLite LIKE ignores ASCII case by
	 * default.
	 */
	private final LazySQLiteStatement getKnownMemberByNameStatement = new LazySQLiteStatement(
		"select _id, nickname, username, username, avatarURL "
	        + "from gogiimembers_cache "
	        + "where length(username) >= 3 AND username NOT LIKE 'guest_uid_%' "
	        + "AND ((username like ?1 || '%') OR (nickname like ?1 || '%') OR (nickname like '% ' || ?1 || '%'))");
	private final LazySQLiteStatement getNumKnownMembersStatement = new LazySQLiteStatement(
		"select count(*) from gogiimembers_cache");
	/**
	 * The count is greater than zero when the member id is stored; isKnownMember turns that into a
	 * boolean.
	 */
	private final LazySQLiteStatement isKnownMemberStatement = new LazySQLiteStatement(
		"select count(*) from gogiimembers_cache where member_id=?");
	private final LazySQLiteStatement isKnownUsernameStatement = new LazySQLiteStatement(
		"select count(*) from gogiimembers_cache where username=?");
	private final LazySQLiteStatement getPhoneByUsernameStatement = new LazySQLiteStatement(
		"select phone from gogiimembers_cache where username=?");
	/**
	 * Clears the flag on every member row. updateBlockMemberList runs it first so that only the
	 * ids it then re-blocks stay blocked.
	 */
	private final LazySQLiteStatement resetBlockListStatement = new LazySQLiteStatement(
		"update gogiimembers_cache set isBlocked=0");
	private final LazySQLiteStatement getAllBlockedMembersStatement = new LazySQLiteStatement(
		"select member_id from gogiimembers_cache where isBlocked=1");
	private final LazySQLiteStatement isMemberBlockedStatement = new LazySQLiteStatement(
		"select isBlocked from gogiimembers_cache where member_id=?");
	private final LazySQLiteStatement setMemberBlockedStatement = new LazySQLiteStatement(
		"update gogiimembers_cache set isBlocked=? where member_id=?");
	private final LazySQLiteStatement getMemberIdForUsernameStatement = new LazySQLiteStatement(
		"select member_id from gogiimembers_cache where username=?");	
	private final LazySQLiteStatement getMemberIdForPhoneStatement = new LazySQLiteStatement(
		"select member_id from gogiimembers_cache where phone=?");
	/**
	 * Selects 21 columns whose order must match the indices read in createMemberFromColumns; for
	 * example, index 13 is completeness and index 20 is native_contact_id.
	 */
	private final LazySQLiteStatement getMemberStatement = new LazySQLiteStatement(
	    "select member_id, username, nickname, phone, avatarURL, tptn, email, age, gender, zip, country, city, aboutMe, completeness, hasText, hasVoice, isBlocked, lookup, isNew, display_name, native_contact_id "
	    + "from gogiimembers_cache where member_id=?");
	/**
	 * The column list puts isNew before lookup, unlike getMemberStatement, so insertLorlavelMember
	 * passes its values in this order. Because member_id is UNIQUE, an existing row with the same
	 * id is replaced.
	 */
	private final LazySQLiteStatement insertMemberStatement = new LazySQLiteStatement(
	    "insert or replace into gogiimembers_cache (member_id, username, nickname, phone, avatarURL, tptn, email, age, gender, zip, country, city, aboutMe, completeness, hasText, hasVoice, isBlocked, isNew, lookup, display_name, native_contact_id) "
	    + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	/**
	 * Writes only the fields a BASIC member carries, leaving the profile columns of the stored row
	 * untouched.
	 */
	private final LazySQLiteStatement updateBasicMemberStatement = new LazySQLiteStatement(
	    "update gogiimembers_cache set username=?, nickname=?, phone=?, avatarURL=?, completeness=?, isNew=? "
	    + "where member_id=?");
	private final LazySQLiteStatement updateFullMemberStatement = new LazySQLiteStatement(
			    "update gogiimembers_cache set username=?, nickname=?, phone=?, avatarURL=?, tptn=?, email=?, age=?, gender=?, zip=?, country=?, city=?, aboutMe=?, completeness=?, hasText=?, hasVoice=?, isBlocked=?, isNew=?, lookup=?, display_name=?, native_contact_id=? "
			    + "where member_id=?");


	// for friend storing
	private final LazySQLiteStatement getAllFriendsStatement = new LazySQLiteStatement(
		"select member_id, username, nickname, phone, avatarURL, email, age, gender, zip, country, city, address, type, completeness, hasText, hasVoice, isBlocked "
	    + "from friends_cache "
        + " where length(member_id) > 0 "
	    + "group by member_id");
	/**
	 * Same name matching as getKnownMemberByNameStatement, run against friends_cache.
	 */
	private final LazySQLiteStatement getKnownFriendByNameStatement = new LazySQLiteStatement(
			"select _id, nickname, username, username, avatarURL "
							+ "from friends_cache "
							+ "where length(username) >= 3 AND username NOT LIKE 'guest_uid_%' "
							+ "AND ((username like ?1 || '%') OR (nickname like ?1 || '%') OR (nickname like '% ' || ?1 || '%'))");
	private final LazySQLiteStatement getNumKnownFriendsStatement = new LazySQLiteStatement(
		"select count(*) from friends_cache");
	private final LazySQLiteStatement isKnownFriendStatement = new LazySQLiteStatement(
		"select count(*) from friends_cache where member_id=?");
	private final LazySQLiteStatement getFriendStatement = new LazySQLiteStatement(
	    "select member_id, username, nickname, phone, avatarURL, email, age, gender, zip, country, city, address, type, completeness, hasText, hasVoice, isBlocked "
	    + "from friends_cache where member_id=?");
	/**
	 * friends_cache has no unique member_id, so this insert adds a row; updateFriend checks
	 * getFriend first so that it does not add a second row for a known id.
	 */
	private final LazySQLiteStatement insertFriendStatement = new LazySQLiteStatement(
	    "insert or replace into friends_cache (member_id, username, nickname, phone, avatarURL, email, age, gender, zip, country, city, address, type, completeness, hasText, hasVoice, isBlocked) "
	    + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	private final LazySQLiteStatement updateFriendStatement = new LazySQLiteStatement(
			    "update friends_cache set username=?, nickname=?, phone=?, avatarURL=?, email=?, "
			    + "age=?, gender=?, zip=?, country=?, city=?, address=?, type=?, completeness=?, hasText=?, hasVoice=?, "
			    + "isBlocked=? where member_id=?");
	/**
	 * Fills only the Facebook-related columns; every other friend column is left NULL.
	 */
	private final LazySQLiteStatement insertFacebookFriendsIntoFriendCacheStatement = new LazySQLiteStatement(
		"insert into friends_cache(member_Id, avatarUrl, nickname, username, friend_type, facebookId, display_name, has_invited, isNew) "
		+ "values (?,?,?,?,?,?,?,?,?)");

    private final LazySQLiteStatement updateFacebookFriendsIntoFriendCacheStatement = new LazySQLiteStatement(
            "update friends_cache set isNew=? where member_id=?");

	/**
	 * SQLite reads the double-quoted "" as an empty string literal because no column has that
	 * name, so this returns member_id and isNew for each row with a non-empty member id.
	 */
	private final LazySQLiteStatement getFriendIdStatement = new LazySQLiteStatement(
		"select member_id, isNew from friends_cache where member_id != \"\"");

	/**
	 * The Facebook friend queries below differ only in their filters: facebookId != "" selects
	 * Facebook rows, member_id != "" keeps those with a member id ("WhoHaveTP"), and isNew=1 or
	 * isNew=0 splits new from current. All sort by display_name ignoring case.
	 */
	private final LazySQLiteStatement getAllFacebookFriends = new LazySQLiteStatement(
		"select * from friends_cache where facebookId != \"\" "
			+ "order by display_name collate nocase ASC");

	private final LazySQLiteStatement getAllCurrentFacebookFriends = new LazySQLiteStatement(
		"select * from friends_cache where isNew=0 and facebookId != \"\" "
			+ "order by display_name collate nocase ASC");

	private final LazySQLiteStatement getAllNewFacebookFriendsWhoHaveTP = new LazySQLiteStatement(
		"select * from friends_cache where isNew=1 and facebookId != \"\" and member_id != \"\" "
			+ "order by display_name collate nocase ASC");

	/**
	 * Counts the same rows that getAllNewFacebookFriendsWhoHaveTP returns; the order by has no
	 * effect on the count.
	 */
	private final LazySQLiteStatement getAllNewFacebookFriendsWhoHaveTPCount = new LazySQLiteStatement(
		"select count(*) from friends_cache where isNew=1 and facebookId != \"\" and member_id != \"\" "
			+ "order by display_name collate nocase ASC");

	private final LazySQLiteStatement getAllCurrentFacebookFriendsWhoHaveTP = new LazySQLiteStatement(
		"select * from friends_cache where isNew=0 and facebookId != \"\" and member_id != \"\" "
			+ "order by display_name collate nocase ASC");

	private final LazySQLiteStatement getAllFacebookFriendsWhoHaveTP = new LazySQLiteStatement(
		"select * from friends_cache where facebookId != \"\" and member_id != \"\" "
			+ "order by display_name collate nocase ASC");

	private final LazySQLiteStatement getAllNewFacebookFriends = new LazySQLiteStatement(
		"select * from friends_cache where isNew=1 and facebookId != \"\" "
			+ "order by display_name collate nocase ASC");

	private final LazySQLiteStatement changeAllFriendNewStatusToOldStatement = new LazySQLiteStatement(
		"UPDATE friends_cache SET isNew=0");

	private final LazySQLiteStatement changeAllNativeFriendWhoHaveTPNewStatusToOld = new LazySQLiteStatement(
		"update gogiimembers_cache set isNew=0");

	/**
	 * Deletes every friend row carrying this facebookId, so the friend stays gone until it is
	 * inserted again.
	 */
	private final LazySQLiteStatement hideFacebookFriendInFriendCacheStatement = new LazySQLiteStatement(
		"delete from friends_cache where facebookId=?");

	/**
	 * display_name falls back to nickname, then to username: a row with no display_name, nickname
	 * "Bo" and username "bob" yields "Bo".
	 */
	private final LazySQLiteStatement getAllNativeContactsWhoHaveTP = new LazySQLiteStatement(
		"select _id, lookup, member_id, avatarURL, username, nickname, tptn, email, (ifnull(display_name, ifnull(nickname, username))) as display_name"
			+ " from gogiimembers_cache where lookup != \"\"");

	private final LazySQLiteStatement getLorlavelMemberForLookupKeyStatement = new LazySQLiteStatement(
		"select member_id, username, nickname, phone, avatarURL, tptn, email, age, gender, zip, country, city, aboutMe, completeness, hasText, hasVoice, isBlocked, lookup, isNew, display_name, native_contact_id "
			+ "from gogiimembers_cache where lookup=?");

	private final LazySQLiteStatement getFilteredFacebookFriendStatement = new LazySQLiteStatement(
		"select * from friends_cache where display_name like ?");

	private final LazySQLiteStatement getFilteredFacebookFriendsWhoHaveTP = new LazySQLiteStatement(
		"select * from friends_cache where display_name like ? and facebookId != \"\" and member_id != \"\"");

	/**
	 * Groups by lookup key so each native contact appears once, keeping the highest _id of its
	 * rows, and applies the same display_name fallback.
	 */
	private final LazySQLiteStatement getNewTPUsersFromNativeContact = new LazySQLiteStatement(
		"select max(_id) as _id, member_id, phone, avatarURL, isNew, lookup, native_contact_id, (ifnull(display_name, ifnull(nickname, username))) as display_name"
		+ " from gogiimembers_cache where lookup != \"\" and isNew=1 group by lookup"
		+ " order by display_name collate nocase ASC");

	/**
	 * Wraps the previous query unchanged, so the count equals its row count.
	 */
	private final LazySQLiteStatement getNewTPUsersFromNativeContactCount = new LazySQLiteStatement(
		"select count(*) from (select max(_id) as _id, member_id, phone, avatarURL, isNew, lookup, native_contact_id, (ifnull(display_name, ifnull(nickname, username))) as display_name"
			+ " from gogiimembers_cache where lookup != \"\" and isNew=1 group by lookup"
			+ " order by display_name collate nocase ASC)");

	private final LazySQLiteStatement getAllTPUsersFromNativeContact = new LazySQLiteStatement(
		"select * from gogiimembers_cache where lookup != \"\"");

	private final LazySQLiteStatement clearFriendCache = new LazySQLiteStatement(
		"delete from friends_cache");

	/**
	 * Setting lookup to an empty string removes every member from the lookup != "" queries until
	 * lookup keys are written again.
	 */
	private final LazySQLiteStatement resetLookupKeyForTPUsersFromNativeContact = new LazySQLiteStatement(
			"UPDATE gogiimembers_cache SET lookup=''");

	
	/**
	 * SQLiteOpenHelper runs onCreate or onUpgrade inside getWritableDatabase. If opening for
	 * writing fails, a read-only handle is tried; if that also fails, the outer catch logs the
	 * error and db stays null. The benchmark is ended only on success.
	 */
	public PersistedDataModelList(Context context) {
		long t = DebugOptions.startBenchmark();
		try {
			context.deleteDatabase(OLD_DATABASE_NAME);
			cacheAdapterDBHelper= new CacheAdapterDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
			try {
				db = cacheAdapterDBHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				db = cacheAdapterDBHelper.getReadableDatabase();
			}
			DebugOptions.endBenchmark(t, "PersistedDataModelList open database");
		} catch (SQLiteException ex) {
			db = null;
			Log.e(getClass().getSimpleName(), "Couldn't open or create database", ex);
		}
	}

	/**
	 * Closes every statement field before closing the database, then nulls db.
	 */
	public void close() {
		clearFlagContentStatement.close();
		getKnownMemberByNameStatement.close();
		getNumKnownMembersStatement.close();
		isKnownMemberStatement.close();
		isKnownUsernameStatement.close();
		getPhoneByUsernameStatement.close();
		resetBlockListStatement.close();
		getAllBlockedMembersStatement.close();
		isMemberBlockedStatement.close();
		getMemberIdForUsernameStatement.close();
		getMemberIdForPhoneStatement.close();
		getMemberStatement.close();
		insertMemberStatement.close();
		updateBasicMemberStatement.close();
		updateFullMemberStatement.close();
		setMemberBlockedStatement.close();
		getKnownFriendByNameStatement.close();
		getNumKnownFriendsStatement.close();
		isKnownFriendStatement.close();
		getFriendStatement.close();
		insertFriendStatement.close();
		getAllFriendsStatement.close();
		updateFriendStatement.close();
        insertFacebookFriendsIntoFriendCacheStatement.close();
        getAllCurrentFacebookFriends.close();
        hideFacebookFriendInFriendCacheStatement.close();
        getAllNativeContactsWhoHaveTP.close();
		getLorlavelMemberForLookupKeyStatement.close();
		getFilteredFacebookFriendStatement.close();
		getAllNewFacebookFriends.close();
		changeAllFriendNewStatusToOldStatement.close();
		getAllNewFacebookFriendsWhoHaveTP.close();
		getAllCurrentFacebookFriendsWhoHaveTP.close();
		getAllFacebookFriendsWhoHaveTP.close();
		getFilteredFacebookFriendsWhoHaveTP.close();
		getNewTPUsersFromNativeContact.close();
		getAllTPUsersFromNativeContact.close();
		changeAllNativeFriendWhoHaveTPNewStatusToOld.close();
		updateFacebookFriendsIntoFriendCacheStatement.close();
		getAllFacebookFriends.close();
		clearFriendCache.close();
		getFriendIdStatement.close();
		resetLookupKeyForTPUsersFromNativeContact.close();
		getNewTPUsersFromNativeContactCount.close();
		getAllNewFacebookFriendsWhoHaveTPCount.close();

		if (db != null) {
			try {
				db.close();
			} catch(SQLiteException ex) {
				Log.e(getClass().getSimpleName(), "Couldn't close database", ex);
			}
			db = null;
		}
	}

	private static class CacheAdapterDBHelper extends SQLiteOpenHelper {

		public CacheAdapterDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
	
		/**
		 * On a fresh file the leading drops in SQL_CREATE_TABLES are no-ops, so this simply
		 * creates the three tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String s : SQL_CREATE_TABLES) {
				db.execSQL(s);
			}

		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Below version 7 the whole create list rebuilds the member and friend tables with all
			// current columns. The return skips the ALTER TABLE steps below, which would fail on
			// columns that already exist. Trace: from version 5, only this branch runs.
			if (oldVersion < 7) {
                for (String sql : SQL_CREATE_TABLES) {
                    db.execSQL(sql);
                }
                return;
            }

            // Trace from version 7: this branch drops the obsolete tables and adds three member
            // columns, the version 9 branch drops them again with no effect, and the version 11
            // branch rebuilds friends_cache. From version 10, only the last branch runs.
            if (oldVersion < 8) {
                for (String sql : SQL_DROP_TABLES) {
                    db.execSQL(sql);
                }

                // add new columns
				db.execSQL("ALTER TABLE gogiimembers_cache ADD tptn CHAR");
				db.execSQL("ALTER TABLE gogiimembers_cache ADD hasText CHAR");
                db.execSQL("ALTER TABLE gogiimembers_cache ADD hasVoice CHAR");
            }

			// Version 8 databases also have the obsolete tables dropped.
			if (oldVersion < 9) {
				for (String sql : SQL_DROP_TABLES) {
					db.execSQL(sql);
				}
			}

			// Databases before version 11 drop and re-create friends_cache, which gains the columns
			// the friend statements use; the other caches are kept.
			if (oldVersion < 11) {
				// contains("friends_cache") selects both the DROP and the CREATE entries, and the
				// array's order runs the drop first, so the table is recreated empty.
				for (String sql : SQL_CREATE_TABLES) {
					if (sql.contains("friends_cache")) {
						db.execSQL(sql);
					}
				}
			}

		}
	}

	/**
	 * For each remote map, isNew becomes 1 only when the "isNew" value equals the exact string
	 * "true". Ids that are keys of memberIds get only their isNew column updated, and the map's
	 * values are not read. Any other id is inserted as a new FACEBOOK friend row with has_invited
	 * "0".
	 */
	public void insertOrUpdateFacebookFriendIntoFriendCache(
		List<Map<String, Object>> memberData, Map<String, String> memberIds) {
        for (Map<String, Object> pairs : memberData) {

            int isNew = 0;
            if (RemoteResult.valueForKey(pairs, "isNew").equals("true")) {

				isNew = 1;
            }

            String memberId = RemoteResult.valueForKey(pairs, "id");

            if (memberIds.containsKey(memberId)) {
                updateFacebookFriendsIntoFriendCacheStatement.execute
                    (db, isNew, memberId);
            } else {
                String facebookId = RemoteResult.valueForKey(pairs, "facebookId");
                String avatarUrl = RemoteResult.valueForKey(pairs, "avatarUrl");
                String nickname = RemoteResult.valueForKey(pairs, "nickname");
                String username = RemoteResult.valueForKey(pairs, "username");
                String facebookName = RemoteResult.valueForKey(pairs, "facebookName");
                String has_invited = "0";
                FriendCursorAdapter.FriendType friendType = FriendCursorAdapter.FriendType.FACEBOOK;

                insertFacebookFriendsIntoFriendCacheStatement.execute(db, memberId, avatarUrl,
                                                                      nickname, username,
                                                                      friendType.getFriendType(),
                                                                      facebookId, facebookName,
                                                                      has_invited, isNew);

            }
        }
    }

	/**
	 * Each of these query wrappers returns the cursor straight from the statement; closing it is
	 * up to the caller.
	 */
	public Cursor getAllNewFacebookFriends(){
		return getAllNewFacebookFriends.rawQuery(db);
	}

	public Cursor getAllCurrentFacebookFriends(){
		return getAllCurrentFacebookFriends.rawQuery(db);
	}

	public void hideFacebookFriend(String facebookId){
		hideFacebookFriendInFriendCacheStatement.execute(db, facebookId);
	}

	public void resetLookupKeyForTPUsersFromNativeContact(){
		resetLookupKeyForTPUsersFromNativeContact.execute(db);
	}

	/**
	 * Columns are located by name through FriendCursorColumn constants and the literal "lookup";
	 * Android's getColumnIndex returns -1 for a name that is not in the result. A null cursor
	 * gives an empty list. Each row becomes a LorlavelMember with its phone, username and email
	 * parsed, and the cursor is closed after the loop.
	 */
	public ArrayList<LorlavelMember> getAllNativeContactsWhoHaveTP() {
        ArrayList<LorlavelMember> listOfLorlavelMembersWhoHaveTP = new ArrayList<LorlavelMember>();
        Cursor cursor = getAllNativeContactsWhoHaveTP.rawQuery(db);
        if (cursor != null)
        {
            int memberIdCol = cursor.getColumnIndex(FriendCursorColumn.TP_MEMBER_ID);
			int avatarURLCol = cursor.getColumnIndex(FriendCursorColumn.AVATAR_URL);
			int lookupKeyCol = cursor.getColumnIndex("lookup");
			int usernameCol = cursor.getColumnIndex(FriendCursorColumn.USERNAME);
			int displayNameCol = cursor.getColumnIndex(FriendCursorColumn.DISPLAY_NAME);
			int tptnCol = cursor.getColumnIndex(FriendCursorColumn.TPTN);
			int emailCol = cursor.getColumnIndex(FriendCursorColumn.EMAIL);
			int nicknameCol = cursor.getColumnIndex(FriendCursorColumn.TP_NICKNAME);

            while (cursor.moveToNext()) {
                String memberId = cursor.getString(memberIdCol);
				String avatarURL = cursor.getString(avatarURLCol);
				String lookupKey = cursor.getString(lookupKeyCol);
				String username = cursor.getString(usernameCol);
				String displayName = cursor.getString(displayNameCol);
                String tptnStr = cursor.getString(tptnCol);
				PhoneNumber tptn = PhoneNumber.parse(tptnStr);
				String emailStr = cursor.getString(emailCol);
				String nickname = cursor.getString(nicknameCol);

                LorlavelMember gm = new LorlavelMember(memberId);
				gm.setAvatarURL(avatarURL);
				gm.setLookupKey(lookupKey);
				gm.setUsername(Username.parse(username, true));
				gm.setDisplayName(displayName);
				gm.setTptn(tptn);
				gm.setEmail(EmailAddress.parse(emailStr));
				gm.setNickname(nickname);
                listOfLorlavelMembersWhoHaveTP.add(gm);
            }
            cursor.close();
        }
        return listOfLorlavelMembersWhoHaveTP;
    }

	/**
	 * createMemberFromColumns returns null unless it receives exactly 21 columns, so a missing row
	 * gives null rather than an error.
	 */
	public LorlavelMember getLorlavelMemberForLookupKeyStatement(String lookupKey){
		String []column = getLorlavelMemberForLookupKeyStatement.queryOneRow(db, lookupKey);
		return createMemberFromColumns(column);
	}

	/**
	 * Wraps the constraint in % wildcards for a substring match on display_name: "an" becomes
	 * "%an%" and matches "Dana".
	 */
	public Cursor getFilteredFacebookFriend(String constraint) {
		return getFilteredFacebookFriendStatement.rawQuery(db, "%" + constraint + "%");
	}

	public void changeAllFriendNewStastusToOld(){
		changeAllFriendNewStatusToOldStatement.execute(db);
	}

	public Cursor getAllNewFacebookFriendsWhoHaveTP(){
		return getAllNewFacebookFriendsWhoHaveTP.rawQuery(db);
	}

	/**
	 * The count is read as a long and narrowed to int.
	 */
	public int getAllNewFacebookFriendsWhoHaveTPCount(){
		return (int) getAllNewFacebookFriendsWhoHaveTPCount.simpleQueryForLong(db);
	}

	public Cursor getAllCurrentFacebookFriendsWhoHaveTP(){
		return getAllCurrentFacebookFriendsWhoHaveTP.rawQuery(db);
	}

	public Cursor getAllFacebookFriendsWhoHaveTP(){
		return getAllFacebookFriendsWhoHaveTP.rawQuery(db);
	}

	public Cursor getFilteredFacebookFriendsWhoHaveTP(String constraint) {
		return getFilteredFacebookFriendsWhoHaveTP.rawQuery(db, "%" + constraint + "%");
	}

	public Cursor getNewTPUsersFromNativeContact() {
		return getNewTPUsersFromNativeContact.rawQuery(db);
	}

	public int getNewTPUsersFromNativeContactCount() {
		return (int) getNewTPUsersFromNativeContactCount.simpleQueryForLong(db);
	}

	public Cursor getAllTPUsersFromNativeContact(){
		return getAllTPUsersFromNativeContact.rawQuery(db);
	}

	public void changeAllNativeFriendWhoHaveTPNewStatusToOld(){
		changeAllNativeFriendWhoHaveTPNewStatusToOld.execute(db);
	}

	public Cursor getAllFacebookFriends(){
		return getAllFacebookFriends.rawQuery(db);
	}

	public void clearFriendCache(){
		clearFriendCache.execute(db);
	}

	public Cursor getFriendIds(){
		return getFriendIdStatement.rawQuery(db);
	}

	/**
	 * Both steps run in one transaction, so either every block flag is cleared and flagged content
	 * emptied, or nothing changes. Member and friend rows are kept.
	 */
	public void clearLocalUserCache() {
		long t = DebugOptions.startBenchmark();
		db.beginTransaction();
		try {
			resetBlockListStatement.execute(db);
			clearFlagContentStatement.execute(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		DebugOptions.endBenchmark(t, "clearLocalUserCache");
	}
	
	/**
	 * Does nothing when the member or its id is missing. Values follow insertMemberStatement's
	 * column order, booleans are stored as "1" or "0", and the native contact id is turned into
	 * text by string concatenation, so 42 becomes "42".
	 */
	private void insertLorlavelMember(LorlavelMember member) {
		if (member != null && !Objects.isNullOrEmpty(member.getMemberId())) {
			insertMemberStatement.execute(
				db, 
				member.getMemberId(),
				Objects.toString(member.getUsername()),
				member.getNickname(),
				Objects.toString(member.getPhone()),
				member.getAvatarURL(),
				Objects.toString(member.getTptn()),
				Objects.toString(member.getEmail()),
				member.getAge(),
				member.getGender(),
				member.getZip(),
				member.getCountry(),
				member.getCity(),
				member.getAboutMe(),
				member.getCompleteness().toString(),
				member.hasText() ? "1" : "0",
				member.hasVoice() ? "1" : "0",
				member.isBlocked() ? "1" : "0",
				member.getIsNew() ? "1" : "0",
				member.getLookupKey(),
				member.getDisplayName(),
				"" + member.getNativeContactId());
		}
	}

	/**
	 * The statement is chosen by completeness: BASIC writes the six basic fields, FULL writes
	 * every field, and any other completeness writes nothing. The member id is bound last because
	 * it fills the where clause.
	 */
	private void updateLorlavelMember(LorlavelMember member) {
		if (member != null && !Objects.isNullOrEmpty(member.getMemberId())) {
			if (member.getCompleteness() == LorlavelMember.Completeness.BASIC) {
				updateBasicMemberStatement.execute(
					db, 
					Objects.toString(member.getUsername()),
					member.getNickname(),
					Objects.toString(member.getPhone()),
					member.getAvatarURL(),
					member.getCompleteness().toString(),
					member.getIsNew(),
					member.getMemberId());
			} else if (member.getCompleteness() == LorlavelMember.Completeness.FULL) {
				updateFullMemberStatement.execute(
					db, 
					Objects.toString(member.getUsername()),
					member.getNickname(),
					Objects.toString(member.getPhone()),
					member.getAvatarURL(),
					Objects.toString(member.getTptn()),
					Objects.toString(member.getEmail()),
					member.getAge(),
					member.getGender(),
					member.getZip(),
					member.getCountry(),
					member.getCity(),
					member.getAboutMe(),
					member.getCompleteness().toString(),
					member.hasText() ? "1" : "0",
					member.hasVoice() ? "1" : "0",
					member.isBlocked() ? "1" : "0",
					member.getIsNew(),
					member.getLookupKey(),
					member.getDisplayName(),
					member.getNativeContactId(),
					member.getMemberId());
			}
		}
	}

	/**
	 * Public entry point; it always records a benchmark for the single update.
	 */
	public void updateCompleteLorlavelMember(LorlavelMember member) {
		updateCompleteLorlavelMember(member, true);
	}
	
	/**
	 * Inserts the member if it is not stored yet, otherwise updates the stored record
	 * when it differs from the given member.
	 */
	private void updateCompleteLorlavelMember(LorlavelMember member, boolean benchmark) {
		String id = member == null ? null : member.getMemberId();
	    if (!Objects.isNullOrEmpty(id)) {
	        // The benchmark is started unconditionally but ended only when the caller asked for
	        // it, which lets batch calls skip per-member logging.
	        long t = DebugOptions.startBenchmark();
	        
	        // check if we have a record for this user; if not we add one.
	        // otherwise the lookup key, native contact id, display name and "new" flag
	        // of the stored record are carried over to the given member before updating.
	        LorlavelMember existingMember = getMember(id);
            // No stored row means a straight insert; if equals reports the given member matches
            // the stored one, nothing is written.
            if (existingMember == null) {
                insertLorlavelMember(member);
            } else if (!member.equals(existingMember)) {
                // new LorlavelMember lacks appropriate id info. grab the old ones.
                if (Objects.isNullOrEmpty(member.getLookupKey())) {
                    member.setLookupKey(existingMember.getLookupKey());
                }

				// A stored native contact id of 0 or more always overrides the given one: stored
				// 42 and given 7 leaves 42.
				if (existingMember.getNativeContactId() >= 0) {
					member.setNativeContactId(existingMember.getNativeContactId());
				}

                if (Objects.isNullOrEmpty(member.getDisplayName())) {
                    member.setDisplayName(existingMember.getDisplayName());
                }

				// if this member is considered "new" still, then keep the flag set
				if (existingMember.getIsNew()) {
					member.setIsNew(existingMember.getIsNew());
				}
                updateLorlavelMember(member);
            }
	        if (benchmark) {
                DebugOptions.endBenchmark(t, "updateCompleteLorlavelMember");
            }
	    }
	}

    /**
     * Inserts or updates each of the given members within one transaction.
     */
    public void updateCompleteLorlavelMembers(List<LorlavelMember> members) {
        // A null or empty list returns at once without opening a transaction.
        if (members != null && members.size() != 0) {
            long t = DebugOptions.startBenchmark();
            db.beginTransaction();
            try {
                for (LorlavelMember member : members) {
                    updateCompleteLorlavelMember(member, false);
                }
                // Marked successful only after every member has been handled; if any call throws,
                // endTransaction in the finally block rolls back the whole batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            DebugOptions.endBenchmark(t, "updateLorlavelMembers");
        }
    }

	/**
	 * Requires exactly 21 columns in getMemberStatement's order, otherwise it returns null.
	 * Enum.valueOf throws when the stored completeness is not a constant name. Text flags become
	 * true only for "1", so "0" or null give false.
	 */
	private LorlavelMember createMemberFromColumns(String [] columns) {
		LorlavelMember gm = null;
		if (columns != null &&
				columns.length == 21) {
			gm = new LorlavelMember(columns[0]);
			gm.setUsername(Username.parseFromServer(columns[1]));
			gm.setNickname(columns[2]);
			gm.setPhone(PhoneNumber.parse(columns[3]));
			gm.setAvatarURL(columns[4]);
			gm.setTptn(PhoneNumber.parse(columns[5]));
			gm.setEmail(EmailAddress.parse(columns[6]));
			gm.setAge(columns[7]);
			gm.setGender(columns[8]);
			gm.setZip(columns[9]);
			gm.setCountry(columns[10]);
			gm.setCity(columns[11]);
			gm.setAboutMe(columns[12]);
			gm.setCompleteness(LorlavelMember.Completeness.valueOf(columns[13]));
			gm.setHasText("1".equals(columns[14]));
			gm.setHasVoice("1".equals(columns[15]));
			gm.setBlocked("1".equals(columns[16]));
			gm.setLookupKey(columns[17]);
			gm.setIsNew(Objects.parseBoolean(columns[18]));
			gm.setDisplayName(columns[19]);
			gm.setNativeContactId(Objects.parseLong(columns[20]));
		}
		return gm;
	}
	
	public int getNumKnownMembers() {
		return (int) getNumKnownMembersStatement.simpleQueryForLong(db);
	}
	
	public boolean isKnownMember(String memberId) {
		return isKnownMember(memberId, true);
	}

	/**
	 * An empty or null id returns false without querying.
	 */
	private boolean isKnownMember(String memberId, boolean benchmark) {
		boolean result = false;
	    if (!Objects.isNullOrEmpty(memberId)) {
	        long t = DebugOptions.startBenchmark();
	        result = isKnownMemberStatement.simpleQueryForLong(db, memberId) != 0;
	        if (benchmark) {
                DebugOptions.endBenchmark(t, "isKnownMember");
            }
	    }
	    return result;
	}
	
	/**
	 * The name is upper-cased before binding. Because SQLite's = compares text case-sensitively by
	 * default, only rows whose username is stored in upper case match. The benchmark is ended only
	 * when a query actually ran.
	 */
	public boolean isKnownUsername(String username) {
		long t = DebugOptions.startBenchmark();
		boolean result = false;
		if (!Objects.isNullOrEmpty(username)) {
			username = username.toUpperCase();
			result = isKnownUsernameStatement.simpleQueryForLong(db, username) != 0;
		    DebugOptions.endBenchmark(t, "isKnownUsername");
		}
		return result;
	}
	
	/**
	 * Unlike isKnownUsername, the name is bound as given, without upper-casing.
	 */
	public PhoneNumber getPhoneByUsername(String username) {
		long t = DebugOptions.startBenchmark();
		PhoneNumber result = null;
		if (!Objects.isNullOrEmpty(username)) {
			result = PhoneNumber.parse(getPhoneByUsernameStatement.simpleQueryForString(db, username));
			DebugOptions.endBenchmark(t, "getPhoneByUsername");
		}
		return result;
	}
	
	/**
	 * Returns null for an empty id or when the row cannot be turned into a member.
	 */
	public LorlavelMember getMember(String memberId) {
		LorlavelMember ret = null;
		if (!Objects.isNullOrEmpty(memberId)){
			long t = DebugOptions.startBenchmark();				
			String [] columns = getMemberStatement.queryOneRow(db, memberId);
			ret = createMemberFromColumns(columns);
			DebugOptions.endBenchmark(t, "getMember");
		}
		return ret;
	}
	
	/**
	 * Collects the first column, member_id, of every row whose isBlocked is 1.
	 */
	public List<String> getAllBlockedMembers() {
		long t = DebugOptions.startBenchmark();
		List<String> memberIds = new ArrayList<String>();
		Iterator<String []> result = getAllBlockedMembersStatement.query(db);
		while (result.hasNext()) {
			String[] columns = result.next();
			memberIds.add(columns[0]);
		}
		DebugOptions.endBenchmark(t, "getAllBlockedMembers");
		return memberIds;
	}
	
	public boolean isMemberBlocked(String memberId) {
		boolean ret = false;
		if (!Objects.isNullOrEmpty(memberId)){
			long t = DebugOptions.startBenchmark();				
			// The text "1" written by setMemberBlocked is stored as integer 1, because the column
			// has INTEGER affinity, so any non-zero result counts as blocked.
			ret = (isMemberBlockedStatement.simpleQueryForLong(db, memberId) != 0L);
			DebugOptions.endBenchmark(t, "isMemberBlocked");
		}
		return ret;
	}
	
	public void setMemberBlocked(String memberId, boolean blocked) {
		setMemberBlocked(memberId, blocked, true);
	}

	/**
	 * A known member has only its flag changed. An unknown member is inserted as a minimal blocked
	 * record so the block persists; unblocking an unknown member writes nothing.
	 */
	private void setMemberBlocked(String memberId, boolean blocked, boolean benchmark) {
		if (!Objects.isNullOrEmpty(memberId)) {
			long t = DebugOptions.startBenchmark();	
			if (isKnownMember(memberId)) {
				setMemberBlockedStatement.execute(db, blocked ? "1" : "0", memberId);
			} else if (blocked) {
				insertLorlavelMember(new LorlavelMember(memberId, blocked));
			}
			if (benchmark) {
                DebugOptions.endBenchmark(t, "setMemberBlocked");
            }
		}
	}
	
	public String getMemberId(Username username) {
		String ret = null;
		if (username != null) {
			long t = DebugOptions.startBenchmark();				
			// Matches the stored username text exactly against Username.getUsername().
			ret = getMemberIdForUsernameStatement.simpleQueryForString(db, username.getUsername());
			DebugOptions.endBenchmark(t, "getMemberId(username)");
		}
		return ret;
	}
	
	public String getMemberId(PhoneNumber phone) {
		String ret = null;
		if (phone != null) {
			long t = DebugOptions.startBenchmark();				
			// The phone is bound in its country-code form, so it matches only rows stored in that
			// same form.
			ret = getMemberIdForPhoneStatement.simpleQueryForString(db, phone.getNumberWithCountryCode());
			DebugOptions.endBenchmark(t, "getMemberId(phone)");
		}
		return ret;
	}
	
	/**
	 * Replaces the whole block list atomically. Stored {a, b} and the list [b, c] leave a
	 * unblocked, b blocked and c blocked, with c inserted if it was unknown. A null list unblocks
	 * everyone.
	 */
	public void updateBlockMemberList(List<String> blockedMembers) {
		long t = DebugOptions.startBenchmark();
		db.beginTransaction();
		try {
			resetBlockListStatement.execute(db);
			if (blockedMembers != null) {
				for (String memberId : blockedMembers) {
					setMemberBlocked(memberId, true, false);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		DebugOptions.endBenchmark(t, "updateBlockMemberList");
	}
	
	/**
	 * Builds one TpContact per grouped row of getAllFriendsStatement, in the order the query
	 * returns them.
	 */
	public List<TpContact> getAllFriends() {
		long t = DebugOptions.startBenchmark();
		List<TpContact> result = new ArrayList<TpContact>();
		Iterator<String []> cursor = getAllFriendsStatement.query(db);
		while (cursor.hasNext()) {
			String[] columns = cursor.next();
			result.add(createFriendFromColumns(columns));
		}
		DebugOptions.endBenchmark(t, "createFriends: getAllFriendsWithMemberIds");
		return result;
	}
	
	/**
	 * Skips friends without a member id. The address column takes the SMS contact's address and
	 * the type column takes the contact type, so createFriendFromColumns can rebuild both later.
	 */
	private void insertFriend(TpContact friend) {
	    if (friend != null) {
	        LorlavelMember member = friend.getMember();
	        if (member != null && !Objects.isNullOrEmpty(member.getMemberId())) {
				insertFriendStatement.execute(
	                db, 
	                member.getMemberId(),
	                Objects.toString(member.getUsername()),
				    member.getNickname(),
	                Objects.toString(member.getPhone()),
	                member.getAvatarURL(),
	                Objects.toString(member.getEmail()),
	                member.getAge(),
	                member.getGender(),
			        member.getZip(),
			        member.getCountry(),
			        member.getCity(),
				    friend.getSmsContact().getAddress(),
	                friend.getType(),
	                member.getCompleteness().toString(),
	                member.hasText() ? "1" : "0",
	                member.hasVoice() ? "1" : "0",
	                member.isBlocked() ? "1" : "0");
	        }
	    }
	}

    /**
     * Same fields as insertFriend, in updateFriendStatement's order, with the member id bound last
     * for the where clause.
     */
    private void updateFriend(TpContact friend) {
        if (friend != null) {
            LorlavelMember member = friend.getMember();
            if (member != null && !Objects.isNullOrEmpty(member.getMemberId())) {
                updateFriendStatement.execute(
                    db, 
					Objects.toString(member.getUsername()),
                    member.getNickname(),
                    Objects.toString(member.getPhone()),
                    member.getAvatarURL(),
				    Objects.toString(member.getEmail()),
                    member.getAge(),
                    member.getGender(),
			        member.getZip(),
			        member.getCountry(),
			        member.getCity(),
                    friend.getSmsContact().getAddress(),
                    friend.getType(),
                    member.getCompleteness().toString(),
                    member.hasText() ? "1" : "0",
                    member.hasVoice() ? "1" : "0",
                    member.isBlocked() ? "1" : "0",
                    member.getMemberId());
            }
        }
    }

	/**
	 * Mirrors updateCompleteLorlavelMember for friends: it inserts when getFriend finds nothing,
	 * otherwise it updates unless equals reports a match. No stored values are carried over.
	 */
	private void updateFriend(TpContact friend, boolean benchmark) {
		if (friend != null) {
			LorlavelMember member = friend.getMember();
			String id = member == null ? null : member.getMemberId();
	        if (!Objects.isNullOrEmpty(id)) {
	            long t = DebugOptions.startBenchmark();
	            
                TpContact existingFriend = getFriend(id);
                if (existingFriend == null) {
                    insertFriend(friend);
                } else if (!member.equals(existingFriend)) {
                    updateFriend(friend);
                }
                if (benchmark) {
                    DebugOptions.endBenchmark(t, "updateFriend");
                }
	        }
	    }
	}

    /**
     * Same single-transaction batching as updateCompleteLorlavelMembers.
     */
    public void updateFriends(List<TpContact> friends) {
        if (friends != null && friends.size() != 0) {
            long t = DebugOptions.startBenchmark();
            db.beginTransaction();
            try {
                for (TpContact friend : friends) {
                    updateFriend(friend, false);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            DebugOptions.endBenchmark(t, "updateFriends");
        }
    }
	
	/**
	 * Requires exactly 17 columns, otherwise it returns null. Columns 11 and 12 are not member
	 * fields: the address is resolved to an SMS contact through the application object, and the
	 * type is parsed with TpContactType.valueOf, which throws on an unknown name.
	 */
	private TpContact createFriendFromColumns(String [] columns) {
		TpContact friend = null;
		if (columns != null &&
				columns.length == 17) {
			LorlavelMember member = new LorlavelMember(columns[0]);
			member.setUsername(Username.parseFromServer(columns[1]));
			member.setNickname(columns[2]);
			member.setPhone(PhoneNumber.parse(columns[3]));
			member.setAvatarURL(columns[4]);
			member.setEmail(EmailAddress.parse(columns[5]));
			member.setAge(columns[6]);
			member.setGender(columns[7]);
			member.setZip(columns[8]);
			member.setCountry(columns[9]);
			member.setCity(columns[10]);
			member.setCompleteness(LorlavelMember.Completeness.valueOf(columns[13]));
			member.setHasText("1".equals(columns[14]));
			member.setHasVoice("1".equals(columns[15]));
			member.setBlocked("1".equals(columns[16]));
			friend = new TpContact(BaseApp.getBaseApplication().getSMSContacts().getSMSContactForPhoneOrEmail(columns[11], null),
					member, TpContact.TpContactType.valueOf(columns[12]));
		}
		return friend;
	}
	
	/**
	 * Counts every friend row, including rows that share a member id.
	 */
	public int getNumKnownFriends() {
		return (int) getNumKnownFriendsStatement.simpleQueryForLong(db);
	}
	
	public boolean isKnownFriend(String memberId) {
		return isKnownFriend(memberId, true);
	}

	/**
	 * Same pattern as isKnownMember, run against friends_cache.
	 */
	private boolean isKnownFriend(String memberId, boolean benchmark) {
		boolean result = false;
	    if (!Objects.isNullOrEmpty(memberId)) {
	        long t = DebugOptions.startBenchmark();
	        result = isKnownFriendStatement.simpleQueryForLong(db, memberId) != 0;
	        if (benchmark) {
                DebugOptions.endBenchmark(t, "isKnownFriend");
            }
	    }
	    return result;
	}
	
	public TpContact getFriend(String memberId) {
		TpContact friend = null;
		if (!Objects.isNullOrEmpty(memberId)){
			long t = DebugOptions.startBenchmark();				
			String [] columns = getFriendStatement.queryOneRow(db, memberId);
			friend = createFriendFromColumns(columns);
			DebugOptions.endBenchmark(t, "getFriend");
		}
		return friend;
	}
	
	/**
	 * Adapter filtering calls runQuery with the typed text, which is bound to ?1 of the member
	 * name search; the returned cursor belongs to the adapter.
	 */
	public FilterQueryProvider getKnownMemberByNameFilter() {
		return new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return getKnownMemberByNameStatement.rawQuery(db, constraint.toString());
			}
		};
	}

	/**
	 * The constant's name is stored as the contentType text of flagged rows.
	 */
	public enum FlaggedContentType {
		kGCacheFlagPictureURL
	}

	public void flagUserContent(String content, FlaggedContentType contentType) {
		// Empty content is ignored. Each call builds a one-off statement, runs it and closes it,
		// with severity fixed at 1. Because flaggedContent has no unique content column, flagging
		// the same content twice adds a second row.
		if (content.length() > 0) {
			String sql = "insert or replace into flaggedContent(content, severity, contentType) values (?, 1, ?)";
			LazySQLiteStatement flagContentStmt = new LazySQLiteStatement(sql);
			flagContentStmt.execute(db, content, contentType.toString());
			flagContentStmt.close();
		}
	}

	public boolean isUserContentFlagged(String content, FlaggedContentType contentType) {
		boolean flagged = false;
		if (content.length() > 0) {
			String sql = "select count(severity) from flaggedContent where content=? and contentType=?";
			LazySQLiteStatement flagContentStmt = new LazySQLiteStatement(sql);
			// Counts matching rows, so one or more flags of this type for this content make the
			// result true.
			long count = flagContentStmt.simpleQueryForLong(db, content, contentType.toString());
			flagContentStmt.close();
			if (count > 0) {
				flagged = true;
			}
		}
		return flagged;
	}

	public List<String> getAllFlaggedContent(FlaggedContentType contentType) {
		List<String> flaggedContent = new ArrayList<String>();
		// The enum name is placed inside quotes in the SQL text; only rows with severity above 0
		// are returned.
		String sql = "select content from flaggedContent where severity > 0 and contentType='" + contentType.toString() + "'";
		LazySQLiteStatement flagContentStmt = new LazySQLiteStatement(sql);
		Iterator<String[]> iterator = flagContentStmt.query(db);

		// clean up our statement
		flagContentStmt.close();

		// Gathers the content column of each returned row into the result list.
		while (iterator.hasNext()) {
			String[] columns = iterator.next();
			flaggedContent.add(columns[0]);
		}
		return flaggedContent;
	}
	
}
