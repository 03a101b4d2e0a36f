// Stand-in for WebLogic's module types (weblogic.deploy.api.shared.WebLogicModuleType): the JSR-88
// module type of an archive, told from its name, and UNKNOWN.
package weblogic.deploy.api.shared;

import java.io.File;

import javax.enterprise.deploy.shared.ModuleType;

public class WebLogicModuleType extends ModuleType {
	private static final long serialVersionUID = 1L;
	private static final int UNKNOWN_VALUE = 5;

	public static final WebLogicModuleType UNKNOWN = new WebLogicModuleType(UNKNOWN_VALUE);

	protected WebLogicModuleType(int value) {
		super(value);
	}

	@Override
	protected String[] getStringTable() {
		return new String[] { "unknown" };
	}

	@Override
	protected ModuleType[] getEnumValueTable() {
		return new ModuleType[] { UNKNOWN };
	}

	@Override
	protected int getOffset() {
		return UNKNOWN_VALUE;
	}

	/** EAR, WAR, EJB (.jar) or RAR by the file's extension; null for any other file. */
	public static ModuleType getFileModuleType(File file) {
		String name = file == null ? "" : file.getName().toLowerCase();
		if (name.endsWith(".ear")) {
			return ModuleType.EAR;
		} else if (name.endsWith(".war")) {
			return ModuleType.WAR;
		} else if (name.endsWith(".jar")) {
			return ModuleType.EJB;
		} else if (name.endsWith(".rar")) {
			return ModuleType.RAR;
		}
		return null;
	}
}
