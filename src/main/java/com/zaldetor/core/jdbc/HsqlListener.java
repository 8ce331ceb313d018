/*
 * Starts an embedded HSQLDB network server when the web application starts, and sends it a
 * SHUTDOWN statement when the application stops. contextInitialized reads the context parameters
 * hsql.dbPath, hsql.dbName and hsql.port, expands a leading {user.home} or {webapp.root}
 * placeholder in the path, and passes the results to startServer. A missing path or name is only
 * logged and the server is not started. contextDestroyed builds a JDBC URL from the same name and
 * port parameters, so both methods must see the same configuration.
 */
package com.zaldetor.core.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hsqldb.Server;

/**
 * 系统启动时,启动嵌入式hsql
 *
 */
public class HsqlListener implements ServletContextListener{
	
	protected static Log log = LogFactory.getLog(HsqlListener.class);
	/**
	 * 系统启动 
	 */
	public void contextInitialized(ServletContextEvent sce) {
		log.info(" ============= HsqlListener initialize...");
		String path = getDbPath(sce);
		// Adds a trailing slash so startServer can join path and name by plain concatenation, e.g.
		// "/data/db" and "main" give "/data/db/main".
		if(!StringUtils.isEmpty(path)&&!path.endsWith("/"))
			path+="/";
		if(StringUtils.isEmpty(path)){
			log.info(" ============= Can't get hsqldb.path from web.xml Context Param");
		}else{
			log.debug("hsqldb_path:"+path);
			String dbName = sce.getServletContext().getInitParameter("hsql.dbName");
			if(StringUtils.isEmpty(dbName)){
				log.info(" ============= Can't get hsqldb.dbName from web.xml Context Param");
			}else{
				// -1 means no port was configured; startServer checks for it and then leaves the
				// server on its default port.
				int port = -1;
				try{
				   String portParam = sce.getServletContext().getInitParameter("hsql.port");
				   if(!StringUtils.isEmpty(portParam))	// 未配置端口时用hsql默认端口
					   port = Integer.parseInt(portParam);
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
				startServer(path,dbName,port);
			}
		}
	}
	private String getDbPath(ServletContextEvent sce){
		String path = sce.getServletContext().getInitParameter("hsql.dbPath");
		if(path==null)
			return null;
		// Only a placeholder at the very start is replaced; backslashes in the home directory
		// become slashes so later "/" joins stay consistent.
		if(path.startsWith("{user.home}")){
			path = path.replaceFirst("\\{user.home\\}", System.getProperty("user.home").replace('\\', '/'));
		}
		if(path.startsWith("{webapp.root}")){
			path = path.replaceFirst("\\{webapp.root\\}",sce.getServletContext().getRealPath("/").replace('\\', '/'));
		}
		return path;
	}
	private void startServer(String dbPath,String dbName,int port) {
		Server server = new Server();

		// Slot 0 is the only database configured; this name is the alias clients put in the URL
		// path, which contextDestroyed relies on.
		server.setDatabaseName(0, dbName);
		server.setDatabasePath(0, dbPath+dbName);
		if(port!=-1)
		  server.setPort(port);
		
		server.setSilent(true);
		server.setTrace(true);

		server.start();
		log.info(" ============= hsqldb started...");
		try {
			// Holds the startup thread briefly after start so the server has time to begin
			// listening before startup continues.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 系统停止 
	 */
	public void contextDestroyed(ServletContextEvent sce) {
		log.info(" ============= HsqlListener destroyed...");
		//发送关闭命令
        try{
            Class.forName("org.hsqldb.jdbcDriver" );
            String port = sce.getServletContext().getInitParameter("hsql.port");
            // With no port configured the URL has no port part, so the driver uses its default,
            // matching a server started without setPort.
            String url = "jdbc:hsqldb:hsql://localhost" + (StringUtils.isEmpty(port) ? "" : ":" + port)
                    + "/" + sce.getServletContext().getInitParameter("hsql.dbName");
            try (Connection connection = DriverManager.getConnection(url, "sa", "DB_PASSWORD");
                    Statement statement = connection.createStatement()) {
                // Any failure here, including no server running, is only printed and does not stop
                // the context from shutting down.
                statement.executeUpdate( "SHUTDOWN;" );
            }
            log.info(" ============= hsqldb shutdown...");
        }catch(Exception e){
            e.printStackTrace();
        }
	}

}
