/*
 * Each case builds a QueryConditions from QueryBeans and checks both the HQL text and the
 * parameters bound to its placeholders, which follow the order the beans were added.
 */
package com.zaldetor.core.common.bean;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

/** The HQL that QueryConditions and QueryBean build. */
public class QueryConditionsTest {

    @Test
    public void whereOrderAndCount() {
        QueryConditions c = new QueryConditions();
        c.setMainQl("from User u");
        // A bean given only a name and a value becomes LIKE ? with the value wrapped in %, so li
        // binds as %li%.
        c.add(new QueryBean("u.name", "li"));
        c.add(new QueryBean("u.state", 0, QueryBean.EXACT));
        // A fourth argument of true negates the test: EXACT gives <>?, and the value null gives IS
        // NOT NULL with no parameter.
        c.add(new QueryBean("u.dept", "x", QueryBean.EXACT, true));
        c.add(new QueryBean("u.leader", "null", QueryBean.EXACT, true));
        // An empty value adds neither a clause nor a parameter.
        c.add(new QueryBean("u.blank", ""));
        c.add(new QueryBean("u.id", "desc", QueryBean.SORT));
        // Only the first sort on u.id is kept, so the query orders by desc.
        c.add(new QueryBean("u.id", "asc", QueryBean.SORT));
        assertEquals("from User u where 1=1 and u.name LIKE ? and u.state =? and u.dept <>? and u.leader IS NOT NULL"
                + " order by u.id desc", c.toSqlString().trim());
        assertEquals(Arrays.asList("%li%", 0, "x"), c.getParamList());
        // The count query puts select count(*) in front and leaves out the order by.
        assertEquals("select count(*) from User u where 1=1 and u.name LIKE ? and u.state =? and u.dept <>?"
                + " and u.leader IS NOT NULL ", c.toCountSql());
        QueryConditions upper = new QueryConditions();
        // Upper-case FROM is handled too, and where 1=1 is added even with no conditions.
        upper.setMainQl("FROM User u");
        assertEquals("select count(*) FROM User u where 1=1 ", upper.toCountSql());
    }

    @Test
    public void dateRanges() throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        QueryConditions c = new QueryConditions();
        // Because this main HQL already has a where, conditions are appended with and, and no
        // where 1=1 is added.
        c.setMainQl("from Doc d where d.ok = 1");
        // One date becomes BETWEEN its 00:00:00 and 23:59:59; a trailing comma gives only >= the
        // start of that day, a leading comma only <= the end of its day.
        c.add(new QueryBean("d.day", "20240105", QueryBean.DATA));
        c.add(new QueryBean("d.from", "20240101,", QueryBean.DATA));
        c.add(new QueryBean("d.to", ",20240131", QueryBean.DATA));
        c.add(new QueryBean("d.span", "20240101,20240131", QueryBean.DATA));
        // An end that is not a yyyyMMdd date turns the whole condition into 1=1 and binds nothing.
        c.add(new QueryBean("d.bad", "20240101,soon", QueryBean.DATA));
        assertEquals("from Doc d where d.ok = 1 and d.day BETWEEN ? AND ? and d.from >= ? and d.to <= ?"
                + " and d.span BETWEEN ? AND ? and 1=1 ", c.toSqlString());
        assertEquals(Arrays.asList(df.parse("20240105 00:00:00"), df.parse("20240105 23:59:59"),
                df.parse("20240101 00:00:00"), df.parse("20240131 23:59:59"), df.parse("20240101 00:00:00"),
                df.parse("20240131 23:59:59")), c.getParamList());
    }

    @Test
    public void defaultSortOnlyWithoutAnotherSort() {
        QueryConditions c = new QueryConditions();
        c.setMainQl("from A a");
        c.add(new QueryBean("a.name", "asc", QueryBean.SORT));
        // The default sort is ignored because a sort bean was already added.
        c.setDefaultSort(new QueryBean("a.id", "desc", QueryBean.SORT));
        assertEquals("from A a where 1=1 order by a.name asc", c.toSqlString().trim());
        QueryConditions filtered = new QueryConditions();
        filtered.setMainQl("from A a");
        filtered.add(new QueryBean("a.id", "7"));
        filtered.setDefaultSort(new QueryBean("a.id", "desc", QueryBean.SORT));
        assertEquals("from A a where 1=1 and a.id LIKE ? order by a.id desc", filtered.toSqlString().trim());

        // A bean whose value is desc still reports SORT after setType(EXACT).
        QueryBean bean = new QueryBean("a.n", null);
        bean.setIntValue("desc");
        bean.setType(QueryBean.EXACT);
        assertEquals(QueryBean.SORT, bean.getType());
    }
}
