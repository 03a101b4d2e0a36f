/*
 * A prevalidation step that requires JAVA_HOME and then checks it against the install tool
 * directory given as the first argument. main exits with 0 on success and 1 otherwise.
 */
import java.io.File;
import java.io.PrintStream;

public class check_java extends AbstractPrevalidator {
	@Override
	public boolean validate(File manageableInstallToolDir, PrintStream out,
			PrintStream err) {
		// Returns false early when the JAVA_HOME check fails, before the variable's value is read.
		if(!checkExistsEnvironmentVariable("JAVA_HOME", out)){
			return false;
		}
		String javaHomeString = System.getenv("JAVA_HOME");
		File javaHomeFile = new File(javaHomeString);
		if(!checkJavaHome(manageableInstallToolDir, javaHomeFile, out, err)) {
			return false;
		}
		return true;
	}

	/**
	 * No further checks run here, so this always passes.
	 */
	@Override
	public boolean insideValidate(PrintStream out, PrintStream err) {
		return true;
	}
	public static void main(String[] args) {
		File manageableInstallToolDir = new File(args[0]);
		check_java validator = new check_java();
		boolean ret = validator.validate(manageableInstallToolDir, System.out, System.err);
		System.exit(ret?0:1);
	}
}
