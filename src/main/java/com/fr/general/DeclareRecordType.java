package com.fr.general;

/**
 * A kind of work the log records: executing, writing out, exporting or printing a template, with
 * its code and the name it is recorded and exported under (an image export's name is the image
 * format, e.g. "png").
 */
public class DeclareRecordType {

    /**
     * Codes go in groups of tens: 1–2 execution, 10–23 export, 30–31 print, 40–41 web writing.
     * Codes already written to the log must keep their meaning, so existing ones are not
     * renumbered.
     */
    public static final DeclareRecordType EXECUTE_TYPE_PAGE = new DeclareRecordType((short) 1, "page");
    public static final DeclareRecordType EXECUTE_TYPE_WRITE = new DeclareRecordType((short) 2, "write");

    public static final DeclareRecordType EXPORT_TYPE_PDF = new DeclareRecordType((short) 10, "pdf");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_ORIGINAL = new DeclareRecordType((short) 11, "excel_original");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_PAGE = new DeclareRecordType((short) 12, "excel_page");
    public static final DeclareRecordType EXPORT_TYPE_WORD = new DeclareRecordType((short) 13, "word");
    public static final DeclareRecordType EXPORT_TYPE_SVG = new DeclareRecordType((short) 14, "svg");
    public static final DeclareRecordType EXPORT_TYPE_CSV = new DeclareRecordType((short) 15, "csv");
    public static final DeclareRecordType EXPORT_TYPE_TEXT = new DeclareRecordType((short) 16, "text");
    public static final DeclareRecordType EXPORT_TYPE_CPT = new DeclareRecordType((short) 17, "cpt");
    public static final DeclareRecordType EXPORT_TYPE_HTML = new DeclareRecordType((short) 18, "html");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_PNG = new DeclareRecordType((short) 19, "png");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_JPG = new DeclareRecordType((short) 20, "jpg");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_GIF = new DeclareRecordType((short) 21, "gif");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_BMP = new DeclareRecordType((short) 22, "bmp");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_WBMP = new DeclareRecordType((short) 23, "wbmp");

    public static final DeclareRecordType PRINT_TYPE_PDF = new DeclareRecordType((short) 30, "print_pdf");
    public static final DeclareRecordType PRINT_TYPE_FLASH = new DeclareRecordType((short) 31, "print_flash");

    public static final DeclareRecordType WEB_WRITE_TYPE_PAGE = new DeclareRecordType((short) 40, "web_write_page");
    public static final DeclareRecordType WEB_WRITE_TYPE_WRITE = new DeclareRecordType((short) 41, "web_write_write");

    /**
     * The code is a short, so it must fit within -32768..32767.
     */
    private final short type;
    private final String typeString;

    /**
     * The constructor is public and no code is checked for uniqueness. With no equals, two
     * instances with the same code are still different objects, so compare by getType().
     */
    public DeclareRecordType(short type, String typeString) {
        this.type = type;
        this.typeString = typeString;
    }

    public short getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }
}
