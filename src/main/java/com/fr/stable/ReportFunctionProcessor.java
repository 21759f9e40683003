/*
 * Registers the report features that can be counted at run time. Each String ID names a feature,
 * and the static FunctionProcessor of the matching name turns that string into an integer through
 * FunctionHelper.generateFunctionID and supplies a localization key for the feature's display
 * name. Callers pass one of these processors to a FunctionProcessor's recordFunction, as the
 * schedule page actors do with PAGE and PAGE_SIZE_FLASE. The class holds no mutable state. Its
 * processors are anonymous AbstractFunctionProcessor subclasses that override only getId and
 * getLocaleKey, and getId recomputes the ID on every call rather than storing it.
 */
package com.fr.stable;

import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;

/**
 * Function的ID处理类
 * 
 */
public class ReportFunctionProcessor {
    /**
     * These strings are the only input that the processors below give to generateFunctionID.
     * Editing a value therefore changes what getId passes in while the field name stays the same,
     * so each string and its processor have to be kept in step.
     */
    public static final String ID_PAGE = "com.fr.page" ; //报表分页
    /**
     * The field name and the value share the same spelling. PAGE_SIZE_FLASE reads this constant,
     * and ScheduleNoPageActor records that processor whenever it reports that a page is not laid
     * out page by page.
     */
    public static final String ID_PAGE_SIZE_FLASE = "com.fr.page_size_flase"; // 面向按页尺寸为false的情况
	public static final String ID_VIEW = "com.fr.view"; //查看(不分页)
    public static final String ID_WRITE = "com.fr.write"; //填报
	public static final String ID_PRINT_PREVIEW = "com.fr.print_preview"; //打印预览
    public static final String ID_FROZEN = "com.fr.frozen"; //冻结
    /**
     * Like the other constants here, the value is just the prefix com.fr. followed by a lowercase
     * feature word, and the processor of the same name reads it directly.
     */
    public static final String ID_POLY = "com.fr.poly"; //聚合
    public static final String ID_LAYERREPORT = "com.fr.layerreport"; //多节点查看(不分页)
    public static final String ID_LAYPAGEREPORT = "com.fr.laypagereport"; //多节点查看(分页)
    /**
     * The ID string says reportcolumn, but the REPORTCOLUMN processor takes its locale key from
     * the FR-Designer namespace, not from the FR-Engine namespace that most processors here use.
     */
    public static final String ID_REPORTCOLUMN = "com.fr.reportcolumn";//列表数据字典    
    public static final String ID_FLASH = "com.fr.flash"; //Flash打印
    public static final String ID_PDF_PRINT = "com.fr.pdf_print"; //pdf打印
    public static final String ID_APPLET = "com.fr.applet"; //applet打印
    public static final String ID_TREE = "com.fr.tree"; //树形预览
    /**
     * The four data-connection IDs (SSAS, Essbase, Hana, SAP) follow the same pattern. Their
     * processors return locale keys that all end in -TableData.
     */
    public static final String ID_SSAS = "com.fr.ssas";//ssas数据库连接
    public static final String ID_ESSBASE = "com.fr.essbase";//essbase数据库链接
    public static final String ID_HANA = "com.fr.hana";//Hana数据库链接
    public static final String ID_SAP = "com.fr.sap";//SAP数据库连接
    /**
     * Scheduling has its own ID, and its processor's key comes from the FS-Module namespace rather
     * than FR-Engine.
     */
    public static final String ID_SCHEDULE = "com.fr.schedule";//定时调度
    public static final String ID_MULTI_PRIVILEGE = "com.fr.multi_privilege";//用户权限组
    public static final String ID_DATA_REPORT = "com.fr.data_report";//Excel上传控件(图形输入控件)
    /**
     * Single-sheet and multi-sheet Excel import have separate strings, so EXCEL_IMPORT and
     * MULTI_EXCEL_IMPORT each derive their integer from their own value and are counted as
     * distinct features.
     */
    public static final String ID_EXCEL_IMPORT = "com.fr.excel_import";//Excel导入(单元格上传)
    public static final String ID_MULTI_EXCEL_IMPORT = "com.fr.multi_excel_import";//Excel多sheet导入(单元格上传)
    /**
     * 判断是否有用到离线填报
     */
    public static final String ID_OFFLINE_WRITE = "com.fr.offline_write";
    /**
     * FS的功能
     */
    public static final String ID_FS = "com.fr.fs";
    /**
     * Excel导出报表
     */
    public static final String ID_EXCEL_EXPORT = "com.fr.excel_export";
    /**
     * PDF导出报表
     */
    public static final String ID_PDF_EXPORT = "com.fr.pdf_export";
    /**
     * CSV导出报表
     */
    public static final String ID_CSV_EXPORT = "com.fr.csv_export";
    /**
     * 图片导出报表
     */
    public static final String ID_IMAGE_EXPORT = "com.fr.image_export";
    /**
     * WORD导出报表
     */
    public static final String ID_WORD_EXPORT = "com.fr.word_export";
    
    /**
     * 填报暂存
     */
    public static final String ID_WRITE_STASH = "com.fr.write_stash";
    
    /**
     * This ID has no Javadoc of its own. WRITE_SUBMIT_FAILED_REMINDER further down is the
     * processor that reads it, and that processor's locale key is built from the same words.
     */
    public static final String ID_WRITE_SUBMIT_FAILED_REMINDER = "com.fr.write_submit_failed_reminder";
    
    /**
     * Unlike most IDs above, this value separates its words with a dot (remote.design) rather than
     * an underscore. The derived ID is computed from the string exactly as written.
     */
    public static final String ID_REMOTE_DESIGN="com.fr.remote.design";
    
    /**
     * 填报提交
     */
    public static final String ID_WRITE_SUBMIT = "com.fr.write_submit";
    
    /**
     * 填报短信通知(发布端)
     */
    public static final String ID_FS_SMS = "com.fr.fs.sms";
    
    /**
     * 表单控件工具栏
     */
    public static final String ID_FORM_WIDGET_EDIT_TOOLBAR = "com.fr.form.widget_edit_toolbar";
    /**
     * 表单控件右键菜单
     */
    public static final String ID_FORM_WIDGET_EDIT_POPUPMENU = "com.fr.form.widget_edit_popupmenu";
    
    /**
     * The two mobile-template IDs share the com.fr.mobile prefix and differ only in the frm or cpt
     * suffix, which is enough to keep their input strings apart.
     */
    public static final String ID_MOBILE_TEMPLATE_FRM = "com.fr.mobile.mobile_template_frm";

    /**
     * This is the cpt counterpart of the frm ID above; MOBILE_TEMPLATE_CPT at the end of the class
     * reads it.
     */
    public static final String ID_MOBILE_TEMPLATE_CPT = "com.fr.mobile.mobile_template_cpt";
    
    /**
     * Each processor is one shared instance created when the class loads. It declares no fields of
     * its own, so the same object can be handed to recordFunction from any request.
     */
    public static final FunctionProcessor FS_SMS = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            // The ID is derived on every call instead of being cached, so each getId call makes
            // one generateFunctionID call with ID_FS_SMS.
            return FunctionHelper.generateFunctionID(ID_FS_SMS);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            // The key is not built from ID_FS_SMS, so the ID string and the key can change
            // independently. Note the underscore after Engine here, where WRITE_SUBMIT's key uses
            // a hyphen.
            return "FR-Engine_Func-SMS";
        }
    };
    
    /**
     * WRITE_SUBMIT, WRITE_STASH and WRITE_SUBMIT_FAILED_REMINDER each use a string distinct from
     * ID_WRITE, so submitting, stashing and the failure reminder are recorded separately from
     * WRITE.
     */
    public static final FunctionProcessor WRITE_SUBMIT = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_WRITE_SUBMIT);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            // This key joins FR-Engine and Write_Submit with a hyphen, while WRITE uses
            // FR-Engine_WritePreview. Keys cannot be derived from one another by a fixed rule, so
            // each must be copied exactly.
            return "FR-Engine-Write_Submit";
        }
    };
    
    /**
     * SchedulePageActor.flushHtml records this processor each time it renders the schedule list
     * page, but only when ExtraClassManager returns a non-null FunctionProcessor.
     */
    public static final FunctionProcessor PAGE = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_PAGE);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            // The key names a page preview, while the ID string is just com.fr.page; callers match
            // on the processor object, not on either text.
            return "FR-Engine_PagePreview";
        }
    };
    
    /**
     * ScheduleNoPageActor.isPageByPage records this processor just before it returns false. This
     * marks that the subclass of the paged actor ran with paging switched off.
     */
    public static final FunctionProcessor PAGE_SIZE_FLASE = new AbstractFunctionProcessor(){
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_PAGE_SIZE_FLASE);
    	}
    	
    	/*
    	 * 获得功能名称 
    	 */
    	public String getLocaleKey() {
    		// The key spells out By-PageSize-False in full, while the ID keeps the short form from
    		// ID_PAGE_SIZE_FLASE.
    		return "FR-Engine_By-PageSize-False";
    	}
    };
    
    /**
     * 查看功能
     */
    public static final FunctionProcessor VIEW = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            // ScheduleViewActor renders a view page but never records VIEW. In this document only
            // the two paged schedule actors call recordFunction.
            return FunctionHelper.generateFunctionID(ID_VIEW);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            return "FR-Engine_ViewPreview";
        }
    };
    
    /**
     * 填报功能
     */
    public static final FunctionProcessor WRITE = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_WRITE);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            return "FR-Engine_WritePreview";
        }
    };
     
    /**
     * 打印预览
     */
    public static final FunctionProcessor PRINT_PREVIEW = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得打印预览的功能id
    	 * @return 功能id
    	 */
        public int getId() {
            // The Javadoc calls this the ID of print preview; like every getId here, it is
            // computed fresh from the constant rather than stored.
            return FunctionHelper.generateFunctionID(ID_PRINT_PREVIEW);
        }

        /*
         * 获得功能名称
         */
        public String getLocaleKey() {
            return "FR-Engine_PrintPreview";
        }
    };    
    
    /**
     * 冻结功能
     */
    public static final FunctionProcessor FROZEN = new AbstractFunctionProcessor(){
        
    	// From FROZEN on, most processors drop the per-method Javadoc but keep the same two-method
    	// shape as PAGE, differing only in the ID constant and the key.
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_FROZEN);
        }
        public String getLocaleKey() {
            return "FR-Engine_Frozen";
        }
    }; 
    
	/**
	 * POLY功能
	 */
    public static final FunctionProcessor POLY = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_POLY);
        }
        public String getLocaleKey() {
            return "FR-Engine_Poly";
        }
    };
    
    /**
     * 多节点View
     */
    public static final FunctionProcessor LAYERREPORT = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_LAYERREPORT);
        }
        public String getLocaleKey() {
            return "FR-Engine_LayerReport";
        }
    };
    
    /**
     * 多节点Page
     */
    public static final FunctionProcessor LAYPAGEREPORT = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_LAYPAGEREPORT);
        }
        public String getLocaleKey() {
            return "FR-Engine_PageLayerReport";
        }
    };
    
    /**
     * 多列表头
     */
    public static final FunctionProcessor REPORTCOLUMN = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_REPORTCOLUMN);
        }
        public String getLocaleKey() {
            // This is the only key in the class with the FR-Designer prefix; the others use
            // FR-Engine, FS-Module or FS-Generic.
            return "FR-Designer_ReportColumns-Columns";
        }
    };
    
    /**
     * Flash打印
     */
    public static final FunctionProcessor FLASH = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_FLASH);
        }
        public String getLocaleKey() {
            return "FR-Engine_FlashPrint";
        }
    };
    
    /**
     * pdf打印
     */
    public static final FunctionProcessor PDF_PRINT = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_PDF_PRINT);
        }
        public String getLocaleKey() {
            return "FR-Engine_PDFPrint";
        }
    };
    
    /**
     * applet打印
     */
    public static final FunctionProcessor APPLET = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_APPLET);
        }
        public String getLocaleKey() {
            return "FR-Engine_AppletPrint";
        }
    };
    
    /**
     * 树形预览
     */
    public static final FunctionProcessor TREE = new AbstractFunctionProcessor(){
        
    	public int getId() {
            return FunctionHelper.generateFunctionID(ID_TREE);
        }
        public String getLocaleKey() {
            return "FR-Engine_Tree";
        }
    };
     
    /**
     * ssas数据库连接
     */
    public static final FunctionProcessor SSAS = new AbstractFunctionProcessor(){
    
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_SSAS);
    	}
    
    	// @Override makes the compiler check that getLocaleKey matches a method in the superclass.
    	// getId carries no annotation here, so only this method's signature gets that check.
    	@Override
    	public String getLocaleKey() {
    		return "FR-Engine_SSAS-TableData";
    	}
    };
    
    /**
     * essbase数据库链接
     */
    public static final FunctionProcessor ESSBASE= new AbstractFunctionProcessor(){

        public int getId() {
            return FunctionHelper.generateFunctionID(ID_ESSBASE);
        }

        public String getLocaleKey() {
            return "FR-Engine_EssBase-TableData";
        }
    };
    
    /**
     * Hana数据库连接
     */
    public static final FunctionProcessor HANA= new AbstractFunctionProcessor(){

        public int getId() {
            return FunctionHelper.generateFunctionID(ID_HANA);
        }

        public String getLocaleKey() {
            return "FR-Engine_Hana-TableData";
        }
    };
    
    /**
     * SAP数据库连接
     */
    public static final FunctionProcessor SAP = new AbstractFunctionProcessor(){
    
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_SAP);
    	}
    
    	@Override
    	public String getLocaleKey() {
    		return "FR-Engine_SAP-TableData";
    	}
    };
    /**
     * 定时调度
     */
    public static final FunctionProcessor SCHEDULE = new AbstractFunctionProcessor(){
    
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_SCHEDULE);
    	}
    
    	@Override
    	public String getLocaleKey() {
    		// The key is taken from the FS-Module namespace, unlike the FR-Engine keys around it.
    		return "FS-Module-Simple_Scheduler";
    	}
    };
    
    /**
     * 多权限
     */
    public static final FunctionProcessor MULTI_PRIVILEGE = new AbstractFunctionProcessor(){
    	
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_MULTI_PRIVILEGE);
    	}
    	
    	@Override
    	public String getLocaleKey() {
    		return "FR-Engine_Multi-Privilege";
    	}
    };
    
    /**
     * 图形窗口输入
     */
    public static final FunctionProcessor DATA_REPORT = new AbstractFunctionProcessor(){
    	
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_DATA_REPORT);
    	}
    	
    	@Override
    	public String getLocaleKey() {
    		return "FR-Engine_Data-upload";
    	}
    };
    
    /**
     * excel单元格输入
     */
    public static final FunctionProcessor EXCEL_IMPORT = new AbstractFunctionProcessor(){
    	
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_EXCEL_IMPORT);
    	}
    	
    	@Override
    	public String getLocaleKey() {
    		return "FR-Engine_Excel-Import";
    	}
    };
    
    
    /**
     * Excel多sheet单元格输入
     */
    public static final FunctionProcessor MULTI_EXCEL_IMPORT = new AbstractFunctionProcessor(){
    	
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_MULTI_EXCEL_IMPORT);
    	}
    	
    	@Override
    	public String getLocaleKey() {
    		return "FR-Engine_Excel-Multi_Import";
    	}
    };
    
    /**
     * 离线填报
     */
    public static final FunctionProcessor OFFLINE_WRITE = new AbstractFunctionProcessor(){
    	
    	public int getId() {
    		return FunctionHelper.generateFunctionID(ID_OFFLINE_WRITE);
    	}
    	
    	@Override
    	public String getLocaleKey() {
    		return "FR-Engine_Offline-Write";
    	}
    };
    /** 
     * Simple是FS标准系统
     */   
    public static final FunctionProcessor FS = new AbstractFunctionProcessor(){
        
        /** 
         * 获得功能id
         * @return 功能id 
         */ 
        public int getId() {
             // FS and FS_SMS use different strings (com.fr.fs and com.fr.fs.sms), so they produce
             // separate IDs even though one string starts with the other.
             return FunctionHelper.generateFunctionID(ID_FS);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            // The FS-Generic prefix appears only here; the key is fixed and does not depend on the
            // request or the caller.
            return "FS-Generic-Simple_Name";
        }
    };
    
    /**
     * Excel导出报表
     */
    public static final FunctionProcessor EXCEL_EXPORT = new AbstractFunctionProcessor(){

        public int getId() {
            // The five export processors (Excel, PDF, CSV, image, Word) differ only in their ID
            // constant and key, so each export format is counted on its own.
            return FunctionHelper.generateFunctionID(ID_EXCEL_EXPORT);
         }

         /*
          * 获得功能名称 
          */
        public String getLocaleKey() {
            return "FR-Engine_Excel-Export";
        }
    };
    
    /**
     * PDF导出报表
     */
    public static final FunctionProcessor PDF_EXPORT = new AbstractFunctionProcessor(){

        public int getId() {
            return FunctionHelper.generateFunctionID(ID_PDF_EXPORT);
         }

         /*
          * 获得功能名称 
          */
        public String getLocaleKey() {
            return "FR-Engine_PDF-Export";
        }
    };
    
    /**
     * CSV导出报表
     */
    public static final FunctionProcessor CSV_EXPORT = new AbstractFunctionProcessor(){

        public int getId() {
            return FunctionHelper.generateFunctionID(ID_CSV_EXPORT);
         }

         /*
          * 获得功能名称 
          */
        public String getLocaleKey() {
            return "FR-Engine_CSV-Export";
        }
    };
    
    /**
     * 图片导出报表
     */
    public static final FunctionProcessor IMAGE_EXPORT = new AbstractFunctionProcessor(){

        public int getId() {
            return FunctionHelper.generateFunctionID(ID_IMAGE_EXPORT);
         }

         /*
          * 获得功能名称 
          */
        public String getLocaleKey() {
            return "FR-Engine_Image-Export";
        }
    };
    
    /**
     * WORD导出报表
     */
    public static final FunctionProcessor WORD_EXPORT = new AbstractFunctionProcessor(){

        public int getId() {
            return FunctionHelper.generateFunctionID(ID_WORD_EXPORT);
         }

         /*
          * 获得功能名称 
          */
        public String getLocaleKey() {
            return "FR-Engine_Word-Export";
        }
    };
    /**
     * 填报暂存
     */
    public static final FunctionProcessor WRITE_STASH = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_WRITE_STASH);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            return "FR-Engine-Write_Stash";
        }
    };
    
    public static final FunctionProcessor WRITE_SUBMIT_FAILED_REMINDER = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_WRITE_SUBMIT_FAILED_REMINDER);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            return "FR-Engine-Write_Submit_Failed_Reminder";
        }
    };

    /**
     * The ID comes from ID_REMOTE_DESIGN, whose dotted form com.fr.remote.design is the exact
     * input used; the key uses the Function_ infix shared by the form-widget and mobile
     * processors.
     */
    public static final FunctionProcessor REMOTE_DESIGN = new AbstractFunctionProcessor(){
        
    	/**
    	 * 获得功能id 
    	 * @return 功能id 
    	 */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_REMOTE_DESIGN);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            return "FR-Engine_Function_RemoteDesign";
        }
    };    
    
    /**
     * The toolbar and the right-click menu have separate IDs, so recording one says nothing about
     * the other.
     */
    public static final FunctionProcessor FORM_WIDGET_EDIT_TOOLBAR = new AbstractFunctionProcessor(){
        
        /**
         * 获得功能id 
         * @return 功能id 
         */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_FORM_WIDGET_EDIT_TOOLBAR);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            return "FR-Engine_Function_Form_Widget_Edit_Toolbar";
        }
    };
    
    public static final FunctionProcessor FORM_WIDGET_EDIT_POPUPMENU = new AbstractFunctionProcessor(){
        
        /**
         * 获得功能id 
         * @return 功能id 
         */
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_FORM_WIDGET_EDIT_POPUPMENU);
        }

        /*
         * 获得功能名称 
         */
        public String getLocaleKey() {
            return "FR-Engine_Function_Form_Widget_Edit_Popupmenu";
        }
    };
    
    /**
     * The two mobile-template processors close the class and follow the same shape as the others:
     * no fields, an ID derived from the constant on each call, and a fixed key.
     */
    public static final FunctionProcessor MOBILE_TEMPLATE_FRM = new AbstractFunctionProcessor(){
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_MOBILE_TEMPLATE_FRM);
        }

        public String getLocaleKey() {
            return "FR-Engine_Function_Mobile_Template_Frm";
        }
    };

    public static final FunctionProcessor MOBILE_TEMPLATE_CPT = new AbstractFunctionProcessor(){
        public int getId() {
            return FunctionHelper.generateFunctionID(ID_MOBILE_TEMPLATE_CPT);
        }

        public String getLocaleKey() {
            return "FR-Engine_Function_Mobile_Template_Cpt";
        }
    };
}
