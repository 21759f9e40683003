package com.fr.record;

import com.fr.general.DateUtils;
import com.fr.json.JSONObject;

import java.util.Date;

/**
 * One log record the server keeps: its kind (exe, exp, prt, err, js), when it was made, its level,
 * the template it concerns, its message and, where there is more to tell, its detail (an error's
 * stack trace).
 */
public class DBRecord {

    /**
     * The kinds of the error and script records; the kinds exe, exp and prt are declared on their
     * own record classes.
     */
    public static final String ERROR = "err";
    public static final String JS = "js";

    private long id;
    private String kind;
    private Date time;
    private String level;
    private String template;
    private String message;
    private String detail;

    /**
     * A new record, made now.
     */
    public DBRecord(String kind, String level, String template, String message, String detail) {
        // The id stays 0 until the store numbers the record. The insert in RecordManager never
        // writes it, so the table numbers the row itself.
        this(0, kind, new Date(), level, template, message, detail);
    }

    /**
     * A record as it is kept, with the id the store gave it.
     */
    public DBRecord(long id, String kind, Date time, String level, String template, String message, String detail) {
        this.id = id;
        this.kind = kind;
        this.time = time;
        this.level = level;
        this.template = template;
        this.message = message;
        this.detail = detail;
    }

    public long getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public Date getTime() {
        return time;
    }

    public String getLevel() {
        return level;
    }

    public String getTemplate() {
        return template;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * @param withDetail true to put in the detail as well
     * @return the record as JSON, its time as "yyyy-MM-dd HH:mm:ss"
     */
    public JSONObject createJSONObject(boolean withDetail) throws Exception {
        // The detail is written only when asked for. Without it the JSON has no "detail" key at
        // all, rather than a null one.
        JSONObject jo = JSONObject.create().put("id", id).put("kind", kind)
                .put("time", DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", time)).put("level", level)
                .put("template", template).put("message", message);
        return withDetail ? jo.put("detail", detail) : jo;
    }
}
