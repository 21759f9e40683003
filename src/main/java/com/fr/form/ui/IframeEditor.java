/*
 * Embeds another page in an iframe, given a target address and a list of named parameters whose
 * values may be formulas. createJSONConfig sends the address and the scroll flags. createJSONData
 * evaluates each parameter into its own JSON object. When the privilege filter refuses the
 * request, it also appends an entry that may carry a random check token. mixinReturnData builds
 * the full URL with a query string. The first URL it builds is kept in controlSrc and later sent
 * as controlAttr, so that value is null until mixinReturnData has run once.
 */
package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.js.WidgetName;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.UUID;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class IframeEditor extends FieldEditor implements Interactive {
    public static final String XML_TAG = "Iframe";
    private String src;
    private ParameterProvider[] parameters;
    /**
     * Both scroll flags default to true, in memory and when the XML attributes are absent.
     */
    private boolean overflowx = true;
    private boolean overflowy = true;
    /**
     * Holds the first URL built by mixinReturnData; createJSONConfig sends it for non-root
     * addresses.
     */
    private String controlSrc;

    public IframeEditor() {
    }

    public IframeEditor(String src) {
        this.src = src;
    }

    @Override
    public boolean isEditor() {
        // Reports false even though the class extends FieldEditor.
        return false;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }


    public boolean isOverflowx() {
        return overflowx;
    }

    public void setOverflowx(boolean overflowx) {
        this.overflowx = overflowx;
    }

    public boolean isOverflowy() {
        return overflowy;
    }

    public void setOverflowy(boolean overflowy) {
        this.overflowy = overflowy;
    }

    @Override
    public boolean supportMobile() {
        return false;
    }

    public ParameterProvider[] getParameters() {
        // Never returns null: a missing parameter list comes back as an empty array.
        return parameters == null ? new ParameterProvider[0] : parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters;
    }

    /**
     * xtype
     */
    @Override
    public String getXType() {
        return "iframe";
    }

    @Override
    public String[] supportedEvents() {
        // Offers no client events, replacing the four editor events of FieldEditor.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 值转js 对应json串
     *
     * @param sessionIDInfor 会话信息
     * @param c              算子
     * @param request        请求
     * @return 数据
     */
    @Override
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest request) throws Exception {
        JSONArray ja = super.createJSONData(sessionIDInfor, c, request);
        Map parameterMap = sessionIDInfor.getParameterMap4Execute();
        // The execution parameters are pushed as a name space before evaluation, so parameter
        // formulas can refer to them by name.
        c.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        for (int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
            Object realValue = parameters[i].getValue();
            if (realValue instanceof BaseFormula) {
                realValue = ((BaseFormula) realValue).evalValue(c);
            }
            // Each parameter becomes its own single-key object. For example, a parameter b with
            // value 1 adds {"b":1} to the array.
            JSONObject jo = JSONObject.create();
            if (realValue instanceof String) {
                // Strings and FArray values are CJK-encoded before they are stored.
                String value = CodeUtils.cjkEncode((String) realValue);
                jo.put(parameters[i].getName(), value);
            } else if (realValue instanceof FArray) {
                FArray value = ((FArray) realValue).cjkEncode();
                jo.put(parameters[i].getName(), value);
            } else if(realValue instanceof WidgetName){
                // A WidgetName value is stored under the fixed key "widgetName", not under the
                // parameter's name.
                jo.put("widgetName", ((WidgetName) realValue).getName());
            } else {
                jo.put(parameters[i].getName(), realValue);
            }
            ja.put(jo);
        }

        return checkPrivilege(ja, request);
    }

    /**
     * @Description：检查权限
     */
    private JSONArray checkPrivilege(JSONArray ja, HttpServletRequest request) {
		//Iframe标签 在权限校验的时候不只通过关键字校验，还要看iframe的src路径中是否为嵌入式参数
		try {
			// A null vote or a permitted vote leaves the array unchanged. Any exception is logged
			// and the array is returned as built so far.
			PrivilegeVote pv = PrivilegeFilterRegister.doPrivilegeFilter(request);
			if(pv != null && !pv.isPermitted()) {
				JSONObject jo = new JSONObject();
				// A check token is made only when there is an address and it carries an embedded
				// parameter.
				if(StringUtils.isNotEmpty(src) && isEmbeddedParaInside()) {
					// A random UUID with its dashes removed gives a 32-character hex token. It is
					// registered in remoteWebPreview with the token as both key and value.
					String checkUrl = UUID.randomUUID().toString().replaceAll("-", "");
					try {
						jo.put("fr_check_url", checkUrl);
					} catch (JSONException e) {
						FRContext.getLogger().error(e.getMessage());
					}
					PrivilegeFilterManager.remoteWebPreview.put(checkUrl, checkUrl);
				}
				// The object is appended even when it is empty, so a refused request always adds
				// one element after the parameter entries.
				ja.put(jo);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return ja;
	}

	/**
	 * @Description： 根据表单提交的地址是否含有嵌入式参数
	 */
	private boolean isEmbeddedParaInside() {
		for(int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
			// A parameter named reportlet counts as embedded no matter what the address is.
			if("reportlet".equals(parameters[i].getName())) {
				return true;
			}
		}
		return Utils.isEmbeddedParameter(src);
	}

	/**
     * js模型
     */
    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator c, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c, visitor);
        if (StringUtils.isNotBlank(src)) {
            try {
                // Addresses starting with "/" are resolved by the repository as a reportlet path.
                // Any other address is rendered as a template and sent together with controlSrc.
                if (src.startsWith("/")) {
                    jo.put("src", repo.checkoutObject(src, "reportlet"));
                } else {
                    jo.put("src", TemplateUtils.render(src));
                    jo.put("controlAttr", controlSrc);
                }
            } catch (Exception e) {
                // If resolving or rendering throws, the error is logged and no src is sent.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // The scroll flags are sent even when there is no address.
        jo.put("showOverFlowX", isOverflowx());
        jo.put("showOverFlowY", isOverflowy());

        return jo;
    }

    public void mixinReturnData(HttpServletRequest request, Calculator calculator,
                                JSONObject data) throws JSONException {
        try {
            // A null address adds nothing to data and leaves controlSrc unchanged.
            if (src == null) {
                return;
            }
            // This local variable shadows the field, so building the URL never changes the stored
            // address.
            String src = TemplateUtils.render(this.src);
            for (int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
                Object value = parameters[i].getValue();
                if (value instanceof BaseFormula) {
                    value = ((BaseFormula) value).evalValue(calculator);
                }
                if (value instanceof String) {
                    value = CodeUtils.cjkEncode((String) value);
                } else if (value instanceof FArray) {
                    value = ((FArray) value).cjkEncode();
                }
                // A "?" is added once, and later parameters are joined with "&". For example,
                // "page.html" with parameters a=1 and b=2 becomes "page.html?a=1&b=2", and
                // "page.html?c=3" becomes "page.html?c=3&a=1&b=2".
                if (!src.contains("?")) {
                    src += "?";
                }
                src += ((src.endsWith("?") ? "" : "&")
                        + parameters[i].getName() + "="
                        + Utils.objectToString(value));
            }

            // The URL is stored under the upper-cased widget name, or under an empty key when
            // there is no name.
            data.put(widgetName != null ? widgetName.toUpperCase() : "",
                    src);
            if (controlSrc == null) {
                // Only the first URL built is kept; later calls never replace it.
                controlSrc = src;
            }
        } catch (Exception e) {
            // Any failure is logged and data is left as it stood when the failure happened.
            FRContext.getLogger().error(e.getMessage());
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals(XML_TAG)) {
                // The address and both scroll flags come from attributes of the same Iframe tag.
                this.src = reader.getAttrAsString("src", null);
                setOverflowx(reader.getAttrAsBoolean("overflowx", true));
                setOverflowy(reader.getAttrAsBoolean("overflowy", true));
            } else if ("Parameters".equals(tagName)) {
                setParameters(BaseXMLUtils.readParameters(reader));

            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (StringUtils.isNotBlank(src)) {
            // The Iframe tag, and with it the scroll flags, is written only when the address is
            // not blank.
            writer.startTAG(XML_TAG).attr("src", src).attr("overflowx", isOverflowx())
                    .attr("overflowy", isOverflowy()).end();
        }
        // Parameters are always written, as an empty list when none are set.
        StableXMLUtils.writeParameters(writer, this.getParameters());
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the address, both scroll flags and the parameter arrays on top of the
        // FieldEditor fields.
        return obj instanceof IframeEditor
                && super.equals(obj)
                && ComparatorUtils.equals(this.src, ((IframeEditor) obj).src)
                && this.isOverflowx() == ((IframeEditor) obj).isOverflowx()
                && this.isOverflowy() == ((IframeEditor) obj).isOverflowy()
                && ComparatorUtils.equals(this.parameters, ((IframeEditor) obj).parameters);
    }
}
