package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.CacheWebSource;
import com.fr.data.TableDataSource;
import com.fr.general.FRLogger;
import com.fr.general.LogDuration;
import com.fr.general.data.DataModel;
import com.fr.performance.PerformanceManager;
import com.fr.performance.status.ReportStatus;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session of the web answers: a template a user views, fills in or prints, with the values of
 * its parameters and the attributes the requests of the session keep on it. The session makes its
 * own id; it times out when no request came for the server's session dead time, unless it is
 * computing.
 */
public abstract class SessionIDInfor implements SessionProvider, LogDuration, Serializable {

    /** The address the session was opened from. */
    protected String remoteAddress;
    /** The title of the session's page, null where it is made from the template. */
    protected String webTitle;
    /** The path of the template under the reportlets folder. */
    protected String bookPath;
    /** The browser (or device) the session was opened with. */
    protected String browser;

    /**
     * Final and random, so the id never changes for the life of the session.
     */
    private final String sessionID = UUID.randomUUID().toString();
    /**
     * Volatile: the session's request threads write it, and the sweep thread reads it without a
     * lock.
     */
    private volatile long lastTime = System.currentTimeMillis();
    private SessionParaMap<Object> parameters = new SessionParaMap<Object>();
    /**
     * Requests of one session may set and get attributes from several threads at once.
     */
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());
    private Parameter[] cachedTemplateParas;
    /**
     * Volatile, because isTimeout reads it from other threads. A session starts COMPLETE, so it
     * can time out before it ever computes.
     */
    private volatile ReportStatus status = ReportStatus.COMPLETE;
    /**
     * Only meaningful while the status is EXECUTING.
     */
    private long executeStart;
    private Long performanceInfo;
    private final Map<String, List<DataModel>> dataModels = new HashMap<String, List<DataModel>>();

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Notes that a request of the session came now.
     */
    public void updateTime() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * @return true where no request came for the server's session dead time and nothing is being computed
     */
    public boolean isTimeout() {
        // A session that is EXECUTING never times out, however long it runs. For example, with a
        // dead time of 1800000 ms, a COMPLETE session whose last request came 31 minutes ago times
        // out.
        return status != ReportStatus.EXECUTING
                && System.currentTimeMillis() - lastTime > ConfigManager.getInstance().getSessionDeadTime();
    }

    /**
     * Takes the parameters the session was opened with as parameters a request brought.
     */
    public synchronized void applySessionIDInforParameters(Map map) {
        if (map != null) {
            // Every name is recorded as brought by a request. A value replaces an earlier one of
            // the same name, whatever its case.
            parameters.putAll(map);
        }
    }

    /**
     * @return the parameters of the session itself, to be changed and put back with {@link #putAllPara}
     */
    protected synchronized SessionParaMap<Object> getAllSessionPara() {
        // This is the live map, not a copy, so changes to it show in the session at once.
        return parameters;
    }

    protected synchronized void putAllPara(SessionParaMap<Object> paraMap) {
        // Replaces the whole map, together with its record of which names a request brought.
        parameters = paraMap;
    }

    /**
     * @return the value of the session's parameter of the name, whatever its case; null where there is none
     */
    public synchronized Object getParameterValue(String name) {
        return parameters.get(name);
    }

    /**
     * @return a copy of the parameters the template is executed with: those of the session but the
     * engine's own, named like "__pi__"
     */
    public synchronized Map getParameterMap4Execute() {
        Map<String, Object> map = CalculatorMap.createEmptyMap();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String name = entry.getKey();
            // Only names longer than 4 characters are dropped. "__pi__" is left out, while "____"
            // and "__a" are kept.
            if (!(name.length() > 4 && name.startsWith("__") && name.endsWith("__"))) {
                map.put(name, entry.getValue());
            }
        }
        return map;
    }

    /**
     * @return the parameters the template is executed with, ordered by name, so that the same
     * parameters always read the same (in logs)
     */
    public Map getParameterMap4Execute4Consisent() {
        // Goes through the synchronized copy, so this needs no lock of its own.
        return new TreeMap(getParameterMap4Execute());
    }

    /**
     * @return a copy of all the parameters of the session
     */
    public synchronized Map getParameterMap4ExecuteAll() {
        return CalculatorMap.create(parameters);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * @return the attribute kept under the key, null where there is none
     */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * @return the template's parameters as read once, null before
     */
    protected Parameter[] getCachedTemplateParas() {
        return cachedTemplateParas;
    }

    protected void setCachedTemplateParas(Parameter[] parameters) {
        this.cachedTemplateParas = parameters;
    }

    /**
     * Notes where the computation of the session's report stands; when one ends, how long it took
     * is kept as the session's performance information and recorded.
     */
    protected void setStatus(ReportStatus status) {
        // Entering EXECUTING starts the clock. Leaving it for any other status keeps the duration:
        // started at 1000 and set COMPLETE at 4500 gives 3500 ms. EXECUTING twice in a row
        // restarts the clock and records nothing.
        if (status == ReportStatus.EXECUTING) {
            executeStart = System.currentTimeMillis();
        } else if (this.status == ReportStatus.EXECUTING) {
            setPerformanceInfo(System.currentTimeMillis() - executeStart);
            // Recorded after setPerformanceInfo, so the recorder gets the new duration.
            PerformanceManager.getRecorder().recordCalculateTime(performanceInfo);
        }
        // Set last, so isTimeout keeps seeing EXECUTING until the duration is kept.
        this.status = status;
    }

    /**
     * @param info the milliseconds the last computation of the session took, null for none
     */
    public void setPerformanceInfo(Long info) {
        this.performanceInfo = info;
    }

    /**
     * @return the milliseconds the last computation of the session took, null where none is kept
     */
    public Long getPerformanceInfo() {
        return performanceInfo;
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * @return the title of the session's page
     */
    public abstract String getWebTitle();

    /**
     * @return where the session's calculations find data sets
     */
    public abstract TableDataSource getTableDataSource();

    /**
     * @param cellElement the cell, e.g. "B3", of the sheet the request names ("sheetIndex")
     * @return the value of the cell of the session's template
     */
    public abstract Object initCellElementValue(HttpServletRequest request, String cellElement);

    /**
     * @return a calculator with the session's parameters, the names the session resolves itself
     * and its data sets
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator calculator = Calculator.createCalculator();
        // The parameters are copied now. Changes made to them later do not reach this calculator.
        calculator.pushNameSpace(nameSpace());
        calculator.setAttribute(TableDataSource.KEY, getTableDataSource());
        return calculator;
    }

    /**
     * @return the names the open session of the id knows, as {@link #createSessionCalculator}
     * gives them; none where no session of the id is open
     */
    public static NameSpace asNameSpace(String sessionID) {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        // The cast picks the Map overload. The lookup counts as a use of the session and closes it
        // if it timed out.
        return session == null ? ParameterMapNameSpace.create((Map) null) : session.nameSpace();
    }

    /**
     * @return the names the session resolves itself, then its parameters as they are now
     */
    private NameSpace nameSpace() {
        // A copy of the parameters at this moment, taken once for the life of the returned name
        // space.
        final NameSpace parameterSpace = ParameterMapNameSpace.create(getParameterMap4Execute());
        return new NameSpace() {
            public Object getVariable(Object var, CalculatorProvider provider) {
                Object value = resolveVariable(var, provider);
                // The session's own names win over parameters of the same name. A name it resolves
                // to null falls through to the parameters.
                return value != null ? value : parameterSpace.getVariable(var, provider);
            }
        };
    }

    /**
     * @return the value of a name of a formula that the session itself knows, null for another
     */
    protected abstract Object resolveVariable(Object var, CalculatorProvider calculatorProvider);

    /**
     * Keeps the data model (of a chart the session drew) till {@link #clearAttachmentsAndChartMap}
     * lets go of it; models put under the same key are all kept.
     */
    public void putDataModelToCache(String key, DataModel dataModel) {
        // The same lock as clearAttachmentsAndChartMap, so a model is never added while the models
        // are being released.
        synchronized (dataModels) {
            List<DataModel> models = dataModels.get(key);
            if (models == null) {
                models = new ArrayList<DataModel>();
                dataModels.put(key, models);
            }
            models.add(dataModel);
        }
    }

    /**
     * Lets go of what the session's pages showed besides their cells: the data models of its
     * charts, and the sources its pages drew charts from.
     */
    public void clearAttachmentsAndChartMap() {
        synchronized (dataModels) {
            for (List<DataModel> models : dataModels.values()) {
                for (DataModel model : models) {
                    try {
                        // A failing release is logged, and the other models are still released and
                        // the map still cleared.
                        model.release();
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }
            dataModels.clear();
        }
        // Done outside the lock on the models.
        CacheWebSource.clear(sessionID);
    }

    /**
     * Lets go of what the session holds, when it is closed.
     */
    public abstract void release();
}
