/*
 * Room calls createOpenHelper to build the SQLite helper. Its delegate creates or drops the three
 * tables and, on open, stores the database and starts the invalidation tracker before running the
 * builder's callbacks. The tracker watches the same three tables, and clearAllTables empties all
 * three together. Each DAO getter builds its DAO with this database on first use and then returns
 * that same instance.
 */
package com.cytabex.securenotes.basedatos;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.cytabex.securenotes.basedatos.dao.CategoriaDao;
import com.cytabex.securenotes.basedatos.dao.CategoriaDaoImpl;
import com.cytabex.securenotes.basedatos.dao.LimpiezaDao;
import com.cytabex.securenotes.basedatos.dao.LimpiezaDaoImpl;
import com.cytabex.securenotes.basedatos.dao.NotaDao;
import com.cytabex.securenotes.basedatos.dao.NotaDaoImpl;
import com.cytabex.securenotes.basedatos.dao.UsuarioDao;
import com.cytabex.securenotes.basedatos.dao.UsuarioDaoImpl;

/**
 * Room implementation of BaseDatos, which Room.databaseBuilder finds by this name. The tables
 * follow the entities Categoria, Nota and Usuario (schema version 1).
 */
public class BaseDatos_Impl extends BaseDatos {
    /**
     * Filled lazily with double-checked locking; volatile lets other threads read a fully built
     * DAO without entering the lock after the first call.
     */
    private volatile CategoriaDao categoriaDao;
    private volatile NotaDao notaDao;
    private volatile UsuarioDao usuarioDao;
    private volatile LimpiezaDao limpiezaDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) is schema version 1. Room compares the identity hash stored in the database
        // with the string passed here and will not open a database whose schema does not match.
        SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS makes a second run harmless. This table is the one
                // CategoriaDaoImpl uses, and its single TEXT column is the primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cqwOmCoeXMXpmNN` (`cN8LUSKQxliekzL` TEXT NOT NULL, PRIMARY KEY(`cN8LUSKQxliekzL`))");
                // The table NotaDaoImpl uses. AUTOINCREMENT keeps ids from being reused after
                // deletes; every NOT NULL column must be bound with a value on insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS `nq7GUKGgoIJFYqf` (`nIm07r1ui0rZTxW` INTEGER PRIMARY KEY AUTOINCREMENT, `nN95itk36muC0T3` TEXT NOT NULL, `nCIzBBk9RnF9I1B` TEXT NOT NULL, `nFc3OltxU10fdf3` INTEGER NOT NULL, `nFuMbFt0LSXEVcg` INTEGER NOT NULL, `nFuAnpJXx6a1wmb` INTEGER NOT NULL, `nFenbVmcnXv1GD1` INTEGER, `nCutlsvPYv2CIyH` TEXT NOT NULL, `nCfEsiQ4rd8ZVZA` INTEGER NOT NULL, `nTtBf4mVbttnyLD` INTEGER NOT NULL, `nAB7aTVy38xll77` TEXT, `nTx5Iq6bNpOyEhw` TEXT, `vIrTXLRtZKQnOyl` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `u5h1vakQCBJsk34` (`uCaweXJU5qYiS6P` TEXT NOT NULL, `uCYVruPYFl8NeWE` TEXT NOT NULL, `uViAKoKWv0ebjfS` TEXT NOT NULL, `uIpEaTK3ytvweX6` TEXT NOT NULL, PRIMARY KEY(`uIpEaTK3ytvweX6`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this when it rebuilds the schema from scratch, which wipes every row.
                db.execSQL("DROP TABLE IF EXISTS `cqwOmCoeXMXpmNN`");
                db.execSQL("DROP TABLE IF EXISTS `nq7GUKGgoIJFYqf`");
                db.execSQL("DROP TABLE IF EXISTS `u5h1vakQCBJsk34`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when the builder got no callbacks.
                if (mCallbacks != null) {
                    for (int i = 0; i < mCallbacks.size(); i++) mCallbacks.get(i).onCreate(db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database and the tracker are set up before the builder's onOpen callbacks,
                // so those callbacks already see a working database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0; i < mCallbacks.size(); i++) mCallbacks.get(i).onOpen(db);
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Version 1 has no migrations to check.
            }
        }, "7c41e9b05d2a86f3c1e0b94a6d5f2e18", "7c41e9b05d2a86f3c1e0b94a6d5f2e18");
        // SupportSQLiteOpenHelper treats a null name as an in-memory database.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers only hear about changes to the tables listed here.
        return new InvalidationTracker(this, "cqwOmCoeXMXpmNN", "nq7GUKGgoIJFYqf", "u5h1vakQCBJsk34");
    }

    @Override
    public void clearAllTables() {
        // This throws when called on the main thread, unless the builder allowed main-thread
        // queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three DELETEs commit together or not at all.
            super.beginTransaction();
            db.execSQL("DELETE FROM `cqwOmCoeXMXpmNN`");
            db.execSQL("DELETE FROM `nq7GUKGgoIJFYqf`");
            db.execSQL("DELETE FROM `u5h1vakQCBJsk34`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even after a failure. The FULL checkpoint writes the WAL back into the file,
            // and VACUUM is skipped while an outer transaction is open because SQLite refuses to
            // vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) db.execSQL("VACUUM");
        }
    }

    @Override
    public CategoriaDao getCategoriaDao() {
        // Same pattern in every getter: a cheap unlocked check first, then a second check under
        // the lock so that two threads never build two DAOs.
        if (categoriaDao == null) {
            synchronized (this) {
                if (categoriaDao == null) categoriaDao = new CategoriaDaoImpl(this);
            }
        }
        return categoriaDao;
    }

    @Override
    public NotaDao getNotaDao() {
        if (notaDao == null) {
            synchronized (this) {
                if (notaDao == null) notaDao = new NotaDaoImpl(this);
            }
        }
        return notaDao;
    }

    @Override
    public UsuarioDao getConfigDao() {
        if (usuarioDao == null) {
            synchronized (this) {
                if (usuarioDao == null) usuarioDao = new UsuarioDaoImpl(this);
            }
        }
        return usuarioDao;
    }

    @Override
    public LimpiezaDao getLimpiezaDao() {
        if (limpiezaDao == null) {
            synchronized (this) {
                if (limpiezaDao == null) limpiezaDao = new LimpiezaDaoImpl(this);
            }
        }
        return limpiezaDao;
    }
}
