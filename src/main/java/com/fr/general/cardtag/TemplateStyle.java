/*
 * Contract for a tab style: a type id, a style name, a preview image path, and the pane,
 * unselected-tab and selected-tab backgrounds.
 */
package com.fr.general.cardtag;

import com.fr.general.Background;

import java.io.Serializable;

/**
 * 选项卡模板样式接口
 */
public interface TemplateStyle extends Cloneable, Serializable {

	/**
	 * 类型标识
	 * @return 类型标识
	 */
	public String getXType();

	/**
	 * 返回选择的选项卡样式
	 * 
	 * @return 选择的选项卡样式
	 */
	public String getStyle();

	public String getPreview();
	
	public Background getDefaultBackground();
	
	public Background getTabDefaultBackground();

	public Background getSelectBackground();
	

}
