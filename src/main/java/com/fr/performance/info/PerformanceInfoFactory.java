package com.fr.performance.info;

/**
 * Makes the holders of the measurements the engine records.
 */
public class PerformanceInfoFactory {

    public IExportInfo createExportInfo() {
        // Each call makes a new holder, so exports never share measurements.
        return new ExportInfo();
    }
}
