/*
 * Plugs the enhanced online-writing feature into the module system. service4Register adds a
 * WriteEnhanceService to whatever the base module registers. start runs the base start, then
 * registers a "write_plus" actor and the browser-side script and style bundles. The script list is
 * rebuilt from three fixed arrays each time the register asks for file paths, while the style list
 * is one array built once at registration. getLocaleFile and getInterNationalName supply the text
 * bundles and the localized display name of the module.
 */
package com.fr.report.enhancement.engine.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.enhancement.engine.write.service.WriteEnhanceService;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceActor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.Service;

public class WriteEnhanceModule extends BaseModule {

    @Override
    public Service[] service4Register() {
        // Keeps the base module's services first and appends one WriteEnhanceService, created anew
        // on every call rather than cached.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{new WriteEnhanceService()});
    }

    @Override
    public void start() {
        // The base start runs before init, so the actor and resources are registered only after
        // the inherited startup work has run.
        super.start();
        init();
    }

    private void init() {
        // The actor is registered under the key "write_plus", and a lookup by that key yields this
        // instance.
        ActorFactory.registerActor("write_plus", new WriteEnhanceActor());
        registerJS();
        registerCSS();
    }

    public String[] getLocaleFile() {
        // Two bundle paths are returned: the general locale bundle first, then this feature's own
        // bundle.
        return new String[]{"com/fr/general/locale/fr", "com/fr/report/enhancement/engine/write/local/fr"};
    }

    private void registerJS() {
        // The register is named "write-enhance.js". Its file list is not stored but recomputed
        // through getJsFiles whenever filePaths is called.
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("write-enhance.js") {
            @Override
            public String[] filePaths() {
                return getJsFiles();
            }
        });
    }

    private String[] getJsFiles() {
        String[] widgetJS = getWidgetJS();
        String[] layoutJS = getLayoutJS();
        String[] otherJS = getOtherJS();

        // The result is sized to hold all three lists: currently 37 widget, 12 layout and 3 other
        // scripts, 52 entries in all.
        String[] jsFiles = new String[widgetJS.length + layoutJS.length + otherJS.length];

        // Each group is copied at the offset where the previous ones end: widgets at 0, layout at
        // widgetJS.length (37), others at 37 + 12 = 49. This keeps the order both within and
        // between the groups.
        System.arraycopy(widgetJS, 0, jsFiles, 0, widgetJS.length);
        System.arraycopy(layoutJS, 0, jsFiles, widgetJS.length, layoutJS.length);
        System.arraycopy(otherJS, 0, jsFiles, widgetJS.length + layoutJS.length, otherJS.length);

        return jsFiles;
    }

    private String[] getWidgetJS() {
        // Entries are handed out in exactly this order, with the third-party and base scripts
        // ahead of the controllers and widgets, so moving an entry changes the order the register
        // receives them in.
        return new String[]{
                "com/fr/report/enhancement/web/core/js/third/bluebird.min.js",
                "com/fr/report/enhancement/web/core/js/base/fineui.js",
                "com/fr/web/core/js/jquery.date.js",
                "com/fr/report/enhancement/web/core/js/base/base.js",
                "com/fr/report/enhancement/web/core/js/base/base-dom.js",
                "com/fr/report/enhancement/web/core/js/controller/data-source.js",
                "com/fr/report/enhancement/web/core/js/controller/net.js",
                "com/fr/report/enhancement/web/core/js/controller/store.js",
                "com/fr/report/enhancement/web/core/js/widgets/widget.js",
                "com/fr/report/enhancement/web/core/js/widgets/base-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/base-datasource-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/text-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/number-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/password-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/base-button.js",
                "com/fr/report/enhancement/web/core/js/widgets/button.js",
                "com/fr/report/enhancement/web/core/js/widgets/menu-button.js",
                "com/fr/report/enhancement/web/core/js/widgets/check-box.js",
                "com/fr/report/enhancement/web/core/js/widgets/radio-button.js",
                "com/fr/report/enhancement/web/core/js/widgets/label.js",
                "com/fr/report/enhancement/web/core/js/widgets/cell-label.js",
                "com/fr/report/enhancement/web/core/js/widgets/textarea.js",
                "com/fr/report/enhancement/web/core/js/widgets/base-popup.js",
                "com/fr/report/enhancement/web/core/js/widgets/date-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/base-group.js",
                "com/fr/report/enhancement/web/core/js/widgets/check-box-group.js",
                "com/fr/report/enhancement/web/core/js/widgets/radio-group.js",
                "com/fr/report/enhancement/web/core/js/widgets/combo-button.js",
                "com/fr/report/enhancement/web/core/js/widgets/combo-box.js",
                "com/fr/report/enhancement/web/core/js/widgets/tag-editor.js",
                "com/fr/report/enhancement/web/core/js/widgets/combo-check-box.js",
                "com/fr/report/enhancement/web/core/js/widgets/verify-button.js",
                "com/fr/report/enhancement/web/core/js/widgets/file-uploader.js",
                "com/fr/report/enhancement/web/core/js/widgets/webbox.js",
                "com/fr/report/enhancement/web/core/js/widgets/widget-test-container.js",
                "com/fr/report/enhancement/web/core/js/widgets/tree-view.js",
                "com/fr/report/enhancement/web/core/js/widgets/tree-combo.js"
        };
    }

    private String[] getLayoutJS() {
        // Layout scripts follow every widget script in the combined list.
        return new String[]{
                "com/fr/report/enhancement/web/core/js/layout/cell.js",
                "com/fr/report/enhancement/web/core/js/layout/report-block.js",
                "com/fr/report/enhancement/web/core/js/layout/scrollbar.js",
                "com/fr/report/enhancement/web/core/js/layout/scrolling-cover.js",
                "com/fr/report/enhancement/web/core/js/layout/sheet.js",
                "com/fr/report/enhancement/web/core/js/layout/tabbar.js",
                "com/fr/report/enhancement/web/core/js/layout/sheet-container.js",
                "com/fr/report/enhancement/web/core/js/layout/toolbar.js",
                "com/fr/report/enhancement/web/core/js/layout/parameter-panel.js",
                "com/fr/report/enhancement/web/core/js/layout/report-page.js",
                "com/fr/report/enhancement/web/core/js/layout/loading-cover.js",
                "com/fr/report/enhancement/web/core/js/layout/verify-popup.js"
        };
    }

    private String[] getOtherJS() {
        // These come last in the combined list, after all widget and layout scripts.
        return new String[]{
                "com/fr/web/core/js/noswfupload.js",
                "com/fr/report/enhancement/web/core/js/third/jquery.form.min.js",
                "com/fr/report/enhancement/web/core/js/controller/fast_tree.js"
        };
    }

    private void registerCSS() {
        // Built once when registerCSS runs and captured by the anonymous register, so every
        // filePaths call returns this same array instance.
        final String[] cssFiles = new String[]{
                "com/fr/report/enhancement/web/core/css/fineui.css",
                "com/fr/report/enhancement/web/core/css/write-enhance.css",
                "com/fr/web/core/css/widget/noswfupload-icons.css"
        };
        StableFactory.registerStyleFiles(this, new ResourceRegister("write-enhance.css") {
            @Override
            public String[] filePaths() {
                return cssFiles;
            }
        });
    }

    public String getInterNationalName() {
        // Returns the localized text for the key "FR-Engine_WriteEnhanceModule".
        return Inter.getLocText("FR-Engine_WriteEnhanceModule");
    }
}
