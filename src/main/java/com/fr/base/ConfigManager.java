package com.fr.base;

import com.fr.base.entity.BBSAttr;
import com.fr.base.entity.LoginTypeKey;
import com.fr.base.regist.LicenceAuthorizeConfig;
import com.fr.cluster.rpc.RPC;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.sync.PrepareCallback;
import com.fr.cluster.sync.Sync;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.FRLogger;
import com.fr.general.LogConfig;
import com.fr.general.ManagerFactory;
import com.fr.general.env.EnvContext;
import com.fr.general.env.EnvListenerAdaptor;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class represents preferences that apply to the whole server.
 */
public class ConfigManager extends XMLFileManager implements ConfigProvider, ConfigManagerProvider {
    /**
     * 5 minutes in milliseconds: 5 * 60 * 1000 = 300000. It is the default for both the session
     * check interval and the session dead time.
     */
    private final static long DEFAULT_CHECK_TIME = 5 * 60 * 1000L;
    private static final String CONFIG_FILE_NAME = "config.xml";
    private static volatile ConfigManagerProvider configManager = null;
    private static volatile boolean loading = false;

    static {
        // The listener is registered with Integer.MAX_VALUE as its argument. After each sign-in to
        // an environment the cached instance is dropped, so the next getProviderInstance call
        // rebuilds it from that environment's config.xml.
        EnvContext.listen(new EnvListenerAdaptor(Integer.MAX_VALUE) {

            @Override
            public void afterSignIn() {
                envChanged();
            }
        });

        // When cluster sync delivers a config.xml object, it replaces the cached instance
        // directly, without reading from disk. The cast assumes the delivered object is a
        // ConfigManager.
        Sync.register(CONFIG_FILE_NAME, new PrepareCallback() {
            @Override
            public void done(Object obj) {
                configManager = (ConfigManager) obj;
            }
        });
    }

    public static ConfigManager getInstance() {
        return (ConfigManager) getProviderInstance();
    }

    public static ConfigManagerProvider getProviderInstance() {
        // Double-checked lazy creation. The field is volatile so that a thread passing the outer
        // check sees a fully published instance. envChanged and the Sync callback can reset or
        // replace it at any time, so callers should not cache the result across an environment
        // sign-in.
        if (configManager == null || loading) {
            synchronized (ConfigManager.class) {
                if (configManager == null) {
                    loading = true;
                    try {
                        // On a cluster member the field now holds an RPC proxy to the main service
                        // node. It returns at once, so the member never reads any file locally and
                        // every call goes to the leader's copy.
                        if (isClusterMember()) {
                            return configManager;
                        }

                        // Runs only on the leader or a standalone node, because isClusterMember has
                        // already created a fresh local instance there. A false result means
                        // config.xml could not be read, so the older ReportServerParameter.rxml
                        // resource is read into the same instance instead.
                        if (!configManager.readXMLFile()) {
                            compatibleOldVersion();
                        }
                    } finally {
                        loading = false;
                    }
                }
            }
        }
        return configManager;
    }

    /**
     * Picks the instance by cluster role. The leader creates a local manager and exposes it as an
     * RPC skeleton so members can reach it. A member gets a proxy to the main service IP. Any
     * other state is a plain local manager. It returns true only for a member, which tells the
     * caller to skip file loading.
     */
    private static synchronized boolean isClusterMember() {
        switch (ClusterHelperFactory.getProvider().getClusterState()) {
            case LEADER:
                configManager = new ConfigManager();
                RPC.registerSkeleton(configManager);
                return false;
            case MEMBER:
                final String serviceIP = ClusterHelperFactory.getProvider().getMainServiceIP();
                configManager = (ConfigManagerProvider) RPC.getProxy(ConfigManager.class, serviceIP);
                return true;
            default:
                configManager = new ConfigManager();
                return false;
        }
    }

    private static void compatibleOldVersion() {
        InputStream in = FRContext.getResourceStream("ReportServerParameter.rxml");
        if (in != null) {
            try {
                XMLTools.readInputStreamXML(configManager, in);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private static synchronized void envChanged() {
        configManager = null;
    }

    @Override
    public void readFromInputStream(InputStream in) throws Exception {
        // Parses into a new instance and leaves the current one untouched, so a parse failure
        // throws before anything is swapped. Only after a successful read is the new object
        // published, registered and written back.
        ConfigManager mgr = new ConfigManager();
        XMLTools.readInputStreamXML(mgr, in);
        configManager = mgr;
        // 注册新读出的配置, 再写回资源
        ManagerFactory.registerConfigProvider(mgr);
        // Writes the instance that was just published. Because registration happens first, the
        // resource writer and other readers of the registered provider see the same object.
        FRContext.getCurrentEnv().writeResource(configManager);
    }

    private ConfigManager() {
    }

    public String fileName() {
        return CONFIG_FILE_NAME;
    }

    public boolean isFitPaper() {
        return printAttr.isFlashFitPaper();
    }

    public void setFitPaper(boolean fitPaper) {
        printAttr.setFlashFitPaper(fitPaper);
    }

    /**
     * 是否启用eval的"."穿透.
     *
     * @return 启用穿透返回false
     */
    public boolean isRemoteEvalLimited() {
        return remoteEvalLimited;
    }

    public void setRemoteEvalLimited(boolean remoteEvalLimited) {
        this.remoteEvalLimited = remoteEvalLimited;
    }

    /**
     * Returns server charset preference.
     *
     * @return character set
     */
    public String getServerCharset() {
        // Lazily falls back to a charset chosen from the current locale. The chosen value is then
        // kept, so later locale changes do not affect it.
        if (this.serverCharset == null)
            this.serverCharset = getDefaultBrowserCharset();
        return serverCharset;
    }

    /**
     * Sets server charset preference.
     *
     * @param serverCharset The Charset
     */
    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }


    /**
     * Simplified Chinese and any locale not listed here map to UTF-8. Traditional Chinese maps to
     * BIG5, Japanese to EUC_JP and Korean to EUC_KR.
     */
    private String getDefaultBrowserCharset() {
        if (ComparatorUtils.equals(Locale.SIMPLIFIED_CHINESE, FRContext.getLocale())) {
            return "UTF-8";
        } else if (ComparatorUtils.equals(Locale.TRADITIONAL_CHINESE, FRContext.getLocale())) {
            return "BIG5";
        } else if (ComparatorUtils.equals(Locale.JAPANESE, FRContext.getLocale())) {
            return "EUC_JP";
        } else if (ComparatorUtils.equals(Locale.KOREAN, FRContext.getLocale())) {
            return "EUC_KR";
        }
        return "UTF-8";
    }

    public Level getServerLogLevel() {
        return this.serverLogLevel;
    }

    /**
     * set the log level of the server's terminal.
     *
     * @param serverLogLevel server log level
     */
    public void setServerLogLevel(Level serverLogLevel) {
        // Also pushes the level to the shared FRLogger, so changing it here takes effect at once
        // as well as being saved.
        this.serverLogLevel = serverLogLevel;
        FRLogger.getLogger().setLogLevel(this.serverLogLevel);
    }

    public FArray getMailAddress4log() {
        return mailAddress4log;
    }

    public void setMailAddress4log(FArray mailAddress4log) {
        this.mailAddress4log = mailAddress4log;
    }

    /**
     * Splits on commas only, with no trimming. For example "a@x, b@x" gives "a@x" and " b@x". A
     * null argument throws NullPointerException.
     */
    public void setMailAddress4log(String mailAddress) {
        String[] addressStrings = mailAddress.split(",");
        this.mailAddress4log = new FArray(addressStrings);
    }


    public LogConfig getLogConfig() {
        return LogConfig.getLogConfig();
    }

    public void setLogConfig(LogConfig logConfig) {
        LogConfig.registerLogConfig(logConfig);
    }

    public boolean isWriteShortCuts() {
        return writeShortCuts;
    }

    public void setWriteShortCuts(boolean writeShortCuts) {
        this.writeShortCuts = writeShortCuts;
    }


    //=========================== print =============================


    public boolean isPopupFlashPrintSetting() {
        return printAttr.isPopupFlashPrint();
    }

    public boolean isPopupAppletPrintSetting() {
        return printAttr.isPopupAppletPrint();
    }

    public boolean isPopupPdfPrintSetting() {
        return printAttr.isPopupPdfPrint();
    }


    public void setPopupAppletPrintSetting(boolean popupAppletPrintSetting) {
        printAttr.setPopupAppletPrint(popupAppletPrintSetting);
    }


    public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
        printAttr.setPopupFlashPrint(popupFlashPrintSetting);
    }


    public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
        printAttr.setPopupPdfPrint(popupPdfPrintSetting);
    }


    public com.fr.base.print.PrintAttr getPrintAttr() {
        return this.printAttr;
    }

    public void setPrintAttr(com.fr.base.print.PrintAttr printAttr) {
        this.printAttr = printAttr;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }


    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setLicUseLock(boolean isLicUseLock) {
        this.isLicUseLock = isLicUseLock;
    }

    public boolean isLicUseLock() {
        return isLicUseLock;
    }

    public boolean isUseResServer() {
        return isUseResServer;
    }

    public void setUseResServer(boolean isUseResServer) {
        this.isUseResServer = isUseResServer;
    }

    public String getResServerPath() {
        return resServerPath;
    }

    public void setResServerPath(String path) {
        this.resServerPath = path;
    }

    public void setServerLanguage(int language) {
        this.serverLanguage = language;
    }

    public int getServerLanguage() {
        return this.serverLanguage;
    }

    public int getMaxCacheCellCount() {
        return maxCacheCellCount;
    }

    public void setMaxCacheCellCount(int maxCacheCellCount) {
        this.maxCacheCellCount = maxCacheCellCount;
    }


    public FRLogCleanAttr getLogCleanAttr() {
        return logCleanAttr;
    }

    public void setLogCleanAttr(FRLogCleanAttr logCleanAttr) {
        this.logCleanAttr = logCleanAttr;
    }

    public String getBbsUsername() {
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        // Returns "" when no BBS attribute has been loaded.
        return attr == null ? "" : attr.getBbsUsername();
    }

    public void setBbsUsername(String bbsUsername) {
        // Does nothing when no BBS attribute exists. The value is not stored until a "bbs" element
        // has been read.
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        if (attr != null) {
            attr.setBbsUsername(bbsUsername);
        }
    }

    public String getBbsPassword() {
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        return attr == null ? "" : attr.getBbsPassword();
    }

    public void setBbsPassword(String bbsPassword) {
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        if (attr != null) {
            attr.setBbsPassword(bbsPassword);
        }
    }

    public int getBbsUid() {
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        // Returns 0 when no BBS attribute has been loaded.
        return attr == null ? 0 : attr.getBbsUid();
    }

    public void setBbsUid(int bbsUid) {
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        if (attr != null) {
            attr.setBbsUid(bbsUid);
        }
    }

    public String getInShowBBsName() {
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        return attr == null ? "" : attr.getInShowBBsName();
    }

    public void setInShowBBsName(String inShowBBsName) {
        BBSAttr attr = getAttribute(LoginTypeKey.LOGIN_TYPE_BBS);

        if (attr != null) {
            attr.setInShowBBsName(inShowBBsName);
        }
    }


    public LicenceAuthorizeConfig getRegistConfig() {
        return this.registConfig;
    }


    public boolean hasStyle() {
        return !styleMap.isEmpty();
    }

    public Iterator getStyleNameIterator() {
        return styleMap.keySet().iterator();
    }


    /**
     * An exact name match wins. Only when nothing matches and the name contains ".." does it fall
     * back to a substring search over all style names.
     */
    public Style getStyle(String cellBGName) {
        Style style = (Style) styleMap.get(cellBGName);
        if (style == null && cellBGName != null && cellBGName.indexOf("..") != -1) {
            return getStyle4HalfName(cellBGName);
        } else {
            return style;
        }
    }


    /**
     * Strips every "." from the requested name and returns the first stored style whose name
     * contains the rest. For example "..Red" becomes "Red" and can match "CellRed". Match order
     * follows ListMap key order. When nothing matches, NameStyle.getInstance() is returned rather
     * than null.
     */
    private Style getStyle4HalfName(String styleName) {
        Iterator it = getStyleNameIterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.indexOf(styleName.replace(".", "")) != -1) {
                return getStyle(key);
            }
        }
        return NameStyle.getInstance();
    }


    /**
     * The first style stored under a name is kept; later puts under the same name are ignored
     * while a non-null entry exists. To replace a style, remove it or clear the map first.
     */
    public void putStyle(String stylename, Style style) {
        if (style == null) {
            styleMap.remove(stylename);
        }
        if (styleMap.get(stylename) != null) {
            return;
        }
        styleMap.put(stylename, style);
    }


    public void clearAllStyle() {
        styleMap.clear();
    }


    public String getResultSaverClassName() {
        return resultSaverClassName;
    }


    public EmailManagerProvider getEmailManager() {
        return emailManager;
    }


    public void setEmailManager(EmailManagerProvider emailManager) {
        this.emailManager = emailManager;
    }

    /**
     * 获得平台连接.
     *
     * @return 平台连接.  没有时返回null
     */
    public Connection getPlatformConnection() {
        return platformConnection;
    }

    /**
     * 设置平台连接.
     *
     * @param platformConnection 平台连接. 没有时设为null
     */
    public void setPlatformConnection(Connection platformConnection) {
        this.platformConnection = platformConnection;
    }

    /**
     * 保存全局属性
     *
     * @param key
     * @param value
     */
    public void putGlobalAttribute(Object key, Object value) {
        globalAttrMap.put(key, value);
    }


    /**
     * 得到全局属性
     *
     * @param key
     * @return
     */
    public Object getGlobalAttribute(Object key) {
        return globalAttrMap.get(key);
    }

    /**
     * @return jboss的发布名称.
     */

    public String getJbossWebappName() {
        return jbosswebappname;
    }

    private void setJbossWebappName(String s) {
        this.jbosswebappname = s;
    }

    /**
     * 返回会话检查间隔
     *
     * @return 间隔时间
     */
    public long getSessionDeadCheckTime() {
        return this.sessionDeadCheckTime;
    }

    /**
     * 设置会话检查间隔
     *
     * @param time 间隔时间
     */
    public void setSessionDeadCheckTime(long time) {
        this.sessionDeadCheckTime = time;
    }

    /**
     * 返回会话存活时间
     *
     * @return 存活时间
     */
    public long getSessionDeadTime() {
        return this.sessionDeadTime;
    }

    /**
     * 设置会话的存活时间
     *
     * @param time 存活时间
     */
    public void setSessionDeadTime(long time) {
        sessionDeadTime = time;
    }

    /**
     * 是否发送心跳
     *
     * @return 发送返回true
     */
    public boolean isSendHeartBeat() {
        return sendHeartBeat;
    }

    /**
     * 设置是否发送心跳
     *
     * @param send 发送返回true
     */
    public void setSendHeartBeat(boolean send) {
        this.sendHeartBeat = send;
    }

    /**
     * 返回超链的默认访问地址
     *
     * @return 默认访问地址
     */
    public String getHyperlinkAddress() {
        return this.hyperlinkAddress;
    }

    /**
     * 设置超链的默认访问地址
     *
     * @param address 默认访问地址
     */
    public void setHyperlinkAddress(String address) {
        this.hyperlinkAddress = address;
    }

    /**
     * 当前 是否开通短信服务.
     *
     * @return 是则带回true.
     */
    public boolean isSMSOpen() {
        return isSMSOpen;
    }

    /**
     * 设置 是否开通短信服务.
     *
     * @param isSMSOpen 开通则带回true.
     */
    public void setSMSOpen(boolean isSMSOpen) {
        this.isSMSOpen = isSMSOpen;
    }

    /**
     * 从流中读取对象的版本号
     *
     * @param reader 输入流
     */
    private void setXMLVersionFromReader(XMLableReader reader) {
        String versionString = reader.getElementValue();
        if (versionString != null) {
            reader.setXmlVersionByString(versionString);
        }
    }

    private void setCharsetFromReader(XMLableReader reader) {
        String charset = reader.getAttrAsString("serverCharacterEncoding", null);
        if (charset != null) {
            setServerCharset(charset);
        }
    }

    private void setServletMapping(XMLableReader reader) {
        String name = reader.getAttrAsString("pattern", null);
        if (name != null) {
            setServletMapping(name);
        }
    }


    /**
     * 弹性参数可以取值多个, 这里根据键取值.
     *
     * @param key 弹性参数key
     */
    @Override
    public String getFlexibleValue(String key) {
        // Returns the first value stored for the key, or null when there is none.
        String[] values = getFlexibleValues(key);
        if (ArrayUtils.isNotEmpty(values)) {
            return values[0];
        }
        return null;
    }

    /**
     * 弹性参数可以取值多个, 这里根据键取值.
     *
     * @param key 弹性参数key
     */
    @Override
    public String[] getFlexibleValues(String key) {
        if (flexibleAttr == null) {
            return null;
        }
        List vList = flexibleAttr.get(key);
        if (vList == null) {
            return null;
        }

        // Returns null, not an empty array, when no flexible map exists or the key is absent.
        // getFlexibleValue relies on this and returns null too.
        return (String[]) vList.toArray(new String[vList.size()]);
    }

    /**
     * 弹性参数可以取多值, 这里保存时可以根据键和某一值保存.
     *
     * @param key   弹性参数key
     * @param value 如果一个key对应多个值,那么可以接着设置.
     */
    public void setFlexibleValue(String key, String value) {
        if (flexibleAttr == null) {
            flexibleAttr = new HashMap();
        }
        List vList = flexibleAttr.get(key);
        if (vList == null) {
            vList = new ArrayList();
            flexibleAttr.put(key, vList);
        }
        vList.add(value);
    }

    /**
     * 得到一个子对象, 这里的解析分别对应着子对象的标签.
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are handled; the attribute pass of the root element is ignored. Tags
        // are matched in order. Any tag not known here, in readSomeOther or in readPrintAttr is
        // kept in attrMap so that writeAttrMap can write it back unchanged.
        String tagName = reader.getTagName();
        if (!reader.isChildNode()) {
            return;
        }
        if (tagName.equals("XMLVersion")) {
            this.setXMLVersionFromReader(reader);
        } else if ("Write".equals(tagName)) {
            this.setCharsetFromReader(reader);
        } else if ("GZip".equals(tagName)) {
            this.setSupportGzip(reader.getAttrAsBoolean("run", false));
        } else if ("CacheCell".equals(tagName)) {
            this.setMaxCacheCellCount(reader.getAttrAsInt("maxCacheCellCount", 800));
        } else if ("UseResServer".equals(tagName)) {
            this.setUseResServer(reader.getAttrAsBoolean("useResServer", false));
        } else if ("ResServerPath".equals(tagName)) {
            this.setResServerPath(reader.getAttrAsString("resServerPath", null));
        } else if ("Lic".equals(tagName)) {
            this.setLicUseLock(reader.getAttrAsBoolean("useLock", false));
        } else if ("ServletMapping".equals(tagName)) {
            this.setServletMapping(reader);
        } else if ("ChromeChart".equals(tagName)) {
            this.setDownChromeFrameInLocal(reader.getAttrAsBoolean("downLocal", false));
        } else if (tagName.equals("Parameters") || tagName.equals("Global_Parameters")) {
            globeParameters = BaseXMLUtils.readParameters(reader);
        } else if (tagName.equals("ReportWebAttr")) {
            readReportWebAttr(reader);
        } else if ("ServerLogLevel".equals(tagName) || "SetServerLogLevel".equals(tagName)) {
            readServerLog(reader);
        } else if ("ServerLogCleanRate".equals(tagName) || "FRLogCleanAttr".equals(tagName)) {
            logCleanAttr = new FRLogCleanAttr();
            logCleanAttr.readXML(reader);
        } else if (tagName.equals("EmailManager")) {
            emailManager = EmailConf.createEmptyProvider();
            reader.readXMLObject((XMLReadable) emailManager);
        } else if (tagName.equals("Styles")) {
            this.readStyles(reader);
        } else if (tagName.equals("SessionInfo")) {
            readSessionRelate(reader);
        } else if (tagName.equals("writeShortCuts")) {
            this.setWriteShortCuts(reader.getAttrAsBoolean("writeShortCuts", true));
        } else if (tagName.equals("JbossWebappName")) {
            //在Jboss中默认的WebApp是WebReport.
            this.setJbossWebappName(reader.getAttrAsString("name", null));
        } else if (tagName.equals("Hyperlink")) {
            this.setHyperlinkAddress(reader.getAttrAsString("defaultLinkPath", null));
        } else if ("SMS".equals(tagName)) {
            this.setSMSOpen(reader.getAttrAsBoolean("isSMSOpen", false));
        } else if (tagName.equals("Flexible")) {
            this.readFlexible(reader);
        } else if (tagName.equals("bbsUsername")) {
            this.readBBSName(reader);
        } else if (tagName.equals("bbsPassword")) {
            this.readBBSPassword(reader);
        } else if ("bbs".equals(tagName)) {
            // BBS settings are stored in attrMap under the BBS login-type key, not in a field. The
            // BBS getters and setters go through getAttribute and do nothing while no "bbs"
            // element has been read.
            BBSAttr attr = new BBSAttr();
            reader.readXMLObject(attr);
            this.setAttribute(LoginTypeKey.LOGIN_TYPE_BBS, attr);
        } else if (tagName.equals("LicenceAuthorizeConfig")) {
            reader.readXMLObject(registConfig);
        } else if ("RemoteEvalLimited".equals(tagName)) {
            this.setRemoteEvalLimited(reader.getAttrAsBoolean("remoteEvalLimited", true));
        } else {
            // These helpers return true when they consumed the tag. This keeps the tag from also
            // being stored as a generic attribute.
            if (readSomeOther(reader) || readPrintAttr(reader)) {
                return;
            }

            /**
             * 一些额外的属性是XMLable,暂时作转换
             */
            if (reader.getAttrAsString("class", null) != null) {
                this.attrMap.put(tagName, GeneralXMLTools.readXMLable(reader));
            } else {
                String value = reader.getElementValue();
                this.attrMap.put(tagName, value);
            }
        }
    }

    /**
     * 读取session相关内容
     *
     * @param reader XML读取
     */
    private void readSessionRelate(XMLableReader reader) {
        // Both check interval and dead time default to 5 minutes (5 * 60 * 1000 = 300000 ms) when
        // the attribute is absent.
        this.setSessionDeadCheckTime(reader.getAttrAsLong("checkTime", DEFAULT_CHECK_TIME));
        this.setSessionDeadTime(reader.getAttrAsLong("deadTime", DEFAULT_CHECK_TIME));
        this.setSendHeartBeat(reader.getAttrAsBoolean("heartBeat", true));
    }

    private void readReportWebAttr(XMLableReader reader) {
        // The tokenizer receives this manager through a new ThreadLocal passed as its argument.
        ThreadLocal threadLocal = new ThreadLocal();
        threadLocal.set(this);
        try {
            // 通过反射实例化报表处理的ObjectTokenizer
            Class c = Class.forName("com.fr.xml.ReportXMLUtils$ReportObjectTokenizer");
            GeneralXMLTools.Object_Tokenizer = (ObjectTokenizer) c.newInstance();
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage());
        }
        GeneralXMLTools.Object_Tokenizer.tokenizerObject(reader, false, reader.getTagName(), threadLocal);
    }


    /**
     * Each child element becomes one key/value pair. Repeated tags add further values under the
     * same key.
     */
    private void readFlexible(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }

                String key = reader.getTagName();
                String value = reader.getElementValue();
                setFlexibleValue(key, value);
            }
        });
    }

    private boolean readSomeOther(XMLableReader reader) {
        final String tagName = reader.getTagName();

        if (ComparatorUtils.equals("ErrorHandler", tagName)) {
            this.setErrorTemplate(reader.getAttrAsString("template", null));
        } else if (ComparatorUtils.equals("PlatformConnection", tagName)) {
            // The connection is assigned before it is read, so a read failure still leaves a
            // partly filled connection in place.
            JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
            platformConnection = connection;
            reader.readXMLObject(connection);
        } else if (ComparatorUtils.equals("CustomLocale", tagName)) {
            embeddedTableData = new EmbeddedTableData();
            reader.readXMLObject(embeddedTableData);
        } else if (ComparatorUtils.equals(LogConfig.XML_TAG, tagName)) {
            LogConfig logConfig = new LogConfig();
            this.setLogConfig((LogConfig) reader.readXMLObject(logConfig));
        } else if (ComparatorUtils.equals("FARRAY", tagName)) {
            this.setMailAddress4log((com.fr.general.FArray) reader.readXMLObject(new FArray()));
        } else {
            return false;
        }
        return true;
    }

    private boolean readPrintAttr(XMLableReader reader) {
        final String tagName = reader.getTagName();

        // The older per-type print tags update single flags on the current PrintAttr.
        if (tagName.equals("FlashPrint")) {
            this.setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
            this.setFitPaper(reader.getAttrAsBoolean("fitPaper", false));
        } else if (tagName.equals("PdfPrint")) {
            this.setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
        } else if (tagName.equals("AppletPrint")) {
            this.setPopupAppletPrintSetting(reader.getAttrAsBoolean("popupAppletPrintSetting", true));
        } else if (tagName.equals("PrintAttrProvider")) {
            // Read into a new PrintAttr so that a full PrintAttrProvider element replaces the
            // whole print configuration.
            com.fr.base.print.PrintAttr printAttrTemp = new com.fr.base.print.PrintAttr();
            reader.readXMLObject(printAttrTemp);
            this.setPrintAttr(printAttrTemp);
        } else {
            return false;
        }
        return true;
    }

    /**
     * A missing or unparseable level text leaves the current level as it was (WARNING by default).
     * Level.parse throws IllegalArgumentException for unknown names, and that exception is
     * discarded here.
     */
    private void readServerLog(XMLableReader reader) {
        String dbgTemp = "";
        if ((dbgTemp = reader.getElementValue()) != null) {
            try {
                this.setServerLogLevel(Level.parse(dbgTemp));
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private void readBBSName(XMLableReader reader) {
        String bbsUserNameTemp = null;
        if (StringUtils.isNotBlank(bbsUserNameTemp = reader.getElementValue())) {
            this.setBbsUsername(bbsUserNameTemp);
        }
    }

    private void readBBSPassword(XMLableReader reader) {
        String bbsPwdTemp = null;
        if (StringUtils.isNotBlank(bbsPwdTemp = reader.getElementValue())) {
            // The stored value is decoded with CodeUtils.passwordDecode before it is set. Blank
            // values are skipped and leave the current password as it was.
            this.setBbsPassword(CodeUtils.passwordDecode(bbsPwdTemp));
        }
    }


    private void readStyles(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                // The attribute pass of the Styles element empties the map before any SAttr
                // children are read. Loaded styles therefore replace, rather than merge with,
                // those already present.
                if (reader.isAttr())
                    ConfigManager.this.styleMap.clear();
                if (reader.isChildNode() && "SAttr".equals(reader.getTagName())) {
                    String name = "";
                    String attrName;
                    // An SAttr without a name attribute is stored under the empty name.
                    if ((attrName = reader.getAttrAsString("name", null)) != null) {
                        name = attrName;
                    }
                    reader.readXMLObject(new XMLObject(name) {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                                Style style = BaseXMLUtils.readFullStyle(reader);
                                ConfigManager.this.putStyle((String) getObject(), style);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 输出数据流的方法
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportServerParameter");
        if (this.serverLogLevel != null) {
            writer.startTAG("ServerLogLevel");
            writer.textNode(String.valueOf(this.getServerLogLevel()));
            writer.end();
        }
        if (logCleanAttr != null) {
            logCleanAttr.writeXML(writer);
        }
        if (getLogConfig() != null) {
            getLogConfig().writeXML(writer);
        }
        if (mailAddress4log != null) {
            mailAddress4log.writeXML(writer);
        }
        // The charset getter fills in a locale default, so this attribute always carries a value,
        // even when none was ever set.
        writer.startTAG("Write").attr("serverCharacterEncoding", this.getServerCharset());
        writer.end();

        writer.startTAG("GZip").attr("run", this.isSupportGzip()).end();

        writer.startTAG("CacheCell").attr("maxCacheCellCount", this.getMaxCacheCellCount()).end();

        writer.startTAG("Lic").attr("useLock", this.isLicUseLock()).end();

        writer.startTAG("UseResServer").attr("useResServer", this.isUseResServer()).end();

        writer.startTAG("ResServerPath").attr("resServerPath", this.getResServerPath()).end();

        writer.startTAG("ServletMapping").
                attr("pattern", this.getServletMapping()).
                end();
        writer.startTAG("ChromeChart").
                attr("downLocal", this.isDownChromeFrameInLocal).
                end();

        writer.startTAG("JbossWebappName").attr("name", this.getJbossWebappName()).end();

        writer.startTAG("Hyperlink").attr("defaultLinkPath", this.getHyperlinkAddress()).end();
        writer.startTAG("SMS").attr("isSMSOpen", this.isSMSOpen()).end();
        writer.startTAG("RemoteEvalLimited").attr("remoteEvalLimited", this.remoteEvalLimited).end();

        // Unknown tags kept from reading are written back here. Values that are neither XMLable
        // nor String are silently left out.
        writeAttrMap(writer);

        // Only global attributes that implement XMLWriter are saved; all other values exist only
        // in memory.
        Iterator it = this.globalAttrMap.values().iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof XMLWriter) {
                ((XMLWriter) obj).writeXML(writer);
            }
        }
        if (this.emailManager != null) {
            this.emailManager.writeXML(writer);
        }
        StableXMLUtils.writeParameters(writer, globeParameters);
        writeRegistConfig(writer);
        writeStyles(writer);
        this.writeSessionManage(writer);//session属性管理
        writePrint(writer);
        // embeddedTableData is always written, wrapped in a CustomLocale element that
        // readSomeOther reads back.
        writer.startTAG("CustomLocale");
        embeddedTableData.writeXML(writer);
        writer.end();
        writeSomeOther(writer);
        writeFlexible(writer);

        writer.end();//ReportServerParameter 结束
    }

    /**
     * 输出
     *
     * @param writer writer XML输出流
     */
    private void writeAttrMap(XMLPrintWriter writer) {
        //把属性也写到xml文件中
        Iterator iterator = attrMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Serializable serializable = (Serializable) entry.getValue();
            if (serializable instanceof XMLable) {
                GeneralXMLTools.writeXMLable(writer, (XMLable) serializable, (String) entry.getKey());
                continue;
            }

            //String属性
            if (serializable instanceof String) {
                writer.startTAG((String) entry.getKey());
                writer.textNode((String) serializable);
                writer.end();
            }

        }
    }

    private void writeRegistConfig(XMLPrintWriter writer) {
        registConfig.writeXML(writer);
    }


    private void writeStyles(XMLPrintWriter writer) {
        writer.startTAG("Styles");
        Iterator stylename = this.getStyleNameIterator();
        while (stylename.hasNext()) {
            String name = (String) stylename.next();
            Style style = this.getStyle(name);
            // Entries whose value is null are skipped, so they are not written to config.xml.
            if (style == null) {
                continue;
            }

            writer.startTAG("SAttr").attr("name", name);
            BaseXMLUtils.writeStyle(writer, style);
            writer.end();
        }
        writer.end();
    }

    /**
     * @param writer 输出数据流
     */
    private void writeSessionManage(XMLPrintWriter writer) {
        writer.startTAG("SessionInfo").
                attr("checkTime", this.getSessionDeadCheckTime()).
                attr("deadTime", this.getSessionDeadTime()).
                attr("heartBeat", this.isSendHeartBeat()).
                end();
    }

    private void writePrint(XMLPrintWriter writer) {
        writer.startTAG("PrintAttrProvider");
        this.printAttr.writeXML(writer);
        writer.end();
    }

    private void writeSomeOther(XMLPrintWriter writer) {
        if (platformConnection != null) {
            writer.startTAG("PlatformConnection");
            platformConnection.writeXML(writer);
            writer.end();
        }

        writer.startTAG("writeShortCuts").
                attr("writeShortCuts", this.isWriteShortCuts()).
                end();

        // The ErrorHandler element is written only when a non-empty template is set.
        if (StringUtils.isNotEmpty(this.errorTemplate)) {
            writer.startTAG("ErrorHandler").
                    attr("template", this.errorTemplate).
                    end();
        }
    }

    /**
     * Nothing is written when no flexible value was ever set, so an empty Flexible element never
     * appears.
     */
    private void writeFlexible(XMLPrintWriter writer) {
        if (flexibleAttr == null) {
            return;
        }

        writer.startTAG("Flexible");
        for (Map.Entry entry : flexibleAttr.entrySet()) {
            for (String value : (List<String>) entry.getValue()) {
                writer.startTAG((String) entry.getKey()).
                        textNode(value).
                        end();
            }
        }
        writer.end();
    }

    @Override
    public Parameter[] getGlobal_Parameters() {
        return globeParameters;
    }


    /**
     * <p>
     * 系统参数赋值
     * </p>
     *
     * @param globeParameters 系统参数
     */
    public void setGlobal_Parameters(Parameter[] globeParameters) {
        this.globeParameters = globeParameters;
    }

    /**
     * 返回ServletMapping
     *
     * @return
     */
    public String getServletMapping() {
        return servletMapping;
    }


    public void setServletMapping(String servletMapping) {
        this.servletMapping = servletMapping;
    }


    public void setErrorTemplate(String errorTemplate) {
        this.errorTemplate = errorTemplate;
    }


    public String getErrorTemplate() {
        return errorTemplate;
    }

    /**
     * 是否是本地读取Flash Chart
     *
     * @param isDownChromeFrameInLocal
     */
    public void setDownChromeFrameInLocal(boolean isDownChromeFrameInLocal) {
        this.isDownChromeFrameInLocal = isDownChromeFrameInLocal;
    }

    /**
     * 是否是本地读取Flash Chart
     *
     * @return 本地读取返回true
     */
    public boolean isDownChromeFrameInLocal() {
        return isDownChromeFrameInLocal;
    }

    /**
     * 设置是否使用HttpServletResponse的write方法直接向客户端播字符串
     *
     * @param isIncludeString
     */
    public void setIncludeString(boolean isIncludeString) {
        this.isIncludeString = isIncludeString;
    }

    /**
     * 返回是否使用HttpServletResponse的write方法直接向客户端播字符串
     *
     * @return 使用返回true
     */
    public boolean isIncludeString() {
        return isIncludeString;
    }

    public String getFlashInstallPath(Repository repository) {
        return repository.getBrowser().getFlashPlayerInstallerURL();
    }


    /**
     * 写到磁盘上
     */
    public boolean writeResource() throws Exception {
        // Always writes the globally cached provider, not necessarily this object. Calling it on a
        // stale instance persists the current one instead.
        return FRContext.getCurrentEnv().writeResource(getProviderInstance());
    }

    /**
     * 重新读写
     */
    public static void reinit() {
        // Clearing the cache first forces getProviderInstance to rebuild from the current
        // environment (or reconnect to the leader). The rebuilt instance is then registered. The
        // cast fails on a cluster member, where the provider is an RPC proxy rather than a
        // ConfigManager.
        ConfigManager.envChanged();
        ManagerFactory.registerConfigProvider((ConfigManager) getProviderInstance());
    }

    /**
     * The key's toString() is used as the map key. The value is cast to Serializable, so a value
     * that is not Serializable throws ClassCastException here.
     */
    public <V> void setAttribute(Key<V> key, V value) {
        attrMap.put(key.toString(), (Serializable) value);
    }

    /**
     * A null key returns null. The result is an unchecked cast from the stored value.
     */
    public <V> V getAttribute(Key<V> key) {
        if (key == null) {
            return null;
        }
        return (V) attrMap.get(key.toString());
    }

    private String serverCharset = null;
    private Level serverLogLevel = Level.WARNING;
    private FArray mailAddress4log = new FArray();

    private Map globalAttrMap = new HashMap();
    private EmailManagerProvider emailManager = EmailConf.createEmptyProvider();
    private Parameter[] globeParameters = new Parameter[0];
    private EmbeddedTableData embeddedTableData = new EmbeddedTableData();

    /* 单元格背景名字与样式一一对应的哈希表 */
    private Map styleMap = new ListMap();
    private boolean writeShortCuts = true;
    private String servletMapping = "ReportServer";

    private com.fr.base.print.PrintAttr printAttr = new com.fr.base.print.PrintAttr();

    // 支持GZip
    private boolean supportGzip = false;

    // lic是否使用基于文件的锁
    private boolean isLicUseLock = false;

    // 是否使用资源服务器的路径
    private boolean isUseResServer = false;
    // 资源服务器的路径
    private String resServerPath = null;

    // 远程调用eval的时候,是否启用"."穿透
    private boolean remoteEvalLimited = true;

    // 是否从本地读取ChromeFrame
    private boolean isDownChromeFrameInLocal = false;


    // 是否在JS中使用include刷新
    private boolean isIncludeString = false;

    private int serverLanguage = 0;


    private int maxCacheCellCount = 800;


    private FRLogCleanAttr logCleanAttr;


    private String resultSaverClassName = null;

    private String errorTemplate = null;

    private Connection platformConnection;

    // 应用发布到Jboss时默认的Webapp是"WebReport"
    private String jbosswebappname = "WebReport";

    /**
     * 直接添加到config.xml中
     */
    private Map<String, Serializable> attrMap = new HashMap<String, Serializable>();

    private long sessionDeadCheckTime = DEFAULT_CHECK_TIME;
    private long sessionDeadTime = DEFAULT_CHECK_TIME;
    private boolean sendHeartBeat = true;

    private String hyperlinkAddress = "";

    //短信
    private boolean isSMSOpen = false;

    //弹性内容
    private Map<String, List<String>> flexibleAttr;

    private LicenceAuthorizeConfig registConfig = new LicenceAuthorizeConfig();

    private String serverAddress;

}
