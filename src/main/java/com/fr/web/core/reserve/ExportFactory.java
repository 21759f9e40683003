/*
 * Maps export format names to Operate handlers, each of which sets the download headers and builds
 * an ExportCollection holding an exporter and a record type. The built-in entries cover pdf,
 * excel, word, svg, text, csv, image, cpt and html. Providers registered under
 * "ExportOperateProvider" are added after them, replacing a built-in entry whose key equals their
 * mark type. The map is filled once in the static initializer and afterwards only read through
 * getOperate.
 */
package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExportOperateProvider;
import com.fr.stable.StringUtils;
import com.fr.web.Browser;
import com.fr.web.core.actions.OffsetCalculator;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportFactory {
	
	/**
	 * Keys match exactly, so lookups are case-sensitive and getOperate returns null for a type
	 * with no entry.
	 */
	private static final Map<String, Operate> OPERATE_MAP = new HashMap<String, Operate>();
	
	static {
		OPERATE_MAP.put("pdf", new DefaultOperate() {

			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res,
								   String fileName, boolean useUTF8) {
				// Among the handlers defined here, PDF is the only one that passes useUTF8 on; the
				// others ignore it.
				ExportUtils.setPDFContent(res, fileName, useUTF8);
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				// getPDFExporter also stores the print flag and page offsets on the session, so
				// building the collection changes session state.
				exportCollection.setExporter(getPDFExporter(req, sessionIDInfor));
				exportCollection.setRecordType(DeclareRecordType.EXPORT_TYPE_PDF);

				return exportCollection;
			}
		});

		OPERATE_MAP.put("excel", new ExcelOperate());

		OPERATE_MAP.put("word", new DefaultOperate() {
			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
				ExportUtils.setWordConetent(res, fileName);
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				exportCollection.setExporter(new WordExporter());
				exportCollection.setRecordType(DeclareRecordType.EXPORT_TYPE_WORD);

				return exportCollection;
			}
		});

		OPERATE_MAP.put("svg", new DefaultOperate() {
			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
				ExportUtils.setSVGContext(res, fileName);
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				exportCollection.setExporter(new SVGExporter());
				exportCollection.setRecordType(DeclareRecordType.EXPORT_TYPE_SVG);

				return exportCollection;
			}
		});

		OPERATE_MAP.put("text", new DefaultOperate() {
			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
				ExportUtils.setTextContext(res, fileName);
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				exportCollection.setExporter(new TextExporter());
				exportCollection.setRecordType(DeclareRecordType.EXPORT_TYPE_TEXT);

				return exportCollection;
			}
		});

		OPERATE_MAP.put("csv", new DefaultOperate() {
			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
				ExportUtils.setCSVContext(res, fileName);
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				exportCollection.setExporter(new CSVExporter());
				exportCollection.setRecordType(DeclareRecordType.EXPORT_TYPE_CSV);

				return exportCollection;
			}
		});

		OPERATE_MAP.put("image", new DefaultOperate() {
			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
				// setContent and createCollection both resolve the image type from the same extype
				// parameter, so the file extension and the exporter format stay in step.
				ExportUtils.setImageContext(res, fileName, getImageExportType(req).getTypeString());
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				DeclareRecordType dr = getImageExportType(req);
				exportCollection.setExporter(new ImageExporter(dr.getTypeString(), 96));
				exportCollection.setRecordType(dr);

				return exportCollection;
			}
		});

		OPERATE_MAP.put("cpt", new DefaultOperate() {
			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
				// With no file name in the request, a slash and the current time formatted with
				// DATEFORMAT1 are appended, then every slash in the whole name, original part
				// included, becomes an underscore.
				if (StringUtils.isEmpty(NetworkHelper.getHTTPRequestFileNameParameter(req))) {
					fileName += "/";
					fileName += DateUtils.DATEFORMAT1.format(new Date());
					fileName = fileName.replaceAll("\\/","_");
				}
				ExportUtils.setCPTContext(res, fileName);
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				exportCollection.setExporter(new CPTExporter());
				exportCollection.setRecordType(DeclareRecordType.EXPORT_TYPE_CPT);

				return exportCollection;
			}
		});

		OPERATE_MAP.put("html", new DefaultOperate() {
			@Override
			public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
				ExportUtils.setHTMLContext(res, fileName);
			}

			@Override
			public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
													 ReportSessionIDInfor sessionIDInfor, String format) {
				ExportCollection exportCollection = ExportCollection.create();
				exportCollection.setExporter(new HTMLExporter());
				exportCollection.setRecordType(DeclareRecordType.EXPORT_TYPE_HTML);

				return exportCollection;
			}
		});

		// Runs after all built-ins are registered, so a provider whose markType equals a built-in
		// key such as "pdf" replaces it; among providers sharing a key, the last one iterated
		// wins.
		Set<ExportOperateProvider> providerSet = (Set<ExportOperateProvider>) (Set) ExtraReportClassManager.getInstance().getArray("ExportOperateProvider");

		for (ExportOperateProvider provider : providerSet) {
			OPERATE_MAP.put(provider.markType(), provider.operate());
		}
	}

	public static Operate getOperate(String type) {
		return OPERATE_MAP.get(type);
	}
	
	private static AppExporter getPDFExporter(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
		// Only the exact string "true" turns on PDF print; the result is stored on the session as
		// "genpdfprint" and, when set, a PDF print entry is logged with the book path and
		// parameters.
		boolean isPDFPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isPDFPrint"), "true");
		sessionIDInfor.setAttribute("genpdfprint", isPDFPrint);

		if(isPDFPrint) {
			LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(),
									sessionIDInfor.getParameterMap4Execute4Consisent(),
									DeclareRecordType.PRINT_TYPE_PDF, sessionIDInfor);
		}
		
		// PDF print from a browser other than IE is only logged as an error; the exporter is still
		// created and returned.
		if(isPDFPrint && !Browser.resolve(req).isIE()){
			//非IE情况下PDF打印必须要导出
			FRContext.getLogger().error(Inter.getLocText("FR-Engine_Error-Code-PdfPrint"));
		}

		// The offset is calculated on every call but kept only for PDF print; a plain export
		// stores a two-element zero array.
		float[] calculate = new OffsetCalculator().calculate(sessionIDInfor);
		sessionIDInfor.setoffset(isPDFPrint ? calculate : new float[2]);
		return PDFExporterFactory.getPDFExporter(isPDFPrint);
	}

	private static DeclareRecordType getImageExportType(HttpServletRequest req) {
		DeclareRecordType[] typeArray = {  
				DeclareRecordType.EXPORT_TYPE_IMAGE_PNG, 
				DeclareRecordType.EXPORT_TYPE_IMAGE_JPG, 
				DeclareRecordType.EXPORT_TYPE_IMAGE_GIF, 
				DeclareRecordType.EXPORT_TYPE_IMAGE_BMP,
				DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP,
				};

		String extype = WebUtils.getHTTPRequestParameter(req, "extype");
		int i = 0;
		if (extype != null) {
			for (i = 0; i < typeArray.length; i++) {
				if (extype.equalsIgnoreCase(typeArray[i].getTypeString())) {
					break;
				}
			}
		}
		// A null extype leaves i at 0 and an unmatched one ends the loop with i equal to the array
		// length, so both resolve to PNG. Example: an extype equal, ignoring case, to the JPG type
		// string stops the loop at i = 1.
		return typeArray[(i == typeArray.length) ? 0 : i];

	}
}
