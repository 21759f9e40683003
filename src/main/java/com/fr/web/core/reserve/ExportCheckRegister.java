package com.fr.web.core.reserve;

import com.fr.web.core.actions.CheckRegisterAction;

/**
 * The "check_register" of the export op: whether the licence allows export (PrintExport), as the
 * register op answers it.
 */
public class ExportCheckRegister extends CheckRegisterAction {
}
