/*
 * Renders report cells as view-only HTML: widgets that are not editors are written as a JSON
 * config attribute on the current `resTag`, and editor widgets are not rendered. In analysis mode,
 * tree-node toggle buttons are not finished as each cell is written. `dealWithTreeNodeButton` adds
 * a clickable span and records a `CEAndTag` per cell in `treeNodeMap`, grouped by box-element
 * location. Once every cell is written, `dealWithAllTreeNodeRelation` must run once. It finds each
 * group's parent node by walking left or up, prunes the parent's child indices, writes the "tree"
 * attribute onto every saved tag and clears the map.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;

import java.util.ArrayList;
import java.util.List;

/**
 * 只用来查看展现的，只展现查看和使用类控件，不展现编辑类的控件
 */

public class ViewCellWriter extends UneditableCellWriter {

	/**
	 * Enables tree-node and chart-widget handling and the at/ast/cef attributes in anyElse; when
	 * false those paths write nothing.
	 */
	private boolean analysis;
	/**
	 * Keys are ColumnRow of a cell's box element and values are Lists of CEAndTag, read by
	 * position in insertion order; filled during cell writing, emptied by
	 * dealWithAllTreeNodeRelation.
	 */
	private ListMap treeNodeMap;

	public ViewCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean analysis) {
		super(repo, reportIndex, reportSettings, false);
		this.analysis = analysis;
		treeNodeMap = new ListMap();
	}

	@Override
	protected Widget getWidgetOfCell(CellElement value) {
		// Assumes every cell reaching this writer is a WidgetAttrElem; any other type throws
		// ClassCastException.
		return ((WidgetAttrElem) value).getWidget();
	}

	@Override
	public boolean mayHideTailRows() {
		return true;
	}

	@Override
	public boolean skipValueWrapper(CellElement value) {
		// Matches processWidget: a cell whose widget is rendered as a config gets no value
		// wrapper.
		return getWidgetOfCell(value) != null && !getWidgetOfCell(value).isEditor();
	}

	@Override
	protected void processWidget(WebReportCase wrc, CellElement value, Widget wt, Object wValue,
	                             ColumnRow location, Calculator cal) {
		if (wt instanceof TreeNodeToggleButton) {
			dealWithTreeNodeButton(value, wValue, cal);
		} else if (wt != null && !wt.isEditor()) {
			try {
				// The widget attributes are set only after the config is built, so if building
				// fails they are all absent and the error is only logged.
				String widgetConfig = widget2Config(wt, wValue, location, value, reportIndex, null, cal);
				resTag.attr("widget", widgetConfig);
				resTag.attr("widgetWidth", cellWidth + "");
				resTag.attr("widgetHeight", cellHeight + "");
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
			}
		}
	}

	@Override
	public boolean needToDealWithTreeNodeButton(CellElement value) {
		AnalyCellElement _value = (AnalyCellElement) value;
		Widget wg = _value.getWidget();
		// Needs analysis mode plus a tree toggle button or a chart-related widget; a null widget
		// gives false.
		return analysis && wg != null && (wg instanceof TreeNodeToggleButton || wg.isChartRelated());
	}

	protected void dealWithTreeNodeButton(CellElement value, Object wValue, Calculator calculator) {
		AnalyCellElement _value = (AnalyCellElement) value;
		Widget wg = _value.getWidget();
		BoxElementBox beb = _value.getBoxElement().getBEB();
		// The key is the box element's position, not the cell's own, so every cell sharing that
		// box element lands in one list.
		ColumnRow location = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());
		if (analysis && (wg instanceof TreeNodeToggleButton)) {
			Object sValue = getDisplayValue(value, wValue);

			resTag.attr("width", cellWidth + "");
			resTag.attr("height", cellHeight + "");

			List list = (List) treeNodeMap.get(location);
			if (list == null) {
				list = new ArrayList();
				treeNodeMap.put(location, list);
			}
			// Keeps the tag held in resTag right now so the tree config can be attached later,
			// once parents are known.
			list.add(new CEAndTag(_value, resTag, sValue));

			Tag span = new Tag("span");
			// The class name depends on whether a single "WidgetSwitcher" entry is registered with
			// ExtraClassManager.
			String cls = ExtraClassManager.getInstance().getSingle("WidgetSwitcher") == null ? "x-text x-treenode-unexpand"
					: "x-text x-treenode-unexpand-old";
			String textValue = Style.valueToText(sValue, value.getStyle().getFormat());
			String _sValue = CodeUtils.htmlEncode(textValue);
			// An empty text becomes a non-breaking space, so the clickable span is never empty.
			_sValue = StringUtils.isEmpty(_sValue) ? "&nbsp;" : _sValue;
			span.cls(cls).css("cursor", "pointer").attr("onclick", "javascript:FR.TreeNode.initNode(this);").sub(new TextHtml(_sValue));
			// When resTag already has children, the span is nested in the first child, which is
			// assumed to be a Tag.
			if (resTag.getSubHtmlList() != null && resTag.getSubHtmlList().size() > 0) {
				((Tag) resTag.getSubHtmlList().get(0)).sub(span);
			} else {
				resTag.sub(span);
			}

			//节点没有子节点时增加css类 no-child
			if (!hasChild((TreeNodeToggleButton) _value.getWidget())) {
				resTag.cls("no-child");
			}

			dealWithTreeNodeSonList((TreeNodeToggleButton) _value.getWidget());

			String relatedPar = getRelatedPar(_value);
			if (StringUtils.isNotEmpty(relatedPar)) {
				resTag.attr("relatedPar", relatedPar);
			}
		} else if (analysis && wg != null && wg.isChartRelated()) {
			String widgetName = wg.getWidgetName();
			// With no value passed in, the session's parameter under the widget name is used; a
			// blank name skips the lookup and a null parameter keeps wValue null.
			if (wValue == null && StringUtils.isNotBlank(widgetName)) {
				Object value2Store = RepositoryHelper.getSessionIDInfor(repo).getParameterValue(widgetName);
				if (value2Store != null) {
					wValue = value2Store;
				}
			}

			try {
				resTag.attr("width", String.valueOf(this.cellWidth));
				resTag.attr("height", String.valueOf(this.cellHeight));
				resTag.attr("widget", widget2Config(wg, wValue, location, value, reportIndex, null, calculator));
			} catch (JSONException ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
			}
		}
	}

	@Override
	protected void anyElse(HtmlWriteCellBox wbox) {
		if (analysis) {
			AnalyCellElement ce = (AnalyCellElement) wbox.getCell();
			// Analysis and sort types are written only when the analysis type is positive.
			int at = ce.getAnalysisType();
			if (at > 0) {
				resTag.attr("at", at + "").attr("ast", ce.getSortType() + "");
			}

			BoxElement box = ce.getBoxElement();
			if (box != null) {
				BoxElementBox beb = box.getBEB();
				// cef uses the same box-element location as the treeNodeMap keys.
				resTag.attr("cef", ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex()).toString());
			}
		}
	}

	@Override
	protected Object getDisplayValue(CellElement value, Object wValue) {
		AnalyCellElement ac = (AnalyCellElement) value;
		// wValue is ignored; the shown value always comes from the analysis cell itself.
		return ac.getShowValue();
	}

	/**
	 * For each group, the first entry's relative index list chooses the direction: a leading -1
	 * means the parent lies to the left, any other value means up. getLevel counts parent boxes
	 * until one has its own group, and each cell then steps that many neighbours to reach its
	 * parent cell. Example: the left parent box has no group but its left parent does, so level is
	 * 2 and every cell moves two getLeftNE steps. A missing list or no parent box leaves level at
	 * -1, and those nodes stay roots.
	 */
	public void dealWithAllTreeNodeRelation(Calculator calculator) {

		for (int m = 0; m < treeNodeMap.size(); m++) {
			List list = (List) treeNodeMap.getByIndex(m);
			int level = -1;
			boolean left = true;
			// Lists are never empty, because each one is created together with its first entry.
			AnalyCellElement mCe = ((CEAndTag) list.get(0)).ce;
			TreeNodeToggleButton btn = (TreeNodeToggleButton) mCe.getWidget();
			IntList mRelativeIndex = btn.getRelativeIndexList();
			BoxElementBox mBeb = mCe.getBoxElement().getBEB();
			if (mRelativeIndex != null && mRelativeIndex.size() > 0) {
				if (mRelativeIndex.get(0) == -1) {
					left = true;
					level = getLevel(mBeb, left, 0);
				} else {
					left = false;
					level = getLevel(mBeb, left, 0);
				}
			}

			if (level > 0) {
				for (int l = 0; l < list.size(); l++) {
					CEAndTag lTag = ((CEAndTag) list.get(l));
					AnalyCellElement lCe = lTag.ce;
					AnalyCellElement levelCE = getLevelCell(lCe, level, left);
					Widget levelWg = levelCE.getWidget();
					// Assumes the neighbour's widget is a TreeNodeToggleButton; without a widget
					// the indices stay untouched, but parCe is still recorded.
					if (levelWg != null) {
						IntList lRealtiveIndex = ((TreeNodeToggleButton) levelWg).getRelativeIndexList();
						IntList ceRelativeIndex = ((TreeNodeToggleButton) lCe.getWidget()).getRelativeIndexList();
						((TreeNodeToggleButton) levelWg).setRelativeIndexList(removeSonIdx(lRealtiveIndex, ceRelativeIndex));
					}
					lTag.parCe = levelCE;
				}
			}
		}
		// Must come before clear, because pushTreeAttr reads the same map.
		pushTreeAttr(calculator);
		treeNodeMap.clear();
	}

	private void pushTreeAttr(Calculator calculator) {
		for (int m = 0; m < treeNodeMap.size(); m++) {
			List list = (List) treeNodeMap.getByIndex(m);
			for (int l = 0; l < list.size(); l++) {
				CEAndTag lTag = ((CEAndTag) list.get(l));
				AnalyCellElement lCe = lTag.ce;

				try {
					String treeConfig = treeNode2Config(lCe.getWidget(), lTag.parCe, lTag.value, ColumnRow.valueOf(lCe.getColumn(), lCe.getRow()), lCe, reportIndex, null, calculator);
					lTag.tag.attr("tree", treeConfig);
				} catch (JSONException ex) {
					FRContext.getLogger().error(ex.getMessage(), ex);
				}
			}
		}
	}

	private String treeNode2Config(Widget wt, AnalyCellElement par,
								   Object value, ColumnRow location, CellElement ce, int reportIndex, String callbackName, Calculator calculator)
			throws JSONException {
		JSONObject wo = wt.createJSONConfig(repo, calculator, null);
		wo.put("value", wt.value2Config(value, repo.getCalculator()));
		wo.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		wo.put("location", ColumnRow.valueOf(location.getColumn(), location.getRow()));
		wo.put("reportIndex", reportIndex);
		wo.put("needInit", false);
		if (par != null) {
			wo.put("parNode", ColumnRow.valueOf(par.getColumn(), par.getRow()));
		} else {
			// Root nodes get the string "null", not a JSON null.
			wo.put("parNode", "null");
		}
		return wo.toString();
	}

	/**
	 * Index 0 is a header copied as is; from index 1 both lists must be ascending. A merge walk
	 * marks each parent entry equal to a son entry with -1, changing pIndex in place, and the
	 * result keeps only non-negative entries. Example: p=[-1,2,5,7], son=[-1,5] gives 5>2 so i
	 * moves on, then 5==5 marks p[2]; result [-1,2,7]. A null or empty input returns pIndex
	 * unchanged.
	 */
	private IntList removeSonIdx(IntList pIndex, IntList sonIndex) {
		if (sonIndex == null || sonIndex.size() == 0 || pIndex == null || pIndex.size() == 0) {
			return pIndex;
		}
		int i = 1;
		for (int j = 1; j < sonIndex.size() && i < pIndex.size(); j++) {
			// Decrementing j cancels the loop's increment, so the same son entry is compared with
			// the next parent entry.
			if (pIndex.get(i) == -1 || sonIndex.get(j) > pIndex.get(i)) {
				i++;
				j--;
			} else if (sonIndex.get(j) == pIndex.get(i)) {
				pIndex.set(i, -1);
				i++;
			}
		}

		IntList res = new IntList();
		res.add(pIndex.get(0));
		for (int m = 1; m < pIndex.size(); m++) {
			if (pIndex.get(m) >= 0) {
				res.add(pIndex.get(m));
			}
		}
		return res;
	}

	private AnalyCellElement getLevelCell(AnalyCellElement cell, int level, boolean left) {
		// Moves exactly level neighbours left or up and returns the cell reached.
		for (int i = 0; i < level; i++) {
			if (left) {
				cell = (AnalyCellElement) cell.getLeftNE();
			} else {
				cell = (AnalyCellElement) cell.getUpNE();
			}
		}
		return cell;
	}

	/**
	 * 向左或向上查找父格，返回到最近的树节点父格的层数，找不到时返回-1
	 */
	private int getLevel(BoxElementBox mBeb, boolean left, int level) {
		BoxElementBox pBeb;
		if (left) {
			pBeb = mBeb.getLeftParBEB();
		} else {
			pBeb = mBeb.getUpParBEB();
		}

		if (pBeb != null) {
			// Counts one step per parent box, so a direct parent with its own group returns 1;
			// results are either at least 1 or -1.
			level++;
			List pList = (List) treeNodeMap.get(ColumnRow.valueOf(pBeb.getColumnIndex(), pBeb.getRowIndex()));
			if (pList != null) {
				return level;
			}
			return getLevel(pBeb, left, level);
		} else {
			return -1;
		}
	}

	/**
	 * Holds one tree-node cell, its HTML tag and display value; parCe stays null for root nodes.
	 */
	private static class CEAndTag {
		private AnalyCellElement ce;
		private Tag tag;
		private Object value;
		private AnalyCellElement parCe = null;

		CEAndTag(AnalyCellElement ce, Tag tag, Object value) {
			this.ce = ce;
			this.tag = tag;
			this.value = value;
		}
	}
}
