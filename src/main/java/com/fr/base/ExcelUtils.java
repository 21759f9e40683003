package com.fr.base;

/**
 * What the Excel export can write with the libraries at hand.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * @return true where POI's xlsx writer is on the class path, so .xlsx files can be written
     */
    public static boolean checkThirdJarSupportPOI() {
        try {
            // Loaded by name so the program still runs without POI; LinkageError covers POI
            // present but unable to load its classes.
            Class.forName("org.apache.poi.xssf.streaming.SXSSFWorkbook");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
