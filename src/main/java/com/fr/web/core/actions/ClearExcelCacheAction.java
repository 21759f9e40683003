/*
 * On the "clean_excel_cache" command, drops the uploaded Excel file and the cached sheet data held
 * for the caller's session, then answers "success" as plain text.
 */
package com.fr.web.core.actions;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.SheetDataManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 清除Excel单元格表单中缓存的Excel文件和数据
 * 
 * 
 */
public class ClearExcelCacheAction implements RequestCMDReceiver {

	public String getCMD() {
		return "clean_excel_cache";
		
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		// Both stores are looked up by the same session ID, so a single request clears both.
		SmartFileManager.getInstance().removeFile(sessionID);
		SheetDataManager.getInstance().removeDataByKey(sessionID);
		WebUtils.printAsString(res, "success");
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// 无会话时不做处理
	}

}
