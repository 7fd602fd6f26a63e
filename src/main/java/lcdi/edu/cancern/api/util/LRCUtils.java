/*
 * Estimates a song's length in seconds from the last bracketed tag in a UTF-8 lyric file,
 * returning 0 when the file is missing or anything fails.
 */
package lcdi.edu.cancern.api.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LRCUtils {

	public final static String regEx = "\\[[^]]+\\]";
	
	public static int getLRCTime(String pathLRC){
		try{
			   File file=new File(pathLRC);
		       if(file.exists()){
		    	FileInputStream fis=null;
			    BufferedReader br=null;
		    	List<String> lrcs=new ArrayList<String>();
				
				fis=new FileInputStream(file);
				br=new BufferedReader(new InputStreamReader(fis,"UTF-8"));
				
				//执行读取操作
				while(true){
					String datatmp=br.readLine();
					if(datatmp==null)
						break;
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(datatmp);
					// 收集[]里的时间标签
					while(m.find()) {  
					    lrcs.add(m.group());
					}
		    	}	
				br.close();
				// 用最后一个时间标签计算总秒数
				String[] times=lrcs.get(lrcs.size()-1).replace("[", "").replace("]", "").split(":");
				int min=Integer.parseInt(times[0])*60;
				int sec=Integer.parseInt(times[1].split("\\.")[0]);
			     System.out.println("conut:"+(min+sec));
		       return min+sec;
		       }   
		}catch(Exception ec){
		    ec.printStackTrace();
			return 0;
		}
		return 0;
		
	}
	
    /**
     * Runs getLRCTime on a fixed local path; the value is only printed.
     */
    public static void main(String [] args){ 
	  String pathString="D:/fengbb/Poker Face.lrc";

	 getLRCTime(pathString);
    }  
}
