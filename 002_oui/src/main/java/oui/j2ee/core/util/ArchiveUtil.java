/*
 * Unpacks a zip file into an existing writable directory and packs a stage directory into an
 * uncompressed zip. extractArchive checks the source and destination first. It then writes each
 * non-empty entry under the destination after confirming, through isInsideDirectory, that the
 * resolved path stays inside it. createArchive walks the stage directory with getAllFiles, names
 * each entry by getRelativePath against that directory, and stores every file with its CRC
 * computed beforehand. Failures in either method surface as JOUIProcessFileException.
 */
package oui.j2ee.core.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oui.j2ee.core.exception.JOUIProcessFileException;
import oui.j2ee.core.message.MessageFormat;

public class ArchiveUtil {
	private static final Logger logger = Logger.getLogger(ArchiveUtil.class.getName());

/**
 * Every check below throws before the zip is opened, so a bad source or destination leaves the
 * destination untouched.
 */
public void extractArchive(String src ,String dest) throws JOUIProcessFileException{	
		File srcFile=new File(src);
		// Ensure source file exists
		if(!srcFile.exists()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Source archive file not found ${1}", src ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.file.found", src));
		}
		if (!srcFile.canRead()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Cant read source archive file ${1}", src ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.cantread.file", src));
		}
		// Now, ensure of stage directory exists
		File destFile=new File(dest);
		if (!destFile.exists()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Directory not found ${1}", dest ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.no.dir", dest));		
		}
		if (!destFile.isDirectory()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Destination is not a directory ${1}", dest ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.not.dir", dest));
		}
		if (!destFile.canWrite()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("No write permission on directory ${1}", dest));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.nowrite.dir", dest));
		}
		
		// Opening archive file
		ZipFile		archiveFile	=	null;
		InputStream iStream		=	null;
		OutputStream oStream 	=	null;
		try{
			// Opened outside the main try, so the finally block that closes archiveFile is reached
			// only once the file is open.
			archiveFile = new ZipFile(src);
		}catch(IOException	ioException	){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Error opening archive file ${1}",src));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.fileopen.failed", src));
		}
		try{
			// iterate till end of archive
			String	dirName			=		"";
			String	fileName		=		"";
			String  dDirName		=		"";
			String[] dDirArr		=		null;
			int		fileCount		=		0;
			Enumeration<? extends ZipEntry> archiveEntries	=	archiveFile.entries();
			while(archiveEntries.hasMoreElements()){
				ZipEntry archiveEntry	=	archiveEntries.nextElement();
				long fileSize			=	archiveEntry.getSize();
				// check whether it is a file ?
				if(fileSize >0){
					// Only entries with getSize() above 0 reach here. Directory entries and empty
					// files report 0 and unknown sizes report -1, so none of those are written;
					// directories are created from the file paths instead.
					logger.log(Level.INFO,MessageFormat.formatMessage("Extracting: ${1}, Size: ${2}B", archiveEntry.toString(), new Long(fileSize)));
					fileCount++;
					// build directory name to be created and file name to be extracted
					dDirArr = archiveEntry.toString().split("/");
					// Example: entry "a/b/c.txt" with dest "/stage" gives the segments [a, b,
					// c.txt]. The loop joins all but the last into dDirName "/a/b", so dirName is
					// "/stage/a/b" and fileName is "/stage/a/b/c.txt".
					for( int i=0; i< (dDirArr.length - 1); i++){
						dDirName = dDirName + (System.getProperty("file.separator")) + dDirArr[i];
					}
					dirName = (dest + (dDirName.replace("/",System.getProperty("file.separator"))));
					fileName= (dest  + (System.getProperty("file.separator")) + 
							(archiveEntry.toString().replace("/",System.getProperty("file.separator"))));
					// Canonical resolution catches entries such as "../../x" that would land
					// outside dest. The IOException is rethrown as JOUIProcessFileException by the
					// catch below, stopping extraction with earlier files already written.
					if(!isInsideDirectory(destFile, new File(fileName)) || !isInsideDirectory(destFile, new File(dirName))){
						throw new IOException("Archive entry is outside of the destination directory: " + archiveEntry.getName());
					}
					// create directory before extracting file, if already exists then just carry on
					File dir 	=	new File(dirName);
					// mkdirs() is tried only when the directory is missing, so a directory created
					// for an earlier entry is reused.
					if(!dir.exists() && !dir.mkdirs()){
							logger.log(Level.SEVERE,MessageFormat.formatMessage("Unable to create directory, Check whether user have write permissions"));
							throw new JOUIProcessFileException(MessageFormat.formatKey("fops.dircr.failed.permissionprobs"));
					}
					// extract file
		         	iStream = archiveFile.getInputStream(archiveEntry);
		         	// FileOutputStream replaces any existing file of the same name.
		         	oStream = new FileOutputStream(fileName);
		         	// write only the bytes actually read in each chunk
		         	byte[]	buffer=new byte[2048];
		         	int		len;
					while ((len = iStream.read(buffer)) >= 0) {
							oStream.write(buffer, 0, len);
		         		}
					iStream.close();
					oStream.close();
					// Nulling after close keeps the finally block from closing the same streams a
					// second time.
					iStream = null;
					oStream = null;
		         	dirName = "";
					// dDirName accumulates across the inner loop, so it must be cleared here;
					// otherwise the next entry's path would be prefixed with this one's
					// directories.
					dDirName = "";
		         	fileName= "";
				}
			}
			logger.log(Level.INFO,MessageFormat.formatMessage("Total number of files extracted: ${1}", new Integer(fileCount)));
			}catch(IOException e){
				logger.log(Level.SEVERE, e.getMessage());
				throw new JOUIProcessFileException(e.getMessage());
			}finally{
				try{
					if(iStream != null){
						iStream.close();
					}
					if(oStream != null){
						oStream.close();
					}	
					// archiveFile is non-null here, because a failed open threw before this try.
					archiveFile.close();
				}catch(IOException e){
					logger.log(Level.SEVERE, MessageFormat.formatMessage("Unable to close file ${1}", e.getMessage()));			
				}
			}
}
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator on
	 * the base keeps "/stage2/x" from counting as inside "/stage", and the base itself counts as
	 * inside.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
	}
// Get all files in the directory
	 static List<File> getAllFiles(File rootFile) {
		 // Depth-first and pre-order: each directory is added before its contents, so the list
		 // holds directories as well as files, and anything that is not a plain file is recursed
		 // into.
		 List<File> result = new ArrayList<File>() ;
		 File[] filesAndDirs = rootFile.listFiles();
		 List<File> filesDirs = Arrays.asList(filesAndDirs);
		 for(File file:filesDirs)  {
			 result.add(file); 
			 if ( !file.isFile() ) {
				 //must be a directory
				 List<File> deeperList = ArchiveUtil.getAllFiles(file);
				 result.addAll(deeperList);
			 }
		 }
		 return result;
	 }
// Get relative path of file	 
	 public static String getRelativePath(String baseFileName, String fileName) throws IOException 
     {
		
       /*Split the paths into arrays which can be iterated over.*/
       String baseFilePath			=	new File(baseFileName).getCanonicalFile().toURI().getPath();		
       // URI paths use "/" on every platform, so both paths split the same way. The trailing "/"
       // that toURI adds for directories yields no extra segment, because split drops trailing
       // empty strings.
       String filePath				=	new File(fileName).getCanonicalFile().toURI().getPath();
       String []basePaths			=	baseFilePath.split("/");
       String []otherPaths			=	filePath.split("/");       

       /*We need to find the lowest common base path between the two paths.*/
       int n;
       // n ends at the count of leading segments the two paths share; the loop body is empty.
       for(n = 0; ((n < basePaths.length) && (n < otherPaths.length)) && (basePaths[n].equals(otherPaths[n])); n++);
       
       /*Build the final path from the remaining path elements.*/
       StringBuffer finalStringBuff=new StringBuffer();
       // Example: base "/stage" and file "/stage/lib/a.jar" split to [, stage] and [, stage, lib,
       // a.jar]. n is 2, so the result is "lib/a.jar" once the last "/" is removed.
       for(int m = n; m < otherPaths.length; m++)
       {
           finalStringBuff.append(otherPaths[m]);
           finalStringBuff.append("/");
       }		  
       /*
        * Remove the last "/"
        */
       return finalStringBuff.toString().subSequence(0, finalStringBuff.toString().length()-1).toString();
     }

	/**
	 * Builds the zip at baseDir/archiveFileName from every file under baseDir/relativeStageDir,
	 * with entry names relative to that stage directory; both directories must already exist.
	 */
	public void createArchive(String baseDir, String archiveFileName, String relativeStageDir) throws JOUIProcessFileException{
		
		File directory = new File(baseDir);
		
		if (!directory.exists()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Base directory not found ${1}", baseDir ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.file.found", baseDir));
		}
		
		if (!directory.isDirectory()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Base directory not a directory ${1}", baseDir ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("base.dir.not.dir", baseDir));
		}
		
		String actualStageDir = (baseDir + System.getProperty("file.separator") + relativeStageDir);
		
		directory = new File(actualStageDir);
		
		if (!directory.exists()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Stage directory not found ${1}", actualStageDir ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("fops.file.found", actualStageDir));
		}
		
		if (!directory.isDirectory()){
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Stage directory not a directory ${1}", actualStageDir ));
			throw new JOUIProcessFileException(MessageFormat.formatKey("stage.dir.not.dir", actualStageDir));
		}
		
		ZipOutputStream zos = null;
		BufferedInputStream bis = null;
		
		try{
		  
		  // ZipOutputStream closes this stream when it is itself closed in the finally block.
		  FileOutputStream		fos		= new FileOutputStream(baseDir + System.getProperty("file.separator") +archiveFileName);
		  zos         					= new ZipOutputStream(fos);
		  byte[] 					buffer	= new byte[1024];
		  CRC32					crc			= new CRC32();
		  int						fileCount	= 0;
		  String					fileName	= null;
		  
		  File rootFile = new File(actualStageDir);
		  // The cast holds because getAllFiles always builds an ArrayList.
		  ArrayList<File> fileList = (ArrayList<File>)getAllFiles(rootFile);
		  for(File file: fileList){
			  // Directory entries from getAllFiles are skipped, so empty directories are not
			  // recorded in the archive.
			  if(file.isFile()){
				  // Form file name
				  fileName = getRelativePath(new File(actualStageDir).toString(),file.toString());
				  fileCount++;
				  bis =	new BufferedInputStream(new FileInputStream(file));
				  crc.reset();
				  int bytesRead = 0;
				  while((bytesRead = bis.read(buffer)) != -1) {
					  crc.update(buffer, 0, bytesRead);
				  }
				  bis.close();
				  // To set the CRC, we have to read the file
				  // twice. 1st time to set the CRC and next
				  // time to write the contents into the archive.
				  bis=new BufferedInputStream(new FileInputStream(file));
				  ZipEntry entry	=	new ZipEntry(fileName);
				  // STORED entries are written uncompressed, and ZipOutputStream requires the
				  // size, compressed size and CRC before putNextEntry. The compressed size equals
				  // the file length because nothing is compressed.
				  entry.setMethod(ZipEntry.STORED);
				  entry.setCompressedSize(file.length());
				  entry.setSize(file.length());
				  entry.setCrc(crc.getValue());
				  zos.putNextEntry(entry);
				  logger.log(Level.INFO,MessageFormat.formatMessage("Adding: ${1}, Size: ${2}B", entry.toString(), new Long(entry.getSize())));
				  while((bytesRead = bis.read(buffer)) != -1) {
					  zos.write(buffer, 0, bytesRead);
				  }
				 bis.close();
			  }
		  }
		  logger.log(Level.INFO,MessageFormat.formatMessage("Total number of files added: ${1}", new Integer(fileCount)));
		}catch (IOException e) {
			logger.log(Level.SEVERE,MessageFormat.formatMessage("Error while creating archive: ${1}", e.getMessage()));
			throw new JOUIProcessFileException(MessageFormat.formatKey("error.while.creating.archive", e.getMessage()));
		}finally{
			// bis is closed only when zos was created; if the output file could not be opened, no
			// input stream exists yet.
			if(zos != null){
				try{
					if(bis != null){
						bis.close();
					}
					zos.close();
				}catch (IOException e) {
					logger.log(Level.WARNING,MessageFormat.formatMessage("Unable to close zip output stream"));
				}
			}
		}
	}
}
