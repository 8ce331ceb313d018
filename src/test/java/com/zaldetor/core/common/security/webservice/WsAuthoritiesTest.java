/*
 * Tests web-service logon against two credential sources held by UserAuthDaoImpl: fixed
 * name=password lists set on the DAO, and an SQL query run over a DataSource. WsAuthoritiesImpl
 * passes each logon, session check and logoff through the DAO set on it, and with no DAO set every
 * call fails. A successful logon returns a session id, which authInvoke then accepts until logoff.
 * Sessions live in the static WsSessionMap.WS_LOGON_SESSIONID_MAP, so entries persist across
 * tests, and cleanInvitSessionId removes entries older than a timeout.
 */
package com.zaldetor.core.common.security.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldetor.core.common.util.EncryptUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** Web-service logon by a fixed list or by SQL, session checks, logoff and cleaning. */
public class WsAuthoritiesTest {

    /**
     * Every WsAuthoritiesImpl here reaches credentials only through the DAO injected by this
     * helper.
     */
    private WsAuthoritiesImpl withDao(UserAuthDaoImpl dao) {
        WsAuthoritiesImpl ws = new WsAuthoritiesImpl();
        ws.setUserAuthDao(dao);
        return ws;
    }

    @Test
    public void fixedListLogonInvokeAndLogoff() {
        UserAuthDaoImpl dao = new UserAuthDaoImpl();
        // The second entry checks that only the first '=' splits name from password, so "eq" gets
        // the password "a=b".
        dao.setAuthLists(new String[] { "admin=secret", "eq=a=b" });
        WsAuthoritiesImpl ws = withDao(dao);
        String sid = ws.logon("admin", "secret");
        assertNotNull(sid);
        assertTrue(ws.authInvoke(sid));
        // Both the plain password and its MD5 digest are accepted for the same entry, while the
        // upper-case variant below shows the comparison is case-sensitive.
        assertNotNull(ws.logon("admin", EncryptUtil.encryptMd5("secret")));
        assertNull(ws.logon("admin", "wrong"));
        assertNull(ws.logon("admin", "SECRET"));
        assertNotNull(ws.logon("eq", "a=b"));
        assertNull(ws.logon("eq", "a"));
        UserAuthDaoImpl digests = new UserAuthDaoImpl();
        // An MD5 list entry holds the digest itself, and logging on with that digest succeeds.
        digests.setAuthListsMD5(new String[] { "md=" + EncryptUtil.encryptMd5("pw") });
        assertNotNull(withDao(digests).logon("md", EncryptUtil.encryptMd5("pw")));
        ws.logoff(sid);
        assertFalse(ws.authInvoke(sid));

        HashMap<String, Boolean> internal = new HashMap<String, Boolean>();
        internal.put("inner", Boolean.TRUE);
        // Ids in the DAO's internal session map pass authInvoke without any logon.
        dao.setInternalSessionMap(internal);
        assertTrue(ws.authInvoke("inner"));

        // With no DAO every entry point refuses rather than throwing.
        WsAuthoritiesImpl none = new WsAuthoritiesImpl();
        assertFalse(none.authInvoke(sid));
        assertNull(none.logon("admin", "secret"));
        assertFalse(none.authInvokeKeep(sid, "admin", "secret"));
    }

    @Test
    public void sqlLogonAndKeep() throws Exception {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName("org.hsqldb.jdbcDriver");
        ds.setUrl("jdbc:hsqldb:mem:wsauth");
        ds.setUsername("sa");
        ds.setPassword("");
        try (Connection c = ds.getConnection()) {
            c.createStatement().execute("create table USERS (NAME varchar(20), PASS varchar(40))");
            PreparedStatement ps = c.prepareStatement("insert into USERS values (?, ?)");
            ps.setString(1, "li");
            ps.setString(2, EncryptUtil.encryptMd5("pw"));
            ps.execute();
        }
        UserAuthDaoImpl dao = new UserAuthDaoImpl();
        dao.setDataSource(ds);
        // The query binds the user name as its single parameter and must return the name and
        // password columns.
        dao.setAuthSql("select NAME, PASS from USERS where NAME = ?");
        WsAuthoritiesImpl ws = withDao(dao);
        assertNotNull(ws.logon("li", "pw"));
        assertNull(ws.logon("li", "bad"));
        assertNull(ws.logon("nobody", "pw"));

        // "kept" was never issued by logon, so it is unknown until authInvokeKeep registers it
        // with valid credentials.
        assertFalse(ws.authInvoke("kept"));
        assertFalse(ws.authInvokeKeep("kept", "li", "bad"));
        assertTrue(ws.authInvokeKeep("kept", "li", "pw"));
        assertTrue(ws.authInvoke("kept"));
    }

    @Test
    public void timedOutSessionsAreCleaned() {
        // The timeout lies somewhere between zero and 31 minutes: the 31-minute-old entry must go
        // and the fresh one must stay.
        WsSessionMap.WS_LOGON_SESSIONID_MAP.put("old", new Date(System.currentTimeMillis() - 31 * 60 * 1000L));
        WsSessionMap.WS_LOGON_SESSIONID_MAP.put("fresh", new Date());
        new UserAuthDaoImpl().cleanInvitSessionId();
        assertFalse(WsSessionMap.WS_LOGON_SESSIONID_MAP.containsKey("old"));
        assertTrue(WsSessionMap.WS_LOGON_SESSIONID_MAP.containsKey("fresh"));
    }
}
