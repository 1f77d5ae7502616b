/*
 * Deletes files and directory trees recursively, and collects the regular files under a directory
 * into a flat array. deleteFile hands directories to deleteDirectory, which empties them through
 * cleanDirectory, and cleanDirectory calls deleteFile on each child, so the three recurse into
 * each other down the tree. The public getAllFiles overloads fill a LinkedList through a private
 * recursive walker and copy it into an array. The one-argument overload skips hidden entries,
 * while passing a null filter keeps everything.
 */
package com.meituan.dio.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

public class FileUtil {
	/**
	 * Rejects hidden entries, so a hidden directory is neither listed nor descended into.
	 */
	private static FileFilter EXCLUDE_HIDDEN_FILE_FILTER = new FileFilter() {
		
		@Override
		public boolean accept(File file) {
			return !file.isHidden();
		}
	};

	
    public static boolean deleteFile(File file) {
        if (null != file && file.exists()) {
            if (file.isDirectory())
                return deleteDirectory(file);
            else
            	return file.delete();
        }
        // A null or already-missing file counts as deleted.
        return true;
    }

    public static boolean deleteDirectory(File dir) {
        if (!dir.exists()) {
            return true;
        }
        if (cleanDirectory(dir)) {
            return dir.delete();
        }
        return false;
    }

    public static boolean cleanDirectory(File dir) {
        File[] files = dir.listFiles();
        // Results of the child deletions are not checked, so this returns true either way;
        // deleteDirectory's dir.delete() is what reports whether the directory really ended up
        // empty.
        if (null != files && files.length != 0) {
            for (final File file : files) {
            	deleteFile(file);
            }
            return true;
        }
        return true;
    }
    
    private static void getAllFiles(File dir, List<File> fileList, final FileFilter filter) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, so such a path adds
        // nothing.
        if (files == null) {
            return;
        }
        if (filter == null) {
        	for (File file : files) {
        		if (file.isDirectory()) {
        			getAllFiles(file, fileList, null);
        		} else {
        			fileList.add(file);
        		}
        	}
        } else {
        	for (File file : files) {
        		// Directories are only descended into and never added themselves; a directory the
        		// filter rejects is skipped along with everything under it.
        		if (file.isDirectory() && filter.accept(file)) {
        			getAllFiles(file, fileList, filter);
        		} else if (filter.accept(file)) {
        			fileList.add(file);
        		}
        	}
        }
    }

    public static File[] getAllFiles(File dir, final FileFilter filter) {
        if (dir == null) {
            // A null dir gives null, while a directory with no matching files gives an empty
            // array.
            return null;
        }
        List<File> fileList = new LinkedList<File>();
        getAllFiles(dir, fileList, filter);
        File[] result = new File[fileList.size()];
        fileList.toArray(result);
        return result;
    }
    
    public static File[] getAllFiles(File dir) {
    	return getAllFiles(dir, EXCLUDE_HIDDEN_FILE_FILTER);
    }
    
}
