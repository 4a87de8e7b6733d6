/*
 * Draws each Income as a horizontal bar whose width is the income fraction, scaled to a
 * percentage, applied to the screen width, with a floor of 35 percent. The money label is passed
 * through Maths.fen, the time label is shown as given, and the bar's colour depends on whether the
 * entry's id is 0. Rows are recycled through a ViewHolder holding the bar layout and its two
 * labels.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.Income;
import com.kg.kgj.tool.Maths;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class IncomeAdapter extends BaseAdapter {
	private Context context;
	private List<Income> lists;

	public IncomeAdapter(Context context, List<Income> lists) {
		super();
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		if(lists==null){
			this.lists = new ArrayList<Income> ();
		}else{
			this.lists = lists;
		}
		
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so they change whenever rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.items, null);
			viewholder = new ViewHolder();
			viewholder.time = (TextView) convertView.findViewById(R.id.time);
			viewholder.layout = (RelativeLayout) convertView.findViewById(R.id.lyout);
			viewholder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Income cr = lists.get(position);
		int id=cr.getId();
		String progress=cr.getIncome();
		// getIncome is read as a fraction, so "0.42" becomes 42.0; a non-numeric or null string
		// throws here.
		float b=Float.parseFloat(progress)*100;
		// The "##" pattern has no fraction digits, so the value is rounded to a whole number, for
		// example 42.6 becomes "43".
		DecimalFormat decimalFormat=new DecimalFormat("##");//格式化小数  
        String c=decimalFormat.format(b);//返回String类型 
         
           String money=cr.getMoney();
          String strp=  new Maths().fen(money);
        // Parsing back to int works because the formatted text holds only digits and possibly a
        // minus sign.
        int intp=Integer.parseInt(c);
		viewholder.num.setText(strp);
		viewholder.time.setText(cr.getTime());
		//收益额width:px单位
     
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Width is divided by 100 before multiplying, so on a 1080 px screen the unit is 10 px:
		// percent 42 gives 420 px and anything below 35 gives 350 px.
		if(intp<35){
			// 条形宽度至少为屏幕宽度的35%
			int width=wm.getDefaultDisplay().getWidth()/100*35;
			// The bar height is a fixed 30 dp converted to pixels for the current density, for
			// example 90 px at density 3.0.
			int height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30, context.getResources().getDisplayMetrics());  
			RelativeLayout.LayoutParams  layoutParams=new RelativeLayout.LayoutParams(width, height);
			viewholder.layout.setLayoutParams(layoutParams);
		}else{
			int width=wm.getDefaultDisplay().getWidth()/100*intp;
			int height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30, context.getResources().getDisplayMetrics());  
			RelativeLayout.LayoutParams  layoutParams=new RelativeLayout.LayoutParams(width, height);
			viewholder.layout.setLayoutParams(layoutParams);
		}
	
		// Only the entry whose id is 0 gets the theme colour; every other id uses the graly_black
		// colour.
		if(id==0){
			viewholder.layout.setBackgroundColor(context.getResources().getColor(R.color.them_color));
		}else{
		    viewholder.layout.setBackgroundColor(context.getResources().getColor(R.color.graly_black));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView time,num;
		RelativeLayout layout;
	}

}
