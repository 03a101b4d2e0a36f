/*
 * Connects to an Oracle instance with SYSDBA privileges and prepares it: it checks the block size
 * and character set, raises server parameters in the spfile, and recreates two tablespaces. For
 * most parameters, main reads the current spfile value, takes the larger of it and a floor, writes
 * that back with scope=spfile, then reads it again and prints it. A few parameters are set to
 * fixed values. The get helpers share one query on v$spparameter and differ only in how they
 * convert the value column. The set helpers build an ALTER SYSTEM statement by string
 * concatenation. Because scope=spfile is used, the new values take effect only when the instance
 * restarts.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class config_osm_db {
	
	public static void main(String[] args) throws SQLException {
		String db_server = args[0];
		String db_port = args[1];
		String db_sid = args[2];
		String db_owner = args[3];
		String db_user = args[4];
		String db_password = args[5];
		String dataFileName = args[6];
		String tmpFileName = args[7];
		
		Connection c = null;
		try {
	        Properties connProps = new Properties();
	        connProps.put("user", db_user);
	        connProps.put("password", db_password);
	        // Logging on as sysdba gives the session the privileges used below: ALTER SYSTEM and
	        // reading sys.props$.
	        connProps.put("internal_logon", "sysdba");
	        c = DriverManager.getConnection("jdbc:oracle:thin:@//" + db_server + ":" + db_port + "/" + db_sid,
					connProps);
	        
	        int dbBlockSize = getIntValue(c, "db_block_size");
	        // This check runs before any write, so a block size under 8192 aborts with the spfile
	        // untouched.
	        if (dbBlockSize < 8192) throw new IllegalStateException();
	        System.out.println("db_block_size=" + dbBlockSize);
	        
	        // For example, an spfile value of 1048576000 becomes 2097152000 (2000 MiB); a larger
	        // value is written back unchanged. The printed value is the spfile setting, not the
	        // running one.
	        setLongValue(c, "sga_target",
	        		Math.max(getLongValue(c, "sga_target"), 2000L*1024*1024));
	        long sgaTarget = getLongValue(c, "sga_target");
	        System.out.println("sga_target=" + sgaTarget);
	        
	        setIntValue(c, "processes",
	        		Math.max(getIntValue(c, "processes"), 2000));
	        int processes = getIntValue(c, "processes");
	        System.out.println("processes=" + processes);
	        
	        setIntValue(c, "log_buffer",
	        		Math.max(getIntValue(c, "log_buffer"), 30*1024*1024));
	        int logBuffer = getIntValue(c, "log_buffer");
	        System.out.println("log_buffer=" + logBuffer);
	        
	        setIntValue(c, "sort_area_size",
	        		Math.max(getIntValue(c, "sort_area_size"), 200000));
	        int sortAreaSize = getIntValue(c, "sort_area_size");
	        System.out.println("sort_area_size=" + sortAreaSize);
	        
	        String nlsCharset = getNlsCharacterset(c);
	        // Any other character set aborts here, after the parameters above have already been
	        // written to the spfile.
	        if (!nlsCharset.equals("AL32UTF8")) throw new IllegalStateException();
	        System.out.println("nls_characterset=" + nlsCharset);
	        
	        // Set to TRUE whatever its previous value.
	        setBooleanValue(c, "O7_DICTIONARY_ACCESSIBILITY", true);
	        boolean o7DictAccess = getBooleanValue(c, "O7_DICTIONARY_ACCESSIBILITY");
	        System.out.println("O7_DICTIONARY_ACCESSIBILITY=" + o7DictAccess);
	        
	        setIntValue(c, "sessions",
	        		Math.max(getIntValue(c, "sessions"), 1600));
	        int sessions = getIntValue(c, "sessions");
	        System.out.println("sessions=" + sessions);
	        
	        // The value read first is overwritten, but the read still throws if the parameter has
	        // no v$spparameter row.
	        int db_file_multiblock_read_count = getIntValue(c, "db_file_multiblock_read_count");
	        setIntValue(c, "db_file_multiblock_read_count", 16);
	        db_file_multiblock_read_count = getIntValue(c, "db_file_multiblock_read_count");
	        System.out.println("db_file_multiblock_read_count=" + db_file_multiblock_read_count);
	        
	        int distributed_lock_timeout = getIntValue(c, "distributed_lock_timeout");
	        setIntValue(c, "distributed_lock_timeout", 7200);
	        distributed_lock_timeout = getIntValue(c, "distributed_lock_timeout");
	        System.out.println("distributed_lock_timeout=" + distributed_lock_timeout);
	        
	        int dml_locks = getIntValue(c, "dml_locks");
	        setIntValue(c, "dml_locks", 9700);
	        dml_locks = getIntValue(c, "dml_locks");
	        System.out.println("dml_locks=" + dml_locks);
	        
	        setIntValue(c, "job_queue_processes",
	        		Math.max(getIntValue(c, "job_queue_processes"), 100));
	        int job_queue_processes = getIntValue(c, "job_queue_processes");
	        System.out.println("job_queue_processes=" + job_queue_processes);
	        
	        setIntValue(c, "open_cursors",
	        		Math.max(getIntValue(c, "open_cursors"), 1500));
	        int open_cursors = getIntValue(c, "open_cursors");
	        System.out.println("open_cursors=" + open_cursors);
	        
	        // Both tablespaces are dropped and recreated, so a rerun leaves them empty.
	        createTablespace(c, false, "osm_data", dataFileName, "5000M");
	        createTablespace(c, true, "osm_temp", tmpFileName, "1000M");
	        
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Drops the tablespace with its contents and datafiles, then creates it afresh. Error code 959
	 * (tablespace does not exist) from the drop is ignored so a first run succeeds; any other drop
	 * error propagates and nothing is created.
	 */
	private static void createTablespace(Connection c, boolean temp, String tablespace, String datafile, String size) throws SQLException {
		final String DROP_TABLESPACE = "drop tablespace "+tablespace+" including contents and datafiles cascade constraints";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(DROP_TABLESPACE);
			s.execute();
		} catch (SQLException e) {
			// ORA-00959: tablespace does not exist
			if (e.getErrorCode() != 959) throw e;
		} finally {
			s.close();
		}
		
		// With temp=true, "osm_temp" and "1000M", this yields "create temporary tablespace
		// osm_temp tempfile '<path>' size 1000M ..."; with temp=false the word "temporary" is left
		// out and "datafile" is used.
		final String CREATE_TABLESPACE = "create "+(temp ? "temporary" : "")+" tablespace "+tablespace+" "+(temp ? "tempfile" : "datafile")+" '"+datafile+"' size "+size+" AUTOEXTEND ON NEXT 1M MAXSIZE UNLIMITED extent management local uniform size 1M";
		PreparedStatement cs = null;
		try {
			cs = c.prepareStatement(CREATE_TABLESPACE);
			cs.execute();
		} finally {
			cs.close();
		}
	}
	
	/**
	 * The value column is converted by JDBC getInt, and a NULL reads as 0, so Math.max in main
	 * then picks the floor. A name with no row gives a SQLException.
	 */
	private static int getIntValue(Connection c, String name) throws SQLException {
		final String PARAMETER_QUERY = "select value from v$spparameter where name=?";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(PARAMETER_QUERY);
			s.setString(1, name);
			ResultSet r = s.executeQuery();
			if (!r.next()) throw new SQLException();
			return r.getInt("value");
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private static void setIntValue(Connection c, String name, int value) throws SQLException {
		// For example, this produces "alter system set processes=2000 scope=spfile".
		final String SET_PARAMETER = "alter system set "+name+"="+value+" scope=spfile";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(SET_PARAMETER);
			s.executeUpdate();
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Same query as getIntValue, read as a long so sizes such as sga_target are not limited to int
	 * range.
	 */
	private static long getLongValue(Connection c, String name) throws SQLException {
		final String PARAMETER_QUERY = "select value from v$spparameter where name=?";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(PARAMETER_QUERY);
			s.setString(1, name);
			ResultSet r = s.executeQuery();
			if (!r.next()) throw new SQLException();
			return r.getLong("value");
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private static void setLongValue(Connection c, String name, long value) throws SQLException {
		final String SET_PARAMETER = "alter system set "+name+"="+value+" scope=spfile";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(SET_PARAMETER);
			s.executeUpdate();
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the raw text of the spfile value, which is null when the column is NULL.
	 */
	private static String getStringValue(Connection c, String name) throws SQLException {
		final String PARAMETER_QUERY = "select value from v$spparameter where name=?";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(PARAMETER_QUERY);
			s.setString(1, name);
			ResultSet r = s.executeQuery();
			if (!r.next()) throw new SQLException();
			return r.getString("value");
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * The character set comes from the dictionary table sys.props$, not from v$spparameter; only
	 * the first row is read.
	 */
	private static String getNlsCharacterset(Connection c) throws SQLException {
		final String CHARSET_QUERY = "select value$ from sys.props$ where name='NLS_CHARACTERSET'";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(CHARSET_QUERY);
			ResultSet r = s.executeQuery();
			if (!r.next()) throw new SQLException();
			return r.getString("value$");
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private static void setStringValue(Connection c, String name, String value) throws SQLException {
		// The value is wrapped in single quotes, as string parameters require.
		final String SET_PARAMETER = "alter system set "+name+"='"+value+"' scope=spfile";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(SET_PARAMETER);
			s.executeUpdate();
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private static boolean getBooleanValue(Connection c, String name) throws SQLException {
		final String PARAMETER_QUERY = "select value from v$spparameter where name=?";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(PARAMETER_QUERY);
			s.setString(1, name);
			ResultSet r = s.executeQuery();
			if (!r.next()) throw new SQLException();
			String value = r.getString("value");
			// Boolean.parseBoolean ignores case, so "TRUE" gives true; NULL or any other text
			// gives false.
			return value != null && Boolean.parseBoolean(value);
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private static void setBooleanValue(Connection c, String name, boolean value) throws SQLException {
		// true is written as TRUE.
		final String SET_PARAMETER = "alter system set "+name+"=" + String.valueOf(value).toUpperCase() + " scope=spfile";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(SET_PARAMETER);
			s.executeUpdate();
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
