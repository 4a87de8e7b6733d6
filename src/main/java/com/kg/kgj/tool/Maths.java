/*
 * Stateless string helpers for display. They group digits with commas, hash to SHA-1 hex, and mask
 * phone, name, ID and card numbers. They also convert fen to yuan and scale weights, formatting
 * through DecimalFormat.
 */
package com.kg.kgj.tool;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class Maths {

	
	public  String addComma(String str){
		String newString;
		StringBuffer sb = new StringBuffer(str);
		String reversed = sb.reverse().toString(); //将该字符串翻转
		String s2 = "";
		for(int i=0;i<reversed.length();i++){
			// Groups are counted on the reversed string so they start from the right. For example,
			// "1234567" becomes 765,432,1, which reverses to 1,234,567.
			if(i*3+3>reversed.length()){       //不是3的整数倍的时候，要把剩余部分添加进字符串
				s2+= reversed.substring(i*3,reversed.length());
				break;
			}      //字符串每隔三位截取，添加","号
			s2+= reversed.substring(i*3,i*3+3)+",";
		}
		// This matters when the length is a multiple of three: "123456" yields "654,321," because
		// the final pass only adds an empty remainder.
		if(s2.endsWith(",")){      //字符串结尾不能多加“，”，故将之去掉
			s2= s2.substring(0,s2.length()-1);
		}
		//将最终结果反转回来
		newString = (new StringBuffer(s2).reverse()).toString(); 
		return newString;
}

	public String SHA1(String decript) {
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("SHA-1");
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF reads each byte as unsigned, and single-digit values get a
                // leading 0 so every byte becomes two hex characters.
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

	// 电话号码隐藏
    public  String sub(String str) {
		// Expects at least 11 characters. It keeps characters 0 to 2 and 7 to 10, so an 11-digit
		// number becomes 3 digits, ****, then 4 digits.
		String phone_first = str.substring(0, 3);
		String phone_last = str.substring(7, 11);
		return phone_first + "****" + phone_last;
	}

	// 姓名隐藏
	public  String subName(String strs) {

		String name_first = strs.substring(1);
		return "*" + name_first;
	}

	       //身份证号隐藏

			public String subIdcard(String strCard){
				String head= strCard.substring(0,3);
				// Requires at least 18 characters; the kept tail is characters 14 to 17.
				String tail= strCard.substring(14,18);
				return head+"****"+tail;
			}
			//银行卡隐藏
			public String subBank(String strCard){
				// Needs at least four characters, otherwise the start index goes negative and
				// substring throws.
				String tail= strCard.substring(strCard.length()-4,strCard.length());
				String head= strCard.substring(0,4);
				String bank=head+"****"+tail;
				return bank;	
			}
			//把保存的日期拼起来
			public String subDate(String date){
				String year= date.substring(0,4);
				String month=date.substring(5,7);
				// Needs at least 10 characters; the characters at positions 4 and 7 are dropped
				// and the three digit runs are joined.
				String day=date.substring(8,10);
				
				return year+month+day;
				
			}
		
	//把分转换成元，保留两位小数
	public String fen(String money){	
		// The input is in fen, so "12345" gives "123.45", and "5" gives "0.05" because the pattern
		// forces a leading zero.
		double  amount= Double.parseDouble(money)/100;
		DecimalFormat df = new DecimalFormat("##0.00");
		String str= df.format(amount);
		
		return str;	
	}
	
	
	//重量除以1000，保留三位小数
		public String weight(String weight){	
			double  amount= Double.parseDouble(weight)/1000;
			DecimalFormat df = new DecimalFormat("##0.000");
			String str= df.format(amount);
			
			return str;	
		}
		
   //重量格式化，保留三位小数
		public String weightDouble(int weight){	
			
			DecimalFormat df = new DecimalFormat("##0.000");
			String str= df.format(weight);
			
			return str;	
		}
		
	//把元转换成分
		public String subb(String str){
			// BigDecimal.valueOf goes through Double.toString, so "12.34" becomes exactly 1234.00
			// and "##" prints "1234".
			BigDecimal f= BigDecimal.valueOf(Double.parseDouble(str)).multiply(BigDecimal.valueOf(100));
			
			DecimalFormat df = new DecimalFormat("##");
			String str1= df.format(f);
			return str1;
		}
		//除以1000后取整
				public String subHint(String str){
					float f= Float.parseFloat(str)/1000;
					
					// DecimalFormat rounds half-even by default, so "2500" gives 2.5 and prints
					// "2", while "3500" prints "4".
					DecimalFormat df = new DecimalFormat("##");
					String str1= df.format(f);
					return str1;
				}
				//除以100后取整
				public String subHintMoney(String str){
					float f= Float.parseFloat(str)/100;
					
					DecimalFormat df = new DecimalFormat("##");
					String str1= df.format(f);
					return str1;
				}
		
}
