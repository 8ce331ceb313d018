/*
 * Drives HsqlListener through its servlet-context lifecycle with a mock context. Init parameters
 * give the database folder, the name and an optional port. contextInitialized must leave a server
 * that accepts JDBC connections and writes its files in that folder, and contextDestroyed must
 * stop it. Both tests share startAndStop and differ only in whether the port parameter is set.
 */
package com.zaldetor.core.jdbc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.ServletContextEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

/** The embedded HSQL server started from context parameters and stopped again. */
public class HsqlListenerTest {

    /**
     * A fresh folder for each test, deleted afterwards, is used as hsql.dbPath so database files
     * from different runs never mix.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void startsFromContextParametersAndStops() throws Exception {
        startAndStop("9002", "jdbc:hsqldb:hsql://localhost:9002/zaldetorDB");
    }

    @Test
    public void startsOnTheDefaultPortWhenNoneIsSet() throws Exception {
        // Without hsql.port the URL carries no port, so the HSQL driver's default port is used,
        // and the listener is expected to serve on it.
        startAndStop(null, "jdbc:hsqldb:hsql://localhost/zaldetorDB");
    }

    private void startAndStop(String port, String url) throws Exception {
        MockServletContext context = new MockServletContext();
        context.addInitParameter("hsql.dbPath", dir.getRoot().getAbsolutePath());
        context.addInitParameter("hsql.dbName", "zaldetorDB");
        if (port != null) {
            context.addInitParameter("hsql.port", port);
        }
        HsqlListener listener = new HsqlListener();
        listener.contextInitialized(new ServletContextEvent(context));
        // Loads the HSQL driver class so that DriverManager can resolve jdbc:hsqldb URLs.
        Class.forName("org.hsqldb.jdbcDriver");
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            // Changing the password shows the connection is live and writable. The later connect
            // uses the new password, so its failure points to the server being down rather than to
            // a wrong password.
            c.createStatement().execute("SET PASSWORD 'DB_PASSWORD'");
        }
        // A file named after hsql.dbName with .properties, inside the temp folder, shows the
        // listener used both the path and the name parameters.
        assertTrue(new java.io.File(dir.getRoot(), "zaldetorDB.properties").exists());

        listener.contextDestroyed(new ServletContextEvent(context));
        // Any SQLException counts as success here, because a connection that opens means the
        // server is still running.
        try {
            DriverManager.getConnection(url, "sa", "DB_PASSWORD").close();
            fail("the server should be down");
        } catch (SQLException expected) {
        }
    }
}
