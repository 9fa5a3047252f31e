/*
 * Sorts friends by the first character of their letter: empty letters come first, then those
 * starting between 'A' and 'z', then all others, each group ordered by character code.
 */
package www.zsye.com.util;

import android.text.TextUtils;

import java.util.Comparator;

import www.zsye.com.obj.FriendObj;

public class PinyinComparator implements Comparator<FriendObj> {
	 
	@Override
	public int compare(FriendObj o1, FriendObj o2) {
		
	    // TextUtils.isEmpty also treats a null letter as empty.
	    if (TextUtils.isEmpty(o1.getLetter())){
	    	return TextUtils.isEmpty(o2.getLetter()) ? 0 : -1;
	    }else if (TextUtils.isEmpty(o2.getLetter())){
	    		return 1;
	    }else {
	    	//o1是否是一般类型
	    	if(!isNormalType(o1)){
	    		//o1不是一般类型，但是o2是一般类型。o1 > o2
	    		if(isNormalType(o2))return 1;
	    	}else{
	    		//o1为一般类型，但是o2不是一般类型.o1 < o2
	    		if(!isNormalType(o2))return -1;
	    	}
	    	//对比排序首字母
	    	//返回结果小于0则原字段在目标字段前面,否则就在目标字段的后面,0则相等 .
	    	if (o1.getLetter().charAt(0) > o2.getLetter().charAt(0)){                 
	    		return 1;
	    	}else if (o1.getLetter().charAt(0) < o2.getLetter().charAt(0)){
	    		return -1;
	    	}else{ 
	    		return 0;
	    	}
	     } 
	}
	
	//判断是否是一般类型,首字符是否是字母
	public boolean isNormalType(FriendObj o1){
		boolean normal = true;
		if(!TextUtils.isEmpty(o1.getLetter())){
			int first = o1.getLetter().charAt(0);
			// The range 65 to 122 spans 'A' to 'z', which also admits the six punctuation
			// characters between 'Z' and 'a'; an empty letter counts as normal.
			if(first > 122 || first < 65)normal = false;
		}
		return normal;
	}
 
}
