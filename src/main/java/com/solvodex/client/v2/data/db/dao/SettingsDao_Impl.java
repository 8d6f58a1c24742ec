/*
 * Stores and reads settings rows in a Room-managed SQLite table, flattening a nested image
 * description (a base string plus allowed fit, width and height lists) into four columns on write
 * and rebuilding it on read. The constructor builds one insert adapter and one update adapter,
 * both binding the same seven columns in the same order. Each write method runs inside a
 * transaction on the shared database. The upsert overloads hand this DAO to the interface's
 * default logic inside one outer transaction. Reads map cursor rows back to entities, setting the
 * id after construction because the entity constructor does not take it.
 */
package com.solvodex.client.v2.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solvodex.client.v2.data.db.converter.IntListConverter;
import com.solvodex.client.v2.data.db.converter.StringListConverter;
import com.solvodex.client.v2.data.models.entity.SettingsAllowedImageEmbedded;
import com.solvodex.client.v2.data.models.entity.SettingsEntity;
import com.solvodex.client.v2.data.models.entity.SettingsImageEmbedded;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of SettingsDao; list-valued columns go through the static
 * StringListConverter and IntListConverter calls, so no converter instances need to be supplied.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsDao_Impl implements SettingsDao {
  // The single database every method uses for transactions and queries; the two adapters are
  // created against this same instance.
  private final RoomDatabase __db;

  // Uses INSERT OR IGNORE, so a row that breaks a constraint is skipped without an error, and its
  // returned row id is -1.
  private final EntityInsertionAdapter<SettingsEntity> __insertionAdapterOfSettingsEntity;

  // Uses UPDATE OR ABORT, so a constraint violation aborts the statement and throws instead of
  // being skipped.
  private final EntityDeletionOrUpdateAdapter<SettingsEntity> __updateAdapterOfSettingsEntity;

  public SettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettingsEntity = new EntityInsertionAdapter<SettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 7 follow this column order, and bind() below must keep the same order.
        return "INSERT OR IGNORE INTO `settings` (`phone_prefix`,`google_maps_key`,`settings_id`,`image_base`,`image_fit`,`image_width`,`image_height`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsEntity value) {
        // Each nullable value is checked first because a null cannot be passed to bindString;
        // bindNull stores SQL NULL instead.
        if (value.getPhonePrefix() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPhonePrefix());
        }
        if (value.getGoogleMapsKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGoogleMapsKey());
        }
        if (value.getSettingsId() == null) {
          stmt.bindNull(3);
        } else {
          // The Integer id is widened to long for binding.
          stmt.bindLong(3, value.getSettingsId());
        }
        // The embedded object may be null at either level. A null images object sets columns 4 to
        // 7 to NULL, and a null allowed object sets only columns 5 to 7 to NULL.
        final SettingsImageEmbedded _tmpImages = value.getImages();
        if (_tmpImages != null) {
          if (_tmpImages.getBase() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpImages.getBase());
          }
          final SettingsAllowedImageEmbedded _tmpAllowed = _tmpImages.getAllowed();
          if (_tmpAllowed != null) {
            // The converter turns the list into one string for the column; a null result is stored
            // as NULL.
            final String _tmp = StringListConverter.from(_tmpAllowed.getFit());
            if (_tmp == null) {
              stmt.bindNull(5);
            } else {
              stmt.bindString(5, _tmp);
            }
            final String _tmp_1 = IntListConverter.from(_tmpAllowed.getWidth());
            if (_tmp_1 == null) {
              stmt.bindNull(6);
            } else {
              stmt.bindString(6, _tmp_1);
            }
            final String _tmp_2 = IntListConverter.from(_tmpAllowed.getHeight());
            if (_tmp_2 == null) {
              stmt.bindNull(7);
            } else {
              stmt.bindString(7, _tmp_2);
            }
          } else {
            stmt.bindNull(5);
            stmt.bindNull(6);
            stmt.bindNull(7);
          }
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    this.__updateAdapterOfSettingsEntity = new EntityDeletionOrUpdateAdapter<SettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 8 repeats the entity's own id to select the row. With a null id,
        // `settings_id = NULL` is never true in SQL, so no row changes and the count is 0.
        return "UPDATE OR ABORT `settings` SET `phone_prefix` = ?,`google_maps_key` = ?,`settings_id` = ?,`image_base` = ?,`image_fit` = ?,`image_width` = ?,`image_height` = ? WHERE `settings_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsEntity value) {
        // Columns 1 to 7 are bound exactly as in the insert adapter, so the updated row gets every
        // column from the entity, including NULLs.
        if (value.getPhonePrefix() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPhonePrefix());
        }
        if (value.getGoogleMapsKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGoogleMapsKey());
        }
        if (value.getSettingsId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getSettingsId());
        }
        final SettingsImageEmbedded _tmpImages = value.getImages();
        if (_tmpImages != null) {
          if (_tmpImages.getBase() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpImages.getBase());
          }
          final SettingsAllowedImageEmbedded _tmpAllowed = _tmpImages.getAllowed();
          if (_tmpAllowed != null) {
            final String _tmp = StringListConverter.from(_tmpAllowed.getFit());
            if (_tmp == null) {
              stmt.bindNull(5);
            } else {
              stmt.bindString(5, _tmp);
            }
            final String _tmp_1 = IntListConverter.from(_tmpAllowed.getWidth());
            if (_tmp_1 == null) {
              stmt.bindNull(6);
            } else {
              stmt.bindString(6, _tmp_1);
            }
            final String _tmp_2 = IntListConverter.from(_tmpAllowed.getHeight());
            if (_tmp_2 == null) {
              stmt.bindNull(7);
            } else {
              stmt.bindString(7, _tmp_2);
            }
          } else {
            stmt.bindNull(5);
            stmt.bindNull(6);
            stmt.bindNull(7);
          }
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        // Binds the WHERE id, read again from the entity; the row is updated in place.
        if (value.getSettingsId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSettingsId());
        }
      }
    };
  }

  @Override
  public List<Long> insert(final List<SettingsEntity> item) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in under one transaction. Ids come back in input order, with -1 for any
      // ignored item. An exception rolls back every row in the batch.
      final List<Long> _result = __insertionAdapterOfSettingsEntity.insertAndReturnIdsList(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; if an exception
      // skipped it, the transaction is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final SettingsEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row.
      final long _result = __insertionAdapterOfSettingsEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SettingsEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed. Example: an entity with id 3 that
      // matches an existing row gives 1; an id with no row gives 0.
      _total +=__updateAdapterOfSettingsEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int upsert(final SettingsEntity item) {
    // The default implementation receives this DAO, so any insert or update it calls back into
    // opens a nested transaction that joins this outer one. Everything commits or rolls back
    // together.
    __db.beginTransaction();
    try {
      final int _result = SettingsDao.DefaultImpls.upsert(SettingsDao_Impl.this, item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Integer> upsert(final List<SettingsEntity> item) {
    __db.beginTransaction();
    try {
      // List form of the same delegation; the whole batch shares one transaction.
      final List<Integer> _result = SettingsDao.DefaultImpls.upsert(SettingsDao_Impl.this, item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SettingsEntity getById(final int id) {
    // The id is bound as a long through the single placeholder.
    final String _sql = "SELECT * FROM settings WHERE settings_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is used directly rather than copied into memory, so it must
    // be closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading rows; a missing column throws
      // before any row is read.
      final int _cursorIndexOfPhonePrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_prefix");
      final int _cursorIndexOfGoogleMapsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_maps_key");
      final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_id");
      final int _cursorIndexOfBase = CursorUtil.getColumnIndexOrThrow(_cursor, "image_base");
      final int _cursorIndexOfFit = CursorUtil.getColumnIndexOrThrow(_cursor, "image_fit");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "image_width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "image_height");
      final SettingsEntity _result;
      // Only the first matching row is read, and an empty result returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpPhonePrefix;
        if (_cursor.isNull(_cursorIndexOfPhonePrefix)) {
          _tmpPhonePrefix = null;
        } else {
          _tmpPhonePrefix = _cursor.getString(_cursorIndexOfPhonePrefix);
        }
        final String _tmpGoogleMapsKey;
        if (_cursor.isNull(_cursorIndexOfGoogleMapsKey)) {
          _tmpGoogleMapsKey = null;
        } else {
          _tmpGoogleMapsKey = _cursor.getString(_cursorIndexOfGoogleMapsKey);
        }
        final SettingsImageEmbedded _tmpImages;
        // The embedded images object is rebuilt only if at least one of its four columns is
        // non-NULL. Example: an entity saved with images holding a null base and null allowed
        // writes four NULLs and reads back with images null, not an empty object.
        if (((_cursor.isNull(_cursorIndexOfBase)) && (_cursor.isNull(_cursorIndexOfFit)) && (_cursor.isNull(_cursorIndexOfWidth)) && (_cursor.isNull(_cursorIndexOfHeight)))) {
          _tmpImages = null;
        } else {
          final String _tmpBase;
          if (_cursor.isNull(_cursorIndexOfBase)) {
            _tmpBase = null;
          } else {
            _tmpBase = _cursor.getString(_cursorIndexOfBase);
          }
          final SettingsAllowedImageEmbedded _tmpAllowed;
          // The same all-NULL rule applies to the three allowed-list columns, so allowed can be
          // null while base is set.
          if (((_cursor.isNull(_cursorIndexOfFit)) && (_cursor.isNull(_cursorIndexOfWidth)) && (_cursor.isNull(_cursorIndexOfHeight)))) {
            _tmpAllowed = null;
          } else {
            final List<String> _tmpFit;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFit)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFit);
            }
            // A NULL column passes null to the converter, and whatever it returns goes into the
            // constructor.
            _tmpFit = StringListConverter.to(_tmp);
            final List<Integer> _tmpWidth;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWidth)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWidth);
            }
            _tmpWidth = IntListConverter.to(_tmp_1);
            final List<Integer> _tmpHeight;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfHeight);
            }
            _tmpHeight = IntListConverter.to(_tmp_2);
            _tmpAllowed = new SettingsAllowedImageEmbedded(_tmpFit,_tmpWidth,_tmpHeight);
          }
          _tmpImages = new SettingsImageEmbedded(_tmpBase,_tmpAllowed);
        }
        // The id is set after construction; a NULL id column leaves it null.
        _result = new SettingsEntity(_tmpPhonePrefix,_tmpGoogleMapsKey,_tmpImages);
        final Integer _tmpSettingsId;
        if (_cursor.isNull(_cursorIndexOfSettingsId)) {
          _tmpSettingsId = null;
        } else {
          // The id is read as an int, matching the Integer field and the int parameter of getById.
          _tmpSettingsId = _cursor.getInt(_cursorIndexOfSettingsId);
        }
        _result.setSettingsId(_tmpSettingsId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws; the statement
      // must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SettingsEntity> getAll() {
    final String _sql = "SELECT * FROM settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPhonePrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_prefix");
      final int _cursorIndexOfGoogleMapsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_maps_key");
      final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_id");
      final int _cursorIndexOfBase = CursorUtil.getColumnIndexOrThrow(_cursor, "image_base");
      final int _cursorIndexOfFit = CursorUtil.getColumnIndexOrThrow(_cursor, "image_fit");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "image_width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "image_height");
      // Presized to the row count so adding rows does not resize the list.
      final List<SettingsEntity> _result = new ArrayList<SettingsEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row. An empty table
      // gives an empty list, never null.
      while(_cursor.moveToNext()) {
        final SettingsEntity _item;
        final String _tmpPhonePrefix;
        if (_cursor.isNull(_cursorIndexOfPhonePrefix)) {
          _tmpPhonePrefix = null;
        } else {
          _tmpPhonePrefix = _cursor.getString(_cursorIndexOfPhonePrefix);
        }
        final String _tmpGoogleMapsKey;
        if (_cursor.isNull(_cursorIndexOfGoogleMapsKey)) {
          _tmpGoogleMapsKey = null;
        } else {
          _tmpGoogleMapsKey = _cursor.getString(_cursorIndexOfGoogleMapsKey);
        }
        final SettingsImageEmbedded _tmpImages;
        if (((_cursor.isNull(_cursorIndexOfBase)) && (_cursor.isNull(_cursorIndexOfFit)) && (_cursor.isNull(_cursorIndexOfWidth)) && (_cursor.isNull(_cursorIndexOfHeight)))) {
          _tmpImages = null;
        } else {
          final String _tmpBase;
          if (_cursor.isNull(_cursorIndexOfBase)) {
            _tmpBase = null;
          } else {
            _tmpBase = _cursor.getString(_cursorIndexOfBase);
          }
          final SettingsAllowedImageEmbedded _tmpAllowed;
          if (((_cursor.isNull(_cursorIndexOfFit)) && (_cursor.isNull(_cursorIndexOfWidth)) && (_cursor.isNull(_cursorIndexOfHeight)))) {
            _tmpAllowed = null;
          } else {
            final List<String> _tmpFit;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFit)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFit);
            }
            _tmpFit = StringListConverter.to(_tmp);
            final List<Integer> _tmpWidth;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWidth)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWidth);
            }
            _tmpWidth = IntListConverter.to(_tmp_1);
            final List<Integer> _tmpHeight;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfHeight);
            }
            _tmpHeight = IntListConverter.to(_tmp_2);
            _tmpAllowed = new SettingsAllowedImageEmbedded(_tmpFit,_tmpWidth,_tmpHeight);
          }
          _tmpImages = new SettingsImageEmbedded(_tmpBase,_tmpAllowed);
        }
        // Each row is mapped with the same rules as getById, including the all-NULL rule for the
        // embedded objects.
        _item = new SettingsEntity(_tmpPhonePrefix,_tmpGoogleMapsKey,_tmpImages);
        final Integer _tmpSettingsId;
        if (_cursor.isNull(_cursorIndexOfSettingsId)) {
          _tmpSettingsId = null;
        } else {
          _tmpSettingsId = _cursor.getInt(_cursorIndexOfSettingsId);
        }
        _item.setSettingsId(_tmpSettingsId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because the converters are called statically and need no instances registered with the
  // database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
