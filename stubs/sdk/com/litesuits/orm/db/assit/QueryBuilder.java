// Stand-in for LiteOrm's query builder (com.litesuits.orm.db.assit.QueryBuilder): the where-clauses
// stay as written and their values are bound.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private String where;
    private final List<String> whereArgs = new ArrayList<String>();

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> where(String where, Object... args) {
        this.where = where;
        whereArgs.clear();
        addArgs(args);
        return this;
    }

    public QueryBuilder<T> whereAnd(String where, Object... args) {
        this.where = this.where == null ? where : this.where + " AND " + where;
        addArgs(args);
        return this;
    }

    private void addArgs(Object[] args) {
        if (args != null) {
            for (Object a : args) {
                whereArgs.add(String.valueOf(a));
            }
        }
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[whereArgs.size()]);
    }
}
