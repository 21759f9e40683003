package com.fr.web.output.json.cell;

import com.fr.base.BaseUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;

/**
 * Puts the cell's hyperlinks, as FR.doHyperlink takes them, under "hyperlink"; nothing where the
 * cell has none.
 */
public class CellNameHyperlinkGroupBuildAction extends AbstractCellBuildAction {

    @Override
    public void buildDataTo(NodeVisitor nv, JSONObject box) throws JSONException {
        NameJavaScriptGroup links = cell.getNameHyperlinkGroup();
        if (links == null || links.size() == 0) {
            return;
        }
        // Unlike the HTML writer, links that cannot be written throw JSONException to the caller
        // instead of falling back to an empty object.
        box.put("hyperlink", new JSONObject(BaseUtils.writeJSLinkContent(links, repository)));
    }
}
