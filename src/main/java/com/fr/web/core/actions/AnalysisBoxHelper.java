/*
 * Finds the analysis box a request points at and sorts the analysis cells under it into groups.
 * createElementMap gives each result cell of a box's child elements an empty AnalysisGroup.
 * findPath records how one box is reached from another through left (0) and up (1) parent links,
 * and walkPath replays that record on a cell's neighbour links. collectAnalyElements uses the
 * walked cell to pick its group, then appends the cell together with the rows and columns it
 * covers.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.calc.NeighborElement;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FT;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AnalysisBoxHelper {
	protected static final String FILTER_INFO_PARAM="fr_analy_filterinfo";
	protected static final String DEF_SORT_PARAM="fr_analy_defsort";
	protected static final Object TRUE_VALUE=Boolean.TRUE;
	
	/**
	 * Only cells whose up neighbour (when inLeft) or left neighbour (otherwise) is ancestorCell
	 * are taken. Because field is reassigned in place, the first group found is reused for every
	 * later cell. A null map result leaves field null, so the next cell tries the lookup again.
	 * The stored info keeps the original element, but its extent comes from the walked cell.
	 */
	protected void collectAnalyElements(Iterator elementItr,boolean inLeft,Map map,NeighborElement ancestorCell,
			IntList path,AnalysisGroup field){

		while(elementItr.hasNext()){
			AnalyCellElement element=(AnalyCellElement)elementItr.next();
			if(element!=null&&(inLeft?element.getUpNE():element.getLeftNE())==ancestorCell){
				AnalyCellElement realElement=walkPath(element,path);
				if(field==null){
					field=(AnalysisGroup)map.get(inLeft?realElement.getLeftNE():realElement.getUpNE());
				}
				if(field!=null){
					FT rowInfo=new FT(-1,-1);
					FT columnInfo=new FT(-1,-1);
					ArrayList cesList=new ArrayList(8);
					expandRange(realElement,rowInfo,columnInfo,cesList);
					field.getList().add(new AnalysisElementInfo(element,cesList,rowInfo,columnInfo));
					// Rows are used when inLeft and columns otherwise; setMaxSize only ever lowers
					// the value, e.g. from 5, starts 4 then 2 leave 2.
					columnInfo=inLeft?rowInfo:columnInfo;
					if(columnInfo.from<field.getMaxSize()){
						field.setMaxSize(columnInfo.from);
					}
				}
			}
		}
	}
	
	/**
	 * Grows both ranges depth first over the cell and its son box cells, adding each cell to
	 * cesList as it is visited. A from of -1 means unset; to is exclusive, so column 3 with span 2
	 * gives 3 to 5.
	 */
	private void expandRange(AnalyCellElement cell,FT rowInfo,FT columnInfo,List cesList){
		if(columnInfo.from==-1||columnInfo.from>cell.getColumn()){
			columnInfo.from=cell.getColumn();
		}
		if(columnInfo.to==-1||columnInfo.to<cell.getColumn()+cell.getColumnSpan()){
			columnInfo.to=cell.getColumn()+cell.getColumnSpan();
		}
		if(rowInfo.from==-1||rowInfo.from>cell.getRow()){
			rowInfo.from=cell.getRow();
		}
		if(rowInfo.to==-1||rowInfo.to<cell.getRow()+cell.getRowSpan()){
			rowInfo.to=cell.getRow()+cell.getRowSpan();
		}
		cesList.add(cell);
		for (int i = 0; i < cell.getSonBoxCESize(); i++) {
			expandRange(cell.getSonBoxCE(i),rowInfo,columnInfo,cesList);
		}
	}
	
	protected Map createElementMap(BoxElementBox box) {
		Map elementMap=new HashMap();
		BoxElement[] elements=box.getSonBoxElement();
		if(!ArrayUtils.isEmpty(elements)){
			for (int i = 0; i < elements.length; i++) {
				BoxElement curElement=elements[i];
				if(curElement==null){
					continue;
				}
				Iterator elementItr=curElement.getResultBoxIterator();
				while(elementItr.hasNext()){
					AnalyCellElement element=(AnalyCellElement)elementItr.next();
					if(element==null){
						continue;
					}
					elementMap.put(element,new AnalysisGroup());
				}
			}
		}
		return elementMap;
	}
	
	/**
	 * Returns the steps walkPath replays from root to target. The list is empty when root is
	 * target, and a RuntimeException is thrown when target is unreachable.
	 */
	protected IntList findPath(BoxElementBox root,BoxElementBox target){
		IntList retValue=new IntList();
		if(searchPath(root,target,retValue,0)){
			return retValue;
		}
		throw new RuntimeException("LEADBOX do not match the current one!");
	}
	
	/**
	 * Tries the left parent before the up parent, and each level inserts its step at its own
	 * depth. Leftovers from failed branches therefore sit at or after startIndex and are trimmed
	 * on a match. Example: a failed left branch leaves [0], the up step makes [1,0], and a match
	 * at depth 1 trims it to [1].
	 */
	private boolean searchPath(BoxElementBox root,BoxElementBox target,IntList pathList,int startIndex){
		if(root==target){
			for (int i = pathList.size()-1; i >=startIndex; i--) {
				pathList.remove(i);
			}
			return true;
		}
		if(root.getLeftParBEB()!=null){
			pathList.add(startIndex,0);
			if(searchPath(root.getLeftParBEB(),target,pathList,startIndex+1)){
				return true;
			}
			
		}
		if(root.getUpParBEB()!=null){
			pathList.add(startIndex,1);
			if(searchPath(root.getUpParBEB(),target,pathList,startIndex+1)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A step of 0 moves left and any other value moves up; an empty path returns start.
	 */
	protected AnalyCellElement walkPath(AnalyCellElement start,IntList path){
		AnalyCellElement retValue=start;
		for (int i = 0; i < path.size(); i++) {
			if(path.get(i)==0){
				retValue=(AnalyCellElement)retValue.getLeftNE();
			}else{
				retValue=(AnalyCellElement)retValue.getUpNE();
			}
		}
		return retValue;
	}
	
	protected BoxElementBox getRequestBox(HttpServletRequest req,ReportSessionIDInfor resultSessionID){
		int colIndex=Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"col"));
		int rowIndex=Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"row"));
		int reportIndex=Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"reportIndex"));
		AnalysisRWorkSheet tpl=(AnalysisRWorkSheet)resultSessionID.getReport2Show(reportIndex);
		BoxElementBox retValue=tpl.getBEB(colIndex, rowIndex);
		// A box with an ad hoc group column is returned whatever its type; otherwise only analysis
		// types 1 and 2 are kept, else null.
		if(retValue.getColName4ADHOCGroup()!=null){
			return retValue;
		}
		if(retValue.getAnalysisType()<=0||retValue.getAnalysisType()>2){
			retValue=null;
		}
		return retValue;
	}
}
