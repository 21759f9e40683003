/*
 * Configures a multi-select checkbox group and renders it for export. Selected values come back
 * either as an array or as one string: the values joined by a delimiter and wrapped in start and
 * end symbols. createJSONConfig and writeXML emit only settings that differ from their defaults,
 * and readXML restores them from the RAAttr and ChooseAll tags. toImage walks the dictionary
 * entries through paintImageMoved, which lays out rows. For each entry, getCheckBoxImage picks the
 * checked or unchecked box, splitting a delimited string value first, and paintShowValue draws the
 * label. getDataBindDefaultValue builds the default value and parseDefaultValue formats it with
 * the symbols and delimiter.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.springframework.util.CollectionUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class CheckBoxGroup extends ButtonGroup {
    /**
     * Left margin of every row and horizontal space after each item's label.
     */
    private static final int CHECKBOX_GAP = 10;
    /**
     * Space between a box and its label, plus extra spacing between rows and below the text
     * baseline.
     */
    private static final int STRING_GAP = 2;
	/**
	 * Splits incoming string values when painting checked boxes and joins values in
	 * parseDefaultValue.
	 */
	private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";
    /**
     * Array mode by default; callers see the inverse through isReturnString, and XML only records
     * the false case.
     */
    private boolean returnArray = true;
	private boolean chooseAll = false;

	/**
     * getXType
     * @return 类型
     */
    public String getXType() {
        return "checkboxgroup";
    }

	/**
	 * 是否全选
	 * @return 是则返回true
	 */
	public boolean isChooseAll() {
		return chooseAll;
	}

	/**
	 * 设置是否全选属性
	 * @param chooseAll 是否选择
	 */
	public void setChooseAll(boolean chooseAll) {
		this.chooseAll = chooseAll;
	}

	/**
	 * 分隔符
	 * @return delimiter
	 */
    public String getDelimiter() {
        return delimiter;
    }

	/**
	 * 设置分隔符
	 * @param delimiter delimiter
	 */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

	/**
	 * 获取起始符号
	 * @return 起始符号
	 */
    public String getStartSymbol() {
        return startSymbol;
    }

	/**
	 * 设置起始符号
	 * @param startSymbol 起始符号
	 */
    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

	/**
	 * getEndSymbol
	 * @return EndSymbol
	 */
    public String getEndSymbol() {
        return endSymbol;
    }

	/**
	 * 设置EndSymbol
	 * @param endSymbol endSymbol
	 */
    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

	/**
	 * 是否返回String
	 * @return 是则返回true
	 */
    public boolean isReturnString() {
        return !returnArray;
    }

	/**
	 * 设置是否返回String
	 * @param returnString 是否返回String
	 */
    public void setReturnString(boolean returnString) {
        this.returnArray = !returnString;
    }

    /**
     * Adds group settings to the base config; apart from returnArray, keys are written only when
     * they differ from their defaults.
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
	    if (this.isChooseAll()){
		    jo.put("chooseAll", true);
	    }
        if (this.returnArray){
            jo.put("returnArray", true);
        }
        if (!ComparatorUtils.equals(this.delimiter, ",")){
            jo.put("delimiter", this.delimiter);
        }
        if (StringUtils.isNotEmpty(this.startSymbol)){
            jo.put("startSymbol", this.startSymbol);
        }
        if (StringUtils.isNotEmpty(this.endSymbol)){
            jo.put("endSymbol", this.endSymbol);
        }
	    if(!ArrayUtils.isEmpty(this.dependence(calculator))){
		    jo.put("dependence", this.dependence(calculator));
	    }
        return jo;
    }

	/**
	 * The white-filled image is thrown away and null returned when no dictionary is set; a
	 * ResultFormula value is unwrapped to its result first.
	 */
	public BufferedImage toImage(Object value, int width, int height, Style style) {
		BufferedImage image = CoreGraphHelper.createBufferedImage(width, height);
		Graphics g2d = image.getGraphics();
		Rectangle cellSize = new Rectangle(0, 0, width, height);

		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);

		Dictionary dictionary = getDictionary();
		if (dictionary == null){
			return null;
		}
		if (value instanceof ResultFormula){
			value = ((ResultFormula) value).getResult();
		}
		// Entries are listed with a new calculator, not one supplied by a caller.
		Iterator<Dictionary.MV> mvIterator = dictionary.entrys(Calculator.createCalculator());
		BufferedImage tempImage = CoreGraphHelper.createBufferedImage(cellSize.width, cellSize.height);
		Graphics2D gc = tempImage.createGraphics();
		// The font is scaled to 96 dpi so measured heights match the painted text.
		Font font = style.getFRFont().applyResolutionNP(96);
        FontMetrics fm = GraphHelper.getFontMetrics(font);//需要考虑多倍分辨率

		paintImageMoved(fm, gc, mvIterator, value, tempImage, font, style, cellSize.width);
		GraphHelper.paintImageMoved(g2d, cellSize.width, cellSize.height, tempImage, 1);

		return image;
	}

	/**
	 * Starts at x = 10 and y = half the font height; each item advances x by box width 13, gap 2,
	 * label width and gap 10, e.g. label width 30 puts the box at 10, text at 25 and the next item
	 * at 65. Once getColumnsInRow() items fill a positive column count, x resets and y grows by
	 * font height plus 2; zero or less never wraps by count.
	 */
	private void paintImageMoved(FontMetrics fm, Graphics2D gc, Iterator<Dictionary.MV> mvIterator, Object value, BufferedImage tempImage, Font font, Style style, double availableWidth) {
		int xPos = CHECKBOX_GAP;
		int columnsInRow = getColumnsInRow();
		int yPos = fm.getHeight() / 2;
		int columnIndexInRow = 0;
		while (mvIterator.hasNext()) {
			if (columnsInRow > 0 && columnIndexInRow >= columnsInRow) {
				xPos = CHECKBOX_GAP;
				yPos += fm.getHeight();
				yPos += STRING_GAP;
				columnIndexInRow = 0;
			}

			Dictionary.MV mv = mvIterator.next();
			//先画框
			gc.drawImage(getCheckBoxImage(value, mv), xPos, yPos, null);
			xPos += CheckBox.IMAGE_WIDTH;
			//多选框文字
			xPos += STRING_GAP;
			String text = String.valueOf(mv.getView());
			// Wrapping width is what remains right of the label start; each extra wrapped line
			// moves y down by one font height.
			List lineTextList = BaseUtils.getLineTextList(text, style, font, availableWidth - xPos, 96);
			for (int i = 0, len = lineTextList.size(); i < len; i++) {
				String curPaintStr = (String) lineTextList.get(i);
				if (i != 0) {
					yPos += fm.getHeight();
				}
				//文字画到框的右边
				paintShowValue(curPaintStr, gc, font, fm, xPos, yPos);
			}
			// The advance uses the full unwrapped label width, even when the label was wrapped.
			xPos += fm.stringWidth(text);
			//写好一个多选，往后移动一段距离
			xPos += CHECKBOX_GAP;
			columnIndexInRow++;
		}
		tempImage.flush();
	}

	/**
	 * An entry is checked when the value equals its model or, for a delimited string or FArray,
	 * when any element does.
	 */
	private Image getCheckBoxImage(Object value, Dictionary.MV mv) {
		Object convertValue = convertStringToFArray(value);
		if (convertValue instanceof  FArray){
			return dealFArray((FArray)convertValue, mv);
		}

		return  ComparatorUtils.equals(convertValue, mv.getModel()) ? CheckBox.CHECK_ON : CheckBox.CHECK_OFF ;
	}

	private Image dealFArray(FArray fArray, Dictionary.MV mv) {
		for (int j = 0, count = fArray.length(); j < count; j++) {
			Object model  = fArray.elementAt(j);
			if (ComparatorUtils.equals(model, mv.getModel())){
				return CheckBox.CHECK_ON;
			}
		}
		return CheckBox.CHECK_OFF;
	}

	/**
	 * Pattern.quote makes the delimiter literal, e.g. "a|b" with delimiter "|" becomes FArray [a,
	 * b]; a string without the delimiter stays a single string and is compared whole.
	 */
	private Object convertStringToFArray(Object value) {
		if (value instanceof String
                && ((String) value).contains(delimiter)) {
            String[] rValues = ((String) value).split(Pattern.quote(delimiter));
            value = new FArray(rValues);
        }
		return value;
	}

	/**
	 * Labels are always black whatever the style colour; the old colour and font are restored so
	 * later drawImage calls are unaffected.
	 */
	private void paintShowValue(String text, Graphics gc, Font font, FontMetrics fm, int xPos, int yPos) {
		Color oldColor = gc.getColor();
		Font oldFont = gc.getFont();
		gc.setFont(font);
		gc.setColor(Color.BLACK);
		gc.drawString(text, xPos, yPos + fm.getHeight() / 2 + STRING_GAP);
		gc.setColor(oldColor);
		gc.setFont(oldFont);
	}

    /**
     * Only strings wrapped in square brackets are JSON-decoded; anything else, including null,
     * comes back unchanged.
     */
    public Object dealWithPresentableValue(String v) throws Exception{
        if(v != null && v.startsWith("[") && v.endsWith("]")){
            return JSONUtils.jsonDecode(v);
        }
        return v;
    }

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			// An RAAttr tag means string mode; missing attributes leave the current delimiter and
			// symbols as they were.
			if ("RAAttr".equals(reader.getTagName())) {
				this.returnArray = false;
				if (reader.getAttrAsString("delimiter", null) != null) {
					this.delimiter = reader.getAttrAsString("delimiter", null);
				}
				if (reader.getAttrAsString("start", null) != null) {
					this.startSymbol = reader.getAttrAsString("start", null);
				}
				if (reader.getAttrAsString("end", null) != null) {
					this.endSymbol = reader.getAttrAsString("end", null);
				}
			} else if ("ChooseAll".equals(reader.getTagName())) {
				this.setChooseAll(true);
			}
		}
	}

    /**
     * Writes as XML.
     *
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // RAAttr is written only in string mode and carries only non-default attributes, mirroring
        // readXML; the ChooseAll tag appears only when it is true.
        if (!this.returnArray) {
            writer.startTAG("RAAttr").attr("isArray", returnArray);
            if (!",".equals(this.delimiter)) {
                writer.attr("delimiter", this.delimiter);
            }
            if (StringUtils.isNotEmpty(this.startSymbol)) {
                writer.attr("start", this.startSymbol);
			}
			if (StringUtils.isNotEmpty(this.endSymbol)) {
				writer.attr("end", this.endSymbol);
			}
			writer.end();
		}
		if (this.isChooseAll()) {
			writer.startTAG("ChooseAll").end();
		}
	}

    /**
     * Besides base equality, compares delimiter, start and end symbols and return mode.
     */
    public boolean equals(Object obj) {
        return (obj instanceof CheckBoxGroup) &&
				super.equals(obj) &&
                ComparatorUtils.equals(this.delimiter, ((CheckBoxGroup) obj).delimiter) &&
                ComparatorUtils.equals(this.startSymbol, ((CheckBoxGroup) obj).startSymbol) &&
                ComparatorUtils.equals(this.endSymbol, ((CheckBoxGroup) obj).endSymbol) &&
                this.returnArray == ((CheckBoxGroup)obj).returnArray &&
                super.equals(obj);
    }

    public String getDataBindDefaultValue(Calculator calculator) {
        // A WidgetValue is created on first use so the default can always be computed.
        if (widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }

        return parseDefaultValue(widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(this.getWidgetName(), supportMultiple(), isRemoveRepeat()), calculator, JSONObject.create()));
    }

    /**
     * 把结果转换成 起始符号 + 以分隔符连接的各值 + 结束符号
     * @param attrResult value1,value2
     * @return formatResult
     */
    public String parseDefaultValue(Object attrResult) {
        // E.g. start "[", end "]", delimiter ";" and FArray [a, b] give "[a;b]"; an empty FArray
        // gives "[]". Java arrays, including primitive ones, go through arrayToList; other values
        // use Utils.objectToString.
        if(attrResult == null){
            return null;
        }
        if (attrResult instanceof FArray) {
            StringBuilder sb = new StringBuilder(startSymbol);
            processIterableValue(sb, ((FArray) attrResult).iterator());
            sb.append(endSymbol);
            return sb.toString();
        } else if (attrResult.getClass().isArray()) {
            StringBuilder sb = new StringBuilder(startSymbol);
            processIterableValue(sb, CollectionUtils.arrayToList(attrResult).iterator());
            sb.append(endSymbol);
            return sb.toString();
        } else {
            return Utils.objectToString(attrResult);
        }
    }

    /**
     * The delimiter goes only between elements, never after the last; a null element makes
     * toString throw NullPointerException.
     */
    private void processIterableValue(StringBuilder sb, Iterator it) {
        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(this.delimiter);
            }
        }
    }

    public boolean supportMultiple() {
        return true;
    }

    public String getFormatText(){
	    return StringUtils.EMPTY;
    }

    /**
     * Mixes the same fields equals compares, then adds the base hash, so equal groups get equal
     * hashes.
     */
    public int hashCode(){
        final int PRIME = 13;
        int result = 7;
        result = PRIME * result + ((delimiter == null) ? 0 : delimiter.hashCode());
        result = PRIME * result + ((startSymbol == null) ? 0 : startSymbol.hashCode());
        result = PRIME * result + ((endSymbol == null) ? 0 : endSymbol.hashCode());
        result = PRIME * result + (returnArray ? 1 : 0);
        result = result + super.hashCode();
        return result;
    }
}
