package com.fr.write.web.excel;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Date;

/**
 * A task of submitting Excel files through a write template: its name, the template (a path
 * under reportlets/), when it was made and when it was last submitted.
 */
public class ExcelSubmitTask {

    /**
     * Stays -1 until the task is saved and takes the id the table gives it.
     */
    private long id = -1;
    private String name;
    private String reportPath;
    private Date createTime;
    private Date submitTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * @return the task for the page: id, name, reportPath, createTime and submitTime (milliseconds,
     * absent where it was never submitted)
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("reportPath", reportPath);
        // Dates go as milliseconds since the epoch; a null date leaves its key out rather than
        // putting null.
        if (createTime != null) {
            jo.put("createTime", createTime.getTime());
        }
        if (submitTime != null) {
            jo.put("submitTime", submitTime.getTime());
        }
        return jo;
    }
}
