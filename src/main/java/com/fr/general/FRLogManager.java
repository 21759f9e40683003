package com.fr.general;

import com.fr.stable.StringUtils;

import java.util.Map;

/**
 * What the current thread works at, so that what is logged meanwhile is recorded with it: the
 * session it works for, and the execution or export of a template it declared, which gathers the
 * SQL the work runs.
 */
public class FRLogManager {

    /**
     * Each thread holds its own session; a thread that is reused keeps the last one set until
     * releaseSession removes it.
     */
    private static final ThreadLocal<LogDuration> SESSION = new ThreadLocal<LogDuration>();
    private static final ThreadLocal<Declaration> DECLARATION = new ThreadLocal<Declaration>();

    private FRLogManager() {
    }

    public static void setSession(LogDuration session) {
        SESSION.set(session);
    }

    /**
     * @return the session the current thread works for, null where it works for none
     */
    public static LogDuration getSession() {
        return SESSION.get();
    }

    public static void releaseSession() {
        SESSION.remove();
    }

    /**
     * Declares that the thread executes a template till {@link #declareExecuteEnd}.
     *
     * @param sessionID the session (or template) executed
     */
    public static void declareExecuteStart(String sessionID, String paraString, DeclareRecordType type) {
        declareStart("execution", sessionID, paraString, type);
    }

    public static void declareExecuteEnd() {
        declareEnd();
    }

    /**
     * Declares that the thread exports a template till {@link #declareExportEnd}.
     */
    public static void declareExportStart(String resource, String paraString, DeclareRecordType type) {
        declareStart("export", resource, paraString, type);
    }

    public static void declareExportEnd() {
        declareEnd();
    }

    /**
     * Declares that the thread reads a resource (a template file) till {@link #declareResourceReadEnd}.
     */
    public static void declareResourceReadStart(String resource) {
        // A read has no type and no parameters, so its text is just "read of" and the resource.
        declareStart("read", resource, "", null);
    }

    public static void declareResourceReadEnd() {
        declareEnd();
    }

    /**
     * Declares that the thread writes a page of the template out for the web till
     * {@link #declareWebWriteEnd}, with the parameters it was executed with.
     */
    public static void declareWebWriteStart(String resource, Map parameters, DeclareRecordType type) {
        // Null parameters give "", which toString leaves out.
        declareStart("web_write", resource, parameters == null ? "" : parameters.toString(), type);
    }

    public static void declareWebWriteEnd() {
        declareEnd();
    }

    /**
     * Notes an SQL statement the declared work runs; nothing is noted where no work is declared.
     */
    public static void declareSQL(String sql) {
        Declaration declaration = DECLARATION.get();
        if (declaration != null) {
            // A newline goes between statements, none before the first.
            declaration.sql.append(declaration.sql.length() == 0 ? "" : "\n").append(sql);
        }
    }

    /**
     * @return the SQL statements the declared work ran so far, one a line; "" where it ran none or
     * no work is declared
     */
    public static String getDeclareSQLContent() {
        Declaration declaration = DECLARATION.get();
        return declaration == null ? "" : declaration.sql.toString();
    }

    /**
     * @return the failure as a {@link LogPackedException} that tells the work declared when it came
     * (one already packed as it is)
     */
    public static RuntimeException createLogPackedException(Exception e) {
        // A packed failure passes through unchanged, so rethrowing it through nested work does not
        // prefix the declaration twice.
        if (e instanceof LogPackedException) {
            return (LogPackedException) e;
        }
        Declaration declaration = DECLARATION.get();
        // E.g. "export of demo.cpt: " followed by the message. A failure without a message gives
        // "null" after the colon.
        return new LogPackedException(declaration == null ? e.getMessage() : declaration + ": " + e.getMessage(), e);
    }

    private static void declareStart(String work, String name, String paraString, DeclareRecordType type) {
        // Each declaration keeps the one it was started in, so declarations nest as a stack and
        // only the innermost is current.
        DECLARATION.set(new Declaration(work, name, paraString, type, DECLARATION.get()));
    }

    /**
     * Ends the work declared last; the work it was declared in, if any, goes on.
     */
    private static void declareEnd() {
        Declaration declaration = DECLARATION.get();
        // With nothing declared, or the outermost work ending, the value is removed rather than
        // set. Ending with nothing declared does nothing.
        if (declaration == null || declaration.outer == null) {
            DECLARATION.remove();
        } else {
            DECLARATION.set(declaration.outer);
        }
    }

    /**
     * A failure of declared work, with what the work was.
     */
    public static class LogPackedException extends RuntimeException {

        public LogPackedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static class Declaration {

        private final String work;
        private final String name;
        private final String paraString;
        private final DeclareRecordType type;
        private final Declaration outer;
        /**
         * The SQL belongs to this declaration alone. An outer declaration does not see what an
         * inner one runs, and that SQL is dropped when the inner work ends.
         */
        private final StringBuilder sql = new StringBuilder();

        Declaration(String work, String name, String paraString, DeclareRecordType type, Declaration outer) {
            this.work = work;
            this.name = name;
            this.paraString = paraString;
            this.type = type;
            this.outer = outer;
        }

        /**
         * @return e.g. "pdf export of demo.cpt (customer=Mei Chen)"
         */
        public String toString() {
            // Type and parameters are left out where absent, e.g. "execution of demo.cpt".
            return (type == null ? "" : type.getTypeString() + " ") + work + " of " + name
                    + (StringUtils.isEmpty(paraString) ? "" : " (" + paraString + ")");
        }
    }
}
