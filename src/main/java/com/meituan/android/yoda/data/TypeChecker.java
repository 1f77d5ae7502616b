/*
 * Parses a server type string into groups of verification type IDs, with '|' separating groups and
 * ',' separating the IDs inside a group. It then answers questions about those groups, such as
 * whether a listed type needs a web page because Types does not support it natively. Separately,
 * parseRiskInfo loads per-type names and descriptions from a JSON object keyed by type ID, and
 * getTypeDescription uses them to build a '+'-joined label; until parseRiskInfo succeeds, every
 * description comes back empty.
 */
package com.meituan.android.yoda.data;

import android.text.TextUtils;

import com.meituan.android.yoda.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class TypeChecker {

    private static String TAG = TypeChecker.class.getSimpleName();

    private static final Pattern PATTERN_GROUP = Pattern.compile("\\|");

    private static final Pattern PATTERN_LIST = Pattern.compile(",");

    /**
     * Holds one inner list per '|' group, in input order; originGroupIndexOf and originGroupList
     * use this order.
     */
    private ArrayList<ArrayList<Integer>> originTypeGroupList;

    /**
     * parseRiskInfo replaces this list as a whole; it stays empty until a parse succeeds.
     */
    private List<RiskLevelInfo> infos = new ArrayList<>();

    private TypeChecker(String originTypeListStr) {
        this.originTypeGroupList = new ArrayList<>(8);
        split2Group(originTypeListStr, originTypeGroupList);
    }

    @Override
    public String toString() {
        return "TypeChecker{" +
                "originTypeList=" + originTypeGroupList +
                '}' + super.toString();
    }

    public static TypeChecker instance(String originTypeList) {
        return new TypeChecker(originTypeList);
    }

    public int originGroupSize() {
        return originTypeGroupList.size();
    }

    public int originGroupIndexOf(ArrayList<Integer> o) {
        return originTypeGroupList.indexOf(o);
    }

    public ArrayList<Integer> originGroupList(int index) {
        // An index past the end yields null instead of throwing; for example, with two groups,
        // index 2 returns null.
        return index > originGroupSize() - 1 ? null : originTypeGroupList.get(index);
    }

    public boolean isSupportVerifyProtected() {
        // True when there is at most one group and that group, if any, holds at most one type.
        return originGroupSize() <= 1 && (originGroupSize() == 0 || originGroupList(0).size() <= 1);
    }

    public boolean isNeedJumpWebToSupportType(int type) {
        // Example: for the input "4|108", type 4 is listed and is not in the Types support set, so
        // the result is true; 108 is supported natively, so it is false; a type that is not listed
        // at all is also false.
        return isContainType(originTypeGroupList, type) && !Types.isSupportType(type);
    }

    public boolean isNeedYodaWebSupportType(int type){
        return Types.isNeedYodaWebSupportType(type);
    }

    private boolean isContainType(ArrayList<ArrayList<Integer>> typeList, int type) {
        for (ArrayList<Integer> par : typeList) {
            for (int item : par) {
                if (item == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public void parseRiskInfo(String riskInfo) {
        if (TextUtils.isEmpty(riskInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(riskInfo);
            Iterator<String> riskInfoIte = jsonObject.keys();
            while (riskInfoIte.hasNext()) {
                String key = riskInfoIte.next();
                // Each value is parsed again from its string form and stored back under the same
                // key, so values given either as nested objects or as JSON text are objects by the
                // second pass.
                JSONObject riskInfoItem = new JSONObject(jsonObject.get(key).toString());
                jsonObject.put(key, riskInfoItem);
            }

            List<RiskLevelInfo> temp = new ArrayList<>();
            riskInfoIte = jsonObject.keys();
            while (riskInfoIte.hasNext()) {
                String key = riskInfoIte.next();
                RiskLevelInfo info = new RiskLevelInfo();
                // Keys are the risk level IDs, and "desc" and "name" are required. A missing field
                // throws JSONException, which leaves the previous infos in place because temp is
                // assigned only after every entry succeeds.
                info.riskLevel = Integer.parseInt(key);
                info.desc = jsonObject.getJSONObject(key).getString("desc");
                info.name = jsonObject.getJSONObject(key).getString("name");
                info.isNativeSupport = Types.isSupportType(info.riskLevel);
                temp.add(info);
            }
            infos = temp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: if infos hold descriptions A for 108 and B for 106, then [108, 106] gives "A+B". An
     * ID with no info adds an empty part, so [108, 5] gives "A+", and an empty list gives "".
     */
    public String getTypeDescription(List<Integer> riskIds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < riskIds.size(); i++) {
            if (i == 0) {
                sb.append(getDescriptionByRiskLevelId(riskIds.get(i)));
            } else {
                sb.append('+');
                sb.append(getDescriptionByRiskLevelId(riskIds.get(i)));
            }
        }
        return sb.toString();
    }

    private String getDescriptionByRiskLevelId(int riskId) {
        for (RiskLevelInfo info : infos) {
            if (info.riskLevel == riskId) {
                return info.desc;
            }
        }
        return "";
    }

    private void split2Group(String originTypeListStr, ArrayList<ArrayList<Integer>> group) {
        if (TextUtils.isEmpty(originTypeListStr)) {
            return;
        }
        // Example: "4,40||106" splits into "4,40", "" and "106"; the empty piece is skipped, which
        // gives [[4, 40], [106]].
        String[] groupStr = PATTERN_GROUP.split(originTypeListStr.trim());
        for (String str : groupStr) {
            if (!TextUtils.isEmpty(str)) {
                ArrayList<Integer> item = new ArrayList<>(4);
                split2Item(str, item);
                group.add(item);
            }
        }
    }

    private void split2Item(String oneOfTypeStr, ArrayList<Integer> arrayList) {
        String[] str = PATTERN_LIST.split(oneOfTypeStr.trim());
        for (String aStr : str) {
            // Each piece goes to Utils.parseInt as it is; only the whole group is trimmed, not the
            // spaces around single IDs.
            arrayList.add(Utils.parseInt(aStr));
        }
    }

    public static class RiskLevelInfo {
        public int riskLevel;
        public String name;
        public String desc;
        public boolean isNativeSupport;
    }
}
