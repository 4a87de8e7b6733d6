/*
 * Collects the user's ID card number, shows it in groups of four characters while typing, and
 * passes it on to FindAndSetPayment. The "code" extra from the intent that opened this screen is
 * forwarded unchanged, together with the number stripped of spaces. The TextWatcher's three
 * callbacks share state. beforeTextChanged records the old length and space count, onTextChanged
 * copies the new text and decides whether to reformat, and afterTextChanged rebuilds the text and
 * puts the cursor back.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 核验身份证号
 *
 */
public class FindPaymentRealname extends AbActivity {
	private EditText idnum;
	private Button btn;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.payment_realname);
		MyApplication.getinstance().addActivity(FindPaymentRealname.this);
		//定义头部样式
	    AbTitleBar mAbTitleBar = this.getTitleBar();
	    mAbTitleBar.setTitleTextSize(22);
	    mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
	    mAbTitleBar.setTitleText(R.string.realname_authentication);
	    mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
	    mAbTitleBar.setLogo(R.drawable.left_arrow_green);
	    mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	    initView();
	}
	
	private void initView(){
		idnum = (EditText) findViewById(R.id.payment_realname_idcard_et);
		btn = (Button) findViewById(R.id.find_name_payment_btn);
		// Kept so the click handler can read the "code" extra later.
		intent = this.getIntent();
		addListener();
	}
    
    private void addListener(){
    	//给身份证号输入框添加监听，去除空格实现每隔四位空一格
    	idnum.addTextChangedListener(new TextWatcher() {
			
    		
    	     private char[] tempChar;
    	     int beforeTextLength = 0;
    	     int onTextLength = 0;
    	     // Set in onTextChanged when a reformat is due and read in afterTextChanged. It also
    	     // stops the watcher from reformatting again when the setText below triggers it.
    	     boolean isChanged = false;
    	     int location = 0;
    	     // Number of spaces before the edit, compared with the number after reformatting to
    	     // move the cursor.
    	     int konggeNumberB = 0;
    	     
    	     
    	     private StringBuffer buffer = new StringBuffer();
    	     @Override
    	     public void beforeTextChanged(CharSequence s,
    	       int start, int count, int after) {
    	    	 beforeTextLength = s.length();
    	      if (buffer.length() > 0) {
    	       buffer.delete(0, buffer.length());
    	      }
    	      konggeNumberB = 0;
    	      for (int i = 0; i < s.length(); i++) {
    	       if (s.charAt(i) == ' ')
    	        konggeNumberB++;
    	      }
    	     }
    	   
    	     @Override
    	     public void onTextChanged(CharSequence s, int start,
    	       int before, int count) {
    	    	 onTextLength = s.length();
    	      buffer.append(s.toString());
    	      // No reformat when the length is unchanged, when there are 3 or fewer characters (no
    	      // separator is needed before index 4), or when the call comes from the setText in
    	      // afterTextChanged.
    	      if (onTextLength == beforeTextLength || onTextLength <=3 || isChanged) {
    	          isChanged = false;
	    	     return;
    	      }
    	      isChanged = true;
    	     }
    	    
    	     @Override
    	     public void afterTextChanged(Editable s) {
    	if (isChanged) {
    	 location = idnum.getSelectionEnd();
      int index = 0;
      // Removes every space, then inserts one at indexes 4, 9, 14 and 19. For example, 18
      // characters become groups of 4-4-4-4-2, 22 characters long with 4 spaces.
      while (index < buffer.length()) {
       if (buffer.charAt(index) == ' ')
        buffer.deleteCharAt(index);
       else
        index++;
      }

      index = 0;
      int konggeNumberC = 0;
      while (index < buffer.length()) {
       if (index == 4 || index == 9 || index == 14 || index == 19) {
        buffer.insert(index, ' ');
        konggeNumberC++;
       }
       index++;
      }

      // When reformatting added spaces, the cursor moves right by the difference so it stays after
      // the typed character; it is then clamped to 0..length.
      if (konggeNumberC > konggeNumberB) {
       location += (konggeNumberC - konggeNumberB);
      }

      tempChar = new char[buffer.length()];
      buffer.getChars(0, buffer.length(), tempChar, 0);
      String str = buffer.toString();
      if (location > str.length()) {
       location = str.length();
      } else if (location < 0) {
       location = 0;
      }

      // setText triggers the watcher again while isChanged is still true, so the nested
      // onTextChanged clears the flag and returns, and the nested afterTextChanged does nothing.
      idnum.setText(str);
      Editable etable = idnum.getText();
      Selection.setSelection(etable, location);
      isChanged = false;
    	}
    	     }
    	     });
    	
    	
    	btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String num = idnum.getText().toString().trim();
				// The spaces added for display are removed before the number is sent on.
				String idnums = num.replace(" ", "");
				String code = intent.getStringExtra("code");
				if (num.equals("")) {
					AbToastUtil.showToast(FindPaymentRealname.this, "身份证号不能为空");
				}else {
					// This screen is not finished, so Back from the next screen returns here.
					Intent intent = new Intent(FindPaymentRealname.this, FindAndSetPayment.class);
					intent.putExtra("num", idnums);
					intent.putExtra("code", code);
					startActivity(intent);
				}
			}
		});
    }
}
