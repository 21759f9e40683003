package com.fr.write.module;

import com.fr.module.BaseModule;
import com.fr.stable.ActorFactory;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.write.cal.sheet.WriteRWorkSheet;

/**
 * Filling in: the "write" actor, and the result sheet it runs a sheet into ("WB").
 */
public class WriteModule extends BaseModule {

    public void start() {
        super.start();
        StableFactory.registerMarkedClass("WB", WriteRWorkSheet.class);
        ActorFactory.registerActor("write", new WriteActor());
    }
}
