package com.fr.write.web.excel;

import com.fr.data.impl.NameDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the Excel-submit tasks in the demo database (the "FRDemo" connection), in a table made
 * where it is not there yet.
 */
public class ExcelSubmitTaskDAO {

    private static final String TABLE = "FR_EXCEL_SUBMIT_TASK";
    /**
     * read takes the columns by position, so this order must stay as it is.
     */
    private static final String COLUMNS = "ID, NAME, REPORT_PATH, CREATE_TIME, SUBMIT_TIME";
    private static final ExcelSubmitTaskDAO INSTANCE = new ExcelSubmitTaskDAO();

    private ExcelSubmitTaskDAO() {
    }

    public static ExcelSubmitTaskDAO getInstance() {
        return INSTANCE;
    }

    private Connection connect() throws Exception {
        // Each call opens a connection of its own, and the caller closes it.
        Connection conn = new NameDatabaseConnection("FRDemo").createConnection();
        try (Statement statement = conn.createStatement()) {
            // IF NOT EXISTS makes this do nothing where the table is there, so it can run on every
            // connect.
            statement.execute("CREATE TABLE IF NOT EXISTS " + TABLE + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY,"
                    + " NAME VARCHAR(200) NOT NULL, REPORT_PATH VARCHAR(1000) NOT NULL, CREATE_TIME TIMESTAMP,"
                    + " SUBMIT_TIME TIMESTAMP)");
        } catch (Exception e) {
            // The caller never gets the connection where this fails, so it is closed here before
            // the error goes on.
            conn.close();
            throw e;
        }
        return conn;
    }

    /**
     * Adds the task; it takes the id the table gives it.
     */
    public void save(ExcelSubmitTask task) throws Exception {
        // SUBMIT_TIME stays null until updateSubmitTime sets it; the ID comes from AUTO_INCREMENT.
        try (Connection conn = connect();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO " + TABLE
                     + " (NAME, REPORT_PATH, CREATE_TIME) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, task.getName());
            ps.setString(2, task.getReportPath());
            ps.setTimestamp(3, toTimestamp(task.getCreateTime()));
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // Where no key comes back, the task keeps the id it had, -1 for a new one.
                if (keys.next()) {
                    task.setId(keys.getLong(1));
                }
            }
        }
    }

    /**
     * @return the tasks in the order they were added
     */
    public List findAll() throws Exception {
        List tasks = new ArrayList();
        try (Connection conn = connect();
             PreparedStatement ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY ID");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                tasks.add(read(rs));
            }
        }
        return tasks;
    }

    /**
     * @return the task of the id, null where there is none
     */
    public ExcelSubmitTask findByID(long id) throws Exception {
        try (Connection conn = connect();
             PreparedStatement ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE ID = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // ID is the primary key, so at most one row matches.
                return rs.next() ? read(rs) : null;
            }
        }
    }

    /**
     * @return true where a task of the id was there and is deleted
     */
    public boolean deleteByID(long id) throws Exception {
        try (Connection conn = connect();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM " + TABLE + " WHERE ID = ?")) {
            ps.setLong(1, id);
            // No row deleted means no task had the id.
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * Records when the task was last submitted.
     */
    public void updateSubmitTime(long id, Date time) throws Exception {
        try (Connection conn = connect();
             PreparedStatement ps = conn.prepareStatement("UPDATE " + TABLE + " SET SUBMIT_TIME = ? WHERE ID = ?")) {
            ps.setTimestamp(1, toTimestamp(time));
            ps.setLong(2, id);
            // An id with no task changes no row and throws nothing.
            ps.executeUpdate();
        }
    }

    private static ExcelSubmitTask read(ResultSet rs) throws Exception {
        ExcelSubmitTask task = new ExcelSubmitTask();
        // Columns by position: 1 to 5 follow the order of COLUMNS.
        task.setId(rs.getLong(1));
        task.setName(rs.getString(2));
        task.setReportPath(rs.getString(3));
        task.setCreateTime(rs.getTimestamp(4));
        task.setSubmitTime(rs.getTimestamp(5));
        return task;
    }

    private static Timestamp toTimestamp(Date date) {
        // null goes through as null and is stored as SQL NULL.
        return date == null ? null : new Timestamp(date.getTime());
    }
}
