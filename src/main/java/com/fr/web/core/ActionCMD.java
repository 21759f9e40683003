package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

/**
 * A cmd of a web service.
 */
public interface ActionCMD extends RequestCMDReceiver {
}
