package oui.j2ee.core.util;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtils {

  private static final Logger logger = Logger.getLogger(FileUtils.class.getName());

  /**
   * Checks whether a file exists and can be read.
   * 
   * @param fileName
   *          path of file.
   * @return true if file exist and can read else return false.
   */
  public boolean checkFileExist(String fileName) {
    // A null, empty or blank name counts as missing, and no File is built for it.
    if (fileName == null || fileName.trim().length() == 0) {
      return false;
    }
    File file = new File(fileName);
    if (!file.exists() || !file.canRead()) {
      // file does not exist or is not readable
      return false;
    }
    return true;
  }

  /**
   * Returns the Parent Directory.
   * 
   * @param path
   *          actual path.
   * @param levels
   *          number of levels to go up.
   * @return the String Value of the Parent Path.
   */
  public String getParentDir(String path, String levels) {
    File file;
    String finalString = "";
    int level = Integer.parseInt(levels);
    String current = path;

    // Example: "/a/b/c" with levels "2" gives "/a", and with "5" it stops at the root and gives
    // "/". A levels of zero or less returns an empty string, and a non-numeric levels throws
    // NumberFormatException.
    for (int i = 0; i < level; i++) {
      file = new File(current);
      current = file.getParent();
      // stop at the root and keep the topmost parent found
      if (current == null) {
        if (i == 0) {
          finalString = null;
        }
        break;
      }
      finalString = current;
    }
    // File.getParent uses the platform separator, so this puts back the forward slashes of a
    // forward-slash input.
    if (path.contains("/")) {
      finalString = finalString.replace("\\", "/");
    }
    return finalString;
  }

  /**
   * Deletes a File or Directory.
   * 
   * @param name
   *          actual path.
   * 
   */
  public void deleteFileDir(String name) {
    File file = new File(name);
    if (file.isFile()) {
      file.delete();
    } else {
      deleteDir(file);
    }
  }

  /**
   * Children are removed first, depth first, because File.delete does not remove a non-empty
   * directory.
   */
  void deleteDir(File rootDir) {
    if (!rootDir.exists()) {
      logger.log(Level.SEVERE, "Directory not found : " + rootDir.getAbsolutePath());
    }
    if (!rootDir.isDirectory()) {
      logger.log(Level.SEVERE, "Not a directory : " + rootDir.getAbsolutePath());
    }
    File[] files = rootDir.listFiles();
    // listFiles returns null when rootDir is missing or is not a directory.
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          deleteDir(file);
        } else {
          file.delete();
        }
      }
    }
    rootDir.delete();
  }

  /**
   * Null is returned as is. Otherwise backslashes become forward slashes, except on Windows when
   * the path holds no forward slash, where the path comes back unchanged.
   */
  public static String pathify(String path) {
    if (path == null) {
      return path;
    }
    if (File.separatorChar == '\\' && path.indexOf('/') == -1) {
      return path.replace('/', '\\');
    }
    return path.replace('\\', '/');
  }
}
