/*
 * Saves a file uploaded by the remote designer to the current environment. The path and prefix are
 * rejected if any segment is .., and the user resolved from id must hold file privilege on the
 * path. Under the shared lock, tryLockFile must then obtain the lock for that path. The request
 * body is decrypted and parsed as a workbook for .cpt, as a form for .frm and .form, or copied as
 * UTF-8 text for anything else.
 */
package com.fr.web.core.remotedesign;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.form.DefaultFormOperator;
import com.fr.form.FormOperator;
import com.fr.general.http.HttpClient;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DebugLogProvider;
import com.fr.web.core.actions.ResourceHelper2;
import com.fr.web.core.actions.UserActionCMD;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveReportAction extends UserActionCMD {

	public SaveReportAction() {
	}

	/**
	 * 处理操作
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @param env
	 *            环境
	 * @param fileLock
	 *            文件锁对象
	 * @throws Exception
	 *             servlet异常
	 */
	@Override
	public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv env, Object fileLock) throws Exception {
		String id = WebUtils.getHTTPRequestParameter(request, "id");
		String userName = env.getUserName(id);
		String path = WebUtils.getHTTPRequestParameter(request, "report_path");
		String prefix = WebUtils.getHTTPRequestParameter(request, "design_prefix");
		// This check runs before any privilege lookup or locking, so a rejected path never reaches
		// the file lock.
		if (hasParentSegment(path) || hasParentSegment(prefix)) {
			logDebug("[serverDebug]InvalidPath.");
			return;
		}
		if(!ResourceHelper2.getPlatformProvider().hasFilePrivilege(userName, path)) {
			logDebug("[serverDebug]FilePrivilegeFailed.");
			return;
		} //未保存前操作上锁

		// The lock is held across both the lock attempt and the write, so two saves in this
		// service cannot interleave their lock check and write.
		synchronized (fileLock) {

			// 获得文件锁
			if (!ResourceHelper2.tryLockFile(response,
					path, env, id)) {
				logDebug("[serverDebug]FileReadOnly");
				return;
			}
			Env currentEnv = FRContext.getCurrentEnv();
			InputStream is =HttpClient.getInputStream(request);

			//保存cpt文件
			if (path.endsWith(".cpt")) {
				WorkBook book = new WorkBook();
				/**
				 * 上传的模板内容在反序列化前先进行解密
				 */
				book.readStream(XMLEncryptUtils.decodeInputStream(is));
				// The workbook is re-exported into memory only so its content can appear in the
				// debug log below. The stored file comes from writeTemplateWorkBook.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				book.export(byteArrayOutputStream);

				boolean success = TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, path, prefix);

				logDebug("[serverDebug] save cpt: " + success + "\n content: " + byteArrayOutputStream.toString());

			} else if (path.endsWith(".frm") || path.endsWith(".form")) {//保存frm文件
				saveForm(path, currentEnv, is, prefix);
			} else {
				// Other files are read fully into a string and rewritten as UTF-8 bytes through
				// writeBean under the given prefix.
				String s = StableUtils.inputStream2String(is, "UTF-8");
                logDebug("[serverDebug] save no frm or no cpt.");
                logDebug("[serverDebug] source:" + s);
				OutputStream os = currentEnv.writeBean(path,prefix);
				os.write(s.getBytes("UTF-8"));
				os.flush();
				os.close();
			}
		}
	}
	

	/**
	 * The form reader and the writer are both looked up through StableFactory, and each step is
	 * skipped if its object is missing. A missing reader leaves formIOFile null when it is passed
	 * to the writer. Only DefaultFormOperator receives the prefix.
	 */
	private void saveForm(String path, Env currentEnv, InputStream stream2, String prefix) throws Exception {
		IOFile formIOFile = (IOFile) StableFactory.getMarkedInstanceObjectFromClass("com.fr.form.module.FormModule", IOFile.class);
		if (formIOFile != null) {
			formIOFile.readStream(XMLEncryptUtils.decodeInputStream(stream2));
		}
		FormOperator formOperator = (FormOperator)StableFactory.getMarkedInstanceObjectFromClass("FormOperator", FormOperator.class);
		if (formOperator != null) {
			if (formOperator instanceof DefaultFormOperator) {
				((DefaultFormOperator)formOperator).writeForm(currentEnv, formIOFile, path, prefix);
			} else {
				formOperator.writeForm(currentEnv, formIOFile, path);
			}
		}
		logDebug("[serverDebug] save frm. ");
		logDebug("[serverDebug] form:" + (formIOFile == null ? null : formIOFile.toString()));
		logDebug("[serverDebug] operator:" + (formOperator == null ? null : formOperator.toString()));
	}

	/**
	 * Backslashes become slashes and each segment is trimmed before the comparison, so a/../b and
	 * a\ .. \b are both caught. A null input returns false.
	 */
	private static boolean hasParentSegment(String p) {
		if (p == null) {
			return false;
		}
		for (String segment : p.replace('\\', '/').split("/")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getCMD() {
		return "design_save_report";
	}

    /**
     * Forwards the message to every registered DebugLogProvider. If none is registered, nothing is
     * logged.
     */
    private void logDebug(String log){
        Set set = ExtraClassManager.getInstance().getArray("DebugLogProvider");
        for (Object aSet : set) {
            ((DebugLogProvider) aSet).addLog(log);
        }
    }
}
