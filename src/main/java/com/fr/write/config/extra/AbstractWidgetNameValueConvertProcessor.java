/*
 * Base class for widget-name value processors that reports API level CURRENT_LEVEL and layer index
 * -1, leaving handleValue to subclasses.
 */
package com.fr.write.config.extra;

import com.fr.stable.fun.mark.API;

/**
 * 控件名值处理器抽象类
 */
@API(level = WidgetNameValueConvertProcessor.CURRENT_LEVEL)
public abstract class AbstractWidgetNameValueConvertProcessor implements WidgetNameValueConvertProcessor {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
