package com.fr.write.web.excel;

import com.fr.base.Utils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.actions.ProgressTracker;
import com.fr.web.core.upload.SmartFileManager;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the Excel files that pages upload (the file part of a multipart/form-data request).
 */
public class WebExcelUtils {

    private WebExcelUtils() {
    }

    /**
     * Reads the Excel file of the request into a book: a sheet for each sheet of the file, of its
     * name, holding a cell for each cell of the file that has a value, at the same place.
     *
     * @param params the parameters of the run; the progress under {@link ProgressTracker#KEY}
     *               moves on by the sheets read
     */
    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res, Map params) throws Exception {
        // The whole uploaded file is held in memory while the book is read.
        return readExcel(new ByteArrayInputStream(readUploadedFile(req)), (ProgressTracker) params.get(ProgressTracker.KEY));
    }

    /**
     * Keeps the Excel file of the request as the file of the session, in place of its last one
     * and of the sheets read from that.
     */
    public static void cacheTMPExcel(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SmartFileManager.getInstance().addFile(sessionID, readUploadedFile(req));
        // Without this, getSheetsName would go on giving the sheet names of the session's last
        // file.
        SheetDataManager.getInstance().removeDataByKey(sessionID);
    }

    /**
     * @return the names of the sheets of the session's Excel file, read from the file the first
     * time and kept; none where the session has no file
     */
    public static String[] getSheetsName(String sessionID) throws Exception {
        TemplateWorkBook book = SheetDataManager.getInstance().getData(sessionID);
        if (book == null) {
            File file = SmartFileManager.getInstance().getFile(sessionID);
            if (file == null) {
                return new String[0];
            }
            // The stream is closed even where reading fails; the book is kept only where it was
            // read.
            InputStream in = new FileInputStream(file);
            try {
                book = readExcel(in, null);
            } finally {
                in.close();
            }
            SheetDataManager.getInstance().putData(sessionID, book);
        }
        String[] names = new String[book.getReportCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = book.getReportName(i);
        }
        return names;
    }

    private static TemplateWorkBook readExcel(InputStream in, ProgressTracker progress) throws IOException {
        Workbook excel = WorkbookFactory.create(in);
        try {
            WorkBook book = new WorkBook();
            // The total is set to the sheet count first, then each sheet reports its index: with 3
            // sheets, 0, 1 and 2.
            ProgressTracker.updateProgress(progress, ProgressTracker.TYPE_LEVEL2, true, excel.getNumberOfSheets());
            for (int i = 0; i < excel.getNumberOfSheets(); i++) {
                ProgressTracker.updateProgress(progress, ProgressTracker.TYPE_LEVEL2, false, i);
                Sheet sheet = excel.getSheetAt(i);
                WorkSheet workSheet = new WorkSheet();
                // The iterators skip rows and cells never made in the file, so the places kept are
                // those of the file.
                for (Row row : sheet) {
                    for (Cell cell : row) {
                        Object value = valueOf(cell, cell.getCellType());
                        if (value != null) {
                            // Each cell is 1 by 1; merged regions of the file are not carried
                            // over.
                            workSheet.addCellElement(new DefaultTemplateCellElement(cell.getColumnIndex(), cell.getRowIndex(), 1, 1, value), true);
                        }
                    }
                }
                book.addReport(sheet.getSheetName(), workSheet);
            }
            return book;
        } finally {
            // Closed in every case, also where a sheet fails to read.
            excel.close();
        }
    }

    /**
     * @return the cell's value (a formula's last result): a whole number as an Integer where it
     * fits one, null for an empty cell
     */
    private static Object valueOf(Cell cell, CellType type) {
        switch (type) {
            case FORMULA:
                // A formula's last result is read like a plain cell of the result's type.
                return valueOf(cell, cell.getCachedFormulaResultType());
            case NUMERIC:
                // A date is stored as a number with a date format, so this check must come before
                // the number is read.
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double d = cell.getNumericCellValue();
                // 3.0 gives Integer 3, 3.5 gives Double 3.5, 3e10 stays a Double as it is too big
                // for an int; Integer.MIN_VALUE also stays a Double, as the bound is MAX_VALUE for
                // both signs.
                return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) Integer.valueOf((int) d) : (Object) Double.valueOf(d);
            case STRING:
                String s = cell.getStringCellValue();
                // An empty string counts as an empty cell, so no cell is made for it.
                return s.length() == 0 ? null : s;
            case BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            // BLANK, ERROR and any other type give null.
            default:
                return null;
        }
    }

    /**
     * @return the bytes of the first file part of the request's multipart/form-data body
     */
    private static byte[] readUploadedFile(HttpServletRequest req) throws IOException {
        String type = req.getContentType();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("The request has no multipart body.");
        }
        // A type of multipart/form-data; boundary="abc"; charset=UTF-8 gives abc: the text after
        // boundary= up to the next semicolon, trimmed, with quotes taken out.
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] body = Utils.inputStream2Bytes(req.getInputStream());
        // Every part after the first starts on a new line: CRLF, then "--" and the boundary.
        // ISO-8859-1 makes each character one byte.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may stand at the very start, with no line break before it
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int contentStart = indexOf(body, headEnd, start);
            // The content runs up to the next delimiter; the CRLF in front of the delimiter is not
            // part of it.
            int end = contentStart < 0 ? -1 : indexOf(body, delimiter, contentStart);
            if (end < 0) {
                // A part with no end to its head or content ends the search, and the request
                // counts as having no file.
                break;
            }
            // Read as UTF-8, so a head with UTF-8 in it still shows filename=.
            String head = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            if (head.contains("filename=")) {
                return Arrays.copyOfRange(body, contentStart + headEnd.length, end);
            }
            // Steps past the CRLF, so start lands on the "--" of the next delimiter, as the first
            // one did.
            start = end + 2;
        }
        throw new IllegalArgumentException("The request has no file.");
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        // A byte-by-byte search from from; where part is longer than the rest of data the loop
        // doesn't run and -1 comes back.
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
