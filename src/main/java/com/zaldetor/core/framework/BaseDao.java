/*
 * Gives DAO subclasses protected create, update, delete, lookup and HQL query helpers over
 * Spring's HibernateTemplate, plus a paged query driven by a QueryConditions object. Most helpers
 * make one template call and log any HibernateException or DataAccessException before rethrowing
 * it as a DaoException, so callers see a single failure type. queryExist, getSingleValue and
 * getMaxVal leave template errors unwrapped. The only shared state is the logger and the session
 * factory and template inherited from HibernateDaoSupport, which must be configured before any
 * call. findConditionList runs a count query first, uses its result to size the page it then
 * fetches, and writes the totals back into the conditions object.
 */
package com.zaldetor.core.framework;

import com.zaldetor.core.common.bean.QueryConditions;
import com.zaldetor.core.common.exceptionadapter.DaoException;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.hibernate.EntityMode;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.UUIDHexGenerator;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * @NAME: ALL-DAO通用层类
 * @DESC: 
 * 系统所有DAO类要求继承的基类 
 * 封装了基本的增、删、改、查的数据库操作
 * DAO类中，方法参数请传入实体对象。
 */
public abstract class BaseDao extends HibernateDaoSupport {
    /** 系统通用日志记录器 */
    protected final LoggerUtil log = LoggerUtil.getLogger(getClass());

    /**
     * 新增对象
     * @param entity 待新增实体对象
     * @exception DaoException
     */
    protected void createObj(Object entity) throws DaoException {
        // The null check runs before the template is touched, so a null entity fails with the
        // message key error.dao.entitynull instead of an exception from Hibernate; updateObj and
        // removeObj apply the same guard.
        if (entity == null) {
            log.error("createObj(),不能新增数据,传入实体为null.");
            throw new DaoException("不能新增数据,传入实体为null.", "error.dao.entitynull");
        }
        try {
            // save assigns the identifier according to the entity's mapping; the returned id is
            // dropped here, so callers that need it can read it back with getIdentifier.
            this.getHibernateTemplate().save(entity);
        } catch (HibernateException hex) {
            log.error("createObj(),新增数据错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("createObj(),新增数据访问错误.", de);
            throw new DaoException(de);
        }
    }
    
    /**
     * 更新实体对象
     * @param entity 待更新的数据实体对象
     * @exception DaoException
     */
    protected void updateObj(Object entity) throws DaoException {
        if (entity == null) {
            log.error("updateObj(),不能更新数据,传入实体为null.");
            throw new DaoException("不能更新数据,传入实体为null.", "error.dao.entitynull");
        }
        try {
            this.getHibernateTemplate().update(entity);
        } catch (HibernateException hex) {
            log.error("updateObj(),更新数据错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("updateObj(),更新数据访问错误.", de);
            throw new DaoException(de);
        }
    }
    
    /**
     * 删除实体对象
     * @param entity 待删除的数据实体对象
     * @exception DaoException
     */
    protected void removeObj(Object entity) throws DaoException {
        if (entity == null) {
            log.error("removeObj(),不能删除数据,传入实体为null.");
            throw new DaoException("不能删除数据,传入实体为null.", "error.dao.entitynull");
        }
        try {
            this.getHibernateTemplate().delete(entity);
        } catch (HibernateException hex) {
            log.error("removeObj(),删除数据错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("removeObj(),删除数据访问错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 执行BULK类型的HSQL。(针对复杂hsql句式)
     * 根据结果行数，可返回整形值。
     * @param updateHql 执行的复杂批量hsql
     * @return 返回执行该语句影响的行数
     * @exception DaoException
     */
    protected int execBatchHql(String updateHql) throws DaoException {
        try {
            // bulkUpdate runs the HQL update or delete directly against the database and returns
            // the affected row count; entities already loaded in the session are not refreshed by
            // it.
            return this.getHibernateTemplate().bulkUpdate(updateHql);
        } catch (HibernateException hex) {
            log.error("execBatchHql(),执行批量语句错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("execBatchHql(),执行批量语句错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 执行BULK类型的HSQL。(针对复杂hsql句式)
     * 根据结果行数，可返回整形值。
     * @param updateHql 执行的复杂批量hsql
     * @param paramObj 语句中参数化的值列表
     * @return 返回执行该语句影响的行数
     * @exception DaoException
     */
    protected int execBatchHql(String updateHql, Object paramObj)
            throws DaoException {
        try {
            // The single object is bound to the one positional parameter of the statement; the
            // array overload below binds its elements to the placeholders in order.
            return this.getHibernateTemplate().bulkUpdate(updateHql, paramObj);
        } catch (HibernateException hex) {
            log.error("execBatchHql(),执行批量语句错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("execBatchHql(),执行批量语句错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 执行BULK类型的HSQL。(针对复杂hsql句式)
     * 根据结果行数，可返回整形值。
     * @param updateHql 执行的复杂批量hsql
     * @param paramObjs 语句中参数化的值列表
     * @return 返回执行该语句影响的行数
     * @exception DaoException
     */
    protected int execBatchHql(String updateHql, Object[] paramObjs)
            throws DaoException {
        try {
            return this.getHibernateTemplate().bulkUpdate(updateHql, paramObjs);
        } catch (HibernateException hex) {
            log.error("execBatchHql(),执行批量语句错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("execBatchHql(),执行批量语句错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 通过键值取得实体对象
     * @param entityClass 实体类型
     * @param id 实体对应的键值
     * @return 返回该对象实体
     * @exception DaoException
     */
    protected Object getObjById(Class entityClass, Serializable id)
            throws DaoException {
        try {
            // get returns null when no row has that id, so callers must null-check the result
            // rather than expect an exception.
            return this.getHibernateTemplate().get(entityClass, id);
        } catch (HibernateException hex) {
            log.error("execBatchHql(),返回实体错误.", hex);
            throw new DaoException(hex);
        } catch (NullPointerException e) {
            log.error("execBatchHql(),返回实体错误.", e);
            throw new DaoException(e);
        } catch (DataAccessException de) {
            log.error("execBatchHql(),返回实体错误.", de);
            throw new DaoException(de);
        }
    }
    
    /**
     * 通过键值获取一个实体对象，该方法 在找不到实体时,抛出异常。
     * @param entityClass 实体类型
     * @param id 实体对应的键值
     * @return 返回该对象实体
     * @exception DaoException
     */
    protected Object loadObjById(Class entityClass, Serializable id)
            throws DaoException {
        try {
            // load may return an uninitialized proxy, so a missing row can surface only when the
            // proxy is first used, after this method has returned and outside these catch blocks.
            return this.getHibernateTemplate().load(entityClass, id);
        } catch (HibernateException hex) {
            log.error("execBatchHql(),返回实体错误.", hex);
            throw new DaoException(hex);
        } catch (NullPointerException e) {
            log.error("execBatchHql(),返回实体错误.", e);
            throw new DaoException(e);
        } catch (DataAccessException de) {
            log.error("execBatchHql(),返回实体错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 通过HQL语句查询对象（返回第一个对象实体）
     * @param hql 查询数据实体对象的hql
     * @return 返回找到的实体
     * @exception DaoException
     */
    protected Object findObjByHql(String hql) throws DaoException {
        // Only this overload rejects a null or empty HQL string; the parameterized overloads pass
        // the string straight to the template.
        if (hql == null || "".equals(hql)) {
            log.error("findObjByHql(),不能查询数据,传入hql为空.");
            throw new DaoException("不能查询数据,传入hql为空.", "error.dao.hqlnull");
        }
        try {
        	if(log.isDebugEnabled()){
        		log.debug("findObjByHql(),hql:" + hql);
        	}
            List list = this.getHibernateTemplate().find(hql);
            // The whole result list is fetched and only its first element kept, so an HQL without
            // its own limit still loads every matching row; an empty result gives null.
            return list.size() > 0 ? list.get(0) : null;
        } catch (HibernateException hex) {
            log.error("findObjByHql(),查询数据实体错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("findObjByHql(),查询数据实体错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 通过含参数的HQL语句查询对象实体（返回第一个对象实体）
     * @param hql 查询数据实体对象的hql
     * @param paramObj 参数化值列表
     * @return 返回找到的实体
     * @exception DaoException
     */
    protected Object findObjByHql(String hql, Object paramObj)
            throws DaoException {
        try {
            List list = this.getHibernateTemplate().find(hql, paramObj);
            return list.size() > 0 ? list.get(0) : null;
        } catch (HibernateException hex) {
            log.error("findObjByHql(),查询数据实体错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("findObjByHql(),查询数据实体错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 通过含参数的HQL语句查询对象实体（返回第一个对象实体）
     * @param hql 查询数据实体对象的hql
     * @param paramObjs 参数化值列表
     * @return 返回找到的实体
     * @exception DaoException
     */
    protected Object findObjByHql(String hql, Object[] paramObjs)
            throws DaoException {
        try {
            List list = this.getHibernateTemplate().find(hql, paramObjs);
            return list.size() > 0 ? list.get(0) : null;
        } catch (HibernateException hex) {
            log.error("findObjByHql(),查询数据实体错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("findObjByHql(),查询数据实体错误.", de);
            throw new DaoException(de);
        }
    }

    /**
     * 通过HQL语句查询对象列表
     * @param hql 查询数据列表的hql
     * @return 返回找到的结果list
     * @exception DaoException
     */
    protected List findObjListByHql(String hql) throws DaoException {
        List resultlist = new ArrayList();
        try {
        	if(log.isDebugEnabled()){
        		log.debug("findObjListByHql(),hql:" + hql);
        	}
            // The template's result list replaces the empty list made above; if the call fails,
            // the method throws instead of returning that empty list.
            resultlist = this.getHibernateTemplate().find(hql);
        } catch (HibernateException hex) {
            log.error("findObjListByHql(),查询数据列表错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("findObjListByHql(),查询数据列表错误.", de);
            throw new DaoException(de);
        }
        return resultlist;
    }

    /**
     * 通过含参数的HQL语句查询对象列表
     * @param hql 查询数据列表的hql
     * @param paramObj 参数化值列表
     * @return 返回找到的结果list
     * @exception DaoException
     */
    protected List findObjListByHql(String hql, Object paramObj)
            throws DaoException {
        List resultlist = new ArrayList();
        try {
            resultlist = this.getHibernateTemplate().find(hql, paramObj);
        } catch (HibernateException hex) {
            log.error("findObjListByHql(),查询数据列表错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("findObjListByHql(),查询数据列表错误.", de);
            throw new DaoException(de);
        }
        return resultlist;
    }

    /**
     * 通过含参数的HQL语句查询对象列表
     * @param hql 查询数据列表的hql
     * @param paramObjs 参数化值列表
     * @return 返回找到的结果list
     * @exception DaoException
     */
    protected List findObjListByHql(String hql, Object[] paramObjs)
            throws DaoException {
        List resultlist = new ArrayList();
        try {
            resultlist = this.getHibernateTemplate().find(hql, paramObjs);
        } catch (HibernateException hex) {
            log.error("findObjListByHql(),查询数据列表错误.", hex);
            throw new DaoException(hex);
        } catch (DataAccessException de) {
            log.error("findObjListByHql(),查询数据列表错误.", de);
            throw new DaoException(de);
        }
        return resultlist;
    }
    
    /**
     * 判断查询数据，是否在数据表中存在。
     * 返回类型为布尔值。
     * @param hql 执行的hql
     * @return boolean
     * @exception DaoException
     */
    public boolean queryExist(final String hql) throws DaoException {
        boolean result;
        // The callback runs inside a session managed by the template; errors raised by the
        // template outside the callback reach the caller without being wrapped in DaoException.
        List resultlist = this.getHibernateTemplate().executeFind(
                new HibernateCallback() {
                    public Object doInHibernate(Session session)
                            throws DaoException, SQLException {
                        try {
                        	if(log.isDebugEnabled()){
                        		log.debug("queryExist(),hql:" + hql);
                        	}
                            Query query = session.createQuery(hql);
                            // Capping the query at one row makes the existence check read at most
                            // one result, however many rows the HQL matches.
                            query.setMaxResults(1);
                            return query.list();
                        } catch (HibernateException hex) {
                            log.error("queryExist(),查询数据错误.", hex);
                            throw new DaoException(hex);
                        } catch (DataAccessException de) {
                            log.error("queryExist(),查询数据错误.", de);
                            throw new DaoException(de);
                        }
                    }
                });

        // Any row at all means true; e.g. an HQL matching 500 rows still yields a one-element list
        // here and so returns true.
        if (resultlist.size() > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 取得单一对象值
     * @param hsql
     * @return 取出的单一对象值
     */
    public Object getSingleValue(String hsql) {
        Object objs = null;
        // Unlike the other finders, template errors here are not caught, so a DataAccessException
        // propagates to the caller as an unchecked exception; an empty result gives null.
        List list = this.getHibernateTemplate().find(hsql);
        objs = list.size() > 0 ? list.iterator().next() : null;
        return objs;
    }

    /**
     * 取得单一对象值
     * @param hsql
     * @param objParam 参数值
     * @return 取出的单一对象值
     */
    public Object getSingleValue(String hsql, Object objParam) {
        Object objs = null;
        List list = this.getHibernateTemplate().find(hsql, objParam);
        objs = list.size() > 0 ? list.iterator().next() : null;
        return objs;
    }

    /**
     * 自动生成UUID普通字符串，返回系统的uuid
     * @return 返回系统生成的uuid的字符串
     */
    protected String getUUID() {
        Properties props = new Properties();
        // With "_" as the separator, the generator splits its hex groups with underscores, which
        // the replace calls below strip again, along with any hyphens.
        props.setProperty("separator", "_");
        // org.hibernate.id包
        IdentifierGenerator gen = new UUIDHexGenerator();
        String uuId = null;
        try {
            ((Configurable) gen).configure(Hibernate.STRING, props, null);
            uuId = (String) gen.generate(null, null);
            uuId = uuId.replaceAll("_", "").replaceAll("-", "");
        } catch (Exception e) {
            // Any failure while configuring or generating falls back to the empty string instead
            // of throwing, so callers cannot detect a failed generation by catching an exception.
            uuId = "";
        }
        return uuId;
    }

    /**
     * 取得对象最大的整数值
     * @param hql
     * @return 对象最大值
     */
    protected int getMaxVal(String hql) {
        return getMaxVal(hql, null);
    }

    /**
     * 取得对象最大的整数值
     * @param hql
     * @param paramObj 参数值
     * @return 对象最大值
     */
    protected int getMaxVal(String hql, Object paramObj) {
        Integer maxVal = 0;
        // A null paramObj selects the unparameterized query, so this method cannot bind null as a
        // parameter value; e.g. getMaxVal(hql) lands here through the one-argument overload.
        if (paramObj == null) {
            // The single value is cast to Integer, so the HQL must yield an Integer, such as a max
            // over an int-mapped property.
            maxVal = (Integer) getSingleValue(hql);
        } else {
            maxVal = (Integer) getSingleValue(hql, paramObj);
        }
        // An empty result list and an aggregate over no rows both arrive as null, and both become
        // 0, so an empty table gives 0.
        if (maxVal == null) {
            maxVal = new Integer(0);
        }
        return maxVal;
    }
    
    /**
     * 返回存储对象id
     * @param entity 实体
     */
    protected Serializable getIdentifier(Object entity) throws DaoException  {
        Serializable id = null;
        // A null entity skips the lookup and yields a null id rather than an error.
        if (entity != null) {
            try {
                ClassMetadata beanMeta = this.getSessionFactory().getClassMetadata(entity.getClass());
                // The current session is used when one is bound; otherwise a new session is opened
                // only to read its entity mode.
                Session hibsess = this.getSessionFactory().getCurrentSession();
                if(hibsess == null)
                {
                    hibsess = this.getSessionFactory().openSession();
                }
                EntityMode entityMode = hibsess.getEntityMode();
                // The id is read from the entity's mapped identifier property through the class
                // metadata, so the entity's class must be mapped in this session factory.
                id = beanMeta.getIdentifier(entity, entityMode);
            } catch (HibernateException e) {
                log.error(entity + "-取得ID错误.", e);
                throw new DaoException(e);
            }
        }
        return id;
    }
    
    /**
     * 通用分页查询方法，返回结果list
     * @param conditions 复杂组装的查询对象
     * @return List 返回查询结果List
     * @exception DaoException
     */
    protected List findConditionList(final QueryConditions conditions) throws DaoException{
        List list = null;
        if (log.isDebugEnabled()) {
            // toSqlString and toCountSql are called again inside the callback, so both must return
            // the same statements each time for the logged HQL to match what runs.
            log.debug("开始执行通用搜索HQL:" + conditions.toSqlString());
            log.debug("开始执行通用搜索COUNT:" + conditions.toCountSql());
        }
        list = this.getHibernateTemplate().executeFind(new HibernateCallback() {
            public Object doInHibernate(Session session) throws DaoException, SQLException {
                try {
                    long rowCount = 0;
                    long pageCount = 0;
                    int pagesize = 0;
                    int offset = 0;
                    // The count query and the page query bind the same parameter list by position,
                    // so both HQL strings need their placeholders in the same order.
                    Query totalQuery = session.createQuery(conditions.toCountSql());
                    for (int i = 0; i < conditions.getParamList().size(); i++) {
                        if (log.isDebugEnabled()) {
                            log.debug("设入第" + (i + 1) + "个参数:" + conditions.getParamList().get(i));
                        }
                        totalQuery.setParameter(i, conditions.getParamList().get(i));
                    }
                    // The count HQL must return a Long in its first row; with no row, rowCount
                    // stays 0.
                    Iterator results = totalQuery.iterate();
                    if (results.hasNext()) {
                        rowCount = ((Long) results.next()).longValue();
                    }
                    log.debug("总记录数为:" + rowCount);

                    // A page size below 1 turns paging off: the whole result is fetched as one
                    // page of rowCount rows.
                    pagesize = conditions.getPageSize();
                    if (pagesize < 1) {
                        pagesize = (int) rowCount;
                        pageCount = 1;
                    } else {
                        // Pages are rounded up; e.g. 45 rows with pagesize 10 give 4 full pages
                        // plus 1 for the 5 rows left over, so pageCount is 5.
                        pageCount = rowCount / pagesize + ((rowCount % pagesize > 0) ? 1 : 0);
                        // The page index is 1-based; e.g. page 3 with size 10 starts at offset 20.
                        offset = (conditions.getPageIndex() - 1) * pagesize;
                        // A page index of 0 or below gives a negative offset, e.g. (0 - 1) * 10 =
                        // -10, which is clamped to 0 so the first page is returned.
                        if (offset < 1) {
                            offset = 0;
                        }
                        // An index past the end is clamped to rowCount; e.g. page 10 with size 10
                        // over 45 rows gives 90, clamped to 45, which later yields an empty list.
                        if (offset > rowCount) {
                            offset = (int) rowCount;
                        }
                    }
                    // Totals are written back into conditions before the page query runs, so the
                    // caller can read rowCount and pageCount from the same object after the call.
                    conditions.setRowCount(rowCount);
                    conditions.setPageCount(pageCount);
                    Query query = session.createQuery(conditions.toSqlString());
                    for (int i = 0; i < conditions.getParamList().size(); i++) {
                        if (log.isDebugEnabled()) {
                            log.debug("设入第" + (i + 1) + "个参数:" + conditions.getParamList().get(i));
                        }
                        query.setParameter(i, conditions.getParamList().get(i));
                    }                    
                    // An offset of 0 leaves the first-result setting untouched, which is the same
                    // as starting at the first row.
                    if (offset > 0) {
                        query.setFirstResult(offset);
                    }
                    // The row limit is set only while the offset lies inside the result; e.g. with
                    // rowCount 0 and paging off, pagesize is 0 and no limit is set.
                    if ((pagesize > 0) && (offset < rowCount)) {
                        query.setMaxResults(pagesize);
                    }
                    return query.list();
                } catch (HibernateException hex) {
                    log.error("findConditionList(),分页查询数据列表错误.", hex);
                    throw new DaoException(hex);
                } catch (DataAccessException de) {
                    log.error("findConditionList(),分页查询数据列表错误.", de);
                    throw new DaoException(de);
                }
            }
        });
        return list;
    }

}
