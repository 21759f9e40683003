package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.stable.CoreGraphHelper;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 复选框控件。</p>
 * CheckBox是一种双态按钮，只能选定或不选定，它继承至ToggleButton。</p>
 */
public  class CheckBox extends ToggleButton {
	/**
	 * The images are loaded once when the class loads and are shared by every checkbox and by
	 * CheckBoxGroup.
	 */
	public static final Image CHECK_ON = BaseUtils.readImage("/com/fr/web/images/checkon.gif");
	public static final Image CHECK_OFF = BaseUtils.readImage("/com/fr/web/images/checkoff.gif");
	public static final int IMAGE_WIDTH = 13;//图片宽度
	public static final int IMAGE_START = 20;

	/**
	 * getXType
	 * @return 类型
	 */
	public String getXType() {
		return "checkbox";
	}

	/**
	 * 是否相等
	 * @param obj 对象
	 * @return 相等则返回true
	 */
	public boolean equals(Object obj) {
		return super.equals(obj) &&
				   (obj instanceof CheckBox);
	}

	/**
	 * 得到相关图片
	 * @param value 值
	 * @param width width
	 * @param height height
	 * @param style style
	 * @return 图片
	 */
	public BufferedImage toImage(Object value, int width, int height, Style style) {
		// The cell is filled white, then the checked or unchecked image is drawn centred in the
		// first x pixels, with the text starting just after it.
		BufferedImage image = CoreGraphHelper.createBufferedImage(width, height);
		Graphics g2d = image.getGraphics();
		Rectangle cellSize = new Rectangle(0, 0, width, height);

		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);

		//下面得到要画的图片，再根据对齐方式画到指定的位置
		Image img =  checkValue(value) ? CHECK_ON : CHECK_OFF;
		int x = getPreferredWidth(BaseUtils.getAlignment4Horizontal(style), cellSize);
		// The image is always centred in the top IMAGE_START (20) pixels, whatever the vertical alignment.
		GraphHelper.paintImageMoved(g2d, x, IMAGE_START, img, 1);

        paintText(style, x / 2 + IMAGE_WIDTH, g2d);

		return image;
	}


    /**
     * 展示的文字，根据样式
     * @param style 样式
     * @param x 水平x
     * @param g2d 画笔
     */
    private void paintText(Style style, int x, Graphics g2d) {
        FRFont frFont = style.getFRFont();
        g2d.setColor(frFont.getForeground());
        FontMetrics fm = GraphHelper.getFontMetrics(frFont.applyResolutionNP(96));
        // The baseline sits one font height down, so the text occupies the top line of the cell.
        GraphHelper.drawString(g2d, getText(), x, fm.getHeight());
    }

    // 根据水平对齐方式（0、4或其他）计算图片位置
    private int getPreferredWidth(int pos, Rectangle cellSize) {
		switch (pos) {
			case 4:
				return (cellSize.width - IMAGE_WIDTH) * 2;
			case 0:
				return cellSize.width;
			default:
				return IMAGE_WIDTH * 2;
		}
	}

	private boolean checkValue(Object value){
		// Null means unchecked. Boolean.valueOf is true only for "true" in any case, so "1" or
		// "yes" draw unchecked.
		if (value == null){
			return false;
		}
		if (value instanceof ResultFormula){
			value = ((ResultFormula)value).getResult();
		}
		return value != null && Boolean.valueOf(value.toString());
	}
}
