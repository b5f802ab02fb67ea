/*
 * Stand-in for LitePal's query chain org.litepal.crud.ClusterQuery (LitePal is served by no
 * registry): where / order / limit / offset, then find or findFirst run one SELECT on the model's
 * table, the condition's values and the paging as parameters.
 */
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private String[] conditions = new String[0];
    private String order;
    private int limit = -1;
    private int offset;

    /** {"clause with ?", args...}, as the SQL WHERE clause and its values. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** An SQL ORDER BY, such as "updatedAt desc". */
    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    /** The matching rows as objects of the model class; an empty list when none match. */
    public <T> List<T> find(Class<T> modelClass) {
        StringBuilder sql = new StringBuilder("select * from ").append(modelClass.getSimpleName());
        List<String> args = new ArrayList<>(Arrays.asList(DataSupport.args(conditions)));
        String clause = DataSupport.clause(conditions);
        if (clause != null) sql.append(" where ").append(clause);
        if (order != null) sql.append(" order by ").append(order);
        sql.append(" limit ? offset ?");
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));
        List<T> result = new ArrayList<>();
        try (Cursor cursor = DataSupport.db().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) result.add(DataSupport.build(modelClass, cursor));
        }
        return result;
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        limit = 1;
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
}
