/*
 * Stores support contacts and their links to tour operators in SQLite through Room, mapping each
 * SupportContactEntity field to a column and back. The constructor builds one statement adapter
 * per kind of write: an ignore-on-conflict insert used for lists, a replace-on-conflict insert
 * used for single entities, an insert for join rows, and an update keyed by support_contact_id.
 * Each write method runs its adapter inside a database transaction that commits only once
 * setTransactionSuccessful is reached. getById reads through a pooled query and a cursor, and
 * releases both in its finally block.
 */
package com.solvodex.client.v2.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solvodex.client.v2.data.models.entity.SupportContactEntity;
import com.solvodex.client.v2.data.models.entity.join.TourOperatorAndSupportContactJoin;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SupportContactDao_Impl implements SupportContactDao {
  // Every adapter and method uses this database, and all transactions begin and end on it, so a
  // write made inside upsert joins the outer transaction that upsert opened.
  private final RoomDatabase __db;

  // Used only by the list insert: a row that conflicts is skipped, not overwritten.
  private final EntityInsertionAdapter<SupportContactEntity> __insertionAdapterOfSupportContactEntity;

  // Used only by the single-entity insert: on a conflict SQLite deletes the old row and inserts
  // this one. A single insert and a list insert of the same contact therefore behave differently.
  private final EntityInsertionAdapter<SupportContactEntity> __insertionAdapterOfSupportContactEntity_1;

  private final EntityInsertionAdapter<TourOperatorAndSupportContactJoin> __insertionAdapterOfTourOperatorAndSupportContactJoin;

  private final EntityDeletionOrUpdateAdapter<SupportContactEntity> __updateAdapterOfSupportContactEntity;

  // Compiled once and shared through acquire and release, so it must be released after every use
  // before a later call can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTourOperatorId;

  public SupportContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSupportContactEntity = new EntityInsertionAdapter<SupportContactEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `support_contact` (`contact_type`,`sub_type`,`name`,`contact`,`enabled`,`sequence`,`support_contact_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SupportContactEntity value) {
        // A nullable getter that returns null is bound as SQL NULL, because unboxing a null
        // Integer would throw NullPointerException. Indexes 1 to 7 follow the column order in
        // createQuery.
        if (value.getContactType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getContactType());
        }
        if (value.getSubType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSubType());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getContact() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContact());
        }
        final Integer _tmp;
        // enabled is stored as an integer: true becomes 1, false becomes 0, and null stays NULL.
        _tmp = value.getEnabled() == null ? null : (value.getEnabled() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getSequence() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSequence());
        }
        if (value.getSupportContactId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSupportContactId());
        }
      }
    };
    this.__insertionAdapterOfSupportContactEntity_1 = new EntityInsertionAdapter<SupportContactEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and bindings as the ignore adapter, with only the conflict clause
        // different, so both bind methods must keep the same index order.
        return "INSERT OR REPLACE INTO `support_contact` (`contact_type`,`sub_type`,`name`,`contact`,`enabled`,`sequence`,`support_contact_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SupportContactEntity value) {
        if (value.getContactType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getContactType());
        }
        if (value.getSubType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSubType());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getContact() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContact());
        }
        final Integer _tmp;
        _tmp = value.getEnabled() == null ? null : (value.getEnabled() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getSequence() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSequence());
        }
        if (value.getSupportContactId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSupportContactId());
        }
      }
    };
    this.__insertionAdapterOfTourOperatorAndSupportContactJoin = new EntityInsertionAdapter<TourOperatorAndSupportContactJoin>(__db) {
      @Override
      public String createQuery() {
        // A join row that conflicts with an existing row is skipped rather than replaced.
        return "INSERT OR IGNORE INTO `tour_operator_and_support_contact_join` (`tour_operator_id`,`support_contact_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TourOperatorAndSupportContactJoin value) {
        stmt.bindLong(1, value.getTourOperatorId());
        stmt.bindLong(2, value.getSupportContactId());
      }
    };
    this.__updateAdapterOfSupportContactEntity = new EntityDeletionOrUpdateAdapter<SupportContactEntity>(__db) {
      @Override
      public String createQuery() {
        // support_contact_id appears twice: as the new value at index 7 and as the WHERE key at
        // index 8.
        return "UPDATE OR ABORT `support_contact` SET `contact_type` = ?,`sub_type` = ?,`name` = ?,`contact` = ?,`enabled` = ?,`sequence` = ?,`support_contact_id` = ? WHERE `support_contact_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SupportContactEntity value) {
        if (value.getContactType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getContactType());
        }
        if (value.getSubType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSubType());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getContact() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContact());
        }
        final Integer _tmp;
        _tmp = value.getEnabled() == null ? null : (value.getEnabled() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getSequence() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSequence());
        }
        if (value.getSupportContactId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSupportContactId());
        }
        // Index 8 repeats the id for the WHERE clause. For example, id 5 gives SET ...
        // support_contact_id = 5 WHERE support_contact_id = 5. A null id compares as unknown in
        // SQL, so no row is updated.
        if (value.getSupportContactId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSupportContactId());
        }
      }
    };
    this.__preparedStmtOfDeleteByTourOperatorId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This removes only the join rows of one tour operator; the support_contact rows
        // themselves stay in place.
        final String _query = "DELETE FROM tour_operator_and_support_contact_join WHERE tour_operator_id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final List<SupportContactEntity> entities) {
    // Room throws here if the calling thread is inside a suspending coroutine transaction, where
    // blocking database calls are not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per entity, in list order. The whole list commits or rolls back together
      // because the adapter runs inside this transaction.
      final List<Long> _result = __insertionAdapterOfSupportContactEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. If the adapter throws, that
      // call is skipped and the inserts are rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final SupportContactEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike the list overload, this uses the replace adapter, so an existing row with the same
      // key is replaced.
      final long _result = __insertionAdapterOfSupportContactEntity_1.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertTourOperatorAndSupportContactJoin(
      final TourOperatorAndSupportContactJoin join) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTourOperatorAndSupportContactJoin.insertAndReturnId(join);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertTourOperatorAndSupportContactJoin(
      final List<TourOperatorAndSupportContactJoin> joins) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One id is returned per join, in list order, and all the joins commit or roll back
      // together.
      final List<Long> _result = __insertionAdapterOfTourOperatorAndSupportContactJoin.insertAndReturnIdsList(joins);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SupportContactEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this entity. An entity whose id matches no row changes nothing
      // and raises no error, while a constraint violation aborts the statement and throws.
      __updateAdapterOfSupportContactEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int upsert(final SupportContactEntity entity) {
    __db.beginTransaction();
    try {
      // The interface's default upsert receives this DAO, so any insert or update it makes through
      // the DAO runs inside the transaction opened here and commits together.
      int _result = SupportContactDao.DefaultImpls.upsert(SupportContactDao_Impl.this, entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Integer> upsert(final List<SupportContactEntity> entity) {
    __db.beginTransaction();
    try {
      // As with the single overload, the default list upsert runs wholly inside this one
      // transaction.
      List<Integer> _result = SupportContactDao.DefaultImpls.upsert(SupportContactDao_Impl.this, entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByTourOperatorId(final int tourOperatorId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. The finally block
    // ends the transaction first and then releases the statement so it can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTourOperatorId.acquire();
    int _argIndex = 1;
    // The int id is widened to long for binding.
    _stmt.bindLong(_argIndex, tourOperatorId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTourOperatorId.release(_stmt);
    }
  }

  @Override
  public SupportContactEntity getById(final int supportContactId) {
    final String _sql = "SELECT * FROM support_contact WHERE support_contact_id = ?";
    // A pooled query sized for one bind argument, returned to the pool by release in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, supportContactId);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied first, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read. A missing column throws
      // IllegalArgumentException instead of reading the wrong column.
      final int _cursorIndexOfContactType = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_type");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfSupportContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "support_contact_id");
      final SupportContactEntity _result;
      // Only the first row is read. When no row matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final Integer _tmpContactType;
        if (_cursor.isNull(_cursorIndexOfContactType)) {
          _tmpContactType = null;
        } else {
          _tmpContactType = _cursor.getInt(_cursorIndexOfContactType);
        }
        final Integer _tmpSubType;
        if (_cursor.isNull(_cursorIndexOfSubType)) {
          _tmpSubType = null;
        } else {
          _tmpSubType = _cursor.getInt(_cursorIndexOfSubType);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpContact;
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _tmpContact = null;
        } else {
          _tmpContact = _cursor.getString(_cursorIndexOfContact);
        }
        final Boolean _tmpEnabled;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfEnabled)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        }
        // Any nonzero integer reads as true, so 1 or 2 give true, 0 gives false and NULL gives
        // null.
        _tmpEnabled = _tmp == null ? null : _tmp != 0;
        final Integer _tmpSequence;
        if (_cursor.isNull(_cursorIndexOfSequence)) {
          _tmpSequence = null;
        } else {
          _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        }
        // The constructor takes no id, so the id is read next and set afterwards through the
        // setter.
        _result = new SupportContactEntity(_tmpContactType,_tmpSubType,_tmpName,_tmpContact,_tmpEnabled,_tmpSequence);
        final Integer _tmpSupportContactId;
        if (_cursor.isNull(_cursorIndexOfSupportContactId)) {
          _tmpSupportContactId = null;
        } else {
          _tmpSupportContactId = _cursor.getInt(_cursorIndexOfSupportContactId);
        }
        _result.setSupportContactId(_tmpSupportContactId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are required: every column maps to Integer, String or Boolean, and Boolean
  // is converted inline to and from 0 and 1.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
