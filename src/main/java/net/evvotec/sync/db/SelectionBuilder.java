/*
 * Collects a WHERE clause and its arguments, then runs delete, update or query against a
 * SQLiteDatabase, on one table or on a two-table join. Callers first set the table with table or
 * tableJoin, call joinOn for a join, and then call where any number of times. Each where call
 * wraps its clause in parentheses and joins it to earlier clauses with AND. query renames
 * requested columns through projectionMap where an entry exists. A single table goes through
 * SQLiteDatabase.query; a join is built as SQL text and passed to rawQuery.
 */
package net.evvotec.sync.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for building selection clauses for {@link SQLiteDatabase}. Each
 * appended clause is combined using {@code AND}. This class is <em>not</em>
 * thread safe.
 */
public class SelectionBuilder {
    private String table;
    /**
     * Only tableJoin sets this; table() clears it, so a later query takes the single-table
     * db.query path.
     */
    private String joinTable;
    /**
     * Holds the text " ON a==b" from joinOn and is appended verbatim after joinTable, so joinOn
     * must be called before querying a join.
     */
    private String joinCondition;
    private final Map projectionMap = new HashMap();
    /**
     * Grows with each where call: where("a=?", "1") then where("b=?", "2") gives "(a=?) AND
     * (b=?)".
     */
    private final StringBuilder selection = new StringBuilder();
    /**
     * Arguments are kept in call order, so for the example above they are [1, 2] and line up with
     * the ? placeholders left to right.
     */
    private final ArrayList selectionArgs = new ArrayList();

    /**
     * Shared precondition for delete, update and query; none of them can run without a table name.
     */
    private void checkTable() {
        if (this.table == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    public int delete(SQLiteDatabase db) {
        checkTable();
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    public String getSelection() {
        return this.selection.toString();
    }

    public String[] getSelectionArgs() {
        return (String[]) this.selectionArgs.toArray(new String[this.selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        checkTable();

        // A mapped name overwrites the entry in the caller's own array, so the array passed in is
        // changed.
        if (columns != null) {
            for (int i = 0; i < columns.length; ++i) {
                String target = (String) projectionMap.get(columns[i]);
                if (target != null) {
                    columns[i] = target;
                }
            }
        }

        Cursor c;
        if (joinTable != null) {
            // Builds "SELECT cols FROM table JOIN joinTable ON a==b WHERE selection", adding ORDER
            // BY when orderBy is non-empty; selection arguments are still bound by rawQuery.
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ");
            if (columns != null) {
                boolean isFirst = true;
                for (String name : columns) {
                    if (!isFirst) {
                        sql.append(", ");
                    } else {
                        isFirst = false;
                    }
                    sql.append(name);
                }
            } else {
                sql.append("*");
            }

            sql.append(" FROM ");
            sql.append(table);
            sql.append(" JOIN ");
            sql.append(joinTable);
            sql.append(joinCondition);
            // WHERE is always written, so a join query needs at least one non-empty where clause
            // beforehand.
            sql.append(" WHERE ");
            sql.append(getSelection());

            String groupBy = null;
            String having = null;

            if (!TextUtils.isEmpty(groupBy)) {
                sql.append(" GROUP BY ");
                sql.append(groupBy);
            }
            if (!TextUtils.isEmpty(having)) {
                sql.append(" HAVING ");
                sql.append(having);
            }

            if (!TextUtils.isEmpty(orderBy)) {
                sql.append(" ORDER BY ");
                sql.append(orderBy);
            }

            String limit = null;

            if (!TextUtils.isEmpty(limit)) {
                sql.append(" LIMIT ");
                sql.append(limit);
            }

            c = db.rawQuery(sql.toString(), getSelectionArgs());
        } else {
            // On this path SQLiteDatabase builds the SQL itself; no group, having or limit is
            // passed.
            c = db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy, null);
        }

        return c;
    }

    public SelectionBuilder joinOn(String field1, String field2) {
        // Field names are put into the SQL as they are, not bound as arguments, and compared with
        // SQLite's == operator.
        joinCondition = " ON " + field1 + "==" + field2;
        return this;
    }

    /**
     * Calling table() after tableJoin() turns the builder back into a single-table builder.
     */
    public SelectionBuilder table(String table) {
        this.table = table;
        this.joinTable = null;
        return this;
    }

    public SelectionBuilder tableJoin(String table, String joinTable) {
        this.table = table;
        this.joinTable = joinTable;
        return this;
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        checkTable();
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    /**
     * A null or empty clause adds nothing. Passing arguments with it throws, because there would
     * be no placeholders to bind them to.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if ((selectionArgs != null) && (selectionArgs.length > 0)) {
                throw new IllegalArgumentException(
                        "Valid selection required when including arguments=");
            }

            // Shortcut when clause is empty
            return this;
        }

        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }

        // The parentheses keep an OR inside one clause from mixing with the AND that joins the
        // clauses.
        this.selection.append("(").append(selection).append(")");
        // Null varargs add no arguments.
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }

        return this;
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + table + ", joinTable=" + joinTable + ", selection=" + getSelection() + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "]";
    }
}
