package com.fr.web.core.actions;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The print service, whose op the print URLs of SinglePagePrintable carry: the print check, the
 * page setup, the print settings of the applet, flash and full-screen print, and the print's end.
 */
public class PrintAction extends NoOPService {

    /**
     * Each receiver answers its own cmd; a print cmd missing from this list is answered as
     * unknown.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new PrintCheckAction(), new ReadPageSetupAction(), new AppletPrintSettingAction(),
            new FlashPrintSettingAction(), new PaperSizeUtilsAction(), new FitFsPaperCMD(),
            new PrintOverCMD(), new IsPrintOverCMD(), new PrintPaperSettingAction(), new NativePrintAttrAction(),
            new AcrobatReaderDialogAction(), new NativePrintLoadingFailedAction(), new FSPrintAction(),
            new PrintIndexPageAction(), new NoClientPrintAction(), new PdfExportAction()
    };

    public String actionOP() {
        return "fr_applet";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
    }
}
