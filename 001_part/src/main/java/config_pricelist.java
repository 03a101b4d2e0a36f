/*
 * Looks up the row id of the price list named "NA Pricelist" over an Oracle thin JDBC connection.
 * It then writes that id into a UTF-8 XML file, in place of the value of the first Property
 * element whose name matches Siebel.*.PriceList.ID. The connection is closed before the file is
 * opened. The file is read whole into memory, edited in a StringBuilder and written back over the
 * original. If there is no match, an IllegalArgumentException is raised and the file is left
 * unchanged.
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

public class config_pricelist {

	public static void main(String[] args) throws IOException, SQLException {
		String db_server = args[0];
		String db_port = args[1];
		String db_sid = args[2];
		String db_user = args[3];
		String db_password = args[4];
		File file = new File(args[5]);
		
		String pricelist_id = null;
		Connection c = null;
		try {
	        Properties connProps = new Properties();
	        connProps.put("user", db_user);
	        connProps.put("password", db_password);
	        c = DriverManager.getConnection("jdbc:oracle:thin:@//" + db_server + ":" + db_port + "/" + db_sid,
					connProps);
	        pricelist_id = getPricelistRowId(c, "NA Pricelist");
		} finally {
			if (c != null) c.close();
		}
		
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		try {
			long len = f.length();
			// Files longer than Integer.MAX_VALUE bytes cannot fit the int-indexed array and are
			// refused.
			if (len > Integer.MAX_VALUE) throw new IllegalArgumentException();
			byte[] data = new byte[(int) len];
			f.readFully(data);
		
			Pattern p = Pattern.compile("<Property\\s+name\\s*=\\s*\"Siebel\\.(.+)\\.PriceList.ID\">(.+)</Property>",
					Pattern.MULTILINE);
			String content = new String(data, "UTF-8");
			StringBuilder sb = new StringBuilder(content);
			Matcher m = p.matcher(sb);
		
			boolean matches = false;
			// Only the first match is replaced; any later PriceList.ID properties keep their
			// values.
			if (m.find()) {
				matches = true;
				sb.replace(m.start(2), m.end(2), pricelist_id);
			}
			if (!matches) throw new IllegalArgumentException();
	
			byte[] cf = sb.toString().getBytes("UTF-8");
		
			// Shrinking the file before writing drops the old tail when the new content is shorter
			// than the old.
			f.setLength(cf.length);
			f.seek(0);
			f.write(cf);
		} finally {
			f.close();
		}
	}
	
	private static String getPricelistRowId(Connection c, String pl_name) throws SQLException {
		final String PRICELIST_QUERY = "select row_id from s_pri_lst where name=?";
		PreparedStatement s = null;
		try {
			s = c.prepareStatement(PRICELIST_QUERY);
			s.setString(1, pl_name);
			ResultSet r = s.executeQuery();
			// An unknown price list name gives a SQLException; if several rows match, the first is
			// taken.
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
