/*
 * Selects audio files for a file browser and looks up their media store metadata. accept lets
 * every directory through and admits a plain file only when it is under maxSize and isAudioFile
 * matches its .mp3, .amr or .aac ending, ignoring case. Separately, queryAudioItem asks the
 * external audio media table for the row whose data path equals the given path and copies that
 * row's columns into an AudioItem.
 */
package app.attachment.popup;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.bookshelf.imports.AudioItem;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter {

    /**
     * Size limit in bytes: 50 * 1024 * 1024 = 52,428,800. A file of exactly this length is
     * rejected because accept uses a strict less-than.
     */
    public long maxSize = 50 * 1024 * 1024;

    @SuppressLint("DefaultLocale")
    public static boolean isAudioFile(File file) {
        // Lower-casing the absolute path makes "SONG.MP3" match ".mp3". Only the ending is
        // checked; the file's content is never inspected.
        if (file.getAbsolutePath().toLowerCase().endsWith(".mp3") ||
                file.getAbsolutePath().toLowerCase().endsWith(".amr") ||
                file.getAbsolutePath().toLowerCase().endsWith(".aac")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean accept(File pathname) {
        // An oversized file fails this test and then fails the isDirectory branch too, so it ends
        // at false.
        if (pathname.isFile() && pathname.length() < maxSize) {
            if (isAudioFile(pathname)) {
                return true;
            }
        } else if (pathname.isDirectory()) {
            // A directory is accepted whatever its name, so callers can walk into it.
            return true;
        }
        return false;
    }

    public static AudioItem queryAudioItem(Context context, String filePath) {
        ContentResolver contentResolver = context.getContentResolver();
        // 1 查询音频资源
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{filePath}, null);
        // A null cursor gives the same null result as a query with no matching row.
        if (cursor == null) return null;
        AudioItem audioItem = null;
        // Only the first matching row is read, and any other rows with the same path are ignored.
        // When no row matches, audioItem stays null.
        if (cursor != null && cursor.moveToFirst()) {
            audioItem = new AudioItem();

            // 获取音频的id
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            // 获取音频的标题
            String name = cursor.getString(cursor.getColumnIndex(
                    MediaStore.Audio.Media.TITLE));
            // 获取音频的艺术家
            String artist = cursor.getString(cursor.getColumnIndex(
                    MediaStore.Audio.Media.ARTIST));
            // Replaces the media store's "<unknown>" artist placeholder with a Chinese label
            // meaning "unknown artist".
            if ("<unknown>".equals(artist)) {
                artist = "未知艺术家";
            }
            // 获取音频的专辑
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

            // 获取音频的路径
            String url = cursor.getString(cursor.getColumnIndex(
                    MediaStore.Audio.Media.DATA));
            // 获取音频的大小
            long size = cursor.getLong(
                    cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            // 获取音频的显示名称
            String displayName = cursor.getString(
                    cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            audioItem.setTitle(name);
            audioItem.setArrtist(artist);
            audioItem.setAlbum(album);
            audioItem.setSize(size);
            audioItem.setUrl(url);
            audioItem.setName(displayName);
            audioItem.setId(id);
        }
        // The cursor is closed on both the found and the not-found paths. The earlier null return
        // keeps close from being called on null.
        cursor.close();
        return audioItem;
    }
}
