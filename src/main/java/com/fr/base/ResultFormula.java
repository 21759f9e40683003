package com.fr.base;

/**
 * A formula of a filled box that keeps the formula it came from and the content it was turned
 * into for the box's place (its transfer content); its result is the one computed last.
 */
public class ResultFormula extends BaseFormula {

    private String transferContent;

    public ResultFormula(BaseFormula formula) {
        // The content and the last result are copied, not computed again. The transfer content
        // stays null until it is set.
        super(formula.getContent());
        setResult(formula.getResult());
    }

    public String getTransferContent() {
        return transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }
}
