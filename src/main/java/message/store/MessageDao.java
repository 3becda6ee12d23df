/*
 * Gives create, read, update and delete helpers over three tables through one MessageDbHelper:
 * message categories matched by id and unit id, message profiles matched by id and user uid, and
 * message bodies matched by message id. Each method asks the helper for a database on every call,
 * prints and swallows any exception, and returns its default: 0 for writes and counts, null for
 * single-row queries, and an empty or partly filled list for list queries. Cursors are closed in
 * finally blocks whether or not the read succeeds.
 */
package message.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.messagecenter.MessageBody;
import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageProfile;

import message.store.MessageContract.CategoryColumns;
import message.store.MessageContract.MessageBodyColumns;
import message.store.MessageContract.ProfileColumns;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	/**
	 * Created once per DAO. Each method gets a readable or writable database from it rather than
	 * holding one open in a field.
	 */
	public MessageDbHelper helper;
	
	public MessageDao(Context context) {
		helper = new MessageDbHelper(context);
	}
	
	
	/**
	 * 新增消息分类
	 */
	public long insertCategory(MessageCategory category){
		// A null category is rejected before any database work and reported as 0, the same value
		// an exception leaves. SQLiteDatabase.insert reports its own failed insert as -1.
		if (category == null) {
			return 0;
		}
		long rowId = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(CategoryColumns.ID_COLUMN, category.getId());
			values.put(CategoryColumns.NAME_COLUMN, category.getName());
			values.put(CategoryColumns.NEED_LOGIN_COLUMN, category.getNeedLogin());
			values.put(CategoryColumns.UNIT_ID_COLUMN, category.getUnitId());
			// The id column is passed as nullColumnHack, which SQLite only uses when values is
			// empty. That cannot happen here because all four columns are always put.
			rowId = helper.getWritableDatabase().insert(CategoryColumns.TABLE, CategoryColumns.ID_COLUMN, values);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return rowId;
	}
	
	/**
	 * 更新消息分类
	 */
	public int updateCategory(MessageCategory category){
		// There is no null check here. A null category throws at getId inside the try and is
		// reported as 0 like any other failure.
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(CategoryColumns.ID_COLUMN, category.getId());
			values.put(CategoryColumns.NAME_COLUMN, category.getName());
			values.put(CategoryColumns.NEED_LOGIN_COLUMN, category.getNeedLogin());
			values.put(CategoryColumns.UNIT_ID_COLUMN, category.getUnitId());
			// Rows are matched on both id and unit id, so the same category id can exist once per
			// unit. The int id becomes text with +"" because selection arguments are strings.
			// Returns the number of changed rows, 0 when none match.
			count = helper.getWritableDatabase().update(CategoryColumns.TABLE, values, 
					CategoryColumns.ID_COLUMN + " = ? AND " + CategoryColumns.UNIT_ID_COLUMN + " = ? ", new String[]{category.getId()+"",category.getUnitId()});
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return count;
	}
	
	/**
	 * 根据分类id和unitId查询消息分类
	 */
	public MessageCategory queryCategory(int cataId, String uinitId){
		MessageCategory category = null;
		Cursor cursor = null;
		try {
			// Only the first matching row is read. Any further rows with the same id and unit id
			// are ignored.
			cursor = helper.getReadableDatabase().query(CategoryColumns.TABLE, CategoryColumns.PROJECTION, 
					CategoryColumns.ID_COLUMN + " = ? AND " + CategoryColumns.UNIT_ID_COLUMN + " = ? ", new String[]{cataId+"",uinitId}, null, null, null);
			if (cursor.moveToNext()) {
				category = new MessageCategory();
				// Columns are found by name through getColumnIndex, so PROJECTION order does not
				// matter. Every column read here must be in PROJECTION, though.
				category.setId(cursor.getInt(cursor.getColumnIndex(CategoryColumns.ID_COLUMN)));
				category.setName(cursor.getString(cursor.getColumnIndex(CategoryColumns.NAME_COLUMN)));
				category.setNeedLogin(cursor.getInt(cursor.getColumnIndex(CategoryColumns.NEED_LOGIN_COLUMN)));
				category.setUnitId(cursor.getString(cursor.getColumnIndex(CategoryColumns.UNIT_ID_COLUMN)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return category;
	}
	
	/**
	 * 根据unitId删除消息分类
	 */
	public int deleteCategoriesByUnit(String uinitId){
		int count = 0;
		try {
			// Removes every category of the unit. Profiles and bodies of those categories stay in
			// their own tables.
			count = helper.getWritableDatabase().delete(CategoryColumns.TABLE, CategoryColumns.UNIT_ID_COLUMN + " = ? ", new String[]{uinitId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 查询相关unit的消息分类列表
	 */
	public List<MessageCategory> listCategories(String uinitId){
		// The list is never null: nothing matching or a failed query gives an empty list. If an
		// exception hits mid-loop, rows read before it are kept.
		List<MessageCategory> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().query(CategoryColumns.TABLE, CategoryColumns.PROJECTION, 
					CategoryColumns.UNIT_ID_COLUMN + " = ? ", new String[]{uinitId}, null, null, null);
			while(cursor.moveToNext()){
				MessageCategory category = new MessageCategory();
				category.setId(cursor.getInt(cursor.getColumnIndex(CategoryColumns.ID_COLUMN)));
				category.setName(cursor.getString(cursor.getColumnIndex(CategoryColumns.NAME_COLUMN)));
				category.setNeedLogin(cursor.getInt(cursor.getColumnIndex(CategoryColumns.NEED_LOGIN_COLUMN)));
				category.setUnitId(cursor.getString(cursor.getColumnIndex(CategoryColumns.UNIT_ID_COLUMN)));
				list.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 新增消息概要
	 */
	public long insertProfile(MessageProfile profile){
		// As with categories, a null profile returns 0 without touching the database.
		if (profile == null) {
			return 0;
		}
		long rowId = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(ProfileColumns.ID_COLUMN, profile.getId());
			values.put(ProfileColumns.UID_COLUMN, profile.getUid());
			values.put(ProfileColumns.CATA_ID_COLUMN, profile.getCataid());
			values.put(ProfileColumns.TYPE_ID_COLUMN, profile.getTypeid());
			values.put(ProfileColumns.TYPE_NAME_COLUMN, profile.getTypename());
			values.put(ProfileColumns.TITLE_COLUMN, profile.getTitle());
			values.put(ProfileColumns.SENDER_COLUMN, profile.getSender());
			values.put(ProfileColumns.SENDER_NAME_COLUMN, profile.getSendername());
			values.put(ProfileColumns.SEND_TIME_COLUMN, profile.getSendtime());
			values.put(ProfileColumns.END_TIME_COLUMN, profile.getEndtime());
			values.put(ProfileColumns.UPDATE_TIME_COLUMN, profile.getUpdatetime());
			values.put(ProfileColumns.DESCRIPTION_COLUMN, profile.getDescription());
			values.put(ProfileColumns.BODY_COLUMN, profile.getBody());
			values.put(ProfileColumns.LOGO_IMG_COLUMN, profile.getLogoimg());
			values.put(ProfileColumns.INVALID_COLUMN, profile.getInvaild());
			values.put(ProfileColumns.UNREAD_COLUMN, profile.getUnread());
			// The insert does not look for an existing row with the same id and uid. Whether a
			// duplicate is rejected depends on the table's constraints, and a rejected insert
			// returns -1.
			rowId = helper.getWritableDatabase().insert(ProfileColumns.TABLE, ProfileColumns.ID_COLUMN, values);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return rowId;
	}
	
	/**
	 * 更新消息概要
	 */
	public int updateProfile(MessageProfile profile){
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(ProfileColumns.ID_COLUMN, profile.getId());
			values.put(ProfileColumns.UID_COLUMN, profile.getUid());
			values.put(ProfileColumns.CATA_ID_COLUMN, profile.getCataid());
			values.put(ProfileColumns.TYPE_ID_COLUMN, profile.getTypeid());
			values.put(ProfileColumns.TYPE_NAME_COLUMN, profile.getTypename());
			values.put(ProfileColumns.TITLE_COLUMN, profile.getTitle());
			values.put(ProfileColumns.SENDER_COLUMN, profile.getSender());
			values.put(ProfileColumns.SENDER_NAME_COLUMN, profile.getSendername());
			values.put(ProfileColumns.SEND_TIME_COLUMN, profile.getSendtime());
			values.put(ProfileColumns.END_TIME_COLUMN, profile.getEndtime());
			values.put(ProfileColumns.UPDATE_TIME_COLUMN, profile.getUpdatetime());
			values.put(ProfileColumns.DESCRIPTION_COLUMN, profile.getDescription());
			values.put(ProfileColumns.BODY_COLUMN, profile.getBody());
			values.put(ProfileColumns.LOGO_IMG_COLUMN, profile.getLogoimg());
			values.put(ProfileColumns.INVALID_COLUMN, profile.getInvaild());
			values.put(ProfileColumns.UNREAD_COLUMN, profile.getUnread());
			// The update matches on id and uid, like queryProfile, so rows of other users that
			// share the id are left alone.
			count = helper.getWritableDatabase().update(ProfileColumns.TABLE, values, 
					ProfileColumns.ID_COLUMN + " = ? AND " + ProfileColumns.UID_COLUMN + " = ? ", new String[]{profile.getId()+"", profile.getUid()});
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return count;
	}
	
	/**
	 * 根据id和用户uid查询消息概要
	 */
	public MessageProfile queryProfile(String msgId, String uid){
		// Filters on the same id and uid pair that updateProfile matches on, so a read after an
		// update sees that user's copy only.
		MessageProfile profile = null;
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().query(ProfileColumns.TABLE, ProfileColumns.PROJECTION, 
					ProfileColumns.ID_COLUMN + " = ? AND " + ProfileColumns.UID_COLUMN + " = ? ", new String[]{msgId+"",uid}, null, null, null);
			// Only the first row is read, since id plus uid is expected to pick at most one.
			if (cursor.moveToNext()) {
				profile = new MessageProfile();
				profile.setId(cursor.getString(cursor.getColumnIndex(ProfileColumns.ID_COLUMN)));
				profile.setUid(cursor.getString(cursor.getColumnIndex(ProfileColumns.UID_COLUMN)));
				profile.setCataid(cursor.getInt(cursor.getColumnIndex(ProfileColumns.CATA_ID_COLUMN)));
				profile.setTypeid(cursor.getInt(cursor.getColumnIndex(ProfileColumns.TYPE_ID_COLUMN)));
				profile.setTypename(cursor.getString(cursor.getColumnIndex(ProfileColumns.TYPE_NAME_COLUMN)));
				profile.setTitle(cursor.getString(cursor.getColumnIndex(ProfileColumns.TITLE_COLUMN)));
				profile.setSender(cursor.getString(cursor.getColumnIndex(ProfileColumns.SENDER_COLUMN)));
				profile.setSendername(cursor.getString(cursor.getColumnIndex(ProfileColumns.SENDER_NAME_COLUMN)));
				profile.setSendtime(cursor.getLong(cursor.getColumnIndex(ProfileColumns.SEND_TIME_COLUMN)));
				profile.setEndtime(cursor.getLong(cursor.getColumnIndex(ProfileColumns.END_TIME_COLUMN)));
				profile.setUpdatetime(cursor.getLong(cursor.getColumnIndex(ProfileColumns.UPDATE_TIME_COLUMN)));
				profile.setDescription(cursor.getString(cursor.getColumnIndex(ProfileColumns.DESCRIPTION_COLUMN)));
				profile.setBody(cursor.getString(cursor.getColumnIndex(ProfileColumns.BODY_COLUMN)));
				profile.setLogoimg(cursor.getString(cursor.getColumnIndex(ProfileColumns.LOGO_IMG_COLUMN)));
				profile.setInvaild(cursor.getInt(cursor.getColumnIndex(ProfileColumns.INVALID_COLUMN)));
				profile.setUnread(cursor.getInt(cursor.getColumnIndex(ProfileColumns.UNREAD_COLUMN)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return profile;
	}
	
	/**
	 * 删除相关分类的消息概要
	 */
	public int deleteProfilesByCata(int categoryId){
		int count = 0;
		try {
			// Deletes by category alone, across every uid, unlike listProfiles, which also filters
			// by uid.
			count = helper.getWritableDatabase().delete(ProfileColumns.TABLE, 
					ProfileColumns.CATA_ID_COLUMN + " = ? ", new String[]{categoryId+""});
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return count;
	}
	
	/**
	 * 查询相关分类的消息概要列表(按发送时间降序排列)
	 */
	public List<MessageProfile> listProfiles(int cataId, String uid){
		List<MessageProfile> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Rows are filtered by both category and uid and sorted newest send time first. For
			// example, send times 300, 100, 200 come back as 300, 200, 100.
			cursor = helper.getReadableDatabase().query(ProfileColumns.TABLE, ProfileColumns.PROJECTION, 
					ProfileColumns.CATA_ID_COLUMN + " = ? AND " + ProfileColumns.UID_COLUMN + " = ? ", new String[]{cataId+"",uid}, 
					null, null, ProfileColumns.SEND_TIME_COLUMN + " DESC");
			while(cursor.moveToNext()){
				MessageProfile profile = new MessageProfile();
				profile.setId(cursor.getString(cursor.getColumnIndex(ProfileColumns.ID_COLUMN)));
				profile.setUid(cursor.getString(cursor.getColumnIndex(ProfileColumns.UID_COLUMN)));
				profile.setCataid(cursor.getInt(cursor.getColumnIndex(ProfileColumns.CATA_ID_COLUMN)));
				profile.setTypeid(cursor.getInt(cursor.getColumnIndex(ProfileColumns.TYPE_ID_COLUMN)));
				profile.setTypename(cursor.getString(cursor.getColumnIndex(ProfileColumns.TYPE_NAME_COLUMN)));
				profile.setTitle(cursor.getString(cursor.getColumnIndex(ProfileColumns.TITLE_COLUMN)));
				profile.setSender(cursor.getString(cursor.getColumnIndex(ProfileColumns.SENDER_COLUMN)));
				profile.setSendername(cursor.getString(cursor.getColumnIndex(ProfileColumns.SENDER_NAME_COLUMN)));
				profile.setSendtime(cursor.getLong(cursor.getColumnIndex(ProfileColumns.SEND_TIME_COLUMN)));
				profile.setEndtime(cursor.getLong(cursor.getColumnIndex(ProfileColumns.END_TIME_COLUMN)));
				profile.setUpdatetime(cursor.getLong(cursor.getColumnIndex(ProfileColumns.UPDATE_TIME_COLUMN)));
				profile.setDescription(cursor.getString(cursor.getColumnIndex(ProfileColumns.DESCRIPTION_COLUMN)));
				profile.setBody(cursor.getString(cursor.getColumnIndex(ProfileColumns.BODY_COLUMN)));
				profile.setLogoimg(cursor.getString(cursor.getColumnIndex(ProfileColumns.LOGO_IMG_COLUMN)));
				profile.setInvaild(cursor.getInt(cursor.getColumnIndex(ProfileColumns.INVALID_COLUMN)));
				profile.setUnread(cursor.getInt(cursor.getColumnIndex(ProfileColumns.UNREAD_COLUMN)));
				list.add(profile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 获取消息的总数目
	 */
	public long countProfiles(){
		long count = 0;
		Cursor cursor = null;
		try {
			// Counts profile rows of every user and category. COUNT of the id column skips rows
			// whose id is NULL. The result column is aliased c so it can be found by name below.
			cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(" + ProfileColumns.ID_COLUMN + ") c FROM " + ProfileColumns.TABLE, null);
			if (cursor.moveToNext()) {
				// COUNT yields exactly one row even for an empty table, where it holds 0. The
				// value is read with getInt and widened to the long result.
				count = cursor.getInt(cursor.getColumnIndex("c"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 删除消息表中所有记录
	 */
	public int deleteAllProfiles(){
		int count = 0;
		try {
			// A null where clause removes every profile row of every user and category.
			count = helper.getWritableDatabase().delete(ProfileColumns.TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return count;
	}
	
	/**
	 * 新增消息详情
	 */
	public long insertBody(MessageBody body){
		// A null body is rejected up front and reported as 0.
		if (body == null) {
			return 0;
		}
		long rowId = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(MessageBodyColumns.CATE_ID_COLUMN, body.getCateId());
			values.put(MessageBodyColumns.MSG_ID_COLUMN, body.getMsgId());
			values.put(MessageBodyColumns.TYPE_ID_COLUMN, body.getTypeId());
			values.put(MessageBodyColumns.BODY_COLUMN, body.getBody());
			// The message id column is the nullColumnHack. As with categories, values is never
			// empty here, so SQLite does not use it.
			rowId = helper.getWritableDatabase().insert(MessageBodyColumns.TABLE, MessageBodyColumns.MSG_ID_COLUMN, values);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return rowId;
	}
	
	/**
	 * 根据消息id查询消息详情表
	 */
	public MessageBody queryBodyByMsgId(String msgId){
		MessageBody body = null;
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().query(MessageBodyColumns.TABLE, MessageBodyColumns.PROJECTION, 
					MessageBodyColumns.MSG_ID_COLUMN + " = ? ", new String[]{msgId+""}, null, null, null);
			// Only the first matching row is read. If the same message id was inserted more than
			// once, later rows are ignored.
			if (cursor.moveToNext()) {
				body = new MessageBody();
				body.setCateId(cursor.getInt(cursor.getColumnIndex(MessageBodyColumns.CATE_ID_COLUMN)));
				body.setMsgId(cursor.getString(cursor.getColumnIndex(MessageBodyColumns.MSG_ID_COLUMN)));
				body.setTypeId(cursor.getInt(cursor.getColumnIndex(MessageBodyColumns.TYPE_ID_COLUMN)));
				body.setBody(cursor.getString(cursor.getColumnIndex(MessageBodyColumns.BODY_COLUMN)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return body;
	}
	
	/**
	 * 根据分类id删除消息详情
	 */
	public int deleteBodiesByCate(int cateId){
		int count = 0;
		try {
			// Touches only the body table. Profiles of the category stay unless
			// deleteProfilesByCata is also called.
			count = helper.getWritableDatabase().delete(MessageBodyColumns.TABLE, MessageBodyColumns.CATE_ID_COLUMN + " = ? ", new String[]{cateId+""});
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return count;
	}
}
