import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Checks a whole prerequisite file. Each element under the root is named after an assertion class,
 * whose public static parseAssertion(Element) reads it (as LinuxPackageInstalledAssertion reads its
 * patterns). All assertions are validated in document order and their states printed; exits 1 on
 * any DISSATISFACTION.
 */
public class check_prerequisites {

	/**
	 * A file that is not well-formed XML, an unknown class or one a parseAssertion rejects gives an
	 * IOException.
	 */
	public static Collection<Assertion> parseAssertions(File file) throws IOException {
		Element rootE;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the file
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			rootE = documentBuilderFactory.newDocumentBuilder().parse(file).getDocumentElement();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}

		Collection<Assertion> assertions = new ArrayList<Assertion>();
		NodeList childNl = rootE.getChildNodes();
		for (int i = 0, nchildN = childNl.getLength(); i < nchildN; i++) {
			Node childN = childNl.item(i);
			if (childN.getNodeType() == Node.ELEMENT_NODE) {
				Element childE = (Element) childN;
				final Object obj;
				try {
					final Class<?> clazz = Class.forName(childE.getTagName());
					final Method method = clazz.getMethod("parseAssertion", new Class[] {Element.class});
					obj = method.invoke(null, new Object[] {childE});
				} catch (ReflectiveOperationException e) {
					throw new IOException(childE.getTagName(), e);
				}
				assertions.add(Assertion.class.cast(obj));
			}
		}
		return assertions;
	}

	public static void main(String[] args) throws Throwable {
		Collection<Assertion> assertions = parseAssertions(new File(args[0]));
		boolean failed = false;
		for (Assertion assertion : assertions) {
			for (AssertionState state : assertion.validate()) {
				System.out.println(state);
				if (state.getAssertionStateLevel() == AssertionStateLevel.DISSATISFACTION) {
					failed = true;
				}
			}
		}
		if (failed) {
			System.exit(1);
		}
	}
}
