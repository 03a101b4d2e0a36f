/*
 * A package pattern that is just a package name. toExpression and toString both return the name
 * unchanged. It is built from a plain string by parse or from an XML element's name attribute.
 */
import java.io.IOException;

import org.w3c.dom.Element;

public class PackageLinuxPackagePattern implements LinuxPackagePattern {

    public String name;
    
    public PackageLinuxPackagePattern(String name) {
        this.name=name;
    }
    
    public String toExpression () {
        return name;
    }

    
    public static PackageLinuxPackagePattern parse(String expression) {
        return new PackageLinuxPackagePattern(expression); }
    
    public static LinuxPackagePattern parsePattern (Element assertionE) throws IOException {
        // A missing name attribute gives an IOException with no message. An empty attribute value
        // is accepted as the name.
        if (!assertionE.hasAttribute("name")) {throw new IOException();}
        String name=assertionE.getAttribute("name");
        return new PackageLinuxPackagePattern(name);
    }
    
    public String toString () {
        return name;
    }
    
}
