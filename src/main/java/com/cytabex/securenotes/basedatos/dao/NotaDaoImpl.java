/*
 * Writes use one insertion adapter and four shared UPDATE or DELETE statements that all pass
 * through execute, each call in its own transaction. queryNotas builds Nota objects by mapping the
 * thirteen columns by name, in the same order the insert binds them; listaNotasRecyclerView and
 * getCategorias read selected columns by position. Dates cross as millisecond longs through
 * DateConverter, with readDate and bindLong carrying SQL NULL as null. A change to the column list
 * must be made in the schema, the insert, queryNotas and any positional SELECT together.
 */
package com.cytabex.securenotes.basedatos.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.cytabex.securenotes.basedatos.conversores.DateConverter;
import com.cytabex.securenotes.basedatos.modelos.NotaLista;
import com.cytabex.securenotes.basedatos.modelos.nota.Nota;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room DAO for Nota rows. Dates are stored as epoch milliseconds through DateConverter, and every
 * value a query takes is bound as a parameter.
 */
public class NotaDaoImpl implements NotaDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * readDate passes it null for a NULL cell, and bindLong writes NULL for a null result.
     */
    private final DateConverter dateConverter = new DateConverter();
    /**
     * Each statement is compiled once and reused through acquire and release in execute.
     */
    private final SharedSQLiteStatement deleteNotaByIdStatement;
    private final SharedSQLiteStatement desactivarNotaStatement;
    private final SharedSQLiteStatement reactivarNotaStatement;
    private final SharedSQLiteStatement registrarAccesoStatement;

    public NotaDaoImpl(RoomDatabase database) {
        this.database = database;
        // OR REPLACE on the id key means a Nota whose id already exists overwrites all thirteen
        // columns of that row, so this also serves as a full update.
        this.insertionAdapter = new EntityInsertionAdapter<Nota>(database) {
            @Override
            public String createQuery() {
                // The column order must match bind indices 1 to 13 below.
                return "INSERT OR REPLACE INTO `nq7GUKGgoIJFYqf`(`nIm07r1ui0rZTxW`,`nN95itk36muC0T3`,`nCIzBBk9RnF9I1B`,`nFc3OltxU10fdf3`,`nFuMbFt0LSXEVcg`,`nFuAnpJXx6a1wmb`,`nFenbVmcnXv1GD1`,`nCutlsvPYv2CIyH`,`nCfEsiQ4rd8ZVZA`,`nTtBf4mVbttnyLD`,`nAB7aTVy38xll77`,`nTx5Iq6bNpOyEhw`,`vIrTXLRtZKQnOyl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Nota value) {
                // A null id lets SQLite generate it.
                bindLong(stmt, 1, value.getId());
                bindString(stmt, 2, value.getNombre());
                bindString(stmt, 3, value.getContenido());
                // Where the converter yields null, bindLong writes NULL, which the schema allows
                // only for the seventh column among the dates.
                bindLong(stmt, 4, dateConverter.dateToMillis(value.getFechaCreacion()));
                bindLong(stmt, 5, dateConverter.dateToMillis(value.getFechaUltimaModificacion()));
                bindLong(stmt, 6, dateConverter.dateToMillis(value.getFechaUltimoAcceso()));
                bindLong(stmt, 7, dateConverter.dateToMillis(value.getFechaEliminacion()));
                bindString(stmt, 8, value.getCategoria());
                // Bound as longs here but read back with getInt in queryNotas.
                stmt.bindLong(9, value.getColorFondoEditor());
                stmt.bindLong(10, value.getTamanoTexto());
                bindString(stmt, 11, value.getActiva());
                bindString(stmt, 12, value.getTemporal());
                bindString(stmt, 13, value.getVectorInicializacion());
            }
        };
        this.deleteNotaByIdStatement = sentencia(database, "DELETE FROM nq7GUKGgoIJFYqf WHERE nIm07r1ui0rZTxW = ?");
        // Parameters in order: deletion millis, then id. The column bound from getActiva is set to
        // a fixed literal, the same one getNotasActivas and listaNotasRecyclerView require in the
        // column bound from getTemporal.
        this.desactivarNotaStatement = sentencia(database, "UPDATE nq7GUKGgoIJFYqf SET nAB7aTVy38xll77 = 'fT7I5pNgFwQEcEC', nFenbVmcnXv1GD1 = ? WHERE nIm07r1ui0rZTxW = ?");
        // Writes the value getNotasActivas selects into the activa column and leaves the
        // deletion-date column as it was.
        this.reactivarNotaStatement = sentencia(database, "UPDATE nq7GUKGgoIJFYqf SET nAB7aTVy38xll77 = 'v3IShKVmaW4e887' WHERE nIm07r1ui0rZTxW = ?");
        this.registrarAccesoStatement = sentencia(database, "UPDATE nq7GUKGgoIJFYqf SET nFuAnpJXx6a1wmb = ? WHERE nIm07r1ui0rZTxW = ?");
    }

    private static SharedSQLiteStatement sentencia(RoomDatabase database, final String sql) {
        return new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return sql;
            }
        };
    }

    private static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
        // Needed because SupportSQLiteStatement.bindLong takes a primitive, and unboxing a null
        // Long would throw.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    // Runs an UPDATE or DELETE whose parameters are bound in order; returns the rows changed.
    private int execute(SharedSQLiteStatement sentencia, Long... valores) {
        SupportSQLiteStatement _stmt = sentencia.acquire();
        this.database.beginTransaction();
        try {
            // Values are bound 1-based in the order given: desactivarNota passes (millis, id),
            // filling "SET ... = ?" first and "WHERE id = ?" second.
            for (int i = 0; i < valores.length; i++) bindLong(_stmt, i + 1, valores[i]);
            // Rows changed: 0 or 1 for a key match. Only deleteNotaById returns it to its caller.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            // Without setTransactionSuccessful, as when the update throws, endTransaction rolls
            // back.
            this.database.endTransaction();
            sentencia.release(_stmt);
        }
    }

    private Date readDate(Cursor cursor, int index) {
        // Checking isNull first keeps a NULL cell from being read as 0 millis.
        return dateConverter.millisToDate(cursor.isNull(index) ? null : cursor.getLong(index));
    }

    @Override
    public long insertNota(Nota nota) {
        this.database.beginTransaction();
        try {
            // For an INTEGER PRIMARY KEY the returned rowid is the note's id, whether the row was
            // new or replaced.
            long id = this.insertionAdapter.insertAndReturnId(nota);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Nota getNotaById(Long id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM nq7GUKGgoIJFYqf WHERE nIm07r1ui0rZTxW = ?", 1);
        // A null id binds NULL, and "= NULL" matches no row in SQL, so the method returns null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, id);
        }
        // An unknown id gives null, as Room does for a missing row.
        List<Nota> _result = queryNotas(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public int deleteNotaById(long id) {
        // The primitive id is boxed into execute's Long varargs; returns 1 if the row existed, 0
        // otherwise.
        return execute(this.deleteNotaByIdStatement, id);
    }

    @Override
    public List<Nota> getAllNotas() {
        // Returns every row, whatever the values in its state columns.
        return queryNotas(RoomSQLiteQuery.acquire("SELECT * FROM nq7GUKGgoIJFYqf", 0));
    }

    @Override
    public List<Nota> getNotasActivas() {
        // Both state columns are compared with fixed literals, not parameters.
        return queryNotas(RoomSQLiteQuery.acquire("SELECT * FROM nq7GUKGgoIJFYqf WHERE nAB7aTVy38xll77 = 'v3IShKVmaW4e887' AND nTx5Iq6bNpOyEhw = 'fT7I5pNgFwQEcEC'", 0));
    }

    private List<Nota> queryNotas(RoomSQLiteQuery _statement) {
        // Takes over the statement: it is released in finally, so callers must not use it after
        // this call.
        Cursor _cursor = this.database.query(_statement);
        try {
            // Indexes are looked up once by name before the loop; a missing column makes
            // getColumnIndexOrThrow throw.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("nIm07r1ui0rZTxW");
            int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nN95itk36muC0T3");
            int _cursorIndexOfContenido = _cursor.getColumnIndexOrThrow("nCIzBBk9RnF9I1B");
            int _cursorIndexOfFechaCreacion = _cursor.getColumnIndexOrThrow("nFc3OltxU10fdf3");
            int _cursorIndexOfFechaUltimaModificacion = _cursor.getColumnIndexOrThrow("nFuMbFt0LSXEVcg");
            int _cursorIndexOfFechaUltimoAcceso = _cursor.getColumnIndexOrThrow("nFuAnpJXx6a1wmb");
            int _cursorIndexOfFechaEliminacion = _cursor.getColumnIndexOrThrow("nFenbVmcnXv1GD1");
            int _cursorIndexOfCategoria = _cursor.getColumnIndexOrThrow("nCutlsvPYv2CIyH");
            int _cursorIndexOfColorFondoEditor = _cursor.getColumnIndexOrThrow("nCfEsiQ4rd8ZVZA");
            int _cursorIndexOfTamanoTexto = _cursor.getColumnIndexOrThrow("nTtBf4mVbttnyLD");
            int _cursorIndexOfActiva = _cursor.getColumnIndexOrThrow("nAB7aTVy38xll77");
            int _cursorIndexOfTemporal = _cursor.getColumnIndexOrThrow("nTx5Iq6bNpOyEhw");
            int _cursorIndexOfVectorInicializacion = _cursor.getColumnIndexOrThrow("vIrTXLRtZKQnOyl");
            List<Nota> _result = new ArrayList<Nota>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // getString returns null for NULL text cells; the id is checked with isNull so
                // that NULL stays null instead of becoming 0.
                _result.add(new Nota(
                        _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfNombre),
                        _cursor.getString(_cursorIndexOfContenido),
                        readDate(_cursor, _cursorIndexOfFechaCreacion),
                        readDate(_cursor, _cursorIndexOfFechaUltimaModificacion),
                        readDate(_cursor, _cursorIndexOfFechaUltimoAcceso),
                        readDate(_cursor, _cursorIndexOfFechaEliminacion),
                        _cursor.getString(_cursorIndexOfCategoria),
                        _cursor.getInt(_cursorIndexOfColorFondoEditor),
                        _cursor.getInt(_cursorIndexOfTamanoTexto),
                        _cursor.getString(_cursorIndexOfActiva),
                        _cursor.getString(_cursorIndexOfTemporal),
                        _cursor.getString(_cursorIndexOfVectorInicializacion)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<NotaLista> listaNotasRecyclerView(String activas) {
        // Reads eight of the thirteen columns. The temporal column is compared with a fixed
        // literal, while the activa value is bound.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT nIm07r1ui0rZTxW, nN95itk36muC0T3, nCutlsvPYv2CIyH, nFc3OltxU10fdf3, nFuMbFt0LSXEVcg, nFuAnpJXx6a1wmb, nFenbVmcnXv1GD1, vIrTXLRtZKQnOyl FROM nq7GUKGgoIJFYqf WHERE nAB7aTVy38xll77 = ? AND nTx5Iq6bNpOyEhw = 'fT7I5pNgFwQEcEC'", 1);
        // A null activas binds NULL, which matches nothing, so the list is empty.
        if (activas == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, activas);
        }
        // Reading the id at position 0 as a primitive is sound because an INTEGER PRIMARY KEY
        // column is never NULL in a stored row.
        Cursor _cursor = this.database.query(_statement);
        try {
            List<NotaLista> _result = new ArrayList<NotaLista>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The columns come in the order of the SELECT above.
                _result.add(new NotaLista(_cursor.getLong(0), _cursor.getString(1), _cursor.getString(2),
                        readDate(_cursor, 3), readDate(_cursor, 4), readDate(_cursor, 5), readDate(_cursor, 6),
                        _cursor.getString(7)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void desactivarNota(Long id, Date fechaEliminacion) {
        // The order matches the statement: the deletion millis first, then the id.
        execute(this.desactivarNotaStatement, dateConverter.dateToMillis(fechaEliminacion), id);
    }

    @Override
    public void reactivarNota(Long id) {
        execute(this.reactivarNotaStatement, id);
    }

    @Override
    public void registrarAcceso(Long id, Date fechaAcceso) {
        // Updates only the last-access column; the modification date is untouched.
        execute(this.registrarAccesoStatement, dateConverter.dateToMillis(fechaAcceso), id);
    }

    @Override
    public List<String> getCategorias() {
        // One string per note with no DISTINCT: three notes in one category give three equal
        // strings, and an empty table gives an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT nCutlsvPYv2CIyH FROM nq7GUKGgoIJFYqf", 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) _result.add(_cursor.getString(0));
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
