/*
 * Stores and reads a single Usuario record in a Room database table through hand-written SQL. The
 * constructor builds an insertion adapter whose query and bind method map the four Usuario fields
 * to four columns in a fixed order. insertConfig runs that adapter inside a transaction. getConfig
 * reads back the first row and rebuilds the object from the same four columns.
 */
package com.cytabex.securenotes.basedatos.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.cytabex.securenotes.basedatos.modelos.Usuario;

public class UsuarioDaoImpl implements UsuarioDao {
    private final RoomDatabase database;
    /**
     * Set once in the constructor and used only by insertConfig.
     */
    private final EntityInsertionAdapter insertionAdapter;

    public UsuarioDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Usuario>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that clashes on a unique or primary key overwrite
                // the stored row instead of failing, and bind fills the four placeholders in
                // column order.
                return "INSERT OR REPLACE INTO `u5h1vakQCBJsk34`(`uIpEaTK3ytvweX6`,`uCaweXJU5qYiS6P`,`uCYVruPYFl8NeWE`,`uViAKoKWv0ebjfS`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Usuario usuario) {
                // bindString does not accept null, so each field is checked and written as SQL
                // NULL when absent; indices 1 to 4 must stay in step with the column list in
                // createQuery.
                if (usuario.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, usuario.getId());
                }
                if (usuario.getContrasena() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, usuario.getContrasena());
                }
                if (usuario.getCorreoElectronico() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, usuario.getCorreoElectronico());
                }
                if (usuario.getVectorInicializacion() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, usuario.getVectorInicializacion());
                }
            }
        };
    }

    @Override
    public long insertConfig(Usuario usuario) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls back, leaving the table unchanged.
        this.database.beginTransaction();
        try {
            long id = this.insertionAdapter.insertAndReturnId(usuario);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Usuario getConfig() {
        // LIMIT 1 has no ORDER BY, so when several rows exist the query does not fix which one is
        // returned.
        String _sql = "SELECT * FROM u5h1vakQCBJsk34 LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            // Each lookup throws IllegalArgumentException if the table lacks that column, before
            // any row is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("uIpEaTK3ytvweX6");
            int _cursorIndexOfContrasena = _cursor.getColumnIndexOrThrow("uCaweXJU5qYiS6P");
            int _cursorIndexOfCorreoElectronico = _cursor.getColumnIndexOrThrow("uCYVruPYFl8NeWE");
            int _cursorIndexOfVectorInicializacion = _cursor.getColumnIndexOrThrow("uViAKoKWv0ebjfS");
            // Stays null when the table is empty, so callers get null rather than an exception.
            Usuario _result = null;
            if (_cursor.moveToFirst()) {
                String tempContrasena = _cursor.getString(_cursorIndexOfContrasena);
                String tempCorreoElectronico = _cursor.getString(_cursorIndexOfCorreoElectronico);
                String tempVectorInicializacion = _cursor.getString(_cursorIndexOfVectorInicializacion);
                // The constructor takes only three values, so the id is set separately from its
                // own column.
                _result = new Usuario(tempContrasena, tempCorreoElectronico, tempVectorInicializacion);
                _result.setId(_cursor.getString(_cursorIndexOfId));
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
