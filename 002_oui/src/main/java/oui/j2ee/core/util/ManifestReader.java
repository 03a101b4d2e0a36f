package oui.j2ee.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the manifest (META-INF/MANIFEST.MF) of an archive or of an exploded archive folder.
 */
public class ManifestReader {
	private static final Logger logger = Logger.getLogger(ManifestReader.class.getName());

	/** The manifest, or null when the archive is missing, unreadable or has none. */
	public static Manifest getManifestFromMFFile(String archiveLocation) {
		if (archiveLocation == null) {
			return null;
		}
		File archive = new File(FileUtils.pathify(archiveLocation.trim()));
		try {
			if (archive.isDirectory()) {
				File mfFile = new File(archive, JarFile.MANIFEST_NAME);
				if (!mfFile.isFile()) {
					return null;
				}
				InputStream in = new FileInputStream(mfFile);
				try {
					return new Manifest(in);
				} finally {
					in.close();
				}
			}
			if (archive.isFile()) {
				JarFile jar = new JarFile(archive);
				try {
					return jar.getManifest();
				} finally {
					jar.close();
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Unable to read the manifest of " + archiveLocation + ": " + e.getMessage());
		}
		return null;
	}
}
