/*
 * Runs a DBManipulation's DML config against a database. Each static entry point creates a fresh
 * wrapper, because the feedback field holds the result of that one call; the feedback variants
 * pass isOper true, so the executeAndFeedback result is stored and returned. Without a caller
 * connection, the wrapper opens one by the evaluated database name, registers it on the
 * Calculator, commits, and in finally closes and unregisters it. With a caller connection, this
 * class does not commit or close; it only turns autocommit off and rolls back on failure.
 */
package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.script.CharSetNameSpace;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 这是十分影响老DB提交的一个类，需要将他的职能（连接池的管理以及事务处理），在后续的实现中下移
 *   到数据库数据管理员那一层， 最好的办法是取消SubmitJob机制，仅仅向外提供DBManipulation的commit
 *   机制。
 */
public class DBCommitWrapper {
	/**
	 * Set only when isOper is true; otherwise it stays null.
	 */
	private DBFeedback feedback;
	
	/**
	 * 操作数据库
	 * @param cal 环境
	 * @param dmpl DBManipulation操作
	 * @throws WriteException
	 */
	public static void commit2db(Calculator cal, DBManipulation dmpl) throws WriteException{
		DBCommitWrapper wrapper = new DBCommitWrapper();
		wrapper.commit(cal, false, dmpl);
	}
	
	public static void commit2db(Calculator cal, DBManipulation dmpl, Connection conn) throws WriteException{
		DBCommitWrapper wrapper = new DBCommitWrapper();
		wrapper.commit(cal, false, dmpl, conn);
	}
	
	/**
	 * Returns null when dmpl or its DML config is null, since the private commit then returns
	 * before anything runs.
	 */
	public static DBFeedback commit2dbAndFeedback(Calculator cal, DBManipulation dmpl) throws WriteException{
		DBCommitWrapper wrapper = new DBCommitWrapper();
		wrapper.commit(cal, true, dmpl);
		return wrapper.feedback;
	}
	
	public static DBFeedback commit2dbAndFeedback(Calculator cal, DBManipulation dmpl, Connection conn) throws WriteException{
		DBCommitWrapper wrapper = new DBCommitWrapper();
		wrapper.commit(cal, true, dmpl, conn);
		return wrapper.feedback;
	}

	private void commit(Calculator cal, boolean isOper, DBManipulation dmpl) throws WriteException{
		// No connection is opened when there is nothing to run.
		if(dmpl == null || dmpl.getDmlConfig() == null) {
			return;
		}

		String dbName = dmpl.getDBName(cal);
		com.fr.data.impl.Connection dbConn = new NameDatabaseConnection(dbName);
		java.sql.Connection conn = null;
		try {
			conn = dbConn.createConnection();
			// The connection stays registered on the calculator under dbName only while the config
			// runs; the finally block removes it.
			cal.putConnection(dbName, conn);
			
			commit(cal, isOper, dmpl, conn);

			//提交事务
			if (!conn.getAutoCommit()){
				conn.commit();
			}
			
		} catch (Exception exc){
			throw new WriteException(InterProviderFactory.getProvider().getLocText("Utils-Can_not_create_connection")+":"+dbName+"\n"+exc.getMessage(), exc);
		} finally {
			DBUtils.closeConnection(conn);
			cal.removeConnection(dbName);
		}
	}
	
	private void commit(Calculator cal, boolean isOper, DBManipulation dmpl, Connection conn)throws WriteException{
		//执行之前先将连接的autoCommit设置为false
		try {
			// With autocommit off, the whole config runs as one transaction that the catch below
			// can roll back; a failure to switch it is swallowed so execution still proceeds.
			DialectFactory.generateDialect(conn).setAutoCommit(conn, false);
		}catch (SQLException ignore) {
			//不能影响后续数据提交。
		}
		// Pushed before execution and popped in finally, so the charset conversion applies only
		// while this config runs.
		CharSetNameSpace namespace = transformChartset(dmpl, cal);
		try {
			if (isOper){
				feedback = dmpl.getDmlConfig().executeAndFeedback(conn, cal);
			} else {
				dmpl.getDmlConfig().execute(conn, cal);
			}
		}catch(Exception e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
			// Rolls back before rethrowing; for the caller-connection overloads, this is the only
			// transaction handling done here.
			DBUtils.rollback(conn);
			throw new WriteException(e.getMessage(), e);
		}finally {
			if (namespace != null) {
				cal.removeNameSpace(namespace);
			}
		}
	}
	
	
	/*
	 * 数据连接配置了与原编码不同的新编码时（如模板里"utf-8"，数据连接里面"gbk"），
	 * 压入字符集转换的命名空间，把utf-8的中文翻译成"gbk"的
	 */
	private CharSetNameSpace transformChartset(DBManipulation dbmp, Calculator cal) {
		String dbName = dbmp.getDBName(cal);
		com.fr.data.impl.Connection dbConn = new NameDatabaseConnection(dbName);
		// Conversion applies only when both charset names are non-blank and differ; a missing or
		// identical pair leaves the calculator untouched and returns null.
		boolean transform = StringUtils.isNotBlank(dbConn.getNewCharsetName()) && StringUtils.isNotBlank(dbConn.getOriginalCharsetName()) && !StringUtils.equals(dbConn.getNewCharsetName(), dbConn.getOriginalCharsetName());
		CharSetNameSpace namespace = null;
		if(transform) {
			namespace = new CharSetNameSpace(dbConn.getNewCharsetName(), dbConn.getOriginalCharsetName());
			cal.pushNameSpace(namespace);
		}
		
		return namespace;
	}
}
