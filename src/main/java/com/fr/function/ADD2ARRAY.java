/*
 * Implements a cell function that returns a new array: a given array with one value, or every
 * element of a second array, inserted at a 1-based position. run checks the argument count and the
 * argument types and settles the start position. addElement then copies the head, the inserted
 * items and the tail into a fresh FArray and only reads the input array.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class ADD2ARRAY extends AbstractCellFunction{
	
    public Object run(Object[] vals){
    	// Two or three arguments are accepted, and any other count yields the error value.
    	if(vals.length < 2 || vals.length > 3){
    		return Primitive.ERROR_VALUE;
    	}
    	
        Object array = vals[0];
        if (!(array instanceof FArray)) {
            return Primitive.ERROR_VALUE;
        }
        
        Object insertArray = vals[1];
        int start = 0;
        if(vals.length == 3){
        	Object startObject = vals[2];
        	// Only an Integer start is read. Any other type leaves start at 0, which addElement
        	// turns into 1.
        	if(startObject instanceof Integer){
        		start = Integer.parseInt(startObject.toString());
        	}
        }
        return addElement((FArray)array, insertArray, start);
    }
    
    private FArray addElement(FArray array, Object insertObject, int start){
    	FArray addArray = new FArray();
    	// A position below 1 means insert at the front. Example: with [3,4,1,5,7], [23,43,22] and
    	// start 3, the code copies 3 and 4, then 23, 43 and 22, then 1, 5 and 7.
    	if(start < 1){
    		start = 1;
    	}
    	
    	// An FArray argument is spread element by element. Any other value is added as one single
    	// element.
    	if(insertObject instanceof FArray){
    		FArray insertArray = (FArray)insertObject;
	    	for(int i = 0; i < start - 1; i++){
	    		addArray.add(array.elementAt(i));
	    	}
	    	for(int i = 0; i < insertArray.length(); i++){
	    		addArray.add(insertArray.elementAt(i));
	    	}
	    	for(int i = start - 1; i < array.length(); i++){
	    		addArray.add(array.elementAt(i));
	    	}
    	}else{
    		for(int i = 0; i < start - 1; i++){
	    		addArray.add(array.elementAt(i));
	    	}
	    	addArray.add(insertObject);
	    	for(int i = start - 1; i < array.length(); i++){
	    		addArray.add(array.elementAt(i));
	    	}
    	}
    	return addArray;
    }

    public Function.Type getType(){
        return Function.ARRAY;
    }
    
    public String getCN(){
    	return "ADD2ARRAY(array, insertArray, start):在数组第start个位置插入insertArray中的所有元素，再返回该数组。\n示例：\nADD2ARRAY([3, 4, 1, 5, 7], [23, 43, 22], 3)返回[3, 4, 23, 43, 22, 1, 5, 7].\nADD2ARRAY([3, 4, 1, 5, 7], \"测试\", 3)返回[3, 4, \"测试\", 1, 5, 7].\n注意：如果start为小于1的数或者不写start参数，则默认从数组的第一位开始插入数组元素。";
    }
    
    public String getEN(){
    	return "ADD2ARRAY(array, insertArray, start):In the first start of the array insert all elements of insertArray，then return the array.\nExample：\nADD2ARRAY([3, 4, 1, 5, 7], [23, 43, 22], 3)return[3, 4, 23, 43, 22, 1, 5, 7].\nADD2ARRAY([3, 4, 1, 5, 7], \"test\", 3)return[3, 4, \"test\", 1, 5, 7].\nNote: if the start position is less than 1 or not write the start parameter, the default from the first began to insert array element of the array.";
    }
}
