/*
 * Binds a list of consultant records into list rows. Each row layout is inflated only when no
 * recycled view is given, and its child views are cached in a holder stored as the view's tag. The
 * constructor fixes a display mode (0 for the home-page recommendation list, any other value for
 * the category list) and a category id. getView branches on that mode to show either price,
 * organization and city, or certificate and specialty. Clicks on the profile block and on the
 * consult-way icon both go to the one listener passed in, which reads the consultant's fields back
 * from view tags keyed by resource ids.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 服务咨询师
 *
 */
public class PsychiatristAdapter extends BaseAdapter {

	private Context mcontext;
	private List<IndexBean.Consultant> mlist;
	private LayoutInflater inflater;
	private View.OnClickListener mOnClickListener;
	/**
	 * Category id, used only by changeIcon to choose the header icon and label drawn above the
	 * first row in home mode.
	 */
	private int SortId;
	private DisplayImageOptions options;
	/**
	 * Built once with the default head drawable and passed to every avatar load in getView.
	 */
	private DisplayImageOptions optionsHead;
	/**
	 * Fixed for the adapter's lifetime, so a recycled row is always rebound through the same
	 * branch of getView it was first drawn with.
	 */
	private int Origin;  //0:首页推荐     1: 分类列表

	/**
	 * The list is held by reference, so addData clears and refills the caller's own list, and
	 * getCount follows later changes to it.
	 */
	public PsychiatristAdapter(Context context,List<IndexBean.Consultant> list,
							   View.OnClickListener mOnclicklistener, int origin, int Sortid){
		this.mlist = list;
		this.mcontext = context;
		Origin=origin;
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOnClickListener = mOnclicklistener;
		this.SortId=Sortid;
		optionsHead = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);

	}
	private void SetImageOptions(){
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)			//设置下载的图片是否缓存在Disk上
				.considerExifParams(true)	//是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
	}
	/**
	 * Empties the held list, copies in the new records, then asks the attached list view to rebind
	 * its visible rows through getView.
	 */
	public void addData(List<IndexBean.Consultant> ConsultList) {
		mlist.removeAll(mlist);
		mlist.addAll(ConsultList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly, so they rely
		// on the list view asking only for positions below this count.
		return mlist==null?0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across addData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		IndexBean.Consultant CounselorInfo = mlist.get(position);
		TextView tv_problem;
		ImageView img_consult_way;
		RoundedImageView imgHeadpic;
		View viewLine;
		LinearLayout consult;
		View Line;
		ImageView img_direction;
		TextView tv_time;
		// First use of a row: inflate the layout, find every child once and keep them in a new
		// holder set as the row's tag, so later binds skip findViewById.
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_psychiatrist, null);
			tv_problem= (TextView) convertView.findViewById(R.id.tv_problem);
			TextView tv_category= (TextView) convertView.findViewById(R.id.tv_category);
			img_consult_way= (ImageView) convertView.findViewById(R.id.img_consult_way);//消费方式
			ImageView img_state= (ImageView) convertView.findViewById(R.id.img_state);//状态，免费或者付费
			TextView tv_direction=(TextView) convertView.findViewById(R.id.tv_good_at_direction);//擅长方向
			TextView tv_organize=(TextView) convertView.findViewById(R.id.tv_organize);//机构
			TextView tv_Certification = (TextView) convertView.findViewById(R.id.tv_certification);//证书
			imgHeadpic=(RoundedImageView) convertView.findViewById(R.id.img_headpic);//头像
			TextView tvCounselorName=(TextView) convertView.findViewById(R.id.tv_counselor_name);//姓名
			TextView tv_local=(TextView) convertView.findViewById(R.id.tv_local);//地点
			LinearLayout lt_Unit=(LinearLayout) convertView.findViewById(R.id.lt_unit);    //机构布局
			LinearLayout lt_SolveQuestion=(LinearLayout) convertView.findViewById(R.id.lt_solve_question); //解故问题个数布局
			LinearLayout lt_direction=(LinearLayout) convertView.findViewById(R.id.lt_good_at_direction); //擅长方向布局
			LinearLayout lt_Counselor=(LinearLayout) convertView.findViewById(R.id.lt_counselor);//介绍    机构,照片,姓名,擅长方向布局
			viewLine=convertView.findViewById(R.id.viewLine);  //界面线
			consult=(LinearLayout) convertView.findViewById(R.id.rlt_advisory); //咨询布局
			LinearLayout lt_top=(LinearLayout) convertView.findViewById(R.id.lt_top); //顶部分类布局
			TextView tv_consult_way=(TextView) convertView.findViewById(R.id.tv_consult_way);
			LinearLayout lt_certification=(LinearLayout) convertView.findViewById(R.id.lt_certification); //证书布局
			ImageView img_category=(ImageView) convertView.findViewById(R.id.img_category);
			Line = convertView.findViewById(R.id.view_line);  //界面线
			img_direction=(ImageView) convertView.findViewById(R.id.img_direction);
			tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			ImageView img_attestate=(ImageView) convertView.findViewById(R.id.img_attestate);
			TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);

			viewHolder.imgCerification = (ImageView) convertView.findViewById(R.id.img_cerification);
			viewHolder.imgLocal = (ImageView) convertView
					.findViewById(R.id.img_local);
			viewHolder.tv_score = tv_score;
			viewHolder.line_View=Line;
			viewHolder.imgConsultWay=img_consult_way;
			viewHolder.imgState=img_state;
			viewHolder.TvOrganize=tv_organize;
			viewHolder.TvCertification=tv_Certification;
			viewHolder.img_Headpic = imgHeadpic;
			viewHolder.tvLocal = tv_local;
			viewHolder.tv_Counselor_Name= tvCounselorName;
			viewHolder.tvConsultWay = tv_consult_way;
			viewHolder.lt_unit=lt_Unit;
			viewHolder.lt_sovequestion=lt_SolveQuestion;
			viewHolder.lt_Direction=lt_direction;
			viewHolder.viewLine=viewLine;
			viewHolder.lt_counselor=lt_Counselor;
			viewHolder.rlt_Consult=consult;
			viewHolder.lt_top=lt_top;
			viewHolder.lt_Certification=lt_certification;
			viewHolder.tv_Direction=tv_direction;
			viewHolder.imgCategory=img_category;
			viewHolder.tvCategory=tv_category;
			viewHolder.tvProblem=tv_problem;
			viewHolder.imgDirection=img_direction;
			viewHolder.tvTime=tv_time;
			viewHolder.imgAttestate=img_attestate;
			convertView.setTag(viewHolder);
		}else{
			// Recycled row: the holder comes back from the tag, and the locals are reloaded from
			// it so the binding code below works the same on both paths.
			viewHolder = (ViewHolder) convertView.getTag();
			tv_time=viewHolder.tvTime;
			Line=viewHolder.line_View;
			TextView tv_category=viewHolder.tvCategory;
			ImageView img_category=viewHolder.imgCategory;
			img_consult_way=viewHolder.imgConsultWay;
			ImageView img_state=viewHolder.imgState;
			TextView tv_organize=viewHolder.TvOrganize;
			TextView tv_local=viewHolder.tvLocal;
			TextView tv_Certification=viewHolder.TvCertification;
			imgHeadpic=viewHolder.img_Headpic;
			TextView tvCounselorName=viewHolder.tv_Counselor_Name;
			LinearLayout lt_Unit=viewHolder.lt_unit;
			LinearLayout lt_SolveQuestion=viewHolder.lt_sovequestion;
			LinearLayout lt_direction=viewHolder.lt_Direction;
			LinearLayout lt_Counselor=viewHolder.lt_counselor;
			viewLine=viewHolder.viewLine;
			consult=viewHolder.rlt_Consult;
			LinearLayout lt_top=viewHolder.lt_top;
			TextView tv_consult_way = viewHolder.tvConsultWay;
			LinearLayout lt_certification = viewHolder.lt_Certification;
			TextView tv_direction=viewHolder.tv_Direction;
			tv_problem=viewHolder.tvProblem;
			img_direction=viewHolder.imgDirection;
			ImageView img_attestate=viewHolder.imgAttestate;
			TextView tv_score=viewHolder.tv_score;
		}
		// This is a color resource id, not a color value; each text-color call below resolves it
		// through getColor.
		int colorValue=R.color.background_green;
		Drawable drawable = Validate.SetDrawable(mcontext, colorValue, 5);
		// Home mode hides the solved-question block and shows the price in the certificate row.
		if(Origin==0){   //首页推荐
			viewHolder.lt_sovequestion.setVisibility(View.GONE);
			img_direction.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_attestate)); //认证图标
			// Only position 0 carries the category header and divider. Every other row hides them
			// explicitly, because a recycled view may come from position 0 with them still
			// visible.
			if(position==0){
				changeIcon(SortId, viewHolder.imgCategory,viewHolder.tvCategory);
				viewHolder.lt_top.setVisibility(View.VISIBLE);
				Line.setVisibility(View.VISIBLE);
			}else{
				viewHolder.lt_top.setVisibility(View.GONE);
				Line.setVisibility(View.GONE);
			}
			viewHolder.lt_Certification.setVisibility(View.VISIBLE);
			viewHolder.imgAttestate.setImageResource(R.drawable.icon_price);
			// The stored price is multiplied by 60 for the hourly label, so a price of 3 is shown
			// as 180 followed by 元/小时.
			viewHolder.TvCertification.setText(CounselorInfo.price*60+"元/小时");  //显示咨询费用/小时
			viewHolder.TvCertification.setTextColor(mcontext.getResources().getColor(colorValue));
			// In this mode the specialty view shows the certificate text, because the certificate
			// view now holds the price.
			viewHolder.tv_Direction.setText(CounselorInfo.certificate);
			viewHolder.TvOrganize.setText(CounselorInfo.org);
			viewHolder.tvLocal.setText(CounselorInfo.city);
			viewLine.setVisibility(View.VISIBLE);

			viewHolder.TvOrganize.setText(CounselorInfo.org);
			viewHolder.tvLocal.setText(CounselorInfo.city);

			// TextUtils.isEmpty treats null like an empty string, so a missing city or
			// organization hides its small icon instead of leaving it beside blank text.
			if (!TextUtils.isEmpty(CounselorInfo.city)) {
				viewHolder.imgLocal.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgLocal.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(CounselorInfo.org)) {
				viewHolder.imgCerification.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgCerification.setVisibility(View.GONE);
			}
		}else{
			viewHolder.lt_sovequestion.setVisibility(View.VISIBLE);
			viewHolder.lt_Direction.setVisibility(View.VISIBLE);
			viewHolder.lt_unit.setVisibility(View.GONE);
			viewHolder.lt_top.setVisibility(View.GONE);
			viewHolder.lt_Certification.setVisibility(View.VISIBLE);
			viewHolder.TvCertification.setText(CounselorInfo.certificate);
			viewHolder.tv_Direction.setText(CounselorInfo.good_cat);
		}
		// The avatar is reloaded on every bind, so a recycled row does not keep the previous
		// consultant's photo.
		PickerlImageLoadTool.disPlayImageView(CounselorInfo.avatars, imgHeadpic, optionsHead);
		consult.setBackgroundDrawable(drawable);
		// A cur_status of 0 means free; any other value gets the paid icon and the subscribe-style
		// consult button.
		if(CounselorInfo.cur_status==0){  //0：免费
			viewHolder.imgState.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.icon_free));
			viewHolder.imgConsultWay.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.consult_select_click) );
		}else{
			viewHolder.imgState.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.icon_buy));
			viewHolder.imgConsultWay.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.subscribe_select_click));
		}
		
		// The time label shows the value from Validate.getNowToday for every row, not a
		// per-consultant time.
		tv_time.setText(Validate.getNowToday());
		// The count is shown with a 个 suffix, for example 5 becomes 5个.
		tv_problem.setText(CounselorInfo.problem_num+"个");
		tv_problem.setTextColor(mcontext.getResources().getColor(colorValue));

		// Concatenating with an empty string turns the score into text; passing a bare int to
		// setText would make Android look it up as a string resource id.
		viewHolder.tv_score.setText(CounselorInfo.score + "");
		viewHolder.tv_score.setTextColor(mcontext.getResources().getColor(colorValue));

		viewHolder.tv_Counselor_Name.setText(CounselorInfo.real_name);  //显示姓名

		// The profile block carries only the consultant id, which lets the shared listener open
		// that consultant's page.
		viewHolder.lt_counselor.setTag(R.id.ConsultantId, CounselorInfo.ucode);
		viewHolder.lt_counselor.setOnClickListener(mOnClickListener);
		// The consult icon carries every field the listener needs to start a consultation, so the
		// handler never has to look back into the adapter's list.
		img_consult_way.setTag(R.id.NickName, CounselorInfo.real_name);  //昵称
		img_consult_way.setTag(R.id.AVATARS, CounselorInfo.avatars);  //头像地址
		img_consult_way.setTag(R.id.Certificate, CounselorInfo.certificate);//证书
		img_consult_way.setTag(R.id.CERT_STATUS, CounselorInfo.identity_status); //证书状态
		img_consult_way.setTag(R.id.PRICE, CounselorInfo.price);                 //价格1
		img_consult_way.setTag(R.id.PRICE2, CounselorInfo.price2);               //价格2
		img_consult_way.setTag(R.id.ConsultantId, CounselorInfo.ucode);        //咨询师Id
		img_consult_way.setTag(R.id.consultState, CounselorInfo.cur_status);     //咨询状态
		img_consult_way.setOnClickListener(mOnClickListener);
		return convertView;
	}
	/**
	 * Maps a category id to its header icon and label. An id not listed here, such as 64, leaves
	 * both views unchanged, so they keep whatever the layout or an earlier bind set.
	 */
	private void changeIcon(int SortId,ImageView icon,TextView tvSort){
		if(SortId==0){  //全部
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_all));
			tvSort.setText("全部");
		}else if(SortId==58){  //婚姻家庭
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_family_emotion));
			tvSort.setText("婚姻家庭");
		}else if(SortId==59){ //恋爱情感
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_love_emotion));
			tvSort.setText("恋爱情感");
		}else if(SortId==60){ //职场发展
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_work_develop));
			tvSort.setText("职场发展");
		}else if(SortId==61){ //人际关系
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_human_relation));
			tvSort.setText("人际关系");
		}else if(SortId==57){ //亲子咨询
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_growing_pains));
			tvSort.setText("亲子咨询");
		}else if(SortId==62){ //人生困惑
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_life_confusion));
			tvSort.setText("人生困惑");
		}else if(SortId==63){ //两性关系
			icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_sex_emotion));
			tvSort.setText("两性关系");
		}
	}

	/**
	 * Holds the row's child views so they are looked up once per inflated row rather than on every
	 * bind.
	 */
	private final class ViewHolder{
		private RoundedImageView img_Headpic;      //头像
		private ImageView imgState;           //状态
		private ImageView imgCategory;        //分类
		private LinearLayout rlt_Consult;
		private LinearLayout lt_top;
		private LinearLayout lt_Certification;  //证书布局
		private TextView tvConsultWay;
		private TextView tv_Direction;
		private ImageView imgConsultWay;
		private ImageView imgDirection;
		private ImageView imgAttestate;
		private ImageView imgLocal;//定位小图标
		private ImageView imgCerification;//证书小图标
		private TextView tvCategory;    //分类标签
		private TextView tvProblem;     //解决问题个数
		private TextView TvOrganize;    //机构
		private TextView TvCertification;
		private TextView tvLocal; 		 //地点
		private TextView tvTime;          //时间文本值
		private TextView tv_Counselor_Name;   //咨询师姓名
		private TextView tv_score;
		private LinearLayout lt_unit;   //机构布局
		private View line_View;          //装饰线
		private LinearLayout lt_sovequestion;  //解决问题
		private LinearLayout lt_Direction; //擅长方向
		private LinearLayout lt_counselor;  //介绍
		private View viewLine;
	}
}
