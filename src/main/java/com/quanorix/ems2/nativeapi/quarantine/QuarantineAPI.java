/*
 * Wraps four native quarantine calls (insert, restore, query, remove) in static methods that take
 * strings, treating a native return of 0 as success. Strings are converted with the platform
 * default charset in both directions. listEntries builds on queryInfo: it gathers the filtered
 * files of every given quarantine directory, sorts them together, and queries each one by absolute
 * path, so a file's absolute path serves as its quarantine id.
 */
package com.quanorix.ems2.nativeapi.quarantine;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.FileComparator;
import unnamed.FileFilter;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.QuarantineEntry;

public class QuarantineAPI{
    
    public static boolean addToQuarantine(String subjectType,String quarantineIdentifier,String subjectValue){
        // The native insert receives the arguments in a different order than this method takes
        // them: identifier first, then type, then value.
        return insert(quarantineIdentifier.getBytes(), subjectType.getBytes(), subjectValue.getBytes())==0;
    }
    
    public static boolean restoreFile(String fileId,String restoreToPath){
        // A null restore path is passed to native code as null rather than as bytes, which
        // restoreFileToOriginal relies on. The mode value 3 is the same for every restore.
        boolean ok=(restore(fileId.getBytes(), 3, restoreToPath==null?null:restoreToPath.getBytes())==0);
        if( !ok ){
            Logger.log(LogFlags.FLAG_INFO, QuarantineAPI.class, "restore() fail! file: ",fileId," restorePath: ",restoreToPath);
        }
        return ok;
    }
    
    public static boolean restoreFileToOriginal(String fileId){
        return restoreFile(fileId, null);
    }
    
    public static QuarantineEntry queryInfo(String fileId){
        // The two byte buffers hold up to 4096 bytes each, and each one-element int array receives
        // how many bytes of its buffer native code wrote.
        int params[]=new int[10];
        byte originalPath[]=new byte[4096];
        int originalPathSize[]=new int[1];
        byte subjectType[]=new byte[4096];
        int subjectTypeSize[]=new int[1];
        boolean ok=(query(fileId.getBytes(), params, originalPath, originalPathSize, subjectType, subjectTypeSize)==0);
        // On failure the result is null, not an empty entry; the ten ints of params go into the
        // entry as native code filled them.
        return  ok ? new QuarantineEntry(fileId, new String(originalPath, 0, originalPathSize[0]), new String(subjectType, 0,
                subjectTypeSize[0]), params) : null;
    }
    
    public static int countFiles(List<String> quarantinePaths){
        int count=0;
        for(String selectedQuarantinePath : quarantinePaths ){
            File quarantineDir=new File(selectedQuarantinePath);
            // Missing directories are skipped, and listFiles returns null when the path is not a
            // readable directory, so neither case adds to the count.
            if(quarantineDir.exists()){
                File files[]=quarantineDir.listFiles( new FileFilter() );
                if(files!=null){
                    count+=files.length;
                }
            }
        }
        return count;
    }
    
    public static List<QuarantineEntry> listEntries( List<String> quarantinePaths ){
        List<QuarantineEntry> entries=new LinkedList<QuarantineEntry>();
        List<File> files=new LinkedList<File>();
        for(String quarantinePath : quarantinePaths ){
            File dirFile=new File(quarantinePath);
            // There is no exists check here; a missing or unreadable directory makes listFiles
            // return null, and the next test skips it.
            File selectedFiles[]=dirFile.listFiles( new FileFilter() );
            if( null!=selectedFiles && selectedFiles.length>0 ){
                Collections.addAll(files, selectedFiles);
            }
        }
        // The sort runs once over the files of all directories combined, so entries from different
        // directories interleave in comparator order instead of being grouped by directory.
        sortFiles(files);
        for(File logFile : files) {
            QuarantineEntry entry=QuarantineAPI.queryInfo(logFile.getAbsolutePath());
            // Files whose native query fails are dropped, so the result can be shorter than what
            // countFiles reports for the same paths.
            if(entry!=null){
                entries.add(entry);
            }
        }
        return entries;
    }
    
    private static void sortFiles(List<File> files){
        Collections.sort(files, new FileComparator());
    }
    
    private static native int insert(byte[] quarantineIdentifier,byte[] subjectType,byte[] subjectValue);
    
    private static native int restore(byte[] fileName,int restoreMode,byte[] restoreDirectory); 
    
    private static native int query(byte[] fileName,int[] params,
            byte[] originalPath,int[] originalPathSize,byte[] subjectType,int[] subjectTypeSize);

    public static boolean deleteFile(String fileId){
        return removeFile(fileId.getBytes())==0;
    }
    
    private static native int removeFile(byte[] fileName);
    
}
