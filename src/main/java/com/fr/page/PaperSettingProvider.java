package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;

/**
 * The paper a report prints on: size, margins and orientation.
 */
public interface PaperSettingProvider {

    /**
     * The values getOrientation returns and setOrientation takes.
     */
    int PORTRAIT = 0;
    int LANDSCAPE = 1;

    PaperSize getPaperSize();

    void setPaperSize(PaperSize paperSize);

    Margin getMargin();

    void setMargin(Margin margin);

    /**
     * @return {@link #PORTRAIT} or {@link #LANDSCAPE}
     */
    int getOrientation();

    void setOrientation(int orientation);
}
