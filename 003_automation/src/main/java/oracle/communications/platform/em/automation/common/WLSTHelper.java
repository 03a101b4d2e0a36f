package oracle.communications.platform.em.automation.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oui.j2ee.core.util.CoreUtils;

public class WLSTHelper {

	private final static Logger logger = Logger.getLogger("WLSTHelper");

	private final static String sourceClass = "WLSTHelper";

	/**
	 * Must run before any change; the matching save and activate come from getSaveActivateCommand.
	 */
	public static String getEditStartCommand() {
		StringBuffer buf = new StringBuffer();
		buf.append("edit()\n");
		buf.append("startEdit()\n");
		return buf.toString();
	}

	public static String getSaveActivateCommand() {
		StringBuffer buf = new StringBuffer();
		buf.append("save()\n");
		// block='true' makes activate wait until activation completes.
		buf.append("activate(block='true')\n");
		return buf.toString();
	}

	/**
	 * Used to update a domain , can pass the update instructions as a command
	 * script next to readDomain(..)&& updateDomain()
	 * 
	 * @param domainHome
	 * @return
	 */

	public static String getReadUpdateCloseCommand(String domainHome) {
		// The literal "COMMAND" is a placeholder the caller replaces. It has no newline after it,
		// so the replacement must end with its own newline or updateDomain() joins its last line.
		StringBuffer command = new StringBuffer();
		command.append("readDomain('" + domainHome + "')\n");
		command.append("cd('/') \n");
		command.append("COMMAND");
		command.append("updateDomain()" + "\n");
		command.append("closeDomain()" + "\n");
		return command.toString();
	}

	/**
	 * Translates a WLST script so that every connect(...) statement uses a
	 * password decrypted through the domain encryption service. Before each
	 * connect line, two lines are inserted that obtain the encryption service
	 * for domainHome and decrypt the original password variable into
	 * genZKKPassword; the connect line then uses genZKKPassword instead.
	 * 
	 * @param sourceFile
	 * @param destFile
	 */

	public static void translatePYScript(String sourceFile, String destFile)
			throws IOException {

		logger.entering(sourceClass, "translatePYScript");

		if (CoreUtils.isEmpty(sourceFile) || CoreUtils.isEmpty(destFile)) {
			throw new IllegalArgumentException(
					"Source file or destination file is either null or empty");
		}

		// The comparison ignores case and surrounding spaces, so "A.py" and " a.py" are treated as
		// the same file.
		if (sourceFile.trim().toLowerCase()
				.equalsIgnoreCase(destFile.trim().toLowerCase())) {
			throw new IllegalArgumentException(
					"Source file and destination file are the same");
		}

		String line = "";
		StringBuilder script = new StringBuilder("");
		String nPasswordVar = "genZKKPassword";
		String newLinesSpacing = null;

		String[] connectSplit = null;
		String passwordVariable = null;
		// Matches only lines that start, after optional whitespace, with "connect(" in any case,
		// called directly or through an object reference ("con.connect(").
		Pattern connPattern = Pattern.compile("(?i)[\\s]*([\\w.]+\\.)?connect[\\s]*"
				+ Pattern.quote("(") + ".*");
		FileInputStream fis = null;
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			fis = new FileInputStream(sourceFile);
			br = new BufferedReader(new InputStreamReader(
					new DataInputStream(fis)));
			while ((line = br.readLine()) != null) {
				if (connPattern.matcher(line).matches()) {
					/*
					 * print 'Connecting to Admin server';
					 * con.connect('weblogic', ntext24.
					 * decryptBase64('weblogic7001AdminServer'),
					 * 't3://host1:7001');
					 * 
					 * ...Our intention is to change the connection statement
					 * above to something like below
					 * 
					 * 
					 * print 'Connecting to Admin server';
					 * es=weblogic.security.internal
					 * .SerializedSystemIni.getEncryptionService(domainHome)
					 * genZKKPassword=
					 * weblogic.security.internal.encryption.ClearOrEncryptedService
					 * (es).decrypt(password)
					 * con.connect('weblogic,genZKKPassword, 't3://host1:7001');
					 */
					connectSplit = line.split("\\(");
					// Takes the second comma-separated argument: "connect(user, pwd, url)" gives
					// "pwd". With fewer than two arguments, indexing throws
					// ArrayIndexOutOfBoundsException.
					passwordVariable = connectSplit[1].trim().replace(")", "")
							.trim().split(",")[1].trim();
					// The inserted lines take the indentation of the connect line. They also expect a
					// variable named domainHome in the script.
					newLinesSpacing = line.substring(0, line.length() - line.stripLeading().length());
					script.append(newLinesSpacing)
							.append("es = weblogic.security.internal.SerializedSystemIni.getEncryptionService(domainHome)")
							.append("\n");
					script.append(newLinesSpacing)
							.append(nPasswordVar)
							.append(" = weblogic.security.internal.encryption.ClearOrEncryptedService(es).decrypt(")
							.append(passwordVariable).append(")").append("\n");
					// Replaces every occurrence of the variable's text in the line, not just the
					// argument.
					line = line.replace(passwordVariable, nPasswordVar);
					script.append(line).append("\n");
				} else {
					script.append(line).append("\n");
				}
			}

			// Write to the file now
			bw = new BufferedWriter(new FileWriter(destFile));
			// Writes only after the whole source has been read; any read error leaves the
			// destination unwritten.
			bw.write(script.toString());
			// Flushed here, so that a failed write is thrown below and not lost at close.
			bw.flush();
		} catch (IOException e) {
			// Only the message of an IOException is kept.
			throw new IOException(e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (br != null) {
					br.close();
				}
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
		}

		logger.exiting(sourceClass, "translatePYScript");

	}

}
