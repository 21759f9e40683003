package com.fr.io.exporter.poi.wrapper;

/**
 * A POI sheet's print setup as the export code sets it.
 */
public interface POIPrintSetupAction {

    /**
     * @param size the paper code of POI's PrintSetup (9: A4)
     */
    void setPaperSize(short size);

    /**
     * True prints the page turned on its side, wider than tall; false prints it upright.
     */
    void setLandscape(boolean landscape);

    /**
     * @param leftToRight true where pages go across then down
     */
    void setLeftToRight(boolean leftToRight);

    /**
     * @param margin in inches
     */
    void setHeaderMargin(double margin);

    /**
     * @param margin in inches
     */
    void setFooterMargin(double margin);
}
