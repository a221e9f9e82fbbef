package com.belveria.data.db;

/**
 * Builder spécially design for creating SQL requests
 */
public class SQLBuilder {
    /**
     * Fragments go into the SQL exactly as given, with no quoting or escaping. Calls must be made
     * in SQL clause order.
     */
    private final StringBuilder stringBuilder;

    /**
     * Create a new sql builder
     */
    public SQLBuilder() {
        stringBuilder = new StringBuilder();
    }

    /**
     * Create a new sql builder with custom capacity
     * @param capacity
     */
    public SQLBuilder(int capacity) {
        stringBuilder = new StringBuilder(capacity);
    }

    /**
     * Add a SELECT statement
     * @param columns
     */
    public SQLBuilder select(String columns) {
        // select and delete add no leading space, so they must start the statement.
        stringBuilder.append("SELECT ").append(columns);
        return this;
    }

    /**
     * Add a DELETE FROM statement
     * @param tableName
     */
    public SQLBuilder delete(String tableName) {
        stringBuilder.append("DELETE FROM ").append(tableName);
        return this;
    }

    /**
     * Add a FROM statement. The parameter may also be a subquery.
     * @param tableName
     */
    public SQLBuilder from(String tableName) {
        // Each clause method adds its own leading space, so chained calls need no separators.
        stringBuilder.append(" FROM ").append(tableName);
        return this;
    }

    /**
     * Add an INNER JOIN statement
     * @param tableName
     * @param joinCondition
     */
    public SQLBuilder innerJoin(String tableName, String joinCondition) {
        // The join condition is wrapped as ON(...), so pass it without parentheses.
        stringBuilder.append(" INNER JOIN ").append(tableName).append(" ON(").append(joinCondition).append(")");
        return this;
    }

    /**
     * Add a LEFT OUTER JOIN statement
     * @param tableName
     * @param joinCondition
     */
    public SQLBuilder outerJoinLeft(String tableName, String joinCondition) {
        stringBuilder.append(" LEFT OUTER JOIN ").append(tableName).append(" ON(").append(joinCondition).append(")");
        return this;
    }

    /**
     * Add a RIGHT OUTER JOIN statement
     * @param tableName
     * @param joinCondition
     */
    public SQLBuilder outerJoinRight(String tableName, String joinCondition) {
        stringBuilder.append(" RIGHT OUTER JOIN ").append(tableName).append(" ON(").append(joinCondition).append(")");
        return this;
    }

    /**
     * Add a WHERE statement
     * @param whereClause
     */
    public SQLBuilder where(String whereClause) {
        stringBuilder.append(" WHERE ").append(whereClause);
        return this;
    }

    /**
     * Add an ORDER BY statement
     * @param orderByClause
     */
    public SQLBuilder orderBy(String orderByClause) {
        stringBuilder.append(" ORDER BY ").append(orderByClause);
        return this;
    }

    /**
     * Add a GROUP BY statement
     * @param groupByClause
     */
    public SQLBuilder groupBy(String groupByClause) {
        stringBuilder.append(" GROUP BY ").append(groupByClause);
        return this;
    }

    /**
     * Add a LIMIT statement
     * @param limitClause
     */
    public SQLBuilder limit(int limitClause) {
        stringBuilder.append(" LIMIT ").append(limitClause);
        return this;
    }

    /**
     * Add a LIMIT statement
     * @param from
     * @param nbDatas
     */
    public SQLBuilder limit(int from, int nbDatas) {
        // Produces the "LIMIT offset, count" form, e.g. limit(20, 10) gives " LIMIT 20, 10": skip
        // 20 rows, return 10.
        stringBuilder.append(" LIMIT ").append(from).append(", ").append(nbDatas);
        return this;
    }

    /**
     * Append a raw string to the current SQL statement
     * @param sql
     */
    public SQLBuilder append(String sql) {
        // No space is added, so the caller supplies any separator.
        stringBuilder.append(sql);
        return this;
    }

    /**
     * Reset this object to use it to create another sql query
     */
    public SQLBuilder reset() {
        // Clears the text; the buffer's allocated capacity is kept for the next query.
        stringBuilder.setLength(0);
        return this;
    }

    /**
     * Gets the SQL statement
     * @return the string containing SQL statement
     */
    public String toSQL() {
        return stringBuilder.toString();
    }
}
