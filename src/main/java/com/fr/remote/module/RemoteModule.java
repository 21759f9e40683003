package com.fr.remote.module;

import com.fr.base.platform.PlatformProvider;
import com.fr.base.platform.PlatformStandIn;
import com.fr.module.BaseModule;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.RemoteDesignService;
import com.fr.web.core.remotedesign.FsRemoteDesignAction;

/**
 * Remote design: op "fr_remote_design" serves the designer that works on this server's
 * environment, op "fs_remote_design" the designer of the platform.
 */
public class RemoteModule extends BaseModule {

    public void start() {
        // The base module starts before the platform is looked up.
        super.start();
        // the remote commands ask the platform for the designers' privileges: where no platform
        // registered itself, its stand-in answers
        if (StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class) == null) {
            StableFactory.registerMarkedObject("PlatformProvider", new PlatformStandIn());
        }
    }

    public Service[] service4Register() {
        return new Service[]{new RemoteDesignService(), new FsRemoteDesignAction()};
    }
}
