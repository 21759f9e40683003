package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;

/**
 * A submit job that writes to a database in turn: it runs its DB manipulation on the connection
 * the submit holds open for that database (in the same transaction), else on a new one.
 */
public class DMLConfigJob implements SubmitJob {

    private DBManipulation dbManipulation = new DBManipulation();
    /**
     * Transient, so the last feedback is not kept when the job is serialized.
     */
    private transient DBFeedback feedback;

    public DMLConfigJob() {
    }

    public DMLConfigJob(DBManipulation dbManipulation) {
        this.dbManipulation = dbManipulation;
    }

    /**
     * @return what the last run wrote
     */
    public DBFeedback getFeedback() {
        return feedback;
    }

    public void doJob(Calculator calculator) throws Exception {
        // The connection is found by the database name the calculator works out, so jobs on one
        // database share the submit's transaction.
        Connection conn = calculator.getConnection(dbManipulation.getDBName(calculator));
        // Replaced on every run, so it holds only what the last run wrote.
        feedback = conn == null ? DBCommitWrapper.commit2dbAndFeedback(calculator, dbManipulation)
                : DBCommitWrapper.commit2dbAndFeedback(calculator, dbManipulation, conn);
    }

    public void readXML(XMLableReader reader) {
        dbManipulation.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        dbManipulation.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        DMLConfigJob clone = (DMLConfigJob) super.clone();
        // The manipulation is cloned too, so reading XML into the clone leaves the original
        // unchanged.
        clone.dbManipulation = (DBManipulation) dbManipulation.clone();
        return clone;
    }
}
