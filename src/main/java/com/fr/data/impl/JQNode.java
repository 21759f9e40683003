package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a tree widget as the page takes it: its id (the path of sibling numbers, "2-1" is the
 * first child of the second root), its value, its text and whether it has children to load.
 */
public class JQNode {

    protected String id;
    protected String value;
    protected String text;
    protected boolean hasChildren;

    public JQNode(String id, String value, String text, boolean hasChildren) {
        this.id = id;
        this.value = value;
        this.text = text;
        this.hasChildren = hasChildren;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the node as JSON: {"id", "value", "text", "hasChildren"}
     */
    public JSONObject toJSONObject() throws JSONException {
        return JSONObject.create().put("id", id).put("value", value).put("text", text).put("hasChildren", hasChildren);
    }

    /**
     * @return the nodes as a JSON array, in their order
     */
    public static JSONArray toJSONArray(List<JQNode> nodes) throws JSONException {
        JSONArray ja = JSONArray.create();
        for (JQNode node : nodes) {
            ja.put(node.toJSONObject());
        }
        return ja;
    }

    /**
     * An entry of a dictionary under a parent: the same entry under another parent is another node.
     */
    public static class Node {

        private final String parentId;
        private final Dictionary.MV mv;

        public Node(String parentId, Dictionary.MV mv) {
            this.parentId = parentId;
            this.mv = mv;
        }

        public boolean equals(Object obj) {
            // Equal only when both parent id and entry match, so a hash set keeps one node per
            // entry per parent.
            return obj instanceof Node && ComparatorUtils.equals(parentId, ((Node) obj).parentId)
                    && ComparatorUtils.equals(mv, ((Node) obj).mv);
        }

        public int hashCode() {
            return AssistUtils.hashCode(parentId, mv);
        }
    }

    /**
     * A node of a tree that is sent whole: it knows its parent's id, whether it is shown expanded,
     * and, where many nodes may be chosen, its check state (0 unchecked, 1 checked, 2 partly).
     */
    public static class QNode extends JQNode {

        private final String parentID;
        private final boolean multipleSelection;
        private final int checkState;
        private boolean expand;

        public QNode(String id, String parentID, String value, String text, boolean multipleSelection,
                     int checkState, boolean expand, boolean hasChildren) {
            super(id, value, text, hasChildren);
            this.parentID = parentID;
            this.multipleSelection = multipleSelection;
            this.checkState = checkState;
            this.expand = expand;
        }

        public String getParentID() {
            return parentID;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public JSONObject toJSONObject() throws JSONException {
            // The key is lowercase "isexpand". The check state is sent only where many nodes may
            // be chosen.
            JSONObject jo = super.toJSONObject().put("isexpand", expand);
            if (multipleSelection) {
                jo.put("checkState", checkState);
            }
            return jo;
        }

        /**
         * @return the nodes nested under their parents (a parent's children under "ChildNodes"),
         * all of them sent
         */
        public static JSONArray createTreeNode(List nodes) throws JSONException {
            return createTreeNode(nodes, false);
        }

        /**
         * @param ajax whether the page loads the children of a node itself when it opens it: then
         *             only the children of expanded nodes are sent
         * @return the nodes nested under their parents (a parent's children under "ChildNodes");
         * a node whose parent is not among them is a root
         */
        public static JSONArray createTreeNode(List nodes, boolean ajax) throws JSONException {
            // Keeps the list's order. Nodes sharing an id share the JSON object of the last of
            // them.
            Map<String, JSONObject> byId = new LinkedHashMap<String, JSONObject>();
            for (Object node : nodes) {
                byId.put(((QNode) node).getId(), ((QNode) node).toJSONObject());
            }
            JSONArray roots = JSONArray.create();
            for (Object o : nodes) {
                QNode node = (QNode) o;
                // A linear search for every node, so building takes time quadratic in the node
                // count.
                QNode parent = findNode(nodes, node.parentID);
                if (parent == null) {
                    roots.put(byId.get(node.getId()));
                } else if (!ajax || parent.expand) {
                    JSONObject jo = byId.get(parent.getId());
                    // Created on the first child only, so a node without children sent has no
                    // "ChildNodes" key.
                    if (!jo.has("ChildNodes")) {
                        jo.put("ChildNodes", JSONArray.create());
                    }
                    // The same JSON objects are shared between parents and roots. A child added
                    // after its parent went into the roots still shows under it, so the list needs
                    // no particular order.
                    jo.getJSONArray("ChildNodes").put(byId.get(node.getId()));
                }
            }
            return roots;
        }

        private static QNode findNode(List nodes, String id) {
            for (Object node : nodes) {
                // A null parent id matches no node, so such a node is a root. The first node with
                // the id wins.
                if (id != null && id.equals(((QNode) node).getId())) {
                    return (QNode) node;
                }
            }
            return null;
        }
    }
}
