/*
 * Registers the "reg" operation. Each request under it is dispatched by its action name to one of
 * the listed command receivers. The dispatcher gets "info" as the default command name.
 */
package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterService implements Service {
    /**
     * The receivers are created once per service instance and shared by every request.
     */
    private  RequestCMDReceiver[]  receivers = {new LicenseInfoAction(), new CheckRegisterAction(), new CreateSoftLockAction(),
            new EcpErrorAction(), new EcpReStartAction(), new KeyReencryptAction(), new GetHelpWebsiteCMD()};

    @Override
    public String actionOP() {
        return "reg";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String path, String actionName) throws Exception {
        // The receiver array is handed to the dispatcher as it is, so adding a command means
        // adding its receiver to the array.
        WebActionsDispatcher.dealForActionDefaultCmd(req, res, actionName, receivers, "info");
    }
}
