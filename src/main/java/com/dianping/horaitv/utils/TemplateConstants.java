/*
 * Holds fixed JSON strings that come in data and layout pairs. Each layout is a nested widget tree
 * where every node has a name and optional arguments. Values built from constructors, such as
 * colors and margins, are given as a name plus a constructors array of strings. Layouts point to
 * content areas through CustomWidget nodes whose id string matches the numeric id of an entry in
 * the data's contentList. Numbers such as flex, height and margins are stored as strings inside
 * the JSON.
 */
package com.dianping.horaitv.utils;

public class TemplateConstants {
    /**
     * One content area, id 1001 of type 1, with an empty mediaList and both flags false. Its id is
     * the one the CustomWidget in defaultTemplate1 names.
     */
    public static final String defaultData1 = "{\"backgroundUrl\":\"\",\"tip\":\"\",\"contentList\":[{\"name\":\"配置区域1\",\"id\":1001,\"type\":1,\"content\":{\"takeQrcode\":false,\"mediaList\":[],\"recommend\":false}}]}";

    /**
     * A background sits behind a padded Row of two Expanded cells with flex 2 and 5, so the queue
     * view gets 2/7 of the width and custom area 1001 gets 5/7. The margin constructors follow the
     * left, top, right, bottom order of fromLTRB.
     */
    public static final String defaultTemplate1 = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"45\",\"20\",\"15\"]},\"alignment\":\"Alignment.center\",\"child\":{\"name\":\"Row\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"QueueView\"}}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"5\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1001\",\"name\":\"自定义配置区域1\"}}}}}}]}}}}]}}";


    /**
     * An empty JSON object with no contentList, paired with defaultTemplate, which has no
     * CustomWidget to fill.
     */
    public static final String defaultData = "{}";
    /**
     * Uses the same background and margin as defaultTemplate1, but the container holds only a
     * QueueView with type "1", so the queue takes the whole padded area.
     */
    public static final String defaultTemplate = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"alignment\":\"Alignment.center\",\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"45\",\"20\",\"15\"]},\"child\":{\"name\":\"QueueView\",\"arguments\":{\"type\":\"1\"}}}}]}}";
    /**
     * Adds a color and queue divider and text colors to the defaultData1 fields. Its contentList
     * is empty, so the areas 1001 to 1004 named in mockTemplate have no matching entry here.
     */
    public static final String mockData2 = "{\"backgroundUrl\":\"\",\"color\":\"000000\",\"tip\":\"\",\"queue\":{\"dividerColor\":\"0xFFC8A064\", \"queueTextColor\":\"0xFFC8A064\"}, \"contentList\":[]}";
    /**
     * Three columns with flex 2, 3 and 2 (2/7, 3/7 and 2/7 of the width). The first holds the
     * queue and the second stacks areas 1001 and 1002. The third is split by flex 2 and 7 around a
     * divider of height 1: its top row halves area 1003 and a centered Time view, and its bottom
     * holds area 1004.
     */
    public static final String mockTemplate = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"45\",\"20\",\"15\"]},\"alignment\":\"Alignment.center\",\"child\":{\"name\":\"Row\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"QueueView\"}}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"3\",\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1001\",\"name\":\"内容展示1\"}}}}}},{\"name\":\"Expanded\",\"arguments\":{\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1002\",\"name\":\"内容展示2\"}}}}}}]}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"Row\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"1\",\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1003\",\"name\":\"内容展示3\"}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"1\",\"child\":{\"name\":\"Center\",\"arguments\":{\"child\":{\"name\":\"Time\",\"arguments\":{\"model\":\"1\",\"textAlign\":\"TextAlign.center\"}}}}}}]}}}},{\"name\":\"Container\",\"arguments\":{\"height\":\"1\",\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"0\",\"20\",\"0\"]},\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF777777\"]}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"7\",\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1004\",\"name\":\"内容展示4\"}}}}]}}}}}}]}}}}]}}";
    /**
     * Same text as defaultTemplate: a single QueueView of type "1" filling the padded area.
     */
    public static final String mockTemplate2 = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"alignment\":\"Alignment.center\",\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"45\",\"20\",\"15\"]},\"child\":{\"name\":\"QueueView\",\"arguments\":{\"type\":\"1\"}}}}]}}";

}
