/*
 * Stand-in for the cartridge management service of a server of the domain (the server side the
 * cartridge management client, oracle.communications.platform.cartridgemanagement.command, talks
 * to). WebLogicServer registers one per running server in the platform MBeanServer, so that its
 * JMX connectors (t3) serve it, under standin.cartridgemanagement:Type=CartridgeManagement,Port=<port>.
 *
 * A cartridge archive is a zip/jar holding META-INF/cartridge.xml, whose root element's name and
 * version attributes name the cartridge. deploy keeps the archive and its record in
 *   DOMAIN/cartridges/<name>/<version>/<archive file name>
 *   DOMAIN/cartridges/<name>/<version>/cartridge.properties  (Name, Version, Type, Target,
 *                                                             Property, Archive, Status)
 * The version deployed last is "deployed.active"; other versions of the same name become
 * "deployed.inactive". list answers {name, version, status} rows ordered by name and version.
 */
package standin.wls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class CartridgeManagement implements CartridgeManagementMBean {

	private final File root;

	CartridgeManagement(File domainDir) {
		this.root = new File(domainDir, "cartridges");
	}

	public static ObjectName objectName(int port) throws JMException {
		return new ObjectName("standin.cartridgemanagement:Type=CartridgeManagement,Port=" + port);
	}

	static void register(WebLogicServer server) throws IOException {
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(
					new CartridgeManagement(server.domainDir), objectName(server.port));
		} catch (JMException e) {
			throw new IOException("Cannot register the cartridge management service: " + e.getMessage(), e);
		}
	}

	static void unregister(WebLogicServer server) {
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName(server.port));
		} catch (JMException e) {
			// not registered
		}
	}

	@Override
	public synchronized String[] deploy(String fileName, byte[] archive, String type, String target, String property) throws IOException {
		Element descriptor = descriptor(fileName, archive);
		String name = descriptor.getAttribute("name"), version = descriptor.getAttribute("version");
		if (name.isEmpty() || version.isEmpty()) {
			throw new IOException("META-INF/cartridge.xml of " + fileName + " names no cartridge name and version");
		}
		for (Properties p : records()) {
			if (p.getProperty("Name").equals(name)) {
				p.setProperty("Status", "deployed.inactive");
				store(p);
			}
		}
		File dir = new File(new File(root, name), version);
		dir.mkdirs();
		Files.write(new File(dir, new File(fileName).getName()).toPath(), archive);
		Properties p = new Properties();
		p.setProperty("Name", name);
		p.setProperty("Version", version);
		p.setProperty("Type", String.valueOf(type));
		p.setProperty("Target", String.valueOf(target));
		p.setProperty("Property", String.valueOf(property));
		p.setProperty("Archive", new File(fileName).getName());
		p.setProperty("Status", "deployed.active");
		store(p);
		return new String[] { name, version };
	}

	@Override
	public synchronized String[][] list() throws IOException {
		List<Properties> records = records();
		String[][] rows = new String[records.size()][];
		for (int i = 0; i < rows.length; i++) {
			Properties p = records.get(i);
			rows[i] = new String[] { p.getProperty("Name"), p.getProperty("Version"), p.getProperty("Status") };
		}
		return rows;
	}

	private static Element descriptor(String fileName, byte[] archive) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().equals("META-INF/cartridge.xml")) {
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					return f.newDocumentBuilder().parse(zip).getDocumentElement();
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read META-INF/cartridge.xml of " + fileName + ": " + e.getMessage());
		}
		throw new IOException("Not a cartridge archive (no META-INF/cartridge.xml): " + fileName);
	}

	/** The records of all deployed cartridges, by name and version. */
	private List<Properties> records() throws IOException {
		List<Properties> records = new ArrayList<Properties>();
		File[] names = root.listFiles(File::isDirectory);
		if (names == null) {
			return records;
		}
		Arrays.sort(names);
		for (File name : names) {
			File[] versions = name.listFiles(File::isDirectory);
			Arrays.sort(versions);
			for (File version : versions) {
				File f = new File(version, "cartridge.properties");
				if (f.isFile()) {
					Properties p = new Properties();
					try (InputStream in = new FileInputStream(f)) {
						p.load(in);
					}
					records.add(p);
				}
			}
		}
		return records;
	}

	private void store(Properties p) throws IOException {
		File f = new File(new File(new File(root, p.getProperty("Name")), p.getProperty("Version")), "cartridge.properties");
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "Cartridge deployed to the stand-in server");
		}
	}
}
