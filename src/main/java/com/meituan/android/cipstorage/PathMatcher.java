/*
 * Resolves path patterns to sets of file-tree nodes: addPatterns parses each pattern and registers
 * its fixed prefix, preparePrefixRoot files each LevelFile whose formatted or original path equals
 * a registered prefix, and getMatchedFiles hands that prefix's nodes to the pattern's Path to
 * filter. Calls must come in that order, since prefix sets exist only for patterns already added
 * and are replaced when a later pattern repeats a prefix. Patterns starting with "r" walk down
 * from the prefix nodes one segment per level, matching "<regex>" segments by regular expression
 * and the rest by exact name.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 通配符查询
 */
class PathMatcher {

    private static final String REGEX_SEGMENT_PREFIX = "<regex>";

    /**
     * Prefix to the LevelFile roots prepared for it, shared by every pattern with that prefix.
     */
    private final Map<String, Set<LevelFile>> prefixMap = new HashMap<>();
    /**
     * Pattern string to its parsed Path; getMatchedFiles looks patterns up by this exact string.
     */
    private final Map<String, Path> pathMap = new HashMap<>();

    void addPatterns(Collection<String> patterns) {
        for (String pattern : patterns) {
            Path path = getPath(pattern);
            if (path == null) {
                continue;
            }
            // A fresh empty set replaces any earlier one for the same prefix, dropping roots
            // already prepared under it.
            prefixMap.put(path.getPrefix(), new HashSet<LevelFile>());
            pathMap.put(pattern, path);
        }
    }

    void preparePrefixRoot(LevelFile levelFile) {
        // Either path form may equal a prefix, so both are looked up; a file matching neither is
        // ignored.
        Set<LevelFile> fileSet = prefixMap.get(levelFile.formatPath);
        if (fileSet != null) {
            fileSet.add(levelFile);
        }
        fileSet = prefixMap.get(levelFile.formatOriginalPath);
        if (fileSet != null) {
            fileSet.add(levelFile);
        }
    }

    Set<LevelFile> getMatchedFiles(String patterns) {
        Path p =  pathMap.get(patterns);
        if (p != null) {
            return p.match(prefixMap.get(p.getPrefix()));
        }
        // Patterns never added, including empty ones skipped by getPath, match nothing.
        return Collections.emptySet();
    }


    private static Path getPath(String formatPath) {
        if (TextUtils.isEmpty(formatPath)) {
            return null;
        }
        // A leading "r" selects a RegexPath; anything else becomes a DefaultPath whose whole
        // string is the prefix, so it returns exactly the roots prepared under that string.
        if (formatPath.startsWith("r")) {
            return new RegexPath(formatPath);
        }
        return new DefaultPath(formatPath);
    }

    static class DefaultPath implements Path {

        String path;

        DefaultPath(String path) {
            this.path = path;
        }

        @Override
        public String getPrefix() {
            return path;
        }

        @Override
        public Set<LevelFile> match(Set<LevelFile> candidates) {
            return new HashSet<>(candidates);
        }
    }

    static class RegexPath implements Path {
        String prefix;
        String[] segments;
        List<Pattern> regexList;
        int offset;

        RegexPath(String originPath) {
            this.segments = originPath.split("/");
            int regexIndex = originPath.indexOf(REGEX_SEGMENT_PREFIX);
            if (regexIndex != -1) {
                // Drops the leading "r" and the "/" before the first regex segment: for
                // "r/a/b/<regex>x.*" regexIndex is 6, the prefix is "/a/b", three slashes precede
                // it so offset is 3, and segments ["r","a","b","<regex>x.*"] leave one segment to
                // match below the prefix.
                this.prefix = originPath.substring(1, regexIndex - 1);
                /*
                计算出prefix缩短的级别,从prefix匹配树得到的候选文件的深度并不一定是一致的，所以需要记录偏移
                 */
                int offsetCompat = 0;
                for (int i = 0; i < regexIndex; i++) {
                    if (originPath.charAt(i) == '/') {
                        offsetCompat++;
                    }
                }
                this.offset = offsetCompat;
                int needCompileCount = segments.length - offset;
                regexList = new ArrayList<>(needCompileCount);
                int i = 0;
                while (i + offset < segments.length) {
                    String segment = segments[i + offset];
                    // Every remaining segment gets a slot so regexList indexes line up with
                    // segments from offset; literal segments and ones whose regex fails to compile
                    // stay null and are compared by exact name, the latter against the full
                    // "<regex>..." text.
                    regexList.add(null);
                    if (segment.startsWith(REGEX_SEGMENT_PREFIX)) {
                        String pattern = segment.substring(REGEX_SEGMENT_PREFIX.length());
                        Pattern regex;
                        try {
                            regex = Pattern.compile(pattern);
                            regexList.set(i, regex);
                        } catch (PatternSyntaxException e) {
                            if (CIPSEnvironment.isDebug()) {
                                Log.w("cips-test", Log.getStackTraceString(e));
                            }
                        }
                    }
                    i++;
                }
            } else {
                //默认是通配整个前缀文件夹下的所有的内容
                this.prefix = originPath.substring(1);
                // With offset equal to segments.length, match skips the walk and returns all
                // roots; e.g. "r/a/b" has prefix "/a/b".
                this.offset = segments.length;
            }
        }

        @Override
        public String getPrefix() {
            return prefix;
        }

        @Override
        public Set<LevelFile> match(Set<LevelFile> candidates) {
            if (offset >= segments.length) {
                return new HashSet<>(candidates);
            }
            //只能通过BFS做了
            Queue<LevelFile> queue = new ArrayDeque<>();
            for (LevelFile c : candidates) {
                queue.offer(c);
            }
            //下面需要潜入到每一层文件夹判断，最终拿出叶子节点
            int i = 0;
            while (i + offset < segments.length) {
                Pattern regex = regexList.get(i);
                String text = segments[i + offset];
                // len fixes the size of the current level so only nodes queued before this pass
                // are expanded; nodes without children drop out, leaving only descendants exactly
                // one level per remaining segment below the roots.
                int len = queue.size();
                while (len != 0) {
                    LevelFile file = queue.poll();
                    if (file != null && file.children != null) {
                        for (LevelFile child : file.children) {
                            if (checkSegment(child.file.getName(), text, regex)) {
                                queue.offer(child);
                            }
                        }
                    }
                    --len;
                }
                ++i;
            }
            return new HashSet<>(queue);
        }


        private static boolean checkSegment(String fileName, String segment, Pattern regex) {
            if (regex == null) {
                return TextUtils.equals(fileName, segment);
            } else {
                return regex.matcher(fileName).matches();
            }
        }
    }


    /**
     * getPrefix gives the prefixMap key, and match filters the roots prepared under it into the
     * final file set.
     */
    interface Path {
        String getPrefix();

        Set<LevelFile> match(Set<LevelFile> candidates);
    }

}
