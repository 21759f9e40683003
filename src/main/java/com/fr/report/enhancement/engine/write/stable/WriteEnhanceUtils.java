/*
 * Turns write-mode cell data into compact JSON for the browser side. getCellConfig builds one cell
 * object from the cell's dimension, border, evaluated value, style and widget. It passes display
 * details to getCellDisplay and createTextValueStyle, and widget details to WidgetBridge.
 * getEditorCellInfo describes a list of cells as position strings plus an index order sorted by
 * column, then row. isLowVersionIE is the user-agent check WriteEnhanceActor runs before writing
 * the page.
 */
package com.fr.report.enhancement.engine.write.stable;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.FRFont;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.bridge.WidgetBridge;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WriteEnhanceUtils {
	// 边框的透明度
	private static final int LINE_SLIM_ALPHA = 51;

	private static String javaColorToCSSColor(Color c, int style) {
		// Only border style code 17 gets the lighter color: the RGB is kept and alpha becomes
		// LINE_SLIM_ALPHA, 51 out of 255. Every other style is converted with no alpha change.
		if (style == 17) {
			// 细线边框的颜色变淡
			return StableUtils.javaColor2JSColorWithAlpha(new Color(c.getRed(), c.getGreen(), c.getBlue(), LINE_SLIM_ALPHA));
		}else {
			return javaColorToCSSColor(c);
		}
	}

	private static String javaColorToCSSColor(Color c) {
		return StableUtils.javaColorToCSSColor(c);
	}

	/**
	 * Short keys: l, t, w and h hold the dimension; b is the border object; c and r are column and
	 * row; bg is the background; pl and pr are padding; md is the updated flag; dp is the display
	 * object.
	 */
	public static JSONObject getCellConfig(WriteCellElementInfo ce, Repository repository, Calculator calculator) throws JSONException {
		JSONObject cell = JSONObject.create();
		WriteDimension dim = ce.getDimension();
		CellElement cellElement = ce.getCE();
		Style style = cellElement.getStyle();
		// The value info is fetched once and shared by the v, tp and dp entries, so all three
		// describe the same evaluated value.
		WriteCEValueInfo ceValueInfo = ce.getValueInfo(calculator, repository);
		cell.put("id", ce.getCeId());
		cell.put("l", dim.getLeft());
		cell.put("t", dim.getTop());
		cell.put("w", dim.getWidth());
		cell.put("h", dim.getHeight());
		cell.put("b", getBorderConfig(ce.getBorder()));
		//"v" 在构建WA和构建选中时，用来生成透传value,真正渲染需要的数据字段为dp
		cell.put("v", WebUtils.object2JSONable(ceValueInfo.getRawValue(), dim.getWidth(), dim.getHeight()));
		cell.put("tp", ceValueInfo.getTooltip());
		cell.put("c", cellElement.getColumn());
		cell.put("r", cellElement.getRow());
		cell.put("bg", BaseHTMLWriterUtils.jsonBackground(style.getBackground(), repository));
		cell.put("pl", style.getPaddingLeft());
		cell.put("pr", style.getPaddingRight());
		cell.put("md", ce.updated());
		cell.put("dp", getCellDisplay(ceValueInfo, style, repository, calculator, ce));
		NameJavaScriptGroup nameLinks = cellElement.getNameHyperlinkGroup();
		if (nameLinks != null && nameLinks.size() > 0) {
			cell.put("hl", BaseUtils.createJSLink(nameLinks, repository));
		}
		// 处理控件的东西, 如果控件存在
		Widget widget = ce.getWidget();
		// widget可编辑的话不需要显示控件，只显示值
		if (isForceShowWidget(widget)) {
			cell.put("isw", true);  // 强制显示控件
		}
		//可编辑属性
		if(widget != null && widget.isEditor()){
			cell.put("edt",true);
		}
		JSONObject widgetConfig = getWidgetConfig(widget, repository, calculator);
		if (widgetConfig != null) {
			cell.put("wc", widgetConfig);
		}
		// forceRefresh is sent only once, because the flag on the cell info is reset here; a
		// second call for the same cell omits it.
		if(ce.needForceReload()){
			cell.put("forceRefresh", true);
			ce.resetForceReloadState();
		}
		return cell;
	}

	/**
	 * Produces h, one string per cell in input order formatted as
	 * "id,column,row,left,top,width,height,block", and v, the input indices reordered by column,
	 * then row. Example: inputs at (column 1, row 0), (0, 2) and (0, 1) give v = [2, 1, 0].
	 */
	public static JSONObject getEditorCellInfo(List<WriteCellElementInfo> cells) throws JSONException {
		JSONObject editors = JSONObject.create();
		List<WriteCellElementInfo> list = new ArrayList<WriteCellElementInfo>(cells.size());
		// Maps each cell id to its input index. With duplicate ids the later index wins, so v
		// reports that same index for both entries.
		Map<String, Integer> cellNameMap = new HashMap<String, Integer>();
		JSONArray hs = JSONArray.create();
		for (int i = 0; i < cells.size(); i++) {
			WriteCellElementInfo ce = cells.get(i);
			cellNameMap.put(ce.getCeId(), i);
			list.add(ce);
			String blockStr = "";
			// A block type other than the four listed leaves blockStr empty, so the string ends
			// with a trailing comma.
			switch (ce.getBlockType()) {
				case CORNER:
					blockStr = "r";
					break;
				case NORTH:
					blockStr = "n";
					break;
				case WEST:
					blockStr = "w";
					break;
				case CENTER:
					blockStr = "c";
					break;
				default:
					break;
			}
			WriteDimension dim = ce.getDimension();
			StringBuilder builder = new StringBuilder();
			builder.append(ce.getCeId()).append(',')
					.append(ce.getColumn()).append(',').append(ce.getRow()).append(',')
					.append(dim.getLeft()).append(',')
					.append(dim.getTop()).append(',')
					.append(dim.getWidth()).append(',')
					.append(dim.getHeight()).append(',')
					.append(blockStr);
			hs.put(builder.toString());
		}
		JSONArray vs = JSONArray.create();
		// Collections.sort is stable, so cells that share a column and row keep their input order.
		Collections.sort(list, new Comparator<WriteCellElementInfo>() {
			// 按照列 行 修改之后的布局排列
			public int compare(WriteCellElementInfo e, WriteCellElementInfo e1) {
				return e.getColumn() != e1.getColumn() ? e.getColumn() - e1.getColumn() : e.getRow() - e1.getRow();
			}
		});
		// 浏览器端需要这个数据来处理上下、左右切换数据的时候
		for (WriteCellElementInfo cell : list) {
			vs.put(cellNameMap.get(cell.getCeId()));
		}
		editors.put("h", hs);
		editors.put("v", vs);
		return editors;
	}

	/**
	 * 满足writeEnhance不兼容的IE类型
	 * 简单rule处理
	 *
	 * @param req 请求
	 * @return 是否是不兼容的IE浏览器, true -> 不兼容
	 */
	public static boolean isLowVersionIE(HttpServletRequest req) {
		// String.valueOf turns a missing header into "null", which contains neither token, so a
		// missing header gives false. A user agent with "MSIE 7.0" and no "Trident" gives true;
		// one that also has "Trident" gives false.
		String ua = String.valueOf(req.getHeader("user-agent")).toLowerCase();
		return ua.contains("msie") && !ua.contains("trident");
	}

	private static JSONObject getBorderConfig(WriteBorder writeBorder) throws JSONException {
		JSONObject border = JSONObject.create();
		String borderColor = null;
		// The four line style codes are written unchanged. A color key is added only when its
		// conversion returns non-null.
		border.put("l", writeBorder.getLeftBorder());
		border.put("r", writeBorder.getRightBorder());
		border.put("t", writeBorder.getTopBorder());
		border.put("b", writeBorder.getBottomBorder());
		if ((borderColor = javaColorToCSSColor(writeBorder.getLeftBorderColor(), writeBorder.getLeftBorder())) != null) {
			border.put("lc", borderColor);
		}
		if ((borderColor = javaColorToCSSColor(writeBorder.getRightBorderColor(), writeBorder.getRightBorder())) != null) {
			border.put("rc", borderColor);
		}
		if ((borderColor = javaColorToCSSColor(writeBorder.getTopBorderColor(), writeBorder.getTopBorder())) != null) {
			border.put("tc", borderColor);
		}
		if ((borderColor = javaColorToCSSColor(writeBorder.getBottomBorderColor(), writeBorder.getBottomBorder())) != null) {
			border.put("bc", borderColor);
		}
		return border;
	}

	/**
	 * @param cell         非widget cell
	 * @param style        非widget style
	 * @param repository   资源
	 * @param calculator   调参用到的__currentExecutor__需要这个传值
	 * @param ce 工况 是否有控件
	 * @return 返回非控件cellelement的单元格显示信息
	 * @throws JSONException JSON异常
	 */
	private static JSONObject getCellDisplay(WriteCEValueInfo cell, Style style, Repository repository, Calculator calculator, WriteCellElementInfo ce) throws JSONException {
		JSONObject display = JSONObject.create();
		createTextValueStyle(display, cell, style, repository, calculator);
		// Display types are checked in the order image, HTML, attachment, chart, then text, and
		// the first match wins. The text style keys added by createTextValueStyle are present
		// whatever the type.
		if (cell.isShowAsImage()) {
			display.put("displayType", "image");
			display.put("src", cell.getImageSrc());
		} else if (cell.isShowAsHTML()) {
			display.put("displayType", "html");
			display.put("html", cell.getHtmlText());
		} else if (cell.isShowAsAttachment()) {
			//显示为附件
			display.put("displayType", "attachment");
			display.put("jsAction", cell.getAttachmentJSAction());
			display.put("fileName", cell.getAttachmentName());
		} else if (cell.isShowAsChart()) {
			//显示为图表
			display.put("displayType", "chart");
			display.put("config", cell.getChartConfig());//图表配置项
		} else {
			Object finalValue = cell.getDisplayValue();
			Widget widget = ce.getWidget();
			// With a non-editor widget, the display value is sent as it is, without string
			// conversion or escaping.
			if (widget == null || widget.isEditor()) {
				// 无控件或控件可编辑时, 转成字符串并做html转义
				finalValue = CodeUtils.htmlEncode(Utils.objectToString(cell.getDisplayValue()));
			}
			// 普通文字渲染
			display.put("displayType", "text");
			display.put("value", finalValue);
		}
		return display;
	}

	private static void createTextValueStyle(JSONObject textDisplay, WriteCEValueInfo cell, Style style, Repository repository, Calculator calculator) throws JSONException {
		Object value = cell.getDisplayValue();
		// Vertical code 1 maps to top and 3 to bottom; horizontal 2 maps to left and 4 to right;
		// any other code maps to center. The horizontal code also depends on the value, through
		// BaseUtils. autoWrap is true only when the text style code is 0.
		textDisplay.put("vAlign", getVerticalAlignmentStr(style.getVerticalAlignment()));
		textDisplay.put("align", getHorizontalAlignmentStr(BaseUtils.getAlignment4Horizontal(style, value)));
		textDisplay.put("autoWrap", style.getTextStyle() == 0);
		FRFont font = style.getFRFont();
		if (StringUtils.isNotEmpty(font.getName())) {
			textDisplay.put("fontFamily", font.getName());
		}
		if (font.isBold()) {
			textDisplay.put("fontWeight", "bold");
		}
		if (font.isItalic()) {
			textDisplay.put("fontStyle", "italic");
		}
		if (font.isShadow()) {
			textDisplay.put("fontShadow", true);
		}
		if (font.isSubscript()) {
			textDisplay.put("fontSubscript", true);
		}
		if (font.isSuperscript()) {
			textDisplay.put("fontSuperscript", true);
		}
		textDisplay.put("decoration", getTextDecoration(font));
		textDisplay.put("fontSize", font.getSize());
		textDisplay.put("color", javaColorToCSSColor(font.getForeground()));
		// 有可能为null
		textDisplay.put("format", cell.getFormat());
		//presentDep
		Present present = cell.getPresent();
		if(present != null){
			textDisplay.put("present", true);
			// present: true is set for any non-null present. presentDep is added only when the
			// dependence list computed with the calculator is non-empty.
			String[] dep = present.dependence(calculator);
			if(!ArrayUtils.isEmpty(dep)){
				textDisplay.put("presentDep", new JSONArray(dep));
			}
		}
	}

	private static String getVerticalAlignmentStr(int alignment) {
		switch (alignment) {
			case 1:
				return "top";
			case 3:
				return "bottom";
			default:
				return "center";
		}
	}

	private static String getHorizontalAlignmentStr(int alignment) {
		switch (alignment) {
			case 2:
				return "left";
			case 4:
				return "right";
			default:
				return "center";
		}
	}

	/**
	 * 统计font的删除线和下划线属性
	 *
	 * @param font font
	 * @return textDecoration属性
	 */
	private static String getTextDecoration(FRFont font) {
		// A font with both flags gives "line-through underline". Any non-zero underline value
		// counts as underline.
		List<String> textDecoration = new ArrayList<String>();
		if (font.isStrikethrough()) {
			textDecoration.add("line-through");
		}
		if (font.getUnderline() != 0) {
			textDecoration.add("underline");
		}
		return StableUtils.join(textDecoration, " ");
	}

	private static boolean isForceShowWidget(Widget widget) {
		return widget != null
				&& !widget.isEditor();
	}

	/**
	 * Returns null when there is no widget, so getCellConfig omits wc. Otherwise
	 * WidgetBridge.create picks the bridge, which fills a fresh object.
	 */
	private static JSONObject getWidgetConfig(Widget widget, Repository repository, Calculator calculator) throws JSONException {
		if (widget == null) {
			return null;
		}
		JSONObject widgetConfig = JSONObject.create();
		WidgetBridge bridge = WidgetBridge.create(widget);
		bridge.createJSONConfig(repository, calculator, widgetConfig);
		return widgetConfig;
	}
}
