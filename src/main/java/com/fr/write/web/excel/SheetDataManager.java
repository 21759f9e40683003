package com.fr.write.web.excel;

import com.fr.main.TemplateWorkBook;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the sheets read from an uploaded Excel file, each book by the key of its file.
 */
public class SheetDataManager {

    private static final SheetDataManager INSTANCE = new SheetDataManager();

    /**
     * Concurrent, so threads put and get without a lock; a ConcurrentHashMap takes no null key or
     * value, so putData needs both.
     */
    private final Map<String, TemplateWorkBook> data = new ConcurrentHashMap<String, TemplateWorkBook>();

    private SheetDataManager() {
    }

    public static SheetDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the sheets of the key, null where there are none
     */
    public TemplateWorkBook getData(String key) {
        // A null key gives null rather than an error from the map.
        return key == null ? null : data.get(key);
    }

    public void putData(String key, TemplateWorkBook book) {
        data.put(key, book);
    }

    public void removeDataByKey(String key) {
        if (key != null) {
            data.remove(key);
        }
    }
}
