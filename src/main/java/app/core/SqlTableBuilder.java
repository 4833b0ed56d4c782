/*
 * Builds a SQLite CREATE TABLE IF NOT EXISTS statement in the public sql StringBuilder, adding one
 * column per addColumn call. Calls can be chained, and columnCount decides where the commas go.
 */
package app.core;

public final class SqlTableBuilder {
    public StringBuilder sql;
    int columnCount = 0;

    public SqlTableBuilder(String tableName) {
        this.sql = new StringBuilder();
        this.columnCount = 0;

        this.sql.append("CREATE TABLE IF NOT EXISTS ");
        this.sql.append(tableName);
        this.sql.append(" ( ");
    }

    public final SqlTableBuilder addColumn(String columnName, String columnType, boolean primaryKey,
                                           boolean autoincrement, String defaultValue) {
        // A comma goes before every column except the first. For example, ("_id", "INTEGER", true,
        // true, null) followed by ("age", "INTEGER", false, false, "0") yields "(  _id INTEGER
        // PRIMARY KEY AUTOINCREMENT, age INTEGER DEFAULT 0".
        if (this.columnCount > 0) {
            this.sql.append(",");
        }

        ++this.columnCount;
        this.sql.append(" ");
        this.sql.append(columnName);
        this.sql.append(" ");
        this.sql.append(columnType);

        if (primaryKey) {
            this.sql.append(" ");
            this.sql.append("PRIMARY KEY");
        }
        if (autoincrement) {
            this.sql.append(" ");
            this.sql.append("AUTOINCREMENT");
        }
        // Names, types and defaults are appended verbatim, so a text default must carry its own
        // SQL quotes.
        if (defaultValue != null) {
            this.sql.append(" DEFAULT ");
            this.sql.append(defaultValue);
        }
        return this;
    }
}
