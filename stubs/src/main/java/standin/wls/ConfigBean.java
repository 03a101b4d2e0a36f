/*
 * Stand-in for WebLogic Server's configuration beans (the DomainMBean tree and its children) and
 * for the domain's config/config.xml file they are kept in. One generic class, not one per bean.
 *
 * In memory: a bean has a type (e.g. "Server"), a name, scalar attributes, child collections
 * (createX/lookupX/destroyX work on the collection "Xs", see plural()), single nested children
 * (e.g. "SSL", made on first read by single()) and references to other beans of the same tree
 * (attribute values that are a ConfigBean or a ConfigBean[]).
 *
 * Attribute values are one of: String, Integer, Long, Boolean, String[], ConfigBean (reference),
 * ConfigBean[] (references).
 *
 * File format of DOMAIN/config/config.xml (written by save(), read by load()):
 *
 *   <?xml version="1.0" encoding="UTF-8"?>
 *   <bean type="Domain" name="base_domain">
 *     <attr name="AdminServerName">AdminServer</attr>                 String (type="String" may be left out)
 *     <attr name="ConfigurationVersion" type="String">12.2.1.4.0</attr>
 *     <bean in="Servers" type="Server" name="AdminServer">              member of the collection Servers
 *       <attr name="ListenPort" type="Integer">7001</attr>
 *       <attr name="ListenAddress"></attr>                              empty string
 *       <bean single="SSL" type="SSL" name="AdminServer">                the single nested bean SSL
 *         <attr name="Enabled" type="Boolean">false</attr>
 *       </bean>
 *     </bean>
 *     <bean in="Servers" type="Server" name="ms1">
 *       <attr name="Cluster" type="ref">Clusters/c1</attr>              reference, by path from the domain
 *     </bean>
 *     <bean in="JDBCSystemResources" type="JDBCSystemResource" name="ds">
 *       <attr name="Targets" type="ref[]"><item>Servers/AdminServer</item></attr>
 *       <bean single="JDBCResource" type="JDBCResource" name="ds">
 *         <bean single="JDBCDataSourceParams" type="JDBCDataSourceParams" name="ds">
 *           <attr name="JNDINames" type="String[]"><item>jdbc/ds</item></attr>
 *         </bean>
 *       </bean>
 *     </bean>
 *   </bean>
 *
 * Types: String, Integer, Long, Boolean, String[], ref, ref[]. A path names a bean from the domain
 * root: for each step the collection attribute then the member's name ("Servers/ms1"), or the
 * single attribute alone ("Servers/ms1/SSL"). A reference whose path no longer resolves is dropped.
 *
 * The realm's users and groups are not in this file: see Realm.
 */
package standin.wls;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ConfigBean {

	private final String type;
	private String name;
	private ConfigBean parent;
	/** The collection or single attribute of the parent that holds this bean. */
	private String parentAttr;
	private boolean single;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final Map<String, List<ConfigBean>> collections = new LinkedHashMap<String, List<ConfigBean>>();
	private final Map<String, ConfigBean> singles = new LinkedHashMap<String, ConfigBean>();

	public ConfigBean(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ConfigBean getParent() {
		return parent;
	}

	/** The collection ("Servers") or single ("SSL") attribute of the parent holding this bean. */
	public String getParentAttr() {
		return parentAttr;
	}

	public boolean isSingle() {
		return single;
	}

	public ConfigBean root() {
		ConfigBean b = this;
		while (b.parent != null) {
			b = b.parent;
		}
		return b;
	}

	/** "Property" → "Properties", "Library" → "Libraries", "Server" → "Servers". */
	public static String plural(String singular) {
		if (singular.length() > 1 && singular.endsWith("y")
				&& "aeiou".indexOf(singular.charAt(singular.length() - 2)) < 0) {
			return singular.substring(0, singular.length() - 1) + "ies";
		}
		return singular + "s";
	}

	// ----- attributes -----

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public boolean has(String attr) {
		return attributes.containsKey(attr);
	}

	public Object get(String attr) {
		return attributes.get(attr);
	}

	/** Sets a scalar attribute; null removes it. */
	public void set(String attr, Object value) {
		if (value == null) {
			attributes.remove(attr);
		} else {
			attributes.put(attr, value);
		}
	}

	// ----- children -----

	/** The members of a collection attribute ("Servers"), never null. */
	public List<ConfigBean> collection(String attr) {
		List<ConfigBean> list = collections.get(attr);
		return list == null ? new ArrayList<ConfigBean>() : list;
	}

	public Map<String, List<ConfigBean>> getCollections() {
		return collections;
	}

	public Map<String, ConfigBean> getSingles() {
		return singles;
	}

	/** Adds a member to the collection attribute; returns it. */
	public ConfigBean create(String collectionAttr, String childType, String childName) {
		ConfigBean child = new ConfigBean(childType, childName);
		child.parent = this;
		child.parentAttr = collectionAttr;
		collections.computeIfAbsent(collectionAttr, k -> new ArrayList<ConfigBean>()).add(child);
		return child;
	}

	/** The member of the collection with this name, or null. */
	public ConfigBean lookup(String collectionAttr, String childName) {
		for (ConfigBean b : collection(collectionAttr)) {
			if (b.name.equals(childName)) {
				return b;
			}
		}
		return null;
	}

	/** The single nested bean under attr, made (type attr, this bean's name) when not there yet. */
	public ConfigBean single(String attr) {
		ConfigBean child = singles.get(attr);
		if (child == null) {
			child = new ConfigBean(attr, name);
			child.parent = this;
			child.parentAttr = attr;
			child.single = true;
			singles.put(attr, child);
		}
		return child;
	}

	/** The single nested bean under attr, or null (does not make one). */
	public ConfigBean peekSingle(String attr) {
		return singles.get(attr);
	}

	/**
	 * Removes a member of a collection of this bean, and every reference to it (or to a bean
	 * under it) in the whole tree. Returns false when it is not a member here.
	 */
	public boolean destroy(ConfigBean child) {
		List<ConfigBean> list = collections.get(child.parentAttr);
		if (child.parent != this || list == null || !list.remove(child)) {
			return false;
		}
		root().dropReferencesTo(child);
		return true;
	}

	private void dropReferencesTo(ConfigBean gone) {
		for (Map.Entry<String, Object> e : new ArrayList<Map.Entry<String, Object>>(attributes.entrySet())) {
			Object v = e.getValue();
			if (v instanceof ConfigBean && ((ConfigBean) v).isUnder(gone)) {
				attributes.remove(e.getKey());
			} else if (v instanceof ConfigBean[]) {
				List<ConfigBean> kept = new ArrayList<ConfigBean>();
				for (ConfigBean r : (ConfigBean[]) v) {
					if (!r.isUnder(gone)) {
						kept.add(r);
					}
				}
				attributes.put(e.getKey(), kept.toArray(new ConfigBean[0]));
			}
		}
		for (ConfigBean c : children()) {
			c.dropReferencesTo(gone);
		}
	}

	/** True when this bean is other or lies below it. */
	public boolean isUnder(ConfigBean other) {
		for (ConfigBean b = this; b != null; b = b.parent) {
			if (b == other) {
				return true;
			}
		}
		return false;
	}

	/** Every direct child: collection members, then single nested beans. */
	public List<ConfigBean> children() {
		List<ConfigBean> all = new ArrayList<ConfigBean>();
		for (List<ConfigBean> list : collections.values()) {
			all.addAll(list);
		}
		all.addAll(singles.values());
		return all;
	}

	// ----- paths -----

	/** The path from the root ("" for the root itself), e.g. "Servers/ms1/SSL". */
	public String path() {
		if (parent == null) {
			return "";
		}
		String own = single ? parentAttr : parentAttr + "/" + name;
		String up = parent.path();
		return up.isEmpty() ? own : up + "/" + own;
	}

	/** The bean at the path below this one, or null. */
	public ConfigBean resolve(String path) {
		ConfigBean b = this;
		String[] steps = path.isEmpty() ? new String[0] : path.split("/");
		for (int i = 0; i < steps.length && b != null; i++) {
			if (b.collections.containsKey(steps[i]) && i + 1 < steps.length) {
				b = b.lookup(steps[i], steps[++i]);
			} else {
				b = b.singles.get(steps[i]);
			}
		}
		return b;
	}

	// ----- config.xml -----

	/** DOMAIN/config/config.xml */
	public static File configFile(File domainDir) {
		return new File(new File(domainDir, "config"), "config.xml");
	}

	public static ConfigBean load(File configXml) throws IOException {
		return parse(new String(Files.readAllBytes(configXml.toPath()), "UTF-8"));
	}

	public void save(File configXml) throws IOException {
		configXml.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(configXml.toPath(), toXml().getBytes("UTF-8"));
	}

	/** A separate copy of the tree below this bean (references inside it point into the copy). */
	public ConfigBean deepCopy() {
		try {
			return parse(toXml());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static ConfigBean parse(String xml) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			Element top = doc.getDocumentElement();
			ConfigBean root = new ConfigBean(top.getAttribute("type"), top.getAttribute("name"));
			List<Object[]> refs = new ArrayList<Object[]>();
			readInto(root, top, refs);
			for (Object[] r : refs) {
				ConfigBean owner = (ConfigBean) r[0];
				if (r[2] instanceof String) {
					owner.set((String) r[1], root.resolve((String) r[2]));
				} else {
					List<ConfigBean> found = new ArrayList<ConfigBean>();
					for (String p : (List<String>) r[2]) {
						ConfigBean b = root.resolve(p);
						if (b != null) {
							found.add(b);
						}
					}
					owner.set((String) r[1], found.toArray(new ConfigBean[0]));
				}
			}
			return root;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read config.xml: " + e.getMessage(), e);
		}
	}

	private static void readInto(ConfigBean bean, Element el, List<Object[]> refs) {
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element c = (Element) n;
			if (c.getTagName().equals("attr")) {
				String attr = c.getAttribute("name");
				String t = c.getAttribute("type");
				if (t.equals("ref")) {
					refs.add(new Object[] { bean, attr, c.getTextContent() });
				} else if (t.equals("ref[]")) {
					refs.add(new Object[] { bean, attr, items(c) });
				} else if (t.equals("String[]")) {
					bean.set(attr, items(c).toArray(new String[0]));
				} else if (t.equals("Integer")) {
					bean.set(attr, Integer.valueOf(c.getTextContent().trim()));
				} else if (t.equals("Long")) {
					bean.set(attr, Long.valueOf(c.getTextContent().trim()));
				} else if (t.equals("Boolean")) {
					bean.set(attr, Boolean.valueOf(c.getTextContent().trim()));
				} else {
					bean.set(attr, c.getTextContent());
				}
			} else if (c.getTagName().equals("bean")) {
				ConfigBean child;
				if (c.hasAttribute("single")) {
					child = bean.single(c.getAttribute("single"));
				} else {
					child = bean.create(c.getAttribute("in"), c.getAttribute("type"), c.getAttribute("name"));
				}
				child.name = c.getAttribute("name");
				readInto(child, c, refs);
			}
		}
	}

	private static List<String> items(Element c) {
		List<String> list = new ArrayList<String>();
		for (Node n = c.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("item")) {
				list.add(n.getTextContent());
			}
		}
		return list;
	}

	public String toXml() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(toElement(doc));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Element toElement(Document doc) {
		Element el = doc.createElement("bean");
		if (parent != null) {
			el.setAttribute(single ? "single" : "in", parentAttr);
		}
		el.setAttribute("type", type);
		el.setAttribute("name", name);
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			Element a = doc.createElement("attr");
			a.setAttribute("name", e.getKey());
			Object v = e.getValue();
			if (v instanceof ConfigBean) {
				a.setAttribute("type", "ref");
				a.setTextContent(((ConfigBean) v).path());
			} else if (v instanceof ConfigBean[]) {
				a.setAttribute("type", "ref[]");
				for (ConfigBean r : (ConfigBean[]) v) {
					Element item = doc.createElement("item");
					item.setTextContent(r.path());
					a.appendChild(item);
				}
			} else if (v instanceof String[]) {
				a.setAttribute("type", "String[]");
				for (String s : (String[]) v) {
					Element item = doc.createElement("item");
					item.setTextContent(s);
					a.appendChild(item);
				}
			} else {
				if (!(v instanceof String)) {
					a.setAttribute("type", v.getClass().getSimpleName());
				}
				a.setTextContent(String.valueOf(v));
			}
			el.appendChild(a);
		}
		for (ConfigBean c : children()) {
			el.appendChild(c.toElement(doc));
		}
		return el;
	}

	@Override
	public String toString() {
		return type + " " + name + " (" + path() + ")";
	}
}
