/*
 * Holds a chart collection inside a form and turns it into web JSON config, an exported image or
 * stored XML. The constructor fills the collection and the mobile attributes from factory lookups.
 * createJSONConfig adds dependence, session and plot data, may run an edition check, then lets the
 * mobile attributes add their own keys. mixinReturnData evaluates the chart's dependent parameters
 * into depJSONObject and attaches it to a caller's JSON under the widget name. writeXML and
 * readXML handle the same pieces in the same order: base widget, chart collection, then mobile
 * attributes.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ResizableElement;
import com.fr.base.Style;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.mobile.ChartMobileAttrProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单中的图表控件
 */
public class ChartEditor extends AbstractBorderStyleWidget implements BaseChartEditor, FormHyperlinkEditor, ChartEditorProvider, ResizableElement{
    /**
     * Supplies the painters, dependences and plot type used below; resetChangeChartCollection
     * swaps it out wholesale, and clone gives each copy its own clone of it.
     */
    private BaseChartCollection chartCollection;
    /**
     * Rebuilt from scratch on every mixinReturnData call with the shape {"para": {NAME: value}};
     * clone copies it through toMap so the copy's map is separate.
     */
    private JSONObject depJSONObject; // editor中保存的是为了生成图表数据，而准备的依赖值
    /**
     * Adds its keys to the JSON config last and is written to XML after the chart collection.
     */
    private ChartMobileAttrProvider mobileAttr;


    public ChartEditor() {
        // Zero padding on every side; canCurrentMarginAvailable accepts any margin.
        this.margin = new PaddingMargin(0,0,0,0);
        // The concrete collection comes from the factory by key, so its class is not fixed here.
        chartCollection = (BaseChartCollection) StableFactory.createXmlObject("CC");
        mobileAttr = (ChartMobileAttrProvider) StableFactory.getMarkedInstanceObjectFromClass("ChartMobileAttrProvider", ChartMobileAttrProvider.class);
    }

    public void addChart(BaseChart chart){
        this.chartCollection.addChart(chart);
    }

    /**
     * getXType
     * @return xtype
     */
    public String getXType() {
        return "chartwidget";
    }

    /**
     * 是否是编辑器
     * @return 是则返回true
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * 获取图表
     * @return 图表
     */
    public BaseChartCollection getChartCollection() {
        return this.chartCollection;
    }

    /**
     * 重置图表
     * @param collection 图表集合
     */
    public void resetChangeChartCollection(BaseChartCollection collection) {
        this.chartCollection = collection;
    }

    /**
     * 支持的事件
     * @return 支持的事件
     */
    public String[] supportedEvents() {
        return new String[0];
    }

    /**
     * 获得显示用的json
     * @param width 宽度
     * @param height 高度
     * @param repository 仓库
     * @param calculator 计算类
     * @return json
     * @throws JSONException 解析json出错
     */
    public JSONObject createJSONConfig2Show(int width, int height, Repository repository, Calculator calculator) throws JSONException {
        // The ID is set on the stored collection before cloning, so the clone used for painting
        // carries the widget name too.
        this.chartCollection.setID(this.getWidgetName());
        BaseChartCollection chartCollection = this.chartCollection;

        try {
            // Painting works on a clone where possible; if cloning throws, the error is logged and
            // the stored collection itself is used.
            chartCollection = (BaseChartCollection) this.chartCollection.clone();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // The painter is sized to the requested width and height, and its JSON is the result.
        BaseChartPainter cp = chartCollection.createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        return cp.createJSONConfig(repository, width, height);
    }

    /**
     * Only the font scale is kept; the new width and height are not used.
     */
    public void resize(double newwidth, double newheight, double newfontScale){
        chartCollection.setFontScale(newfontScale);
    }

    /**
     * 为接口返回值混入数据。
     * @param req 请求
     * @param calculator 计算类
     * @param jo json
     * @throws JSONException json解析错误
     */
    public void mixinReturnData(HttpServletRequest req, Calculator calculator, JSONObject jo) throws JSONException{
        //解析图表依赖的参数 生成对应的json
        String[] paraNames = this.chartCollection.dependence(calculator);
        // A fresh object on each call, so parameters from a previous request never linger.
        this.depJSONObject = JSONObject.create();
        JSONObject paraJSONObject = JSONObject.create();

        try{
            depJSONObject.put("para", paraJSONObject);

            for(int i = 0; i < paraNames.length; i++){
                Object v = calculator.eval(paraNames[i]);

                // 日期先转换成字符串
                if(v instanceof Date){
                    // Dates become strings before they go into JSON.
                    v = GeneralUtils.objectToString(v);
                }
                // Parameters that evaluate to Primitive.NULL are left out, so their key is absent
                // rather than null; e.g. dependences ["area"] with area = "North" give
                // {"para":{"AREA":"North"}}.
                if(!ComparatorUtils.equals(v, Primitive.NULL)){
                    paraJSONObject.put(paraNames[i].toUpperCase(), v);
                }
            }

            // Keyed by the upper-cased widget name; any exception inside this block is logged and
            // jo may lack the entry.
            jo.put(this.widgetName.toUpperCase(), depJSONObject);
        } catch (Exception e){
            FRContext.getLogger().error(e.getMessage(), e);
        }

    }

    /**
     * calculator求出结果写入graphics的相对位置中。
     * @param calculator 计算类
     * @param cellSize 单元格大小
     * @param g 画笔
     */
    public void toImage(Calculator calculator, Rectangle cellSize, Graphics g) {

        int width = cellSize.width, height = cellSize.height;
        // The painter is sized to the target cell, so the chart fills it exactly.
        BaseChartPainter cp = this.chartCollection.createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gc = bufferedImage.createGraphics();
        // Painted at 96 dpi with the default style into a transparent ARGB buffer.
        cp.paint(gc, width, height, 96, Style.DEFAULT_STYLE);
        // The buffer's graphics are released before the image is copied onto g at the cell's
        // top-left corner.
        gc.dispose();

        // 算出位置然后写入postion指定位置
        g.drawImage(bufferedImage, cellSize.x, cellSize.y, null);
    }

    /**
     * 获取配置json
     * @param repository 仓库
     * @param calculator 计算类
     * @param visitor 访问
     * @return 生成的json数据
     * @throws JSONException 解析json出错
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor)
        throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        // Both keys get the same dependence array, evaluated once per key.
        jo.put("widgetExeDependence", chartCollection.dependence(calculator));
        jo.put("valueDependence", chartCollection.dependence(calculator));
        jo.put("sessionID", repository.getSessionID());
        jo.put("plotType", chartCollection.getPlotType());

        // The edition check runs only when some chart in the collection uses advanced interaction.
        if (chartCollection.anyChartAdvancedInteractionUse()) {
            checkSupportChartAdvancedInteraction(repository);
        }

        // The visitor is optional and sees the JSON under the "simplechart" tag.
        if (visitor != null) {
            visitor.visit("simplechart", jo);
        }

        mobileAttr.createJSONConfig(jo);

        return jo;
    }

    private void checkSupportChartAdvancedInteraction(Repository repository) {
        // Enforced only for a real HTTP request; with no repository or no request the check is
        // skipped, otherwise an unsupported edition throws RegistEditionException.
        if (repository != null && repository.getHttpServletRequest() != null) {
            if (!VT4FR.InteractiveChart.support()){
                throw new RegistEditionException(VT4FR.InteractiveChart);
            }
        }
    }

    /**
     * 克隆对象
     * @return 克隆后的
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // After the base copy, the collection and dependence JSON are replaced with copies; a
        // failing collection clone propagates CloneNotSupportedException.
        ChartEditor ce = (ChartEditor) super.clone();
        if (this.chartCollection != null) {
            ce.chartCollection = (BaseChartCollection) this.chartCollection.clone();
        }

        if (this.depJSONObject != null) {
            ce.depJSONObject = new JSONObject(this.depJSONObject.toMap());
        }

        return ce;
    }

    /**
     * 写入xml
     * @param writer 字符流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Order must match readXML: base widget, chart collection, mobile attributes.
        super.writeXML(writer);
        this.chartCollection.writeXML(writer);
        mobileAttr.writeXML(writer);
    }

    /**
     * 读取xml
     * @param reader 解析器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        this.chartCollection.readXML(reader);
        // Mobile attributes are read only when the reader sits on a child node tagged
        // ChartMobileAttrProvider.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ChartMobileAttrProvider")) {
                mobileAttr.readXML(reader);
            }
        }
    }

    public boolean canCurrentMarginAvailable(PaddingMargin margin) {
        return true;
    }

    public ChartMobileAttrProvider getMobileAttr() {
        return mobileAttr;
    }

}
