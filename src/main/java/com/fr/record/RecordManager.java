package com.fr.record;

import com.fr.data.impl.Connection;
import com.fr.general.DateUtils;
import com.fr.stable.StringUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The log records the server keeps, in the records table of the demo database (see
 * {@link RecordConnection}). A record is found by its kind, a text in its message or template and
 * the time it was made; a filter left null takes in every record.
 */
public class RecordManager {

    /** The kinds of record the log manager tells apart. */
    public static final String[] KINDS = {"exe", "exp", "prt", DBRecord.ERROR, DBRecord.JS};

    /**
     * The order in which read() takes the values; keep the two lists the same.
     */
    private static final String COLUMNS = "ID, KIND, LOGTIME, LOGLEVEL, TEMPLATE, MESSAGE, DETAIL";

    /**
     * Every call opens a connection of its own and closes it; none is held between calls.
     */
    private final Connection database = new RecordConnection();

    /**
     * Keeps the record.
     *
     * @throws Exception where the records table can't be reached
     */
    public void recordInfo(DBRecord record) throws Exception {
        // ID is left out of the insert, so the table's auto-increment numbers the row.
        try (java.sql.Connection conn = database.createConnection();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO " + RecordConnection.TABLE
                     + " (KIND, LOGTIME, LOGLEVEL, TEMPLATE, MESSAGE, DETAIL) VALUES (?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, record.getKind());
            ps.setTimestamp(2, new Timestamp(record.getTime().getTime()));
            ps.setString(3, record.getLevel());
            ps.setString(4, record.getTemplate());
            ps.setString(5, record.getMessage());
            ps.setString(6, record.getDetail());
            ps.executeUpdate();
        }
    }

    /**
     * @return true where the records table can be reached, so that records are kept
     */
    public boolean isOK() {
        // Opening a connection also makes the table, so true means records can be written to it.
        try (java.sql.Connection conn = database.createConnection()) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param start the index of the first record to give, 0 for the latest
     * @param count the most records to give
     * @return the records that fit, the latest first
     */
    public List<DBRecord> getRecords(String kind, String text, Date from, Date to, int start, int count) throws Exception {
        List<Object> values = new ArrayList<Object>();
        // Ordering by ID gives the latest records first, as the auto-increment ids rise with each
        // insert.
        String sql = "SELECT " + COLUMNS + " FROM " + RecordConnection.TABLE + where(kind, text, from, to, values)
                + " ORDER BY ID DESC LIMIT ? OFFSET ?";
        // The limit and offset placeholders end the statement, so their values go after the ones
        // where() added.
        values.add(count);
        values.add(start);
        List<DBRecord> records = new ArrayList<DBRecord>();
        try (java.sql.Connection conn = database.createConnection();
             ResultSet rs = query(conn, sql, values)) {
            while (rs.next()) {
                records.add(read(rs));
            }
        }
        return records;
    }

    /**
     * @return how many records fit
     */
    public int getRecordCount(String kind, String text, Date from, Date to) throws Exception {
        List<Object> values = new ArrayList<Object>();
        String sql = "SELECT COUNT(*) FROM " + RecordConnection.TABLE + where(kind, text, from, to, values);
        try (java.sql.Connection conn = database.createConnection();
             ResultSet rs = query(conn, sql, values)) {
            // COUNT(*) always gives exactly one row, even when no record fits.
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * @return the record of the id, null where there is none
     */
    public DBRecord getRecord(long id) throws Exception {
        List<Object> values = new ArrayList<Object>();
        values.add(id);
        try (java.sql.Connection conn = database.createConnection();
             ResultSet rs = query(conn, "SELECT " + COLUMNS + " FROM " + RecordConnection.TABLE + " WHERE ID = ?", values)) {
            return rs.next() ? read(rs) : null;
        }
    }

    /**
     * @return the number of records of each kind made in the time, every kind of {@link #KINDS}
     * first (0 where it has none), then any other kind the table holds
     */
    public Map<String, Integer> countByKind(Date from, Date to) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        // Each known kind is put in first with 0, so every one shows in this order even with no
        // records. Kinds found only later follow them.
        for (String kind : KINDS) {
            counts.put(kind, 0);
        }
        List<Object> values = new ArrayList<Object>();
        String sql = "SELECT KIND, COUNT(*) FROM " + RecordConnection.TABLE + where(null, null, from, to, values)
                + " GROUP BY KIND";
        try (java.sql.Connection conn = database.createConnection();
             ResultSet rs = query(conn, sql, values)) {
            while (rs.next()) {
                // For a known kind, put replaces the value and the kind keeps its place in the
                // map.
                counts.put(rs.getString(1), rs.getInt(2));
            }
        }
        return counts;
    }

    /**
     * @return the number of records of the kind (all kinds for null) made on each day of the time
     * that has any, by the day as "yyyy-MM-dd", in the order of the days
     */
    public Map<String, Integer> countByDay(String kind, Date from, Date to) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        List<Object> values = new ArrayList<Object>();
        // A day without records gets no entry, so the days in the map need not be consecutive.
        String sql = "SELECT CAST(LOGTIME AS DATE) AS LOGDAY, COUNT(*) FROM " + RecordConnection.TABLE
                + where(kind, null, from, to, values) + " GROUP BY LOGDAY ORDER BY LOGDAY";
        try (java.sql.Connection conn = database.createConnection();
             ResultSet rs = query(conn, sql, values)) {
            while (rs.next()) {
                counts.put(DateUtils.getDate2Str("yyyy-MM-dd", rs.getDate(1)), rs.getInt(2));
            }
        }
        return counts;
    }

    private static String where(String kind, String text, Date from, Date to, List<Object> values) {
        // "1 = 1" lets every filter start with AND. Values are added in the order of the
        // placeholders they fill.
        StringBuilder sb = new StringBuilder(" WHERE 1 = 1");
        if (StringUtils.isNotEmpty(kind)) {
            sb.append(" AND KIND = ?");
            values.add(kind);
        }
        if (StringUtils.isNotEmpty(text)) {
            // Both sides are lower-cased, so the search ignores case. A null message or template
            // does not keep a record from matching on the other.
            sb.append(" AND (LOCATE(?, LOWER(MESSAGE)) > 0 OR LOCATE(?, LOWER(TEMPLATE)) > 0)");
            values.add(text.toLowerCase());
            values.add(text.toLowerCase());
        }
        if (from != null) {
            // Both ends of the time range are inclusive.
            sb.append(" AND LOGTIME >= ?");
            values.add(new Timestamp(from.getTime()));
        }
        if (to != null) {
            sb.append(" AND LOGTIME <= ?");
            values.add(new Timestamp(to.getTime()));
        }
        return sb.toString();
    }

    /**
     * The statement closes together with its result set, so callers close only the result set and
     * the connection.
     */
    private static ResultSet query(java.sql.Connection conn, String sql, List<Object> values) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            // JDBC placeholders count from 1.
            ps.setObject(i + 1, values.get(i));
        }
        ps.closeOnCompletion();
        return ps.executeQuery();
    }

    private static DBRecord read(ResultSet rs) throws Exception {
        return new DBRecord(rs.getLong(1), rs.getString(2), rs.getTimestamp(3), rs.getString(4), rs.getString(5),
                rs.getString(6), rs.getString(7));
    }
}
