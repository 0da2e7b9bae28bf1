/*
 * Converts Chinese text to Hanyu Pinyin through pinyin4j in several shapes: lowercase full and
 * initial-letter strings, uppercase pinyin followed by each original character, a single
 * character's pinyin, and an uppercase first letter. Each conversion takes the first reading
 * pinyin4j returns for a character. Characters with no reading are either kept as they are or
 * replaced by "-".
 */
package com.company.commlib.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CN2PinYin {

	public static String[] getPinYin(String zhongwen) {
		// Index 0 collects the full toneless pinyin, index 1 one initial per character; null or
		// empty input returns two empty strings.
		String[] pinYinArray = {"", ""};
		if (zhongwen == null || "".equals(zhongwen)) {
			return pinYinArray;
		}
		char[] strChar = zhongwen.toCharArray();
		for (int i = 0; i < strChar.length; i++) {
			try {
				String[] strings = PinyinHelper.toHanyuPinyinStringArray(strChar[i], CN2PinYin.getDefaultOutputFormat());
				if (strings != null && strings.length > 0) {
					// The first reading is used for polyphonic characters; e.g. "中文" gives
					// {"zhongwen", "zw"}.
					pinYinArray[0] += strings[0];
					pinYinArray[1] += strings[0].charAt(0);
				} else {
					// Characters without pinyin, such as digits, are copied into both strings and
					// then lowercased below.
					pinYinArray[0] += strChar[i];
					pinYinArray[1] += strChar[i];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		pinYinArray[0] = pinYinArray[0].toLowerCase();
		pinYinArray[1] = pinYinArray[1].toLowerCase();
		return pinYinArray;
	}

	public static HanyuPinyinOutputFormat getDefaultOutputFormat() {
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);

		return outputFormat;
	}

	/**
	 * Subtracting 32 turns an ASCII lowercase first char into uppercase; other first chars stay as
	 * they are, and an empty string fails at ch[0].
	 */
	public static String capitalize(String str) {
		char[] ch = str.toCharArray();

		if (ch[0] >= 'a' && ch[0] <= 'z') {
			ch[0] = (char) (ch[0] - 32);
		}

		str = new String(ch);
		return str;
	}

	
	/**
	 * Builds uppercase pinyin with each source character appended after its reading, e.g. "中a"
	 * gives "ZHONG中a". A format exception stops the loop and keeps what was built so far.
	 */
	public static String toPinYin(String hanzhis) {
		char[] chars = null;  
        chars = new char[hanzhis.length()];  
        for (int i = 0;i < hanzhis.length();i++){  
            chars[i] = hanzhis.charAt(i);  
        }  
        String[] pinyins = new String[hanzhis.length()];  
        //设置汉字拼音输出的格式  
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat(); 
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);  
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);  

        String py="";
		try {

			for (int i = 0, len = chars.length; i < len; i++) {
				// For a character with no pinyin, such as a letter, digit or space, pinyins is null and
				// the character is kept alone.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
				System.out.println("***"+pinyins);
				// 拼音后面跟上原字
				py += (pinyins != null && pinyins.length > 0 ? pinyins[0] : "")+chars[i];
			}
			
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}

		return py.trim();
		
	}
	
	/**
	 * 返回汉字的拼音
	 * 
	 * @param hanzi
	 * @return 拼音，取不到时返回 "-"
	 */
	public static String getPinyin(char hanzi) {

		// Uppercase, toneless, with ü written as the Unicode character.
		HanyuPinyinOutputFormat formate = new HanyuPinyinOutputFormat();
		// 输出编码格式
		formate.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		// 是否带声调
		formate.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// 是否带V
		formate.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		try {
			String[] pingyin = PinyinHelper.toHanyuPinyinStringArray(hanzi,
					formate);
			if (pingyin == null || pingyin.length <= 0)
				return "-";
			return pingyin[0];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "-";
	}
	
	/**
	 * 获取大写的首字符，汉字取其拼音首字母；空串返回 '-'
	 */
	public static char getFirstLetter(String oriStr) {
		
		char letter = '-';

        // 非ASCII字符（如汉字）编码后的首字节不在 1~127 之间
        if(oriStr!=null && oriStr.length()>0){
        	String str = oriStr.toUpperCase();
        	letter = str.charAt(0);
        	char[] temp={letter};
        	// getBytes uses the platform default charset; under UTF-8 or GBK a Chinese char's
        	// first byte is negative as a signed byte, so the <= 0 test catches it. E.g. 'a' gives
        	// 97 and is kept, while '张' takes 'Z' from "ZHANG".
        	byte[] uniCode=new String(temp).getBytes();
        	
            if(uniCode[0] >= 128 || uniCode[0] <= 0){
                letter = getPinyin(letter).charAt(0);
            }
        }
        
        return letter;
	}
	
	/***
	 * 将字符串转成大写，其中的汉字替换为拼音并在后面附上原字
	 */
	public static String getHanziToPinyin(String oriStr) {
		
		if(oriStr!=null){
        String str = oriStr.toUpperCase();
        
        StringBuffer sb = new StringBuffer();
        
        for (int index = 0; index < oriStr.length(); index++) {
        	
            char ch = str.charAt(index);
            char[] temp={ch};
        	byte[] uniCode=new String(temp).getBytes();
            
        	// Same default-charset test as getFirstLetter: single-byte ASCII chars pass through
        	// uppercased, and others become pinyin plus the original; e.g. "li张" gives "LIZHANG张".
        	if(uniCode[0] < 128 && uniCode[0] > 0){
                sb.append(ch);
            }
            else{
                sb.append(getPinyin(ch)).append(ch);
            }
        }
        return sb.toString().trim();
		}
		else{
			return "";
		}
	}
}
