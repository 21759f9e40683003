package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.PrintSetup;

/**
 * The print setup of a POI sheet as a POIPrintSetupAction.
 */
public class XssfPrintSetupWrapper1 implements POIPrintSetupAction {

    private PrintSetup printSetup;

    /**
     * Each setter writes straight through to this PrintSetup, which belongs to its sheet.
     */
    public XssfPrintSetupWrapper1(PrintSetup printSetup) {
        this.printSetup = printSetup;
    }

    public void setPaperSize(short size) {
        printSetup.setPaperSize(size);
    }

    public void setLandscape(boolean landscape) {
        printSetup.setLandscape(landscape);
    }

    public void setLeftToRight(boolean leftToRight) {
        printSetup.setLeftToRight(leftToRight);
    }

    /**
     * Header and footer margins are in inches, measured from the page's edge.
     */
    public void setHeaderMargin(double margin) {
        printSetup.setHeaderMargin(margin);
    }

    public void setFooterMargin(double margin) {
        printSetup.setFooterMargin(margin);
    }
}
