/*
 * Looks up the row id of the organization named "Default Organization" over an Oracle thin JDBC
 * connection, then rewrites a UTF-8 XML file so that the values of the first two
 * Siebel.*.BusinessUnit Property elements become that id. main finishes the lookup and closes the
 * connection before it opens the file. It then reads the whole file into memory, edits it in a
 * StringBuilder and writes it back over the original. If either match is missing, an
 * IllegalArgumentException is raised before anything is written.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class config_businessunit {

	public static void main(String[] args) throws IOException, SQLException {
		String db_server = args[0];
		String db_port = args[1];
		String db_sid = args[2];
		String db_user = args[3];
		String db_password = args[4];
		File file = new File(args[5]);
		
		String org_id = null;
		Connection c = null;
		try {
	        Properties connProps = new Properties();
	        connProps.put("user", db_user);
	        connProps.put("password", db_password);
	        c = DriverManager.getConnection("jdbc:oracle:thin:@//" + db_server + ":" + db_port + "/" + db_sid,
					connProps);
	        org_id = getBusinessUnitId(c, "Default Organization");
		} finally {
			if (c != null) c.close();
		}
		
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		try {
			long len = f.length();
			// The file is read into a single int-indexed array, so files longer than
			// Integer.MAX_VALUE bytes are refused.
			if (len > Integer.MAX_VALUE) throw new IllegalArgumentException();
			byte[] data = new byte[(int) len];
			f.readFully(data);
		
			Pattern p = Pattern.compile("<Property\\s+name\\s*=\\s*\"Siebel\\.(.+)\\.BusinessUnit\">(.+)</Property>",
					Pattern.MULTILINE);
			String content = new String(data, "UTF-8");
			StringBuilder sb = new StringBuilder(content);
			Matcher m = p.matcher(sb);
		
			boolean matches = false;
			if (m.find()) {
				matches = true;
				sb.replace(m.start(2), m.end(2), org_id);
			}
			if (!matches) throw new IllegalArgumentException();
	
			matches = false;
			// Search on from the end of the first replacement, in the text as it now stands.
			if (m.find(m.start(2) + org_id.length())) {
				matches = true;
				sb.replace(m.start(2), m.end(2), org_id);
			}
			if (!matches) throw new IllegalArgumentException();
			byte[] cf = sb.toString().getBytes("UTF-8");
		
			// Truncating first matters when the id is shorter than the old values: a 20-character
			// value replaced by a 15-character id would otherwise leave stale trailing bytes.
			f.setLength(cf.length);
			f.seek(0);
			f.write(cf);
		} finally {
			f.close();
		}
	}
	
	private static String getBusinessUnitId(Connection c, String businessUnitName) throws SQLException {
		final String ORG_QUERY = "select row_id from s_org_ext where name=?";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(ORG_QUERY);
			s.setString(1, businessUnitName);
			ResultSet r = s.executeQuery();
			// An unknown name gives a SQLException with no message; if several rows share the
			// name, only the first is used.
			if (!r.next()) throw new SQLException();
			return r.getString("row_id");
		} finally {
			try {
				s.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
}
