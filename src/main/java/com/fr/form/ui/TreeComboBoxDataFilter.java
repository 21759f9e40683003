/*
 * Marks which nodes of a tree combo box should be expanded for the current filter text, without
 * removing any node. filterAndPut first indexes every node by id, recursing through ChildNodes and
 * stamping each child with its parent's id. It then walks the tree, checks each node against the
 * filter terms and sets isexpand on matches and on their ancestors. Finally it copies the
 * top-level nodes into the output array. The static helpers split filter text into groups of terms
 * and decide, per tree level, whether a node's value or text matches.
 */
package com.fr.form.ui;

import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.ui.AbstractDataFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class TreeComboBoxDataFilter extends AbstractDataFilter {

	public void filterAndPut(JSONArray filterJa, JSONArray originJa, HttpServletRequest req) throws Exception {
		Map idMap = new HashMap();
		
		// Indexing must finish before traversal, because expanding ancestors looks each parent up
		// in idMap by its parentid.
		for(int i = 0; i < originJa.length(); i++) {
			JSONObject jo = originJa.getJSONObject(i);
			putNode(idMap, jo);
		}
		
		traversalTreeData(originJa,idMap);
		
		for(int i = 0; i < originJa.length(); i++) {
			filterJa.put(originJa.getJSONObject(i));
		}
	}
	
	private void putNode(Map idMap,JSONObject jo) throws Exception{
		String id = jo.getString("id");
		idMap.put(id, jo);
		
		if(jo.optBoolean("hasChildren")){
			JSONArray subJa =jo.getJSONArray("ChildNodes");
			for(int i = 0; i < subJa.length(); i++) {
				JSONObject subJo = subJa.getJSONObject(i);
				// The parent id stored here is the link the ancestor walk in traversalTreeNode
				// follows upward.
				subJo.put("parentid", id);
				putNode(idMap,subJo);
			}
		}
	}
	
	private void traversalTreeData(JSONArray testTree,Map idMap) throws Exception{
		List defaultValueList = new ArrayList();		
		List filterValueList = new ArrayList();
		
		// Only the filter groups matter here: no default value is passed, so checkItem never takes
		// its default-value branch.
		createArrayList(null, defaultValueList, filter, filterValueList);
		
		for(int i = 0; i < testTree.length(); i++) {
			JSONObject jo = testTree.getJSONObject(i);
			traversalTreeNode(idMap,jo, filterValueList, defaultValueList);
		}
	}
	
	private void traversalTreeNode(Map idMap,JSONObject jo, List filterTemps,List defaultTemps) throws Exception{
		String id = jo.getString("id");
		String value = jo.getString("value");
		String text = jo.getString("text");
		String parentId = jo.optString("parentid");
		
		boolean[] results = {false,false};
		// results[0] records whether the node matched, and results[1] whether the matching group
		// had a single term.
		checkItem(id, text, value, filter, filterTemps, null, defaultTemps,results);
		
		boolean filterSuccess = results[0];
		boolean isLastLevel = results[1];
		
		JSONObject jo1 = (JSONObject)idMap.get(id);
		if(jo1 != null && filterSuccess){
			jo1.put("isexpand", true);
		}
		
		// expand every collapsed ancestor of a matched node
		if(isLastLevel && filterSuccess){
			// Climbs until it reaches a missing parent, an already-expanded parent or a node
			// without parentid; stopping at an expanded parent avoids walking the same chain
			// again.
			while(true){
				JSONObject jo2 = (JSONObject)idMap.get(parentId);
				if(jo2 == null || jo2.optBoolean("isexpand")){
					break;
				}
				jo2.put("isexpand", true);
				if(jo2.opt("parentid") == null){
					break;
				}
				parentId = jo2.getString("parentid");
			}
		}
		
		if(jo.optBoolean("hasChildren")){
			JSONArray subJa = jo.getJSONArray("ChildNodes");
			for(int i = 0; i < subJa.length(); i++) {
				JSONObject subJo = subJa.getJSONObject(i);
				traversalTreeNode(idMap,subJo, filterTemps, defaultTemps);
			}
		}
	}
	
	public static void checkItem(String id,String text,String value, String filter,List filterTemps,Object defaultValue,List defaultTemps,boolean[] results){
		// The level is the number of dashes in the id; for example, "0-2-1" gives level 2.
		int level = id.split("-").length - 1;
		boolean filterSuccess = false;
		if(!StringUtils.isEmpty(filter)){
			for(int i = 0; i < filterTemps.size(); i++){
				// The first matching group decides. For example, filter "a,b;c" gives groups [a,b]
				// and [c]; a level-1 node with text "Bob" matches the first group through "b",
				// which leaves results[1] false.
				if(fixFilterValueOrText(((String[])filterTemps.get(i)),value,text,level)){
					filterSuccess = true;
					results[0] = filterSuccess;
					results[1] = ((String[])filterTemps.get(i)).length == 1;
					return;
				}
			}
		}
		else if(defaultValue != null){
			for(int i = 0; i < defaultTemps.size(); i++){
				if(fixDefaultValueOrText(((String[])defaultTemps.get(i)),value,text,level)){
					filterSuccess = true;
					results[0] = filterSuccess;
					results[1] = ((String[])defaultTemps.get(i)).length == 1;
					return;
				}
			}
		}
		
	}
	
	public static void createArrayList(Object rawValue, List javaValueList,String filter,List filterValueList) {
		if(rawValue instanceof FArray) {
			for(int i = 0; i < ((FArray)rawValue).length(); i++) {
				if(((FArray)rawValue).elementAt(i) instanceof FArray){
					javaValueList.add(Utils.objectToString(((FArray)rawValue).elementAt(i)).split(","));
				}
				
			}
		}
		
		String valueStr = Utils.objectToString(rawValue);
		createFilterArrayList(valueStr, javaValueList);
		createFilterArrayList(filter, filterValueList);
	}
	
	public static void createFilterArrayList(String values,List valueList){
		if(values!=null){
			// Groups are separated by a semicolon and terms by a comma, each in ASCII or
			// full-width form; for example, "x，y；z" yields [x,y] and [z]. A null string adds
			// nothing.
			String splitStr1 ="[;\uFF1B]";
			String splitStr2 = "[,\uFF0C]";
			String[] value = values.split(splitStr1);
			for(int i = 0; i < value.length; i++){
				valueList.add(value[i].split(splitStr2));
			}
		}
	}
	
	/**
	 * A single-term group matches at any level by exact equality with the value or text. A longer
	 * group compares only its term for the node's level, and a node deeper than the group's term
	 * count never matches.
	 */
	public static boolean fixDefaultValueOrText(String[] valueStr,String levelValue,String levelText,int level){
		if(valueStr.length == 1){
			return  ComparatorUtils.equals(levelValue, valueStr[0]) || ComparatorUtils.equals(levelText, valueStr[0]);
		}
		else if(valueStr.length > 1 && level < valueStr.length){
			return  ComparatorUtils.equals(levelValue, valueStr[level]) || ComparatorUtils.equals(levelText, valueStr[level]);
		}
		return false;
	}
	/**
	 * Same level rule as fixDefaultValueOrText, but it uses a case-insensitive substring test
	 * instead of equality.
	 */
	public static boolean fixFilterValueOrText(String[] valueStr,String levelValue,String levelText,int level){
		if(valueStr.length == 1){
			return  indexOfIgnoreCase(levelValue, valueStr[0]) || indexOfIgnoreCase(levelText, valueStr[0]);
		}
		else if(valueStr.length>1 && level < valueStr.length){
			return  indexOfIgnoreCase(levelValue, valueStr[level]) || indexOfIgnoreCase(levelText, valueStr[level]);
		}
		return false;
	}
	
	public static boolean indexOfIgnoreCase(String str1, String str2){
		// Returns whether str1 contains str2 ignoring case, so an empty term matches any string.
		return str1.toUpperCase().contains(str2.toUpperCase());
	}
}
