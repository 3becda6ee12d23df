/*
 * Moves DalneTiaFile1 rows, each with an optional FolderShare and its optional Rw, to and from the
 * 41 columns of cloud_belrafen through one RoomDatabase. The constructor prepares a reusable
 * INSERT OR REPLACE adapter and a shared DELETE statement. insertFiles and deleteFiles then use
 * these inside their own transactions. queryFiles binds its three keys once and returns LiveData
 * whose compute step reruns the SELECT after every change to the table. On write the nested share
 * objects are flattened into prefixed columns; on read they are rebuilt only when some of those
 * columns hold a value, so a null share survives the round trip.
 */
package dalnetia.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FolderShare;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room-style implementation of DalneTiaDao; column names and bind positions here must match the
 * cloud_belrafen schema and the entity's getters exactly.
 */
public class DalneTiaDaoImpl implements DalneTiaDao {
    /**
     * Shared by all three methods; transactions, cursor queries and the invalidation tracker all
     * come from this one database.
     */
    public final RoomDatabase __db;
    /**
     * Built once in the constructor and reused for every insertFiles call; it binds each entity
     * into the same prepared INSERT OR REPLACE.
     */
    public final EntityInsertionAdapter __insertionAdapterOfDalneTiaFile;
    /**
     * Pooled DELETE statement that deleteFiles must acquire and later release, which the finally
     * block there ensures.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteFiles;

    /**
     * Only creates the two statement holders; no SQL runs until a DAO method is called.
     */
    public DalneTiaDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDalneTiaFile = new EntityInsertionAdapter<DalneTiaFile1>(__db) {
            // The 41 columns listed here map one to one, in order, to placeholders 1 to 41 in
            // bind, so adding or moving a column means changing both this list and every later
            // bind position.
            public String createQuery() {
                return "INSERT OR REPLACE INTO `cloud_belrafen`(`puid`,`size`,`uploadDate`,`crc`,`isfile`,`name`,`resid`,`objectId`,`downUrl`,`parentPath`,`isempty`,`suffix`,`thumbnail`,`local_path`,`preview`,`restype`,`filetype`,`filepath`,`cfid`,`cloudUserId`,`cloudType`,`sort`,`topsort`,`extinfo`,`duration`,`restypevalue`,`folder_share_owner`,`folder_share_restype`,`folder_share_fType`,`folder_share_weburl`,`folder_share_name`,`folder_share_shareid`,`folder_share_end`,`folder_share_type`,`folder_share_begin`,`folder_share_folder_share_rw_joinpage`,`folder_share_folder_share_rw_inviteCode`,`folder_share_folder_share_rw_shareid`,`folder_share_folder_share_rw_startTime`,`folder_share_folder_share_rw_endTime`,`folder_share_folder_share_rw_resid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds every one of the 41 positions for each entity, using bindNull for null
            // strings. The adapter reuses one statement for the whole list, so a position left
            // unbound could carry the previous entity's value into the next row.
            public void bind(SupportSQLiteStatement stmt, DalneTiaFile1 value) {
                if (value.getPuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPuid());
                }
                if (value.getSize() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSize());
                }
                if (value.getUploadDate() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUploadDate());
                }
                if (value.getCrc() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCrc());
                }
                // Booleans are stored as 1 or 0 and turned back by getInt != 0 in queryFiles, so
                // isfile true becomes 1, and any non-zero stored value reads back as true.
                stmt.bindLong(5, (long) (value.isIsfile() ? 1 : 0));
                if (value.getName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getName());
                }
                if (value.getResid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getResid());
                }
                if (value.getObjectId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getObjectId());
                }
                if (value.getDownUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDownUrl());
                }
                if (value.getParentPath() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getParentPath());
                }
                stmt.bindLong(11, (long) (value.isIsempty() ? 1 : 0));
                if (value.getSuffix() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSuffix());
                }
                if (value.getThumbnail() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getThumbnail());
                }
                if (value.getLocal_path() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getLocal_path());
                }
                if (value.getPreview() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPreview());
                }
                if (value.getRestype() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getRestype());
                }
                if (value.getFiletype() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getFiletype());
                }
                if (value.getFilepath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getFilepath());
                }
                // Positions 19, 20 and 21 hold cfid, cloudUserId and cloudType, the three values
                // queryFiles and deleteFiles filter on. A row inserted with a null cfid or
                // cloudUserId can never be matched by those methods.
                if (value.getCfid() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getCfid());
                }
                if (value.getCloudUserId() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getCloudUserId());
                }
                // Numeric fields get no null check: cloudType and topsort are widened from int,
                // sort and duration go straight to bindLong, and each always lands as a number.
                stmt.bindLong(21, (long) value.getCloudType());
                stmt.bindLong(22, value.getSort());
                stmt.bindLong(23, (long) value.getTopsort());
                if (value.getExtinfo() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getExtinfo());
                }
                stmt.bindLong(25, value.getDuration());
                if (value.getRestypevalue() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getRestypevalue());
                }
                // The embedded share occupies positions 27 to 35 and its Rw positions 36 to 41. A
                // null share binds all fifteen as NULL, which queryFiles later reads back as no
                // share at all.
                FolderShare folderShare = value.getShareInfo();
                if (folderShare != null) {
                    if (folderShare.getOwner() == null) {
                        stmt.bindNull(27);
                    } else {
                        stmt.bindString(27, folderShare.getOwner());
                    }
                    if (folderShare.getRestype() == null) {
                        stmt.bindNull(28);
                    } else {
                        stmt.bindString(28, folderShare.getRestype());
                    }
                    if (folderShare.getFType() == null) {
                        stmt.bindNull(29);
                    } else {
                        stmt.bindString(29, folderShare.getFType());
                    }
                    if (folderShare.getWeburl() == null) {
                        stmt.bindNull(30);
                    } else {
                        stmt.bindString(30, folderShare.getWeburl());
                    }
                    if (folderShare.getName() == null) {
                        stmt.bindNull(31);
                    } else {
                        stmt.bindString(31, folderShare.getName());
                    }
                    if (folderShare.getShareid() == null) {
                        stmt.bindNull(32);
                    } else {
                        stmt.bindString(32, folderShare.getShareid());
                    }
                    if (folderShare.getEnd() == null) {
                        stmt.bindNull(33);
                    } else {
                        stmt.bindString(33, folderShare.getEnd());
                    }
                    if (folderShare.getType() == null) {
                        stmt.bindNull(34);
                    } else {
                        stmt.bindString(34, folderShare.getType());
                    }
                    // begin is always bound as a number when a share exists, so column 35 is never
                    // NULL for such a row. queryFiles will therefore rebuild a FolderShare for it
                    // even when every string field of the share was null.
                    stmt.bindLong(35, folderShare.getBegin());
                    FolderShare.Rw rw = folderShare.getRw();
                    // A null Rw clears only positions 36 to 41; the share's own fields bound above
                    // stay as they are.
                    if (rw != null) {
                        if (rw.getJoinpage() == null) {
                            stmt.bindNull(36);
                        } else {
                            stmt.bindString(36, rw.getJoinpage());
                        }
                        if (rw.getInviteCode() == null) {
                            stmt.bindNull(37);
                        } else {
                            stmt.bindString(37, rw.getInviteCode());
                        }
                        if (rw.getShareid() == null) {
                            stmt.bindNull(38);
                        } else {
                            stmt.bindString(38, rw.getShareid());
                        }
                        // startTime and endTime are always bound as numbers, so any stored Rw
                        // comes back as a non-null Rw in queryFiles, even one whose string fields
                        // were all null.
                        stmt.bindLong(39, rw.getStartTime());
                        stmt.bindLong(40, rw.getEndTime());
                        if (rw.getResid() == null) {
                            stmt.bindNull(41);
                        } else {
                            stmt.bindString(41, rw.getResid());
                        }
                    } else {
                        stmt.bindNull(36);
                        stmt.bindNull(37);
                        stmt.bindNull(38);
                        stmt.bindNull(39);
                        stmt.bindNull(40);
                        stmt.bindNull(41);
                    }
                } else {
                    stmt.bindNull(27);
                    stmt.bindNull(28);
                    stmt.bindNull(29);
                    stmt.bindNull(30);
                    stmt.bindNull(31);
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                    stmt.bindNull(39);
                    stmt.bindNull(40);
                    stmt.bindNull(41);
                }
            }
        };
        // Uses the same three-key filter as queryFiles; the SharedSQLiteStatement compiles it once
        // and hands it to one caller at a time.
        this.__preparedStmtOfDeleteFiles = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM cloud_belrafen WHERE cloudUserId = ? AND cloudType = ? AND cfid = ?";
            }
        };
    }

    /**
     * Runs the whole list in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every row already written, so the table never holds
     * half a batch. An empty list commits an empty transaction. A row that clashes with an
     * existing one on a unique or primary key replaces it rather than failing.
     */
    public void insertFiles(List<DalneTiaFile1> list) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDalneTiaFile.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Binds the three keys into a pooled query once. The returned LiveData reuses that same bound
     * query on every recompute, which is why it is released only when the LiveData object is
     * finalized rather than after the first read.
     */
    public LiveData<List<DalneTiaFile1>> queryFiles(String cloudUserId, int cloudType, String cfid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cloud_belrafen WHERE cloudUserId = ? AND cloudType = ? AND cfid = ?", 3);
        if (cloudUserId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, cloudUserId);
        }
        _statement.bindLong(2, (long) cloudType);
        if (cfid == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, cfid);
        }
        return new ComputableLiveData<List<DalneTiaFile1>>() {
            // Created lazily on the first compute and held in this field because the tracker keeps
            // only a weak reference; dropping the field would let the observer be collected, and
            // updates would stop.
            public InvalidationTracker.Observer _observer;

            // Returns the pooled query only when this LiveData object is garbage collected, since
            // every compute still needs it bound.
            public void finalize() {
                _statement.release();
            }

            // Runs on a background executor whenever the LiveData is active and has been
            // invalidated. The first run also registers the table observer, and each run re-reads
            // the full result set from scratch.
            public List<DalneTiaFile1> compute() {
                if (this._observer == null) {
                    // Any write to cloud_belrafen invalidates this LiveData, even a write to rows for
                    // another user or folder, and that triggers a fresh compute.
                    this._observer = new InvalidationTracker.Observer("cloud_belrafen", new String[0]) {
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(this._observer);
                }
                // The cursor is closed in the finally block on every path, including when a column
                // lookup throws.
                Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up by name once per compute, so the column order
                    // of SELECT * does not matter. A missing column throws
                    // IllegalArgumentException, and no list is produced.
                    int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
                    int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    int _cursorIndexOfUploadDate = _cursor.getColumnIndexOrThrow("uploadDate");
                    int _cursorIndexOfCrc = _cursor.getColumnIndexOrThrow("crc");
                    int _cursorIndexOfIsfile = _cursor.getColumnIndexOrThrow("isfile");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfResid = _cursor.getColumnIndexOrThrow("resid");
                    int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
                    int _cursorIndexOfDownUrl = _cursor.getColumnIndexOrThrow("downUrl");
                    int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parentPath");
                    int _cursorIndexOfIsempty = _cursor.getColumnIndexOrThrow("isempty");
                    int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
                    int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
                    int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("local_path");
                    int _cursorIndexOfPreview = _cursor.getColumnIndexOrThrow("preview");
                    int _cursorIndexOfRestype = _cursor.getColumnIndexOrThrow("restype");
                    int _cursorIndexOfFiletype = _cursor.getColumnIndexOrThrow("filetype");
                    int _cursorIndexOfFilepath = _cursor.getColumnIndexOrThrow("filepath");
                    int _cursorIndexOfCfid = _cursor.getColumnIndexOrThrow("cfid");
                    int _cursorIndexOfCloudUserId = _cursor.getColumnIndexOrThrow("cloudUserId");
                    int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
                    int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
                    int _cursorIndexOfTopsort = _cursor.getColumnIndexOrThrow("topsort");
                    int _cursorIndexOfExtinfo = _cursor.getColumnIndexOrThrow("extinfo");
                    int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                    int _cursorIndexOfRestypevalue = _cursor.getColumnIndexOrThrow("restypevalue");
                    int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("folder_share_owner");
                    int _cursorIndexOfShareRestype = _cursor.getColumnIndexOrThrow("folder_share_restype");
                    int _cursorIndexOfFType = _cursor.getColumnIndexOrThrow("folder_share_fType");
                    int _cursorIndexOfWeburl = _cursor.getColumnIndexOrThrow("folder_share_weburl");
                    int _cursorIndexOfShareName = _cursor.getColumnIndexOrThrow("folder_share_name");
                    int _cursorIndexOfShareid = _cursor.getColumnIndexOrThrow("folder_share_shareid");
                    int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("folder_share_end");
                    int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("folder_share_type");
                    int _cursorIndexOfBegin = _cursor.getColumnIndexOrThrow("folder_share_begin");
                    int _cursorIndexOfJoinpage = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_joinpage");
                    int _cursorIndexOfInviteCode = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_inviteCode");
                    int _cursorIndexOfShareid1 = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_shareid");
                    int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_startTime");
                    int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_endTime");
                    int _cursorIndexOfResid1 = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_resid");
                    // Presized to the row count; an unmatched key yields an empty list, never
                    // null.
                    List<DalneTiaFile1> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        FolderShare _tmpShareInfo;
                        // A share is rebuilt when any of its fifteen columns is non-null;
                        // otherwise shareInfo is null. For example, a row with only
                        // folder_share_owner set still gets a FolderShare holding that owner.
                        if (!_cursor.isNull(_cursorIndexOfOwner) || !_cursor.isNull(_cursorIndexOfShareRestype) || !_cursor.isNull(_cursorIndexOfFType) || !_cursor.isNull(_cursorIndexOfWeburl) || !_cursor.isNull(_cursorIndexOfShareName) || !_cursor.isNull(_cursorIndexOfShareid) || !_cursor.isNull(_cursorIndexOfEnd) || !_cursor.isNull(_cursorIndexOfType) || !_cursor.isNull(_cursorIndexOfBegin) || !_cursor.isNull(_cursorIndexOfJoinpage) || !_cursor.isNull(_cursorIndexOfInviteCode) || !_cursor.isNull(_cursorIndexOfShareid1) || !_cursor.isNull(_cursorIndexOfStartTime) || !_cursor.isNull(_cursorIndexOfEndTime) || !_cursor.isNull(_cursorIndexOfResid1)) {
                            FolderShare.Rw _tmpRw;
                            // Rw stays null only when all six of its columns are NULL, which
                            // matches what bind writes for a missing Rw or a missing share.
                            if (_cursor.isNull(_cursorIndexOfJoinpage) && _cursor.isNull(_cursorIndexOfInviteCode) && _cursor.isNull(_cursorIndexOfShareid1) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfResid1)) {
                                _tmpRw = null;
                            } else {
                                _tmpRw = new FolderShare.Rw();
                                _tmpRw.setJoinpage(_cursor.getString(_cursorIndexOfJoinpage));
                                _tmpRw.setInviteCode(_cursor.getString(_cursorIndexOfInviteCode));
                                _tmpRw.setShareid(_cursor.getString(_cursorIndexOfShareid1));
                                _tmpRw.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                                _tmpRw.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                                _tmpRw.setResid(_cursor.getString(_cursorIndexOfResid1));
                            }
                            _tmpShareInfo = new FolderShare();
                            _tmpShareInfo.setOwner(_cursor.getString(_cursorIndexOfOwner));
                            _tmpShareInfo.setRestype(_cursor.getString(_cursorIndexOfShareRestype));
                            _tmpShareInfo.setFType(_cursor.getString(_cursorIndexOfFType));
                            _tmpShareInfo.setWeburl(_cursor.getString(_cursorIndexOfWeburl));
                            _tmpShareInfo.setName(_cursor.getString(_cursorIndexOfShareName));
                            _tmpShareInfo.setShareid(_cursor.getString(_cursorIndexOfShareid));
                            _tmpShareInfo.setEnd(_cursor.getString(_cursorIndexOfEnd));
                            _tmpShareInfo.setType(_cursor.getString(_cursorIndexOfType));
                            _tmpShareInfo.setBegin(_cursor.getLong(_cursorIndexOfBegin));
                            // The Rw is attached after the share's own fields and may be null even
                            // when the share is not.
                            _tmpShareInfo.setRw(_tmpRw);
                        } else {
                            _tmpShareInfo = null;
                        }
                        // Each row becomes a fresh entity filled through setters, so DalneTiaFile1
                        // needs a no-argument constructor and a setter for every mapped column.
                        DalneTiaFile1 _item = new DalneTiaFile1();
                        _item.setPuid(_cursor.getString(_cursorIndexOfPuid));
                        _item.setSize(_cursor.getString(_cursorIndexOfSize));
                        _item.setUploadDate(_cursor.getString(_cursorIndexOfUploadDate));
                        _item.setCrc(_cursor.getString(_cursorIndexOfCrc));
                        _item.setIsfile(_cursor.getInt(_cursorIndexOfIsfile) != 0);
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setResid(_cursor.getString(_cursorIndexOfResid));
                        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
                        _item.setDownUrl(_cursor.getString(_cursorIndexOfDownUrl));
                        _item.setParentPath(_cursor.getString(_cursorIndexOfParentPath));
                        _item.setIsempty(_cursor.getInt(_cursorIndexOfIsempty) != 0);
                        _item.setSuffix(_cursor.getString(_cursorIndexOfSuffix));
                        _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
                        _item.setLocal_path(_cursor.getString(_cursorIndexOfLocalPath));
                        _item.setPreview(_cursor.getString(_cursorIndexOfPreview));
                        _item.setRestype(_cursor.getString(_cursorIndexOfRestype));
                        _item.setFiletype(_cursor.getString(_cursorIndexOfFiletype));
                        _item.setFilepath(_cursor.getString(_cursorIndexOfFilepath));
                        _item.setCfid(_cursor.getString(_cursorIndexOfCfid));
                        _item.setCloudUserId(_cursor.getString(_cursorIndexOfCloudUserId));
                        _item.setCloudType(_cursor.getInt(_cursorIndexOfCloudType));
                        _item.setSort(_cursor.getLong(_cursorIndexOfSort));
                        _item.setTopsort(_cursor.getInt(_cursorIndexOfTopsort));
                        _item.setExtinfo(_cursor.getString(_cursorIndexOfExtinfo));
                        _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                        _item.setRestypevalue(_cursor.getString(_cursorIndexOfRestypevalue));
                        _item.setShareInfo(_tmpShareInfo);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    /**
     * Binds into the shared DELETE and returns the number of rows removed. A null cloudUserId or
     * cfid is bound as NULL, which the WHERE clause never matches, so such a call deletes nothing
     * and returns 0.
     */
    public int deleteFiles(String cloudUserId, int cloudType, String cfid) {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteFiles.acquire();
        // The statement is acquired before the transaction begins. The finally block ends the
        // transaction before releasing the statement, so it is handed back even when the delete
        // throws.
        this.__db.beginTransaction();

        try {
            int _tmp;
            if (cloudUserId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, cloudUserId);
            }

            _stmt.bindLong(2, (long)cloudType);
            if (cfid == null) {
                _stmt.bindNull(3);
            } else {
                _stmt.bindString(3, cfid);
            }

            // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back.
            _tmp = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _tmp;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteFiles.release(_stmt);
        }
    }
}
