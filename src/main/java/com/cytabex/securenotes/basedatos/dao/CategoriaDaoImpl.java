/*
 * Writes go through Room's insertion and deletion adapters, both bound by the single nombre column
 * and each run in its own transaction; getAllEntries reads every row with a plain query. The same
 * table is also emptied by LimpiezaDaoImpl.clearEntries and BaseDatos_Impl.clearAllTables, so rows
 * can disappear without any call here.
 */
package com.cytabex.securenotes.basedatos.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.cytabex.securenotes.basedatos.modelos.Categoria;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for Categoria rows, keyed by their (encrypted) nombre.
 */
public class CategoriaDaoImpl implements CategoriaDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    public CategoriaDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Categoria>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting a nombre that already exists replaces that row, so
                // duplicates end up as one row.
                return "INSERT OR REPLACE INTO `cqwOmCoeXMXpmNN`(`cN8LUSKQxliekzL`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Categoria value) {
                // A null nombre is bound as NULL, which the NOT NULL key column rejects.
                if (value.getNombre() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNombre());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Categoria>(database) {
            @Override
            public String createQuery() {
                // Matches by nombre only; a Categoria whose nombre is not stored deletes nothing.
                return "DELETE FROM `cqwOmCoeXMXpmNN` WHERE `cN8LUSKQxliekzL` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Categoria value) {
                if (value.getNombre() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNombre());
                }
            }
        };
    }

    @Override
    public long insertEntry(Categoria categoria) {
        this.database.beginTransaction();
        try {
            // The key is TEXT, so the returned id is SQLite's rowid, not the nombre.
            long id = this.insertionAdapter.insertAndReturnId(categoria);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteEntries(List<Categoria> categorias) {
        this.database.beginTransaction();
        try {
            // handleMultiple deletes each item and adds up the rows removed: three categorias of
            // which two exist give 2, and an empty list gives 0.
            int total = this.deletionAdapter.handleMultiple(categorias);
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Categoria> getAllEntries() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them; an empty
        // table gives an empty list.
        String _sql = "SELECT * FROM cqwOmCoeXMXpmNN";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("cN8LUSKQxliekzL");
            List<Categoria> _result = new ArrayList<Categoria>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new Categoria(_cursor.getString(_cursorIndexOfNombre)));
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
