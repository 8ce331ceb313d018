/*
 * Runs BaseDao against an in-memory HSQLDB database that Hibernate builds from an inline mapping
 * of the Item test entity. One session factory and one DAO are shared by all tests, so tests that
 * count rows delete everything first. The session context class ties the current Hibernate session
 * to Spring transactions. The tests cover create, find, update and remove, bulk HQL with
 * positional parameters, the DaoException messages for bad input, UUID and identifier lookup, and
 * paged condition queries with row and page counts.
 */
package com.zaldetor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetor.core.common.bean.QueryBean;
import com.zaldetor.core.common.bean.QueryConditions;
import com.zaldetor.core.common.exceptionadapter.DaoException;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/** BaseDao on an in-memory HSQLDB with a mapped test entity. */
public class BaseDaoTest {

    /**
     * Hibernate needs the public no-argument constructor; the other one is only for tests and
     * leaves id to the generator.
     */
    public static class Item {
        private Integer id;
        private String name;
        private Integer rank;

        public Item() {
        }

        Item(String name, int rank) {
            this.name = name;
            this.rank = rank;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getRank() {
            return rank;
        }

        public void setRank(Integer rank) {
            this.rank = rank;
        }
    }

    static class ItemDao extends BaseDao {
    }

    private static SessionFactory sessionFactory;
    private static ItemDao dao;

    @BeforeClass
    public static void createDatabase() {
        // hbm2ddl "create" builds the ITEM table at startup, and rank is mapped to column RANKNO;
        // the increment generator assigns ids.
        sessionFactory = new Configuration()
                .setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect")
                .setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbcDriver")
                .setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:basedao")
                .setProperty("hibernate.connection.username", "sa")
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .setProperty("hibernate.current_session_context_class",
                        "org.springframework.orm.hibernate3.SpringSessionContext")
                .addXML("<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\""
                        + " \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">"
                        + "<hibernate-mapping><class name=\"" + Item.class.getName() + "\" table=\"ITEM\">"
                        + "<id name=\"id\" type=\"integer\"><generator class=\"increment\"/></id>"
                        + "<property name=\"name\" type=\"string\"/><property name=\"rank\" column=\"RANKNO\" type=\"integer\"/>"
                        + "</class></hibernate-mapping>")
                .buildSessionFactory();
        dao = new ItemDao();
        dao.setSessionFactory(sessionFactory);
    }

    /**
     * Closing the factory releases the in-memory database connections.
     */
    @AfterClass
    public static void close() {
        sessionFactory.close();
    }

    /**
     * Removes all rows with one bulk HQL delete, so row counts do not depend on earlier tests.
     */
    private void clear() {
        dao.execBatchHql("delete from " + Item.class.getName());
    }

    @Test
    public void createFindUpdateRemoveAndBulkHql() {
        clear();
        Item a = new Item("alpha", 3);
        dao.createObj(a);
        dao.createObj(new Item("beta", 7));
        String entity = Item.class.getName();

        // The HQL uses a positional "?" bound from the extra argument.
        Item found = (Item) dao.findObjByHql("from " + entity + " where name = ?", "alpha");
        assertEquals(Integer.valueOf(3), found.getRank());
        assertEquals(2, dao.findObjListByHql("from " + entity).size());
        // Only beta's rank 7 lies strictly between 5 and 9, so one row matches.
        assertEquals(1, dao.findObjListByHql("from " + entity + " where rank > ? and rank < ?",
                new Object[] { 5, 9 }).size());
        assertTrue(dao.queryExist("from " + entity + " where name = 'beta'"));
        assertFalse(dao.queryExist("from " + entity + " where name = 'gamma'"));
        assertEquals(7, dao.getMaxVal("select max(rank) from " + entity));
        // max over no rows is null in HQL, and getMaxVal turns that into 0.
        assertEquals(0, dao.getMaxVal("select max(rank) from " + entity + " where name = ?", "none"));
        assertEquals("alpha", dao.getSingleValue("select name from " + entity + " where rank = ?", 3));

        a.setName("alpha2");
        dao.updateObj(a);
        assertEquals(a.getId(), ((Item) dao.getObjById(Item.class, a.getId())).getId());
        assertEquals("alpha2", dao.getSingleValue("select name from " + entity + " where id = ?", a.getId()));
        // Bulk updates return the number of rows changed, here one.
        assertEquals(1, dao.execBatchHql("update " + entity + " set rank = ? where name = ?",
                new Object[] { 9, "beta" }));
        // Once removed, a query that matches nothing returns null rather than throwing.
        dao.removeObj(dao.findObjByHql("from " + entity + " where name = ?", "alpha2"));
        assertNull(dao.findObjByHql("from " + entity + " where name = ?", "alpha2"));
    }

    /**
     * Bad input is turned into DaoException with fixed messages, and an unknown entity keeps the
     * Hibernate error as the cause.
     */
    @Test
    public void nullEntityAndEmptyHqlAreRefused() {
        try {
            dao.createObj(null);
            fail();
        } catch (DaoException e) {
            assertEquals("不能新增数据,传入实体为null.", e.getMessage());
        }
        try {
            dao.findObjByHql("");
            fail();
        } catch (DaoException e) {
            assertEquals("不能查询数据,传入hql为空.", e.getMessage());
        }
        try {
            dao.findObjListByHql("from NoSuchEntity");
            fail();
        } catch (DaoException e) {
            assertTrue(e.getCause() != null);
        }
    }

    @Test
    public void uuidAndIdentifier() {
        // 32 lowercase hex digits.
        String uuid = dao.getUUID();
        assertEquals(32, uuid.length());
        assertTrue(uuid.matches("[0-9a-f]+"));
        final Item item = new Item("id", 1);
        dao.createObj(item);
        // Run inside a transaction template so that a Hibernate session is bound to the thread
        // while getIdentifier runs.
        Object id = new TransactionTemplate(new HibernateTransactionManager(sessionFactory))
                .execute(status -> dao.getIdentifier(item));
        assertEquals(item.getId(), id);
    }

    @Test
    public void pagedConditionListCountsRowsAndPages() {
        clear();
        // Ranks 1 to 23 make the order of each page easy to predict.
        for (int i = 1; i <= 23; i++) {
            dao.createObj(new Item("n" + i, i));
        }
        QueryConditions conditions = new QueryConditions();
        conditions.setMainQl("from " + Item.class.getName());
        conditions.add(new QueryBean("rank", "desc", QueryBean.SORT));
        conditions.setPageSize(10);
        // With 23 rows and 10 per page there are 3 pages; page 3 holds the last 3 rows.
        conditions.setPageIndex(3);
        List list = dao.findConditionList(conditions);
        assertEquals(23, conditions.getRowCount());
        assertEquals(3, conditions.getPageCount());
        assertEquals(3, list.size());
        // Sorted by rank descending, the third page holds ranks 3, 2 and 1.
        assertEquals(Integer.valueOf(3), ((Item) list.get(0)).getRank());

        QueryConditions fuzzy = new QueryConditions();
        fuzzy.setMainQl("from " + Item.class.getName());
        // A two-argument QueryBean matches names containing "2".
        fuzzy.add(new QueryBean("name", "2"));
        // A page size of 0 returns every matching row and counts as one page.
        fuzzy.setPageSize(0);
        assertEquals(6, dao.findConditionList(fuzzy).size()); // n2, n12, n20 to n23
        assertEquals(6, fuzzy.getRowCount());
        assertEquals(1, fuzzy.getPageCount());
    }
}
