/*
 * Checks that CommandHelper.convertOldCommonInfo turns a Perl-style common_info.pl into a
 * properties file, then reads that file back with Properties.load. The input has @OSM and
 * @OSMPROXY lists of name:host:port entries, a @CLUSTERS list and a $DOMAIN_HOME scalar.
 */
package oracle.communications.platform.em.automation.weblogic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.platform.em.automation.common.CommandHelper;

/** Helper convertOldCommonInfo (Helper.main hands on to CommandHelper, then exits). */
class HelperTest {
	@TempDir Path dir;

	@Test void oldCommonInfoBecomesProperties() throws Exception {
		Path old = dir.resolve("common_info.pl"), converted = dir.resolve("new.properties");
		// a blank after a comma is not part of the next name
		Files.writeString(old, "@OSM = (\"osm1:h1:7003\", \"osm2:h2:7005\");\n@OSMPROXY = (\"px:h3:7007\");\n"
				+ "@CLUSTERS = (\"c1\", \"c2\");\n$DOMAIN_HOME = \"/d/osm\";\n");
		CommandHelper.convertOldCommonInfo(old.toString(), converted.toString());
		Properties p = new Properties();
		try (FileReader r = new FileReader(converted.toFile())) {
			p.load(r);
		}
		// Each @OSM entry adds its name to SERVERS and its port as name.ListenPort: "osm2:h2:7005"
		// gives osm2.ListenPort=7005.
		assertEquals("osm1,osm2", p.getProperty("SERVERS"));
		assertEquals("7005", p.getProperty("osm2.ListenPort"));
		// Proxy entries are split the same way: "px:h3:7007" gives px.ListenAddress=h3.
		assertEquals("h3", p.getProperty("px.ListenAddress"));
		// The list values are joined with commas and no blanks.
		assertEquals("c1,c2", p.getProperty("CLUSTERS"));
		assertEquals("/d/osm", p.getProperty("DOMAIN_HOME"));
	}
}
