package com.fr.form.ui.tree;

import com.fr.data.impl.JQNode;
import com.fr.data.impl.TreeAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree that layer configs make: row by row, the layers give a path of nodes; equal values
 * under one parent are one node, and equal leaves too where repeats are removed. With a filter,
 * only the rows with a node whose value or text holds it (in any case) take part, and the nodes
 * are sent expanded.
 */
public class TreeComboboxData {

    private final List<LayerConfig> layerConfigs;
    private final String filter;
    private final TreeAttr treeAttr;
    private final boolean removeRepeat;
    private final List<Item> roots = new ArrayList<Item>();

    public TreeComboboxData(List<LayerConfig> layerConfigs, String filter, TreeAttr treeAttr, boolean removeRepeat) {
        this.layerConfigs = layerConfigs;
        this.filter = filter;
        this.treeAttr = treeAttr;
        this.removeRepeat = removeRepeat;
    }

    /**
     * Reads the rows of the layers and builds the tree.
     */
    public void init(Calculator cal) throws TableDataException {
        // The old tree is cleared, so init may be called again.
        roots.clear();
        if (layerConfigs.isEmpty()) {
            return;
        }
        for (LayerConfig config : layerConfigs) {
            // Every layer is inited before any row is read.
            config.init(cal);
        }
        // The row count comes from the first layer. Other layers are read at the same index, and
        // one with fewer rows gives null past its end.
        for (int row = 0; row < layerConfigs.get(0).getRowCount(); row++) {
            if (matches(row)) {
                addRow(row);
            }
        }
    }

    private boolean matches(int row) throws TableDataException {
        // A null or empty filter lets every row through.
        if (StringUtils.isEmpty(filter)) {
            return true;
        }
        for (LayerConfig config : layerConfigs) {
            // A row passes when any layer's value or text holds the filter. The whole path is then
            // added, including the nodes above the match.
            if (contains(config.getModel(row)) || contains(config.getView(row))) {
                return true;
            }
        }
        return false;
    }

    private boolean contains(Object value) {
        // The filter is matched on toString, in any letter case, by upper-casing both sides.
        return value != null && value.toString().toUpperCase().contains(filter.toUpperCase());
    }

    private void addRow(int row) throws TableDataException {
        List<Item> siblings = roots;
        for (int layer = 0; layer < layerConfigs.size(); layer++) {
            Object model = layerConfigs.get(layer).getModel(row);
            // A null value ends the path at this layer; the nodes above it are kept. A null in the
            // first layer adds nothing.
            if (model == null) {
                return;
            }
            boolean leaf = layer == layerConfigs.size() - 1;
            // Nodes above the leaf always merge by equal value. Leaves merge only where repeats
            // are removed: rows A/x and A/x give A with two x leaves, or one with removeRepeat.
            Item item = leaf && !removeRepeat ? null : find(siblings, model);
            if (item == null) {
                // The node's text comes from the first row that makes it. Later rows with the same
                // value don't change it.
                item = new Item(model, layerConfigs.get(layer).getView(row));
                siblings.add(item);
            }
            siblings = item.children;
        }
    }

    private static Item find(List<Item> items, Object model) {
        for (Item item : items) {
            if (ComparatorUtils.equals(item.model, model)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return the roots, each with its children under "ChildNodes"
     */
    public JSONArray toJSONArray() throws JSONException {
        List<JQNode.QNode> nodes = new ArrayList<JQNode.QNode>();
        addNodes(nodes, roots, null);
        return JQNode.QNode.createTreeNode(nodes);
    }

    private void addNodes(List<JQNode.QNode> nodes, List<Item> items, String parentId) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // Ids are 1-based positions on the path. For example, the third child of the second
            // root is "2-3".
            String id = parentId == null ? String.valueOf(i + 1) : parentId + "-" + (i + 1);
            nodes.add(new JQNode.QNode(id, parentId, String.valueOf(item.model), String.valueOf(item.view),
                    treeAttr.isMultipleSelection(), 0, StringUtils.isNotEmpty(filter), !item.children.isEmpty()));
            addNodes(nodes, item.children, id);
        }
    }

    /**
     * @param paths    paths from a root, each step a node's value or text
     * @param leafOnly whether each path must end at a leaf
     * @return whether the tree has every path
     */
    public boolean containsAllByViewOrModel(String[][] paths, boolean leafOnly) {
        // An empty array of paths gives true.
        for (String[] path : paths) {
            List<Item> siblings = roots;
            Item item = null;
            for (String step : path) {
                item = null;
                for (Item candidate : siblings) {
                    // Only the first sibling that matches is followed. A path that goes on under a
                    // later sibling with the same value or text fails.
                    if (ComparatorUtils.equals(step, String.valueOf(candidate.model)) || ComparatorUtils.equals(step, String.valueOf(candidate.view))) {
                        item = candidate;
                        break;
                    }
                }
                if (item == null) {
                    return false;
                }
                siblings = item.children;
            }
            // An empty path fails. With leafOnly, so does a path that ends at a node with
            // children.
            if (item == null || (leafOnly && !item.children.isEmpty())) {
                return false;
            }
        }
        return true;
    }

    private static class Item {
        private final Object model;
        private final Object view;
        private final List<Item> children = new ArrayList<Item>();

        Item(Object model, Object view) {
            this.model = model;
            this.view = view;
        }
    }
}
