/*
 * String-only path helpers built on the platform File.separator: normalize folds "." and ".."
 * segments and repeated or trailing separators, resolve joins a parent and child, and getParent
 * and getName split off the last segment. None of them touch the file system. The private
 * removeEndSeparatorChar trims trailing separators, and every method except getParent and getName
 * runs its result through it. Examples below use '/' as the separator.
 */
package com.meituan.dio.utils;

import java.io.File;

public class PathUtil {
    static private final char DOT = '.';
    static private final String DOT_DOT = "..";
    /**
     * Every constant is built from File.separator, so on Windows these match '\' and a '/' in the
     * input is treated as an ordinary character.
     */
    static private final String SEP_SEP = File.separator + File.separator;
    static private final String CURRENT_DIRECTORY_STRING = File.separator + "." + File.separator;
    static private final String CURRENT_DIRECTORY_PREFIX = "." + File.separator;
    static private final String CURRENT_DIRECTORY_SUFFIX = File.separator + ".";
    static private final String LAST_DIRECTORY_STRING = File.separator + ".." + File.separator;
    static private final String LAST_DIRECTORY_PREFIX = ".." + File.separator;
    static private final String LAST_DIRECTORY_SUFFIX = File.separator + "..";

    /**
     * First scans the path to see whether any "." or foldable ".." segment exists and returns
     * early if not; otherwise it rewrites in passes: drop "./" and "/." forms, then cancel each
     * ".." against the segment before it, then handle a trailing "..". Leading ".." segments are
     * kept, since nothing precedes them to cancel.
     */
    public static String normalize(String filename) {
        if (filename == null)
            return null;
        if (filename.isEmpty())
            return "";

        filename = removeEndSeparatorChar(filename);

        // Looped because a single replace turns "///" into "//"; for example "a///b" becomes "a/b"
        // on the second pass.
        while (filename.contains(SEP_SEP)) {
            filename = filename.replace(SEP_SEP, File.separator);
        }

        int length = filename.length();
        int pos = filename.indexOf(File.separatorChar, 0);
        // With no separator left, the path is a single segment; only "." changes, and it becomes
        // "".
        if (pos < 0) {
            if (length == 1 && filename.charAt(0) == DOT)
                return "";
            return filename;
        }

        // path starts with a run of ".." segments
        boolean preDirecIsLast = false;
        // preDirecIsLast stays true while every segment so far is "..", so a run such as "../../a"
        // is recognised as already normal.
        if (pos == 2 && filename.charAt(0) == DOT && filename.charAt(1) == DOT) {
            preDirecIsLast = true;
        }

        int startOffset = 0;
        // startOffset marks a leading "./" to drop, so "./a" returns "a" even when nothing else
        // needs rewriting.
        if (pos == 1 && filename.charAt(0) == DOT) {
            startOffset = pos + 1;
        }

        int pre = pos;
        boolean needsRewrite = false;
        while ((pos = filename.indexOf(File.separatorChar, pre + 1)) >= 0) {
            // offset is the segment length plus one: 2 means a one-character segment (checked for
            // "."), and 3 means a two-character one (checked for "..").
            int offset = pos - pre;
            if (offset == 2 && filename.charAt(pre + 1) == DOT) {
                needsRewrite = true;
                break;
            }
            if (offset == 3 && filename.charAt(pre + 1) == DOT && filename.charAt(pre + 2) == DOT) {
                // A ".." that follows only ".." segments cannot be cancelled, so it does not force
                // a rewrite.
                if (!preDirecIsLast) {
                    needsRewrite = true;
                    break;
                }
            } else { // current directory isn't ".."
                preDirecIsLast = false;
            }

            pre = pos;
        }
        // determine ending points
        if (!needsRewrite) {
            // The last segment has no separator after it, so the loop never saw it; it is checked
            // here for "." or "..".
            if (pre == length - 2 && filename.charAt(pre + 1) == DOT)
                needsRewrite = true;
            if (pre == length - 3 && filename.charAt(pre + 1) == DOT && filename.charAt(pre + 2) == DOT) {
                if (!preDirecIsLast)
                    needsRewrite = true;
            }
        }

        if (!needsRewrite) { // nothing to remove or replace
        	if(startOffset != 0) {
        		filename = filename.substring(startOffset);
        	}
            return removeEndSeparatorChar(filename);
        }

        if (startOffset > 0) {
            //drop single "."
            filename = filename.substring(startOffset);
        }

        int pos0 = 0;
        // case: A/./B or A/B/./C
        while ((pos = filename.indexOf(CURRENT_DIRECTORY_STRING, pos0)) >= 0) {
            // Cuts "/." and keeps the following separator, so "a/./b" becomes "a/b"; pos0 stays at
            // pos so that "a/././b" is also caught.
            filename = filename.substring(0, pos) + filename.substring(pos + 2);
            pos0 = pos;
        }

        // case: ./A/B
        while (filename.startsWith(CURRENT_DIRECTORY_PREFIX)) {
            filename = filename.substring(2);
        }

        // case: A/B/.
        while (filename.endsWith(CURRENT_DIRECTORY_SUFFIX)) {
            // Removes only the ".", leaving a trailing separator that the final
            // removeEndSeparatorChar strips.
            filename = filename.substring(0, filename.length() - 1);
        }

        // do nothing in /.
        if (filename.length() == 1 && filename.charAt(0) == DOT)
            return "";

        pos0 = 0;
        // case: ../A/B
        if (filename.startsWith(LAST_DIRECTORY_PREFIX)) {
            // Starting the search at 3 skips the leading "../", which has no segment before it to
            // cancel.
            pos0 = 3;
        }
        // case: A/B/../C
        while ((pos = filename.indexOf(LAST_DIRECTORY_STRING, pos0)) >= 0) {
            if (pos == 0) {
                // A "/../" at the start of an absolute path stays at root: "/../a" becomes "/a".
                filename = filename.substring(pos + 3);
                pos0 = 0;
            } else {
                int lp = filename.lastIndexOf(File.separatorChar, pos - 1);
                if (lp < 0) { // case A/../B
                    if (pos == 2 && filename.charAt(pos - 1) == DOT && filename.charAt(pos - 2) == DOT) {
                        // keep ../.. and search after it
                        pos0 = pos + 3;
                    } else {
                        // drop leading A/../
                        filename = filename.substring(pos + 4);
                        pos0 = 0;
                    }
                } else {
                    // ignore ../.. situation
                    if (pos - lp == 3 && filename.charAt(pos - 1) == DOT && filename.charAt(pos - 2) == DOT) {
                        // The segment before this ".." is itself "..", so the pair is kept and the
                        // search moves past it.
                        pos0 = pos + 3; // pos0 must not request after pos
                        continue;
                    }
                    // case: /A/B/../C or A/../B
                    filename = filename.substring(0, lp) + filename.substring(pos + 3);
                    pos0 = lp;
                }
            }
        }

        // case: A/B/..
        boolean pathRoot = false;

        while (filename.endsWith(LAST_DIRECTORY_SUFFIX)) {
            int end = filename.length() - 3;
            // "/.." reduces to the root, returned as a single separator.
            if (end == 0) { // case /.. equals /
                pathRoot = true;
                break;
            }
            int lp = filename.lastIndexOf(File.separatorChar, end - 1);
            if (lp < 0) { // case A/.. or ../..
                if (end == 2 && filename.charAt(end - 1) == DOT && filename.charAt(end - 2) == DOT) {
                    // ignore the case ../..
                    break;
                } else {
                    // drop trailing /..
                    filename = filename.substring(0, filename.length() - 3);
                }
            } else {
                if (end - lp == 3 && filename.charAt(end - 1) == DOT && filename.charAt(end - 2) == DOT) {
                    // ignore the case ../..
                    break;
                } else {
                    // Example "x/a/..": end is 3 and lp is 1, so the result is "x".
                    filename = filename.substring(0, lp) + filename.substring(end + 3);
                }
            }
        }

        if (pathRoot) {
            return File.separator;
        }

        return removeEndSeparatorChar(filename);
    }
    
    /**
     * Joins with exactly one separator and trims trailing ones: ("a/", "b/") gives "a/b". An empty
     * child returns the trimmed parent, and a child starting with the separator is returned alone,
     * replacing the parent.
     */
    public static String resolve(String parent, String child) {
    	if (TextUtils.isEmpty(child)) {
    		return removeEndSeparatorChar(parent);
    	}
    	
    	if(TextUtils.isEmpty(parent) || child.charAt(0) == File.separatorChar){
    		return removeEndSeparatorChar(child);
    	}
    	
    	if (!parent.endsWith(File.separator)) {
    		parent = parent + File.separator;
    	}
    	
    	return parent + removeEndSeparatorChar(child);
    }

    /**
     * Clean trailing separator characters.
     */
    static private String removeEndSeparatorChar(String path) {
        if (path == null)
            return null;

        // Strips every trailing separator, so "a//" becomes "a" and "///" becomes "".
        while (path.length() > 0) {
            if (path.charAt(path.length() - 1) == File.separatorChar) {
                path = path.substring(0, path.length() - 1);
            } else {
                break;
            }
        }
        return path;
    }

	public static String getParent(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// One trailing separator is skipped, so "a/b/" gives "a" just as "a/b" does.
		int parentStart = path.charAt(path.length() - 1) == File.separatorChar ? path.length() - 2 : path.length() - 1;
		if (parentStart < 0) {
			return null;
		}
		
		int parentEnd = path.lastIndexOf(File.separatorChar, parentStart);
		// A path with no separator before its last segment, such as "a", has no parent and gives
		// null.
		if (parentEnd < 0) {
			return null;
		}
		
		// A separator at index 0 yields "", so "/a" has parent "".
		return path.substring(0, parentEnd);
	}

	public static String getName(String path) {
		if (path == null) {
			return null;
		}
		
		if (path.isEmpty()) {
			return "";
		}

		// Like getParent, one trailing separator is ignored: "a/b/" gives "b", "abc" gives "abc",
		// and "/" gives "".
		int nameEnd = path.charAt(path.length() - 1) == File.separatorChar ? path.length() - 2 : path.length() - 1;
		if (nameEnd < 0) {
			return "";
		}

		int nameStart = path.lastIndexOf(File.separatorChar, nameEnd) + 1;
		return path.substring(nameStart, nameEnd + 1);
	}

    
}
