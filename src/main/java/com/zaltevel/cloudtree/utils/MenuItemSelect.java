/*
 * Highlights one of eight category rows in an activity's filter menu and reports the choice to a
 * Handler. The constructor stores the context, highlight color and handler in static fields.
 * menuSelect must then run after the activity's layout is set: it finds the rows by id, attaches
 * the shared listener and highlights the "all" row. Each click resets every row to white with dark
 * text, highlights the clicked row, and sends a message whose what is R.id.ItemSelect and whose
 * obj is that row's fixed Integer. All state is static, so the latest constructor call applies to
 * every listener.
 */
package com.zaltevel.cloudtree.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;

/**
 * 菜单选择
 */
public class MenuItemSelect {

	/**
	 * Each row has a layout and a label; they are null until menuSelect fills them in.
	 */
	private static LinearLayout lt_all;
	private static TextView tv_all;
	
	//婚恋与家庭
	private static LinearLayout lt_marriage_and_family;
	private static TextView tv_marriage_and_family;
	//恋爱与情感
	private static LinearLayout lt_romance;
	private static TextView tv_romance;
	//职业与梦想
	private static LinearLayout lt_career_develop;
	private static TextView tv_career_develop;
	//人际关系
	private static LinearLayout lt_interpersonal_relationship;
	private static TextView tv_interpersonal_relationship;
	//成长的烦恼
	private static LinearLayout lt_growing_pains;
	private static TextView tv_growing_pains;
	//生活迷茫
	private static LinearLayout lt_life_confusion;
	private static TextView tv_life_confusion;
	//青春与性心理
	private static LinearLayout lt_sex_psychology;
	private static TextView tv_sex_psychology;

	/**
	 * Must be an Activity, because menuSelect casts it to look up views.
	 */
	private static Context context;
	/**
	 * A color resource id, resolved through getResources().getColor, not a packed color value.
	 */
	private static int Color;
	/**
	 * Receives one message per click on a known row.
	 */
	private static Handler mhandler;
	@SuppressLint("ResourceAsColor")
	static View.OnClickListener mOnClickListener= new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			// Every row is reset first, so only the clicked row remains highlighted afterwards.
			lt_all.setBackgroundColor(context.getResources().getColor(R.color.white));
			lt_marriage_and_family.setBackgroundColor(context.getResources().getColor(R.color.white));
			lt_romance.setBackgroundColor(context.getResources().getColor(R.color.white));		
			lt_career_develop.setBackgroundColor(context.getResources().getColor(R.color.white));
			lt_interpersonal_relationship.setBackgroundColor(context.getResources().getColor(R.color.white));
			lt_growing_pains.setBackgroundColor(context.getResources().getColor(R.color.white));
			lt_life_confusion.setBackgroundColor(context.getResources().getColor(R.color.white));
			lt_sex_psychology.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			tv_all.setTextColor(context.getResources().getColor(R.color.text_drak));
			tv_marriage_and_family.setTextColor(context.getResources().getColor(R.color.text_drak));
			tv_romance.setTextColor(context.getResources().getColor(R.color.text_drak));
			tv_career_develop.setTextColor(context.getResources().getColor(R.color.text_drak));
			tv_interpersonal_relationship.setTextColor(context.getResources().getColor(R.color.text_drak));
			tv_growing_pains.setTextColor(context.getResources().getColor(R.color.text_drak));
			tv_life_confusion.setTextColor(context.getResources().getColor(R.color.text_drak));
			tv_sex_psychology.setTextColor(context.getResources().getColor(R.color.text_drak));
			
			// A new Message is built on every click; the receiver tells selections apart by the
			// Integer in obj.
			Message msg=new Message();
			msg.what=R.id.ItemSelect;
			switch (v.getId()) {
			case R.id.lt_all:
				lt_all.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_all.setTextColor(context.getResources().getColor(Color));
				// The "all" row sends 0; every other row sends its own fixed Integer below.
				msg.obj=0;
				mhandler.sendMessage(msg);
				break;
			case R.id.lt_marriage_and_family:
				lt_marriage_and_family.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_marriage_and_family.setTextColor(context.getResources().getColor(Color));
				msg.obj=57;
				mhandler.sendMessage(msg);
				break;
			case R.id.lt_romance:
				lt_romance.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_romance.setTextColor(context.getResources().getColor(Color));
				msg.obj=58;
				mhandler.sendMessage(msg);
				break;
			case R.id.lt_career_develop:
				lt_career_develop.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_career_develop.setTextColor(context.getResources().getColor(Color));
				msg.obj=59;
				mhandler.sendMessage(msg);
				break;
			case R.id.lt_interpersonal_relationship:
				lt_interpersonal_relationship.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_interpersonal_relationship.setTextColor(context.getResources().getColor(Color));
				msg.obj=60;				
				mhandler.sendMessage(msg);
				break;
			case R.id.lt_growing_pains:
				lt_growing_pains.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_growing_pains.setTextColor(context.getResources().getColor(Color));
				msg.obj=61;
				mhandler.sendMessage(msg);
				break;
			case R.id.lt_life_confusion:
				lt_life_confusion.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_life_confusion.setTextColor(context.getResources().getColor(Color));
				msg.obj=62;
				mhandler.sendMessage(msg);
				break;
			case R.id.lt_sex_psychology:
				lt_sex_psychology.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
				tv_sex_psychology.setTextColor(context.getResources().getColor(Color));
				msg.obj=63;
				mhandler.sendMessage(msg);
				break;
			// Clicks from any other view leave all rows reset and send no message.
			default:
				break;
			}
		}
	};

	/**
	 * Assigning through this writes the static fields, replacing values from any earlier instance.
	 */
	public MenuItemSelect(Context c, int Color, Handler handler) {
		this.context = c;
		this.Color=Color;
		this.mhandler =handler;
		
	}
	
	/**
	 * Needs the constructor to have run first, since it uses the static context and Color.
	 */
	public static void menuSelect(){
		lt_all=(LinearLayout) ((Activity) context).findViewById(R.id.lt_all);
		lt_marriage_and_family=(LinearLayout) ((Activity) context).findViewById(R.id.lt_marriage_and_family);
		lt_romance=(LinearLayout) ((Activity) context).findViewById(R.id.lt_romance);
		lt_career_develop=(LinearLayout) ((Activity)context).findViewById(R.id.lt_career_develop);
		lt_interpersonal_relationship=(LinearLayout)((Activity)context).findViewById(R.id.lt_interpersonal_relationship);
		lt_growing_pains=(LinearLayout)((Activity)context).findViewById(R.id.lt_growing_pains);
		lt_life_confusion=(LinearLayout)((Activity)context).findViewById(R.id.lt_life_confusion);
		lt_sex_psychology=(LinearLayout)((Activity)context).findViewById(R.id.lt_sex_psychology);
		tv_all=(TextView)((Activity)context).findViewById(R.id.tv_all);
		tv_marriage_and_family=(TextView)((Activity)context).findViewById(R.id.tv_marriage_and_family);
		tv_romance=(TextView) ((Activity)context).findViewById(R.id.tv_romance);
		tv_career_develop=(TextView) ((Activity)context).findViewById(R.id.tv_career_develop);
		tv_interpersonal_relationship=(TextView) ((Activity)context).findViewById(R.id.tv_interpersonal_relationship);
		tv_growing_pains=(TextView) ((Activity)context).findViewById(R.id.tv_growing_pains);
		tv_life_confusion=(TextView) ((Activity)context).findViewById(R.id.tv_life_confusion);
		tv_sex_psychology=(TextView) ((Activity)context).findViewById(R.id.tv_sex_psychology);
		
		lt_all.setOnClickListener(mOnClickListener);
		lt_marriage_and_family.setOnClickListener(mOnClickListener);
		lt_romance.setOnClickListener(mOnClickListener);
		lt_career_develop.setOnClickListener(mOnClickListener);
		lt_interpersonal_relationship.setOnClickListener(mOnClickListener);
		lt_growing_pains.setOnClickListener(mOnClickListener);
		lt_life_confusion.setOnClickListener(mOnClickListener);
		lt_sex_psychology.setOnClickListener(mOnClickListener);
		
		// The starting state highlights the "all" row without sending a message to the handler.
		lt_all.setBackgroundColor(context.getResources().getColor(R.color.color_bg_grey));
		tv_all.setTextColor(context.getResources().getColor(Color));
	}
}
