package com.fr.write.module;

import com.fr.module.BaseModule;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.OnlineWriteService;
import com.fr.write.cal.sheet.WriteRWorkSheet;

/**
 * Filling in: the "write" actor, the result sheet it runs a sheet into ("WB"), and the online
 * write service (op "fr_write").
 */
public class WriteModule extends BaseModule {

    public Service[] service4Register() {
        // Keeps the services of the base module and puts the online write service after them.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{new OnlineWriteService()});
    }

    public void start() {
        // The base module starts first; the sheet class and the actor are registered after it.
        super.start();
        StableFactory.registerMarkedClass("WB", WriteRWorkSheet.class);
        ActorFactory.registerActor("write", new WriteActor());
    }
}
