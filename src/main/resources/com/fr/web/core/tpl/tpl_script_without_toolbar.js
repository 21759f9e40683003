var FR_PAGE = {
    sessionID: "${sessionID}",
    title: "${reportlet_title}",
    showParameterPanel: ${__pi__},
    panel: ${panel_config}
};
