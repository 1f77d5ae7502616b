/*
 * Builds a tree of configured report paths under one root directory and replays a depth-first file
 * walk over it to decide which entries to report. insertConfig adds config nodes, each holding the
 * depths below itself at which entries are reported. prepare copies each config's depths onto the
 * config nodes nested under it, shifted to be relative to them, and resets the walk state.
 * collectReportInfo turns the walk into moveToChild and moveToParent calls, so the current node,
 * the innermost config and the depth relative to it follow the visited file, and it passes
 * matching entries to a ReportInfoHandler.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

class DetailReportTree {

    /**
     * Non-empty segments of the root path; a config path is accepted only if it begins with all of
     * them.
     */
    private final List<String> rootPathSegments;

    /**
     * Unnamed parent of the real root, so the real root can be swapped for a ConfigNode by
     * replacing its entry in this node's child map.
     */
    private final Node virtualRoot;

    /**
     * Last root path segment, used as the key of the real root under virtualRoot.
     */
    private final String rootName;

    /**
     * Config nodes that were current before each config node entered on the path; one is popped on
     * leaving that node, and entries may be null.
     */
    Stack<ConfigNode> configNodeStack;

    /**
     * Runs alongside configNodeStack: holds the depth of each entered config node's parent,
     * relative to the outer config, and restores it on leaving.
     */
    Stack<Integer> depthStack;

    /**
     * number of moves made below a file that has no node in the tree
     */
    private int uselessMoveCount;

    /**
     * depth relative to the current config node
     */
    private int currentDepth;

    /**
     * innermost config node on the current path, may be null
     */
    private ConfigNode currentConfigNode;

    /**
     * tree node matching the file being visited
     */
    private Node currentNode;

    /**
     * rootPath must have at least one non-empty segment, otherwise get(size - 1) throws
     * IndexOutOfBoundsException; "/data/app/" gives segments [data, app] and a real root named
     * "app".
     */
    DetailReportTree(String rootPath) {
        rootPathSegments = pathToSegments(rootPath);
        virtualRoot = new Node(null, "");
        rootName = rootPathSegments.get(rootPathSegments.size() - 1);
        virtualRoot.addChild(rootName, new Node(virtualRoot, rootName));
    }

    private Node getRealRoot() {
        return virtualRoot.getChild(rootName);
    }

    /**
     * creates a config node for the path, or adds the depth to an existing one
     */
    void insertConfig(String config, int detailReportDepth) {
        if (TextUtils.isEmpty(config)) {
            return;
        }

        List<String> configSegments = pathToSegments(config);
        //make sure config path starts with the root path
        if (configSegments.size() < rootPathSegments.size()) {
            return;
        }
        // A config shorter than the root, or differing in any leading segment, is dropped without
        // effect; for root "/r" and config "/s/x" the first comparison fails and nothing is added.
        for (int i = 0; i < rootPathSegments.size(); i++) {
            if (!TextUtils.equals(configSegments.get(i), rootPathSegments.get(i))) {
                return;
            }
        }

        Node parentNode;
        Node childNode;
        // A config equal to the root targets the real root itself; otherwise getNode creates any
        // missing plain nodes down to the config's parent. Example: root [r] and config "/r/a/b"
        // call getNode(segs, 1, 1), which creates a, and then b is looked up under a.
        if (configSegments.size() == rootPathSegments.size()) {
            parentNode = null;
            childNode = getRealRoot();
        } else {
            parentNode = getNode(configSegments, rootPathSegments.size(), configSegments.size() - 2);
            childNode = parentNode.getChild(configSegments.get(configSegments.size() - 1));
        }

        // Three outcomes: a new leaf ConfigNode, an extra depth on an existing ConfigNode, or a
        // plain intermediate node converted in place with its subtree kept.
        if (childNode == null) {
            String configName = configSegments.get(configSegments.size() - 1);
            ConfigNode configNode = new ConfigNode(parentNode, configName, config, detailReportDepth);
            if (parentNode != null) {
                parentNode.addChild(configName, configNode);
            }
        } else if (childNode.isConfigNode()) {
            ((ConfigNode) childNode).addConfigDepth(detailReportDepth);
        } else {
            ConfigNode.replace(childNode, config, detailReportDepth);
        }
    }

    /**
     * Must run before a walk, since the stacks that moveToChild and moveToParent use are created
     * here.
     */
    void prepare() {
        adjustConfigDepth();
        currentNode = null;
        currentConfigNode = null;
        currentDepth = 0;
        configNodeStack = new Stack<>();
        depthStack = new Stack<>();
        uselessMoveCount = 0;
    }

    /**
     * Walks from the real root along segments start to end inclusive and creates missing plain
     * nodes, so it never returns null; when start is greater than end it returns the real root.
     */
    private Node getNode(List<String> configSegments, int start, int end) {
        Node currentNode = getRealRoot();
        String name;
        for (int i = start; i <= end; i++) {
            name = configSegments.get(i);
            Node temp = currentNode.getChild(name);
            if (temp == null) {
                temp = new Node(currentNode, name);
                currentNode.addChild(name, temp);
            }
            currentNode = temp;
        }
        return currentNode;
    }

    /**
     * config nodes only exist on some nodes,
     * so currentConfigNode is not always the parent of current node
     */
    void moveToChild(String childFileName) {
        // Depth is counted before the untracked check, so the depth relative to the current config
        // stays right even inside subtrees that have no nodes.
        currentDepth++;
        // Inside an untracked subtree only the nesting count grows, and currentNode stays at the
        // last tracked ancestor.
        if (uselessMoveCount > 0) {
            uselessMoveCount++;
            return;
        }

        Node childNode;
        // The first move lands on the real root, whatever childFileName is.
        if (currentNode == null) {
            //should be first command
            childNode = getRealRoot();
        } else {
            childNode = currentNode.getChild(childFileName);
        }

        // A name with no node starts an untracked subtree with a count of 1.
        if (childNode == null) {
            uselessMoveCount++;
        } else {
            currentNode = childNode;
        }

        if (uselessMoveCount > 0) {
            return;
        }

        // Entering a config node saves the outer config and the parent's depth relative to it,
        // then restarts depth at 0. Example: a parent at outer depth 2 makes currentDepth 3, so 2
        // is pushed and currentDepth becomes 0.
        if (currentNode.isConfigNode()) {
            /*
            Current config node maybe null (eg: root)
             */
            configNodeStack.push(currentConfigNode);
            currentConfigNode = (ConfigNode) currentNode;
            depthStack.push(currentDepth - 1);
            currentDepth = 0;
        }
    }

    void moveToParent() {
        // Each call must match one moveToChild. While the count is above zero, the untracked node
        // or one below it is being left, so currentNode does not move; a count back at 0 means the
        // walk is again at a tracked node.
        currentDepth--;

        if (uselessMoveCount > 0) {
            uselessMoveCount--;
            return;
        }
        // Leaving a config node restores the outer config and depth, overwriting the decrement
        // above; in the earlier example currentDepth goes from 0 to -1, then the pop sets it to 2.
        if (currentNode.isConfigNode()) {
            currentConfigNode = configNodeStack.pop();
            currentDepth = depthStack.pop();
        }
        currentNode = currentNode.parent;
    }

    ConfigNode getCurrentConfig() {
        return currentConfigNode;
    }

    /**
     * propagates config depths of each config node to the config nodes below it
     */
    void adjustConfigDepth() {
        doAdjust(getRealRoot());
    }

    /**
     * Post-order: children first, then each config node pushes its own depths to the config nodes
     * in its subtree. An outer config reaches every nested config within its maxConfigDepth
     * directly, not by way of the configs in between.
     */
    private static void doAdjust(Node node) {
        if (node.children != null) {
            for (Node child : node.children.values()) {
                doAdjust(child);
            }
        }
        if (node.isConfigNode()) {
            doAdjust((ConfigNode) node, node, 0);
        }
    }

    /**
     * adds the depths of origin to config nodes below it
     */
    private static void doAdjust(ConfigNode origin, Node node, int depth) {
        // Nodes deeper than the origin's largest depth cannot receive any depth from it, so the
        // walk stops there.
        if (depth > origin.maxConfigDepth) {
            return;
        }
        // Depth 0 is the origin itself. Each depth is shifted by the distance: with origin "/r/a"
        // at depths {3}, a config at "/r/a/b/c" (distance 2) gets depth 1, mapped to ("/r/a", 3);
        // an origin depth of 1 would give -1 and is dropped.
        if (depth != 0 && node.isConfigNode()) {
            for (int configDepth : origin.configDepths) {
                int realConfigDepth = configDepth - depth;
                if (realConfigDepth >= 0) {
                    ConfigNode configNode = (ConfigNode) node;
                    configNode.addConfigDepth(realConfigDepth);
                    // The mapping is written even when the node already had that depth, so that
                    // depth is then attributed to the origin.
                    configNode.addConfigDepthForAdjust(realConfigDepth, origin.configPath, configDepth);
                }
            }
        }
        if (node.children != null) {
            for (Node child : node.children.values()) {
                doAdjust(origin, child, depth + 1);
            }
        }
    }

    /**
     * @return root size
     */
    static long collectReportInfo(File root, DetailReportTree tree, ReportInfoHandler reportInfoHandler) {
        // prepare runs first, so each call starts from a reset walk state.
        tree.prepare();
        // A one-element array, so the anonymous visitor can write the result.
        final long[] rootSize = new long[1];
        FileUtil.walkFileTree(root, new FileUtil.AroundVisitor() {
            @Override
            void onFileStart(File file) {
                tree.moveToChild(file.getName());
            }

            @Override
            void onFileEnd(File file, long totalSize, int fileCount, String path) {
                ConfigNode configNode = tree.getCurrentConfig();
                if (configNode != null) {
                    // Reached only inside a config; entries deeper than its largest depth, or
                    // outside any config, get no callback. Example with depths {2}: a file at
                    // depth 1 goes to onNonConfigFileInfo with the config for depth 2, a directory
                    // at depth 1 goes to onDirectory, and any entry at depth 2 goes to
                    // onDetailReportInfo.
                    if (tree.currentDepth <= configNode.maxConfigDepth) {
                        if (configNode.isConfigDepth(tree.currentDepth)) {
                            //may be a file
                            Pair<String, Integer> originalConfig = configNode.getOriginalConfig(tree.currentDepth);
                            reportInfoHandler.onDetailReportInfo(file, path, totalSize, originalConfig.first, originalConfig.second);
                        } else if (!file.isDirectory() && tree.currentDepth != configNode.maxConfigDepth) {
                            Pair<String, Integer> originalConfig = configNode.getOriginalConfig(configNode.maxConfigDepth);
                            reportInfoHandler.onNonConfigFileInfo(path, totalSize, originalConfig.first, originalConfig.second);
                        }

                        // For a directory at a config depth below the maximum, this fires as well
                        // as onDetailReportInfo.
                        if (file.isDirectory() && tree.currentDepth != configNode.maxConfigDepth) {
                            reportInfoHandler.onDirectory(path, totalSize);
                        }

                    }
                }
                // The entry whose path is empty is taken as the root, and its total is returned.
                if (path.isEmpty()) {
                    rootSize[0] = totalSize;
                }
                // Runs last so that each visit pairs with the moveToChild from onFileStart.
                tree.moveToParent();
            }
        });
        return rootSize[0];
    }

    private static List<String> pathToSegments(String path) {
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }
        // split treats File.separator as a regular expression; empty pieces from leading, trailing
        // or doubled separators are dropped, so "/a//b/" gives [a, b].
        String[] pathSegments = path.split(File.separator);
        List<String> configSegments = new ArrayList<>();
        for (String segment : pathSegments) {
            if (!segment.isEmpty()) {
                configSegments.add(segment);
            }
        }
        return configSegments;
    }

    /**
     * Receives the entries chosen in collectReportInfo; the config path and depth arguments come
     * from getOriginalConfig.
     */
    interface ReportInfoHandler {

        /**
         * may have alot of entries， so implement should be fast
         */
        void onDetailReportInfo(File file, String path, long fileSize, String configPath, int realReportDepth);

        void onDirectory(String path, long totalSize);

        void onNonConfigFileInfo(String path, long totalSize, String LogRelatedConfigPath, int LogRelatedConfigDepth);
    }

    static class Node {

        /**
         * Created on the first addChild, so a leaf keeps null children, which getChild allows for.
         */
        Map<String, Node> children;

        Node parent;

        String name;

        Node(Node parent, String name) {
            this.parent = parent;
            this.name = name;
        }

        Node getChild(String childName) {
            return children == null ? null : children.get(childName);
        }

        void addChild(String childName, Node child) {
            if (children == null) {
                children = new HashMap<>();
            }
            children.put(childName, child);
        }

        boolean isConfigNode() {
            return false;
        }
    }

    /**
     * Node that starts a configured path; holds the depths at which entries below it are reported,
     * both its own and those copied from enclosing configs.
     */
    private static class ConfigNode extends Node {

        String configPath;

        Set<Integer> configDepths;

        /**
         * Both maps stay null until adjusting copies a depth from an enclosing config, and they
         * are then filled together under the same keys.
         */
        Map<Integer, Integer> depthToOriginalConfigDepth;
        Map<Integer, String> depthToOriginalConfigPath;
        /**
         * largest depth in configDepths
         */
        int maxConfigDepth;

        ConfigNode(Node parent, String name, String configPath, int detailReportDepth) {
            super(parent, name);
            this.configPath = configPath;
            configDepths = new HashSet<>();
            configDepths.add(detailReportDepth);
            maxConfigDepth = detailReportDepth;
        }

        /**
         * Duplicate depths are ignored, and maxConfigDepth only grows.
         */
        void addConfigDepth(int actualDepth) {
            if (configDepths.contains(actualDepth)) {
                return;
            }
            configDepths.add(actualDepth);
            maxConfigDepth = Math.max(maxConfigDepth, actualDepth);
        }

        void addConfigDepthForAdjust(int actualDepth, String configPath, int realConfigDepth) {
            addConfigDepth(actualDepth);
            if (depthToOriginalConfigDepth == null) {
                depthToOriginalConfigDepth = new HashMap<>();
            }
            if (depthToOriginalConfigPath == null) {
                depthToOriginalConfigPath = new HashMap<>();
            }
            depthToOriginalConfigDepth.put(actualDepth, realConfigDepth);
            depthToOriginalConfigPath.put(actualDepth, configPath);
        }

        /**
         * Gives the config path and original depth to report for an actual depth: a copied depth
         * maps back to the enclosing config's path and depth, and any other depth to this node's
         * path, unchanged.
         */
        Pair<String, Integer> getOriginalConfig(int detailReportDepth) {
            if (depthToOriginalConfigPath == null) {
                return new Pair<>(configPath, detailReportDepth);
            }
            String configPath = depthToOriginalConfigPath.get(detailReportDepth);
            if (configPath == null) {
                return new Pair<>(this.configPath, detailReportDepth);
            }
            return new Pair<>(configPath, depthToOriginalConfigDepth.get(detailReportDepth));
        }

        boolean isConfigDepth(int actualDepth) {
            return configDepths.contains(actualDepth);
        }

        /**
         * Swaps a plain node for a ConfigNode with the same name, parent and children, re-pointing
         * each child's parent and the parent's map entry, so the old node drops out of the tree; a
         * node that is already a config is left as it is.
         */
        static void replace(Node child, String configPath, int detailReportRealDepth) {
            if (child.isConfigNode()) {
                return;
            }
            ConfigNode configNode = new ConfigNode(child.parent, child.name, configPath, detailReportRealDepth);
            configNode.children = child.children;
            if (child.parent != null) {
                child.parent.addChild(child.name, configNode);
            }
            if (child.children != null) {
                for (Map.Entry<String, Node> subItem : child.children.entrySet()) {
                    subItem.getValue().parent = configNode;
                }
            }
        }

        @Override
        boolean isConfigNode() {
            return true;
        }
    }
}
