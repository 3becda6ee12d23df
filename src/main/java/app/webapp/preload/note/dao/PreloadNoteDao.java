/*
 * Room DAO for the PreloadNote table: reads a version or a whole row by noteId, inserts a row, and
 * deletes rows by creation time.
 */
package app.webapp.preload.note.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

/**
 * insertNote replaces a conflicting row instead of failing, and deleteNotesBefore removes only
 * rows whose createTime is strictly below the given time.
 */
@Dao
public interface PreloadNoteDao {

    /**
     * 获取版本号
     */
    @Query("select version from PreloadNote where noteId=:noteId")
    int getNoteVersion(String noteId);

    /**
     * 插入一条笔记数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNote(PreloadNote preloadNote);

    /**
     * 查询一条笔记数据
     */
    @Query("select * from PreloadNote where noteId=:noteId")
    PreloadNote getNote(String noteId);

    /**
     * 删除指定时间之前的所有笔记数据
     */
    @Query("delete from PreloadNote where createTime<:time")
    void deleteNotesBefore(long time);
}
