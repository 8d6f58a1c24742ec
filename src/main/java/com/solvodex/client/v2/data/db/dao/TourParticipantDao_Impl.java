/*
 * Stores tour participants and their tour links in SQLite through Room, and reads participants
 * back paired with their user rows. Writes go through insert and update adapters and a shared
 * delete statement, all built once in the constructor. Each write runs in its own transaction.
 * Reads run the participant query and collect the distinct user ids into a LongSparseArray. One IN
 * query, split into batches when needed, then fills that array with tour_participant_user rows,
 * and each cursor row is turned into a TourParticipantRelation using it. The observable read runs
 * again whenever any of the four tables it names changes.
 */
package com.solvodex.client.v2.data.db.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solvodex.client.v2.data.models.entity.ImageEmbedded;
import com.solvodex.client.v2.data.models.entity.RoleParticipantEmbedded;
import com.solvodex.client.v2.data.models.entity.TourParticipantEntity;
import com.solvodex.client.v2.data.models.entity.TourParticipantUserEntity;
import com.solvodex.client.v2.data.models.entity.UserLatestPositionEmbedded;
import com.solvodex.client.v2.data.models.entity.join.TourAndTourParticipantJoin;
import com.solvodex.client.v2.data.models.entity.relation.TourParticipantRelation;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TourParticipantDao_Impl implements TourParticipantDao {
  // Database handle that every method uses for transactions, queries and statement compilation.
  private final RoomDatabase __db;

  // Insert adapter for participant rows; INSERT OR IGNORE means a row that breaks a constraint is
  // skipped instead of failing, and its returned row id is -1.
  private final EntityInsertionAdapter<TourParticipantEntity> __insertionAdapterOfTourParticipantEntity;

  // Insert adapter for tour-to-participant link rows, also INSERT OR IGNORE.
  private final EntityInsertionAdapter<TourAndTourParticipantJoin> __insertionAdapterOfTourAndTourParticipantJoin;

  // Update adapter that matches the stored row by tour_participant_id.
  private final EntityDeletionOrUpdateAdapter<TourParticipantEntity> __updateAdapterOfTourParticipantEntity;

  // Reusable DELETE statement; each call acquires it and must release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TourParticipantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTourParticipantEntity = new EntityInsertionAdapter<TourParticipantEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `tour_participant` (`tour_participant_id`,`tour_participant_user_id`,`role_role_id`,`role_name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TourParticipantEntity value) {
        stmt.bindLong(1, value.getTourParticipantId());
        stmt.bindLong(2, value.getTourParticipantUserId());
        // The embedded role is flattened into two columns. A missing role writes NULL to both, and
        // a present role writes NULL for each of its null fields separately, so role (5, null)
        // binds 5 and NULL.
        final RoleParticipantEmbedded _tmpRoleParticipantEmbedded = value.getRoleParticipantEmbedded();
        if (_tmpRoleParticipantEmbedded != null) {
          if (_tmpRoleParticipantEmbedded.getRoleId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindLong(3, _tmpRoleParticipantEmbedded.getRoleId());
          }
          if (_tmpRoleParticipantEmbedded.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpRoleParticipantEmbedded.getName());
          }
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
        }
      }
    };
    // A link row holds only the two ids; a link that conflicts with a table constraint is silently
    // skipped.
    this.__insertionAdapterOfTourAndTourParticipantJoin = new EntityInsertionAdapter<TourAndTourParticipantJoin>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `tour_and_tour_participant_join` (`tour_id`,`tour_participant_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TourAndTourParticipantJoin value) {
        stmt.bindLong(1, value.getTourId());
        stmt.bindLong(2, value.getTourParticipantId());
      }
    };
    this.__updateAdapterOfTourParticipantEntity = new EntityDeletionOrUpdateAdapter<TourParticipantEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT fails the statement on a constraint conflict, and the WHERE clause takes
        // the fifth bound value.
        return "UPDATE OR ABORT `tour_participant` SET `tour_participant_id` = ?,`tour_participant_user_id` = ?,`role_role_id` = ?,`role_name` = ? WHERE `tour_participant_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TourParticipantEntity value) {
        stmt.bindLong(1, value.getTourParticipantId());
        stmt.bindLong(2, value.getTourParticipantUserId());
        final RoleParticipantEmbedded _tmpRoleParticipantEmbedded = value.getRoleParticipantEmbedded();
        if (_tmpRoleParticipantEmbedded != null) {
          if (_tmpRoleParticipantEmbedded.getRoleId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindLong(3, _tmpRoleParticipantEmbedded.getRoleId());
          }
          if (_tmpRoleParticipantEmbedded.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpRoleParticipantEmbedded.getName());
          }
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
        }
        // The key for the WHERE clause is the same id bound at position 1, so an update never
        // moves a row to another id; an id with no row updates nothing.
        stmt.bindLong(5, value.getTourParticipantId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tour_participant";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction and returns row ids in list order, with -1 for
  // ignored rows. An exception skips setTransactionSuccessful, so endTransaction rolls back every
  // insert in the batch.
  @Override
  public List<Long> insert(final List<TourParticipantEntity> entities) {
    // Room check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfTourParticipantEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Single-row form of the insert above; returns the new row id, or -1 when the row is ignored.
  @Override
  public long insert(final TourParticipantEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTourParticipantEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one tour/participant link and returns its row id, or -1 when ignored.
  @Override
  public long insertTourAndTourParticipantJoin(final TourAndTourParticipantJoin join) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTourAndTourParticipantJoin.insertAndReturnId(join);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Batch form of the link insert; all links commit together or none do.
  @Override
  public List<Long> insertTourAndTourParticipantJoin(final List<TourAndTourParticipantJoin> joins) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfTourAndTourParticipantJoin.insertAndReturnIdsList(joins);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed, which is 0 when no participant has the entity's id.
  @Override
  public int update(final TourParticipantEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfTourParticipantEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Delegates to the interface's default upsert logic inside an outer transaction. The insert and
  // update calls it makes nest inside that transaction and commit or roll back with it.
  @Override
  public int upsert(final TourParticipantEntity entity) {
    __db.beginTransaction();
    try {
      int _result = TourParticipantDao.DefaultImpls.upsert(TourParticipantDao_Impl.this, entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // List form of upsert; the whole list is handled in one outer transaction and the per-entity
  // results come back as the default logic returns them.
  @Override
  public List<Integer> upsert(final List<TourParticipantEntity> list) {
    __db.beginTransaction();
    try {
      List<Integer> _result = TourParticipantDao.DefaultImpls.upsert(TourParticipantDao_Impl.this, list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every participant row in one transaction; link rows and user rows are untouched by
  // this statement.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Loads one participant and its user. The participant query and the user lookup run in one
  // transaction, so both see the same data; returns null when no row has the id.
  @Override
  public TourParticipantRelation getById(final int participantId) {
    final String _sql = "SELECT * FROM tour_participant WHERE tour_participant_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, participantId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursorIndexed = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfTourParticipantId = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "tour_participant_id");
        final int _cursorIndexOfTourParticipantUserId = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "tour_participant_user_id");
        final int _cursorIndexOfRoleRoleId = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "role_role_id");
        final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "role_name");
        // Keys are user ids; values start as null and are filled in by the fetch helper.
        final LongSparseArray<TourParticipantUserEntity> _collectionTourParticipantUser = new LongSparseArray<TourParticipantUserEntity>();
        // First pass over the cursor only gathers the user ids to look up.
        while(_cursorIndexed.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursorIndexed.getLong(_cursorIndexOfTourParticipantUserId);
          _collectionTourParticipantUser.put(_tmpKey, null);
        }
        // Rewinds to before the first row so that moveToFirst below reads row 0 again.
        _cursorIndexed.moveToPosition(-1);
        __fetchRelationshiptourParticipantUserAscomSolvodexClientV2DataModelsEntityTourParticipantUserEntity(_collectionTourParticipantUser);
        final TourParticipantRelation _result;
        // Only the first row is turned into a result.
        if(_cursorIndexed.moveToFirst()) {
          final TourParticipantEntity _tmpTourParticipant;
          // The participant is null only when all four columns are NULL; any non-null column
          // yields an entity.
          if (!(_cursorIndexed.isNull(_cursorIndexOfTourParticipantId) && _cursorIndexed.isNull(_cursorIndexOfTourParticipantUserId) && _cursorIndexed.isNull(_cursorIndexOfRoleRoleId) && _cursorIndexed.isNull(_cursorIndexOfRoleName))) {
            final int _tmpTourParticipantId;
            _tmpTourParticipantId = _cursorIndexed.getInt(_cursorIndexOfTourParticipantId);
            final int _tmpTourParticipantUserId;
            _tmpTourParticipantUserId = _cursorIndexed.getInt(_cursorIndexOfTourParticipantUserId);
            final RoleParticipantEmbedded _tmpRoleParticipantEmbedded;
            // The role is built when at least one role column is set, so role_role_id 3 with a
            // NULL role_name gives RoleParticipantEmbedded(3, null).
            if (!(_cursorIndexed.isNull(_cursorIndexOfRoleRoleId) && _cursorIndexed.isNull(_cursorIndexOfRoleName))) {
              final Integer _tmpRoleId;
              if (_cursorIndexed.isNull(_cursorIndexOfRoleRoleId)) {
                _tmpRoleId = null;
              } else {
                _tmpRoleId = _cursorIndexed.getInt(_cursorIndexOfRoleRoleId);
              }
              final String _tmpName;
              if (_cursorIndexed.isNull(_cursorIndexOfRoleName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursorIndexed.getString(_cursorIndexOfRoleName);
              }
              _tmpRoleParticipantEmbedded = new RoleParticipantEmbedded(_tmpRoleId,_tmpName);
            } else {
              _tmpRoleParticipantEmbedded = null;
            }
            _tmpTourParticipant = new TourParticipantEntity(_tmpTourParticipantId,_tmpTourParticipantUserId,_tmpRoleParticipantEmbedded);
          } else  {
            _tmpTourParticipant = null;
          }
          final TourParticipantUserEntity _tmpTourParticipantUser;
          // Null when no tour_participant_user row matched this user id, because the map value
          // then stays at its null placeholder.
          _tmpTourParticipantUser = _collectionTourParticipantUser.get(_cursorIndexed.getLong(_cursorIndexOfTourParticipantUserId));
          _result = new TourParticipantRelation(_tmpTourParticipant,_tmpTourParticipantUser);
        } else {
          _result = null;
        }
        // Marked successful even though nothing was written, so endTransaction commits instead of
        // rolling back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursorIndexed.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Emits the participants of one tour, each paired with its user. DISTINCT drops repeated
  // participant rows when the join table links the same participant to the tour more than once.
  @Override
  public Observable<List<TourParticipantRelation>> observeTourParticipantsByTourId(final int tourId) {
    final String _sql = "\n"
            + "            SELECT DISTINCT tour_participant.* FROM tour \n"
            + "            INNER JOIN tour_and_tour_participant_join ON tour_and_tour_participant_join.tour_id = tour.tourId\n"
            + "            INNER JOIN tour_participant ON tour_participant.tour_participant_id = tour_and_tour_participant_join.tour_participant_id\n"
            + "            WHERE tour.tourId = ?\n"
            + "            ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    // tour_participant_user is watched as well, because each emission also reads user rows through
    // the fetch helper.
    return RxRoom.createObservable(__db, true, new String[]{"tour_participant_user","tour","tour_and_tour_participant_join","tour_participant"}, new Callable<List<TourParticipantRelation>>() {
      @Override
      public List<TourParticipantRelation> call() throws Exception {
        // Each emission runs its participant query and user lookup inside a single transaction.
        __db.beginTransaction();
        try {
          final Cursor _cursorIndexed = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfTourParticipantId = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "tour_participant_id");
            final int _cursorIndexOfTourParticipantUserId = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "tour_participant_user_id");
            final int _cursorIndexOfRoleRoleId = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "role_role_id");
            final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursorIndexed, "role_name");
            // Same two-pass scheme as getById: gather user ids, fetch them, rewind, then build
            // results.
            final LongSparseArray<TourParticipantUserEntity> _collectionTourParticipantUser = new LongSparseArray<TourParticipantUserEntity>();
            while (_cursorIndexed.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursorIndexed.getLong(_cursorIndexOfTourParticipantUserId);
              _collectionTourParticipantUser.put(_tmpKey, null);
            }
            _cursorIndexed.moveToPosition(-1);
            __fetchRelationshiptourParticipantUserAscomSolvodexClientV2DataModelsEntityTourParticipantUserEntity(_collectionTourParticipantUser);
            // Presized to the row count, so the list never has to grow while it is filled.
            final List<TourParticipantRelation> _result = new ArrayList<TourParticipantRelation>(_cursorIndexed.getCount());
            // Second pass builds one relation per row; a tour with no participants yields an empty
            // list, not null.
            while(_cursorIndexed.moveToNext()) {
              final TourParticipantEntity _tmpTourParticipant;
              if (!(_cursorIndexed.isNull(_cursorIndexOfTourParticipantId) && _cursorIndexed.isNull(_cursorIndexOfTourParticipantUserId) && _cursorIndexed.isNull(_cursorIndexOfRoleRoleId) && _cursorIndexed.isNull(_cursorIndexOfRoleName))) {
                final int _tmpTourParticipantId;
                _tmpTourParticipantId = _cursorIndexed.getInt(_cursorIndexOfTourParticipantId);
                final int _tmpTourParticipantUserId;
                _tmpTourParticipantUserId = _cursorIndexed.getInt(_cursorIndexOfTourParticipantUserId);
                final RoleParticipantEmbedded _tmpRoleParticipantEmbedded;
                if (!(_cursorIndexed.isNull(_cursorIndexOfRoleRoleId) && _cursorIndexed.isNull(_cursorIndexOfRoleName))) {
                  final Integer _tmpRoleId;
                  if (_cursorIndexed.isNull(_cursorIndexOfRoleRoleId)) {
                    _tmpRoleId = null;
                  } else {
                    _tmpRoleId = _cursorIndexed.getInt(_cursorIndexOfRoleRoleId);
                  }
                  final String _tmpName;
                  if (_cursorIndexed.isNull(_cursorIndexOfRoleName)) {
                    _tmpName = null;
                  } else {
                    _tmpName = _cursorIndexed.getString(_cursorIndexOfRoleName);
                  }
                  _tmpRoleParticipantEmbedded = new RoleParticipantEmbedded(_tmpRoleId,_tmpName);
                } else {
                  _tmpRoleParticipantEmbedded = null;
                }
                _tmpTourParticipant = new TourParticipantEntity(_tmpTourParticipantId,_tmpTourParticipantUserId,_tmpRoleParticipantEmbedded);
              } else  {
                _tmpTourParticipant = null;
              }
              final TourParticipantUserEntity _tmpTourParticipantUser;
              // The user may be null when the participant's user id has no row in
              // tour_participant_user.
              _tmpTourParticipantUser = _collectionTourParticipantUser.get(_cursorIndexed.getLong(_cursorIndexOfTourParticipantUserId));
              _result.add(new TourParticipantRelation(_tmpTourParticipant,_tmpTourParticipantUser));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursorIndexed.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The bound query is reused by every emission, so it is released only when this callable is
      // finalized, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed by this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills the values of _map in place for its existing keys with the matching user rows. Keys
  // whose user is not found keep their null value, and nothing is returned.
  private void __fetchRelationshiptourParticipantUserAscomSolvodexClientV2DataModelsEntityTourParticipantUserEntity(
      final LongSparseArray<TourParticipantUserEntity> _map) {
    // No keys means no query is run.
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets into batches to stay within SQLite's bind parameter limit.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Larger key sets are split into chunks of at most MAX_BIND_PARAMETER_CNT. Each full chunk
      // is fetched recursively and copied back. With a limit of 999, 2003 keys are fetched as 999,
      // 999 and 5.
      LongSparseArray<TourParticipantUserEntity> _tmpInnerMap = new LongSparseArray<TourParticipantUserEntity>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiptourParticipantUserAscomSolvodexClientV2DataModelsEntityTourParticipantUserEntity(_tmpInnerMap);
          // putAll writes the chunk's found users, or its remaining nulls, over the placeholders
          // in the caller's map.
          _map.putAll(_tmpInnerMap);
          // A fresh map per chunk keeps earlier keys out of the next query.
          _tmpInnerMap = new LongSparseArray<TourParticipantUserEntity>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last, partly filled chunk left when the key count is not a multiple of the
      // limit.
      if(_tmpIndex > 0) {
        __fetchRelationshiptourParticipantUserAscomSolvodexClientV2DataModelsEntityTourParticipantUserEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    // Builds an IN clause with one placeholder per key, such as three keys giving IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `tour_participant_user_id`,`first_name`,`last_name`,`display_name`,`position_status`,`location_status`,`notification_status`,`phone`,`latest_position_timestamp`,`latest_position_latitude`,`latest_position_longitude`,`avatar_image_prefix`,`avatar_image_suffix` FROM `tour_participant_user` WHERE `tour_participant_user_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind indexes are 1-based and follow the map's key order.
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs inside the caller's transaction when one is open, as in both read methods here.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "tour_participant_user_id");
      // Without the key column no row can be matched, so the map is left as it is; the finally
      // block still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions follow the column order of the SELECT above, so the two must change
      // together.
      final int _cursorIndexOfUserId = 0;
      final int _cursorIndexOfFirstName = 1;
      final int _cursorIndexOfLastName = 2;
      final int _cursorIndexOfDisplayName = 3;
      final int _cursorIndexOfPositionStatus = 4;
      final int _cursorIndexOfLocationStatus = 5;
      final int _cursorIndexOfNotificationStatus = 6;
      final int _cursorIndexOfPhone = 7;
      final int _cursorIndexOfLatestPositionTimestamp = 8;
      final int _cursorIndexOfLatestPositionLatitude = 9;
      final int _cursorIndexOfLatestPositionLongitude = 10;
      final int _cursorIndexOfAvatarImagePrefix = 11;
      final int _cursorIndexOfAvatarImageSuffix = 12;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only ids that were requested are stored.
        if (_map.containsKey(_tmpKey)) {
          final TourParticipantUserEntity _item_1;
          final int _tmpUserId;
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
          final String _tmpFirstName;
          if (_cursor.isNull(_cursorIndexOfFirstName)) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursor.isNull(_cursorIndexOfLastName)) {
            _tmpLastName = null;
          } else {
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpDisplayName;
          if (_cursor.isNull(_cursorIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
          }
          final String _tmpPositionStatus;
          if (_cursor.isNull(_cursorIndexOfPositionStatus)) {
            _tmpPositionStatus = null;
          } else {
            _tmpPositionStatus = _cursor.getString(_cursorIndexOfPositionStatus);
          }
          final Integer _tmpLocationStatus;
          if (_cursor.isNull(_cursorIndexOfLocationStatus)) {
            _tmpLocationStatus = null;
          } else {
            _tmpLocationStatus = _cursor.getInt(_cursorIndexOfLocationStatus);
          }
          final boolean _tmpNotificationStatus;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfNotificationStatus);
          // The flag is stored as an integer, and any non-zero value reads as true.
          _tmpNotificationStatus = _tmp != 0;
          final String _tmpPhone;
          if (_cursor.isNull(_cursorIndexOfPhone)) {
            _tmpPhone = null;
          } else {
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
          }
          final UserLatestPositionEmbedded _tmpUserLatestPositionEmbedded;
          // The latest position is null only when timestamp, latitude and longitude are all NULL;
          // otherwise it is built with a possibly null timestamp.
          if (!(_cursor.isNull(_cursorIndexOfLatestPositionTimestamp) && _cursor.isNull(_cursorIndexOfLatestPositionLatitude) && _cursor.isNull(_cursorIndexOfLatestPositionLongitude))) {
            final String _tmpLatestPositionTimestamp;
            if (_cursor.isNull(_cursorIndexOfLatestPositionTimestamp)) {
              _tmpLatestPositionTimestamp = null;
            } else {
              _tmpLatestPositionTimestamp = _cursor.getString(_cursorIndexOfLatestPositionTimestamp);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatestPositionLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLatestPositionLongitude);
            _tmpUserLatestPositionEmbedded = new UserLatestPositionEmbedded(_tmpLatestPositionTimestamp,_tmpLatitude,_tmpLongitude);
          } else {
            _tmpUserLatestPositionEmbedded = null;
          }
          final ImageEmbedded _tmpImageEmbedded;
          // The avatar is built when either the prefix or the suffix is present, with the missing
          // part left null.
          if (!(_cursor.isNull(_cursorIndexOfAvatarImagePrefix) && _cursor.isNull(_cursorIndexOfAvatarImageSuffix))) {
            final String _tmpImgPrefix;
            if (_cursor.isNull(_cursorIndexOfAvatarImagePrefix)) {
              _tmpImgPrefix = null;
            } else {
              _tmpImgPrefix = _cursor.getString(_cursorIndexOfAvatarImagePrefix);
            }
            final String _tmpImgSuffix;
            if (_cursor.isNull(_cursorIndexOfAvatarImageSuffix)) {
              _tmpImgSuffix = null;
            } else {
              _tmpImgSuffix = _cursor.getString(_cursorIndexOfAvatarImageSuffix);
            }
            _tmpImageEmbedded = new ImageEmbedded(_tmpImgPrefix,_tmpImgSuffix);
          } else {
            _tmpImageEmbedded = null;
          }
          // Constructor argument order differs from the column order: position comes before the
          // status fields, and phone comes last.
          _item_1 = new TourParticipantUserEntity(_tmpUserId,_tmpFirstName,_tmpLastName,_tmpDisplayName,_tmpUserLatestPositionEmbedded,_tmpPositionStatus,_tmpLocationStatus,_tmpNotificationStatus,_tmpImageEmbedded,_tmpPhone);
          // Replaces the null placeholder for this user id with the loaded user.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Closes the cursor on every path, including the early return and any read exception.
      _cursor.close();
    }
  }
}
