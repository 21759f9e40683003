/*
 * Declares the shared state that cell build actions read while writing output: the repository, the
 * current cell's size and an optional clip rectangle.
 */
package com.fr.web.output.json.cell;

import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * 管理输出时所需的环境变量，如Repository、单元格大小、剪切窗口等
 */
public interface EnvVariableManager {

    Repository getRepository();

    void setRepository(Repository repository);

    /**
     * 获取当前单元格的宽高
     */
    Dimension getCellDimension();

    /**
     * 设置当前单元格的大小
     * @param dimension
     */
    void setCellDimension(Dimension dimension);

    /**
     * 设置剪切窗口
     * @param clipRect
     */
    void setClipRectangle(Rectangle clipRect);

    /**
     * 得到剪切窗口
     */
    Rectangle getClipRectangle();

}
