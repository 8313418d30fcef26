/*
 * Each public method runs one fixed DELETE through execute. clearNotas empties the table
 * NotaDaoImpl uses and clearEntries the one CategoriaDaoImpl uses; neither touches the third table
 * created in BaseDatos_Impl.
 */
package com.cytabex.securenotes.basedatos.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

/**
 * Room DAO that empties the notes and categories tables.
 */
public class LimpiezaDaoImpl implements LimpiezaDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement clearNotasStatement;
    private final SharedSQLiteStatement clearEntriesStatement;

    public LimpiezaDaoImpl(RoomDatabase database) {
        this.database = database;
        this.clearNotasStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM nq7GUKGgoIJFYqf";
            }
        };
        this.clearEntriesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM cqwOmCoeXMXpmNN";
            }
        };
    }

    @Override
    public void clearNotas() {
        execute(this.clearNotasStatement);
    }

    @Override
    public void clearEntries() {
        execute(this.clearEntriesStatement);
    }

    private void execute(SharedSQLiteStatement sentencia) {
        // The shared compiled statement is acquired before the transaction and released in
        // finally, so it is returned for reuse even when the DELETE throws. The row count is
        // discarded, and an empty table just deletes nothing.
        SupportSQLiteStatement _stmt = sentencia.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            sentencia.release(_stmt);
        }
    }
}
