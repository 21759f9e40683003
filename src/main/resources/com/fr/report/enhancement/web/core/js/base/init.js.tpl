var FR_WRITE_PLUS = {
    sessionID: "${sessionID}",
    deps: "${tplDeps}",
    config: ${report_args}
};
