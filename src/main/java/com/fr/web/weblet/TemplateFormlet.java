/*
 * Form weblet for one template path. In VCS designer mode it reads the form directly through the
 * current environment, and otherwise it takes it from FormEntryManager's cache.
 */
package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.base.vcs.DesignerMode;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.web.weblet.cache.FormEntryManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板Formlet
 */
public class TemplateFormlet extends Formlet {

    public TemplateFormlet(String formletPath){
        this.tplPath = formletPath;
    }

    /**
     * 创建Form 
     */
    protected Form createForm(HttpServletRequest req) throws Exception {
        // In VCS mode the read goes around the cache, so the form is read fresh from the
        // environment instead of coming from a cached copy.
        if (DesignerMode.isVcsMode(req.getParameter("mode"))) {
            return FormIO.readForm(FRContext.getCurrentEnv(), tplPath, "");
        } else {
            return FormEntryManager.getInstance().getFormFromCache(tplPath);
        }
    }

    /**
     * 设置参数
     * @param parameterMap 参数集
     */
    public void setParameterMap(Map parameterMap) {
        //do nothing
    }


}
