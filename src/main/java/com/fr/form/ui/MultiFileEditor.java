/*
 * A file upload widget that limits the number of files, a size value and the accepted types, and
 * carries mobile-specific attributes. A value of -1 for maxLength or maxSize means no limit.
 * createJSONConfig adds only the limits that are set, always adds needSubmit, and then lets
 * mobileAttr add its keys. writeXML places the mobile tag inside FileAttr, and readXML picks up
 * FileAttr and that nested tag as separate child nodes. clone copies the limits and gives the copy
 * its own mobileAttr.
 */
package com.fr.form.ui;

import com.fr.base.mobile.MultiFileUploaderMobileAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

public class MultiFileEditor extends FieldEditor {

    /**
     * The event name that the beforeedit, afteredit and stopedit events are mapped to in
     * getConvertMap.
     */
    public static final String EVENT_UPLOAD_CALLBACK = "callback";

    //不限制
    private int maxLength = -1;

    //不限制
    private double maxSize = -1;

    /**
     * Accepted file types; null or empty adds no accept key to JSON or XML.
     */
    private String accept;

    /**
     * Starts non-null and is replaced only in clone, so equals can call mobileAttr.equals without
     * a null check.
     */
    private MultiFileUploaderMobileAttr mobileAttr = new MultiFileUploaderMobileAttr();

    @Override
    public boolean isEditor() {
        return true;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() { return this.maxLength; }

    public void setSingleFile(boolean singleFile) {
        // false always resets to -1, so an earlier limit of 5 is dropped, not kept.
        this.maxLength = singleFile? 1 : -1;
    }

    public boolean isSingleFile() {
        // True only for exactly 1; a limit of 2 or -1 counts as multiple files.
        return maxLength == 1;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public String getAccept() {
        return this.accept;
    }

    public void setMaxSize(double maxSize) {
        this.maxSize = maxSize;
    }

    public double getMaxSize() { return this.maxSize; }

    @Override
    public String getXType() {
        return "multifile";
    }

    public MultiFileUploaderMobileAttr getMobileAttr() {
        return this.mobileAttr;
    }

    @Override
    public boolean supportMobile() {
        return true;
    }

    @Override
    public String[] supportedEvents() {
        return new String[] {"afterinit", "callback"};
    }

    @Override
    protected Map getConvertMap() {
        // The three edit events are all converted to the single upload callback event.
        Map eventsMap = new HashMap();
        eventsMap.put("beforeedit", EVENT_UPLOAD_CALLBACK);
        eventsMap.put("afteredit", EVENT_UPLOAD_CALLBACK);
        eventsMap.put("stopedit", EVENT_UPLOAD_CALLBACK);
        return eventsMap;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator calculator,
                                       NodeVisitor visitor) throws JSONException {

        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);

        //创建组件的其他属性

        //文件选择框配置
        if (!StringUtils.isEmpty(this.getAccept())) {
            // Only a non-empty accept string is sent to the front end.
            jo.put("accept", this.getAccept());
        }
        // The -1 sentinel is left out, so the front end sees no maxlength key when there is no
        // limit.
        if (this.maxLength != -1) {
            jo.put("maxlength", this.maxLength);
        }
        // An exact comparison with -1; any other value, including 0, is sent.
        if (this.maxSize != -1) {
            jo.put("maxSize", this.maxSize);
        }


        // needSubmit is always set, whatever the other settings are.
        jo.put("needSubmit", true);
        //手机端扩展属性
        this.mobileAttr.createJSONConfig(jo);
        return jo;
    }

    /**
     * Always returns null, so no stored value is turned into config for this control.
     */
    @Override
    public Object value2Config(Object value, CalculatorProvider calculator) {
        //上传控件不返回值
        return null;
    }

    /**
     *
     * @param reader  按XML输入
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("FileAttr".equals(tagName)) {
                //最大输入限制数字
                Object obj = null;
                // A missing maxlength resets the limit to -1. A missing accept, by contrast,
                // leaves the previous accept value in place.
                this.setMaxLength(reader.getAttrAsInt("maxlength", -1));
                //文件接受类型限制
                String accept;
                if ((accept = reader.getAttrAsString("accept", null)) != null) {
                    this.setAccept(accept);
                }
                //最大输入限制数字，-1则不限制
                this.setMaxSize(reader.getAttrAsDouble("maxSize", -1));
            } else if ("MultiFileUploaderMobileAttr".equals(tagName)) {
                // The mobile tag nested inside FileAttr is visited as its own child node and
                // handed to mobileAttr.
                this.mobileAttr.readXML(reader);
            }
        }
    }

    /**
     * 写XML
     */
    public void writeXML(XMLPrintWriter writer) {

        //先写基类属性
        super.writeXML(writer);

        // FileAttr is always opened, even with no limits, so the mobile tag below has a parent.
        writer.startTAG("FileAttr");//没有限制时也写出FileAttr
        if (this.maxLength != -1) {
            writer.attr("maxlength", this.maxLength);
        }
        //输入文件种类
        if (!StringUtils.isEmpty(this.getAccept())) {
            writer.attr("accept", this.getAccept());
        }
        //输入文件大小限制
        if (this.maxSize != -1) {
            writer.attr("maxSize", this.maxSize);
        }

        // The mobile tag is written inside FileAttr, which is only closed by the final end call.
        writer.startTAG("MultiFileUploaderMobileAttr");
        this.mobileAttr.writeXML(writer);
        writer.end();

        writer.end();
    }

    public MultiFileEditor clone() {
        MultiFileEditor uploader;
        try {
            // If cloning is refused, a fresh editor is used instead, and only the fields copied
            // below carry over.
            uploader = (MultiFileEditor) super.clone();
        } catch (CloneNotSupportedException e) {
            uploader = new MultiFileEditor();
        }

        uploader.maxLength = maxLength;
        uploader.maxSize = maxSize;
        uploader.accept = accept;
        // A deep copy, so changing the clone's mobile settings leaves the original unchanged.
        uploader.mobileAttr = mobileAttr.clone();

        return uploader;
    }

    public int hashCode() {
        // Combines the four own fields with factor 31. The parent hash is not included, which
        // stays consistent with equals, since equal editors have equal own fields.
        int result = 10;
        result = 31 * result + maxLength;
        result = 31 * result + Double.hashCode(maxSize);
        result = 31 * result + (accept != null ? accept.hashCode() : 0);
        result = 31 * result + (mobileAttr != null ? mobileAttr.hashCode() : 0);

        return result;
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof MultiFileEditor)) {
            return false;
        }

        return super.equals(obj) &&
                ComparatorUtils.equals(((MultiFileEditor) obj).accept, accept) &&
                ((MultiFileEditor) obj).maxLength == maxLength &&
                Double.doubleToLongBits(((MultiFileEditor) obj).maxSize) == Double.doubleToLongBits(this.maxSize) &&
                this.mobileAttr.equals(((MultiFileEditor) obj).mobileAttr);
    }
}
