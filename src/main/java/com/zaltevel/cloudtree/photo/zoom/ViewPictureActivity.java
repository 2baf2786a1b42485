/*
 * Shows one picture full screen and closes on a tap. The IS_MY flag wins over PIC_PATH, and with
 * neither the default head image is shown.
 */
package com.zaltevel.cloudtree.photo.zoom;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;

/**
 * 查看大图
 * Shows one picture (PIC_PATH) full screen; with IS_MY the user's own head picture is shown the way
 * UserApi.judgeHeadDisplay shows it. A tap closes the screen.
 */
public class ViewPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_picture);
		ImageView img_picture = (ImageView) findViewById(R.id.img_picture);
		String picPath = getIntent().getStringExtra(CST.PIC_PATH);
		// Checked first, so a path sent together with IS_MY is ignored.
		if (getIntent().getBooleanExtra(CST.IS_MY, false)) {
			UserApi.judgeHeadDisplay(this, img_picture);
		} else if (!TextUtils.isEmpty(picPath)) {
			PickerlImageLoadTool.disPlayImageView(picPath, img_picture,
					PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg));
		} else {
			img_picture.setImageResource(R.drawable.ic_default_head);
		}
		img_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
