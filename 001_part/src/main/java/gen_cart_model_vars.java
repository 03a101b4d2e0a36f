/*
 * Reads META-INF/cartridge.xml from a zip archive, collects the default values of its model
 * properties, and prints them on one line as -Dmodel.name=\"value\" arguments.
 * getCartridgeModelVariableDefaults parses the descriptor into a DOM tree and closes the stream
 * and archive before walking it. The walk goes from the root to propertyCategory elements named
 * "Model", then to their property children, then to each property's defaultValue. At every step
 * isName checks the element's local name and namespace. Results go into the caller's map, so a
 * property name seen again overwrites the earlier default.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class gen_cart_model_vars {
	
	public void getCartridgeModelVariableDefaults(File cartridgeBinary, Map<String, String> options) throws IOException {
		ZipFile f = null;
		InputStream in = null;
		Element rootElement;
		try {
			f = new ZipFile(cartridgeBinary);
			ZipEntry cartridgeDescriptor = f.getEntry("META-INF/cartridge.xml");
			// A zip with no descriptor entry fails with an IOException naming the archive.
			if (cartridgeDescriptor == null) throw new IOException("missing \"META-INF/cartridge.xml\" in "+f);
			in = f.getInputStream(cartridgeDescriptor);
			try {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				documentBuilderFactory.setNamespaceAware(true);
				// do not resolve external entities from the descriptor
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				rootElement = documentBuilderFactory.newDocumentBuilder().parse(in).getDocumentElement();
			} catch (ParserConfigurationException e) {
				// Parser setup and XML parse errors are rethrown as IOException, so callers handle
				// a single exception type.
				throw new IOException(e);
			} catch (SAXException e) {
				throw new IOException(e);
			}
		} finally {
			// Both resources are closed even if one close fails; if both fail, the exception from
			// closing the zip is thrown.
			IOException savedE = null;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					savedE = e;
				}
			}
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					savedE = e;
				}
			}
			if (savedE != null) throw savedE;
		}
		
		// The DOM is fully in memory, so the tree can be walked after the archive is closed.
		parseModelEntity(rootElement, options);
	}
	
	
	private void parseModelEntity(Element modelEntity, Map<String, String> options) {
		NodeList nodes = modelEntity.getChildNodes();
		int size = nodes.getLength();
		for (int index = 0; index < size; ++index) {
			Node node = nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				// Only direct children of the root are examined, and categories without a name
				// attribute or with any other name are skipped.
				if (!isName(element, "propertyCategory", "http://www.mslv.com/studio/core/model/common")) continue;
				if (element.hasAttributeNS(null, "name") && element.getAttributeNS(null, "name").equals("Model")) {
					parsePropertyCategory(element, options);
				}
			}
		}
	}

	private void parsePropertyCategory(Element propertyCategory, Map<String, String> options) {
		NodeList nodes = propertyCategory.getChildNodes();
		int size = nodes.getLength();
		for (int index = 0; index < size; ++index) {
			Node node = nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				if (isName(e, "property", "http://www.mslv.com/studio/core/model/common")) parseProperty(e, options);
			}
		}
	}

	private void parseProperty(Element property, Map<String, String> options) {
		// A property without a name attribute adds nothing to the map.
		if (!property.hasAttributeNS(null, "name")) {
			return;
		}
		final String name = property.getAttributeNS(null, "name");
		NodeList nodes = property.getChildNodes();
		int size = nodes.getLength();
		for (int index = 0; index < size; ++index) {
			Node node = nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				// getTextContent joins all descendant text; if a property has several defaultValue
				// children, the last one wins.
				if (isName(e, "defaultValue", "http://www.mslv.com/studio/core/model/common")) options.put(name, e.getTextContent());
			}
		}
	}

	private boolean isName(Node node, String localName, String namespaceURI) {
		if (!localName.equals(node.getLocalName())) return false;
		// lookupNamespaceURI with a null prefix resolves the default namespace, so both prefixed
		// and unprefixed elements can match.
		if (!namespaceURI.equals(node.lookupNamespaceURI(node.getPrefix()))) return false;
		return true;
	}
	
	public static void main(String[] args) throws Throwable {
		gen_cart_model_vars gv = new gen_cart_model_vars();
		File cartridgeBinary = new File(args[0]);
		Map<String, String> options = new HashMap<String, String>();

		gv.getCartridgeModelVariableDefaults(cartridgeBinary, options);
		
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : options.entrySet()) {
			String name = e.getKey();
			String value = e.getValue();
			// A name "foo" with value "bar" appends the text  -Dmodel.foo=\"bar\" with literal
			// backslashes. Entries come out in HashMap order, which is unspecified.
			sb.append(" -Dmodel.").append(name).append("=\\\"").append(value).append("\\\"");
		}
		// trim removes the leading space added before the first entry.
		System.out.print(sb.toString().trim());
	}
}
