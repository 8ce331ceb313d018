/*
 * Converts numbers to Chinese text: integers digit by digit or with place units, dates field by
 * field, strings with digits replaced and marked groups such as №{12} rewritten, and money amounts
 * to the uppercase form with 元, 角, 分 and 厘. Every conversion splits its digits with toArray and
 * looks them up in the tables below, indexed by digit value and by place counted from the right.
 */
package com.zaldetor.core.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 实现了中文大小写金额的转换
 * 
 */
public class ChineseFormatUtil {

	private static final String[] CHNMONEY_NUMBERS = {
		"零", "壹", "贰", "叁", "肆", "伍",
		"陆", "柒", "捌", "玖"};
	/**
	 * Index is the place from the right, 0 being the units place, so the 16 entries cap the
	 * integer part of an amount at 16 digits.
	 */
	private static final String[] CHNMONEY_IUNIT = {
		"元", "拾", "佰", "仟", "万", "拾", "佰",
		"仟", "亿", "拾", "佰", "仟", "万", "拾", "佰", "仟"};
	private static final String[] CHNMONEY_DUNIT = {"角", "分", "厘"};
	//中文数字写法
	private static final String[] CHNFMT_NUMBERS = {
		"零", "一", "二", "三", "四", "五",
		"六", "七", "八", "九"};
	private static final String[] CHNFMT_NUMBERS1 = {
		"〇", "一", "二", "三", "四", "五",
		"六", "七", "八", "九"};
	private static final String[] CHNNUM_IUNIT = {
		"", "十", "百", "千", "万", "十", "百",
		"千", "亿", "十", "百", "千", "万", "十", "百", "千"};
	//中文数字写法-全角
	private static final String[] CHNFMT_NUMBERS2 = {
		"０", "１", "２", "３", "４", "５",
		"６", "７", "８", "９"};


	/**
	 * 数字转中文简单表达
	 * @param number
	 * @param hasBitStr true 有位数,假如 230000001 ＝ 二亿三千〇〇〇〇〇〇一  
	 *        false 按照位数，假如 230000001 ＝ 二三〇〇〇〇〇〇一
	 *  **/
	public static String inteterToChinese(int number,boolean hasBitStr){

		StringBuffer cnStr = new StringBuffer();
		
		// A negative number makes toArray throw NumberFormatException on the minus sign.
		int[] numberArray = null;
		if(hasBitStr){
			numberArray = toArray(Integer.valueOf(number).toString());
			// Trace of 230000001: 2 takes unit index 8 (亿), 3 takes index 7 (千), each zero gives 〇
			// with no unit, and the final 1 takes the empty unit, giving 二亿三千〇〇〇〇〇〇一.
			int iunitIndex = numberArray.length-1;
			for (int i=0;i<numberArray.length;i++){
				if(numberArray[i] >=0 && numberArray[i]<=9 ){
					cnStr.append( CHNFMT_NUMBERS1[ numberArray[i] ] );
					if(numberArray[i]>0)cnStr.append( CHNNUM_IUNIT [ iunitIndex ] );
				}else{
					System.err.println(numberArray[i]+"-超出中文数字范围.");
				}
				iunitIndex--;
			}
			//特殊的十转换
			if(cnStr.toString().startsWith("一十"))cnStr.replace(0, 1, "");
			
			// Bounds the trailing-zero loop, since an int has at most 10 digits. An input of 0
			// keeps its single 〇.
			int maxRound = 20;
			// Example: 10 builds 一十〇, the 一十 rule above makes it 十〇, and this loop strips the 〇 to
			// give 十; 230000000 loses seven trailing 〇 to give 二亿三千.
			while(cnStr.length()>1 && cnStr.toString().endsWith("〇") && maxRound>0){
				cnStr.replace(cnStr.length()-1, cnStr.length(), "");
				maxRound--;
			}
		}else{
			// Each digit maps directly, with 〇 for zero, so 2009 becomes 二〇〇九.
			numberArray = toArray(Integer.valueOf(number).toString());
			for (int i=0;i<numberArray.length;i++){
				if(numberArray[i] >=0 && numberArray[i]<=9 ){
					cnStr.append( CHNFMT_NUMBERS1[ numberArray[i] ] );
				}else{
					System.err.println(numberArray[i]+"-超出中文数字范围.");
				}
			}
		}
		
		return cnStr.toString();
	}

	/**
	 *  将日期格式化成中文表达,e.g. 2006-03-05  --> 二〇〇六年三月五日
	 */
	public static String dateToChinese(Date vDate){

		// Only which letters the pattern contains matters; this one has no h, m or s, so the
		// result stops at the day.
		String dateFmt = "yyyy年MM月d日";

		return dateToChinese(vDate, dateFmt);
	}

	public static String dateTimeToChinese(Date vDate){
		
		String dateFmt = "yyyy年MM月d日 h:m:s";

		return dateToChinese(vDate, dateFmt);
	}

	/**
	 * dateFmt is searched only for letters: y/Y adds the year digit by digit, M the month, d/D the
	 * day, h/H the hour of day (0 to 23), lowercase m the minute and s/S the second, always in
	 * that order with fixed suffixes. Other pattern text is not copied. The default time zone
	 * applies.
	 */
	public static String dateToChinese(Date vDate, String dateFmt){

		Calendar cal = Calendar.getInstance();
		cal.setTime(vDate);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DATE);
		int house = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		StringBuffer cnStr=new StringBuffer();
		if(dateFmt.indexOf("y")>-1 || dateFmt.indexOf("Y")>-1) cnStr.append(inteterToChinese(year,false)).append("年");
		if(dateFmt.indexOf("M")>-1) cnStr.append(inteterToChinese(month,true)).append("月");
		if(dateFmt.indexOf("d")>-1 || dateFmt.indexOf("D")>-1) cnStr.append(inteterToChinese(day,true)).append("日");
		if(dateFmt.indexOf("h")>-1 || dateFmt.indexOf("H")>-1) cnStr.append(" ").append(inteterToChinese(house,true)).append("点");
		if(dateFmt.indexOf("m")>-1) cnStr.append(inteterToChinese(minute,true)).append("分");
		if(dateFmt.indexOf("s")>-1 || dateFmt.indexOf("S")>-1) cnStr.append(inteterToChinese(second,true)).append("秒");

		return cnStr.toString();
	}
	
	/**
	 * 数字转中文标准表达,手动添加"№{}"将{}中的内容转成中文标准表达
	 */
	public static String numberToChinese(String str){
		
		char[] strchars = str.toCharArray();
		StringBuffer numberString = new StringBuffer();
		
		// ischInt is true from a marker until its closing brace, numType picks the digit style (0
		// for №, 1 for ㈠, 2 for ⑴), and isMust5 stays true for every group.
		boolean ischInt = false;
		int numType = -1;
		boolean isMust5 = true;
		
		StringBuffer tmpnumbers = null;
		for(int i=0;i<strchars.length;i++){
			//中文针对日期的特殊标记
			if(strchars[i]=='№' && (i+1<strchars.length) && strchars[i+1]=='{'){
				ischInt = true;
				numType = 0;
				tmpnumbers = new StringBuffer();
			}else if(strchars[i]=='㈠' && (i+1<strchars.length) && strchars[i+1]=='{'){
				ischInt = true;
				numType = 1;
				tmpnumbers = new StringBuffer();
			}else if(strchars[i]=='⑴' && (i+1<strchars.length) && strchars[i+1]=='{'){
				ischInt = true;
				numType = 2;
				tmpnumbers = new StringBuffer();
			}
				
			//数字开始
			if(ischInt){
				// The marker and the opening brace reach this branch but are neither digits nor
				// '}', so they are dropped, as is any other non-digit inside a group, such as the
				// colon in ㈠{:2009}.
				if(strchars[i]>='0' && strchars[i]<='9'){
					tmpnumbers.append(strchars[i]);
				}else if(strchars[i]=='}'){
					//数字结束
					ischInt = false;
					// No numType here is -1, so getChineseNOInteger gives one character per digit
					// without units: №{12} gives 一二, ㈠{2009} gives 二〇〇九 and ⑴{17} gives full-width
					// １７; an empty group adds nothing.
					int[] integers = toArray(tmpnumbers.toString());
					String numchineNOStr = getChineseNOInteger(integers, isMust5,numType);
					if(numchineNOStr.endsWith("元"))
					{
						numberString.append(numchineNOStr.substring(0, numchineNOStr.length()-1));
					}
					else
						numberString.append(numchineNOStr);
				}
			}else{
				// Outside a group digits map one by one to the 零 series, and a '}' with no open
				// group is copied as text.
				if(strchars[i]>='0' && strchars[i]<='9'){
					int _num = Integer.parseInt(String.valueOf(strchars[i]));
					numberString.append(CHNFMT_NUMBERS[_num]);
				}else{
					numberString.append(strchars[i]);
				}
			}
		}
		
		return numberString.toString();
	}
	
	/**
	 * 数字转中文标准表达,手动添加"№{}"将{}中的内容转成中文标准表达(特殊样式)
	 */
	public static String numberToChinese1(String str){
		
		char[] strchars = str.toCharArray();
		StringBuffer numberString = new StringBuffer();
		
		boolean ischInt = false;
		int numType = -1;
		boolean isMust5 = true;
		
		StringBuffer tmpnumbers = null;
		for(int i=0;i<strchars.length;i++){
			//中文针对日期的特殊标记
			if(strchars[i]=='№' && (i+1<strchars.length) && strchars[i+1]=='{'){
				ischInt = true;
				// Here № selects numType -1, so its group gets place units: №{12} gives 十二 and
				// №{1001} gives 一千零一.
				numType = -1;
				tmpnumbers = new StringBuffer();
			}else if(strchars[i]=='㈠' && (i+1<strchars.length) && strchars[i+1]=='{'){
				ischInt = true;
				numType = 1;
				tmpnumbers = new StringBuffer();
			}else if(strchars[i]=='⑴' && (i+1<strchars.length) && strchars[i+1]=='{'){
				ischInt = true;
				numType = 2;
				tmpnumbers = new StringBuffer();
			}else
				
			//数字开始
			if(ischInt){
				if(strchars[i]>='0' && strchars[i]<='9'){
					tmpnumbers.append(strchars[i]);
				}else if(strchars[i]=='}'){
					//数字结束
					ischInt = false;
					int[] integers = toArray(tmpnumbers.toString());
					String numchineNOStr = getChineseNOInteger(integers, isMust5,numType);
					if(numchineNOStr.endsWith("元"))
					{
						numberString.append(numchineNOStr.substring(0, numchineNOStr.length()-1));
					}
					else
						numberString.append(numchineNOStr);
				}
			}else{
				if(strchars[i]>='0' && strchars[i]<='9'){//[0~9]
					int _num = Integer.parseInt(String.valueOf(strchars[i]));
					numberString.append(CHNFMT_NUMBERS1[_num]);
				}else{
					numberString.append(strchars[i]);
				}
			}
		}
		
		return numberString.toString();
	}

	/**
	 * 数字转中文标准表达,全角样式
	 */
	public static String numberToChinese2(String str){
		char[] strchars = str.toCharArray();
		StringBuffer numberString = new StringBuffer();
		
		for(int i=0;i<strchars.length;i++){
			//数字开始
			if(strchars[i]>='0' && strchars[i]<='9'){
				int _num = Integer.parseInt(String.valueOf(strchars[i]));
				// Each ASCII digit becomes its full-width form; every other character is copied,
				// and no markers are recognised.
				numberString.append(CHNFMT_NUMBERS2[_num]);
			}else{
				numberString.append(strchars[i]);
			}
		}
		
		return numberString.toString();
	}
	
	/**
	 * 转成中文金额数字
	 * e.g. 1001000.93 --> 壹佰万零壹仟元玖角叁分
	 */
	public static String moneyToChinese(String numberstr){
		
		// Commas are removed before splitting, so 10,001,000.09 is read as 10001000.09; a leading
		// point such as .5 gives only a decimal part.
		String numberstr1 = numberstr.replaceAll(",", "");
		String integerStr = "";//整数部分
		String decimalStr = "";//小数部分

		//如果包含小数点，则将整数部分和小数部分分开
		if(numberstr1.indexOf(".")>0){
			integerStr = numberstr1.substring(0, numberstr1.indexOf("."));
			decimalStr = numberstr1.substring(numberstr1.indexOf(".")+1);
		}else if(numberstr1.indexOf(".")==0){
			decimalStr = numberstr1.substring(1);
		}else{
			integerStr = numberstr1;
		}
		// 处理整数数字前面的0		
		if(!integerStr.equals("")){
			// Long.parseLong drops leading zeros, so 01 becomes 1, and a zero integer part is
			// emptied so no 元 is written for it; text outside the long range throws
			// NumberFormatException.
			integerStr = Long.toString(Long.parseLong(integerStr));
			if(integerStr.equals("0")){
				integerStr = "";
			}
		}
		// 超出处理能力，直接返回
		if(integerStr.length() > CHNMONEY_IUNIT.length){
			System.out.println("[ERROR] moneyToChinese()," + numberstr1 + ":超出处理能力");
			return numberstr1;// 超出处理能力，直接返回
		}

		int[] integers = toArray(integerStr);	//整数部分数字
		boolean isMust5 = isMust5(integerStr);	// 设置万单位
		int[] decimals = toArray(decimalStr);	//小数部分数字
		numberstr1 = getChineseMoneyInteger(integers,isMust5)+getChineseMoneyDecimal(decimals);
		// Both parts empty, as for 0 or 0.00, gives 零元.
		if(numberstr1.length()==0){	// 金额为零
			numberstr1 = CHNMONEY_NUMBERS[0]+CHNMONEY_IUNIT[0];
		}
		return numberstr1;
	}

	/**字符串转换成int数组**/
	private static int[] toArray(String number){
		int[] array = new int[number.length()];
		for(int i = 0;i < number.length(); i++){
			// A non-digit character throws NumberFormatException; an empty string gives an empty
			// array.
			array[i] = Integer.parseInt(number.substring(i,i+1));
		}
		return array;
	}
	/** 得到中文整数**/
	private static String getChineseNOInteger(int intarray[], boolean isMust5,int numType) {
		StringBuffer chineseInteger = new StringBuffer("");
		int length = intarray.length;
		String[] my_CHNFMT_NUMBERS = CHNFMT_NUMBERS;
		if(numType==1){
			my_CHNFMT_NUMBERS = CHNFMT_NUMBERS1;
		}else if(numType==2){
			my_CHNFMT_NUMBERS = CHNFMT_NUMBERS2;
		}
		// Trace for 1001 with numType -1: 1 gives 一千, the zero followed by a zero adds nothing,
		// the zero before the 1 adds 零, and the last 1 takes the empty unit, giving 一千零一. With any
		// other numType only the digit is appended and the unit logic is discarded.
		for(int i=0;i<length;i++){
			String key = "";
			if(intarray[i]==0) {
				if((length-i)==13)// 万（亿）
				{  key = CHNNUM_IUNIT[4];
				}else if((length-i)==9) {// 亿
					key = CHNNUM_IUNIT[8];
				} else if((length-i)==5 && isMust5) {// 万
					key = CHNNUM_IUNIT[4];
				}
				if((length-i)>1 && intarray[i + 1] !=0) {// 加零
					key += my_CHNFMT_NUMBERS[0];
				}	
			}
			if(numType==-1){
				if (intarray[i] != 0) {
					key += my_CHNFMT_NUMBERS [ intarray[i] ] + CHNNUM_IUNIT [ length - i - 1 ];
				}
				chineseInteger.append(key);
			}else{
				chineseInteger.append(my_CHNFMT_NUMBERS[intarray[i]]);
			}

		}
		//"一十" -> "十"
		if(length==2)
			return chineseInteger.toString().replace("一十", "十");
		else
			return chineseInteger.toString();
	}

	/** 得到中文金额的整数部分**/
	private static String getChineseMoneyInteger(int intarray[], boolean isMust5) {
		StringBuffer chineseInteger = new StringBuffer("");
		int length = intarray.length;

		// Trace for 1001000 with isMust5 true: 1 gives 壹佰, the zero at place 5 gives 万 and, as the
		// next digit is 1, 零, that 1 gives 壹仟, and the units zero gives 元, so the result is
		// 壹佰万零壹仟元. A nonzero units digit takes 元 from the table, so a non-empty integer part
		// always ends in 元.
		for(int i=0;i<length;i++) {
			String key = "";
			if(intarray[i]==0) {		// 是零
				if((length-i)==13)// 万（亿）
					key = CHNMONEY_IUNIT[4];
				else if((length-i)==9) {// 亿
					key = CHNMONEY_IUNIT[8];
				} else if((length-i)==5 && isMust5) {
					key = CHNMONEY_IUNIT[4];
				} else if((length-i)==1) {
					key = CHNMONEY_IUNIT[0];
				}
				if((length-i)>1 && intarray[i+1]!=0) {// 加零
					key += CHNMONEY_NUMBERS[0];
				}
			}
			if(intarray[i]!=0) {
				key += CHNMONEY_NUMBERS[intarray[i]] + CHNMONEY_IUNIT[length-i-1];
			}
			chineseInteger.append(key);
		}
		return chineseInteger.toString();
	}

	/** 得到中文金额的小数部分**/
	private static String getChineseMoneyDecimal(int intarray[]) {
		StringBuffer chineseDecimal = new StringBuffer("");
		// At most three decimal digits are used (角, 分, 厘), and zero digits are skipped, so 0798
		// gives 柒分玖厘.
		for(int i=0;i<intarray.length&&i!=3;i++) {
			chineseDecimal.append(intarray[i]==0?"":CHNMONEY_NUMBERS[intarray[i]]+CHNMONEY_DUNIT[i]);
		}
		return chineseDecimal.toString();
	}

	/** 判断第5位数字的单位"万"是否应加**/
	private static boolean isMust5(String integerStr) {
		boolean isMust5 = false;
		int length = integerStr.length();
		// 万 is needed only when the four digits of the 万 group are not all zero: for 1001000 that
		// group is 100, so true; for 100000000 it is 0000, so false. Four digits or fewer never
		// need it.
		if(length>4) {
			String subInteger = "";
			if(length>8) {
				subInteger = integerStr.substring(length - 8, length - 4);
			} else {
				subInteger = integerStr.substring(0, length - 4);
			}
			isMust5 = Integer.parseInt(subInteger)>0?true:false;
		}
		return isMust5;
	}
	
	/**
	 * Prints sample conversions to standard output.
	 */
	public static void main(String[] args) {
		
		String number = "1.23";
		System.out.println(number + " "+moneyToChinese(number));

		number = "1234567890123456.123";
		System.out.println(number + " "+moneyToChinese(number));

		number = "0.0798";
		System.out.println(number + " "+moneyToChinese(number));

		number = "10,001,000.09";
		System.out.println(number + " "+moneyToChinese(number));

		number = "01.107700";
		System.out.println(number + " "+moneyToChinese(number));

		number = "2009年12月15日 17时";
		System.out.println(number + " "+numberToChinese(number));
		number = "2009年№{12}月№{15}日 №{17}时";
		System.out.println(number + " "+numberToChinese(number));
		number = "㈠{2009} 2009年№{12}月№{15}日 ⑴{17}时";
		System.out.println(number + " "+numberToChinese(number));
		number = "㈠{:2009}年㈠{12}月㈠{15}日 ⑴{17}时";
		System.out.println(number + " "+numberToChinese(number));
		System.out.println("Now: "+dateToChinese(new Date()));
		
		System.out.println("有位数字转换: 230000000 -》 "+inteterToChinese(230000000,true));
	}

}
