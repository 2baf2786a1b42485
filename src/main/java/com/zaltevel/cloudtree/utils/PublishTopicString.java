/*
 * Turns post text into a SpannableString where each #topic# run is shown as a bitmap of that text
 * drawn in green, and each bracketed emoji code is shown as a face image from assets.
 * getTopicString scans with one combined regex whose group 1 is a topic and group 2 an emoji, so
 * each match fills exactly one group. For topics it calls getNewBitMap, which wraps the text to
 * the screen width less 20 px. Spans only overlay the characters, so the string's text and length
 * stay unchanged.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishTopicString {

	/**
	 * Lazy match from one # to the next, so "#a# and #b#" yields two topics; [\W\w] also lets a
	 * topic span line breaks.
	 */
	private static String regexTopic = "#[\\W\\w]+?#";
	/**
	 * Square brackets around one or more CJK unified ideographs or word characters, e.g. "[abc]";
	 * an empty "[]" does not match.
	 */
	private static String regexEmoji = "\\[[\u4E00-\u9FA5\\w]+\\]";
	
	public static SpannableString getTopicString(final Context context,
			TextView tv,
			String source,final int topicId) {
		String regex = "(" + regexTopic + ")|(" + regexEmoji + ")";
		SpannableString ss = new SpannableString(source);
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(ss);
		// Clickable spans need LinkMovementMethod on the view; it is set once, and only when the
		// text has at least one match, then the loop exits.
		while (matcher.find()) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		}
		// The probe above advanced the matcher, so it is rewound to scan again from the start.
		matcher.reset();
		while (matcher.find()) {
			
			String topic_string = matcher.group(1);
			String emoji_string = matcher.group(2);

			if (topic_string != null) {
				int i = matcher.start(1);
				final Bitmap bmp = PublishTopicString.getNewBitMap(context,topic_string);	
				// The span covers the whole match including both # signs; getDrawable wraps the
				// same rendered bitmap in a new drawable, sized to it, each time it is called.
				ss.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
					@Override
					public Drawable getDrawable() {
		                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
		                        drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
		                        return drawable;
		                    }
		                }, i, i + topic_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (emoji_string != null) {
				int i = matcher.start(2);
				// 求出图片ID
				int index = -1;
				// Linear search of FaceString.faceString for the exact code; the position found
				// picks the asset file.
				for (int j = 0; j < FaceString.faceString.length; j++) {
					if (FaceString.faceString[j].equals(emoji_string)) {
						index = j;
						break;
					}
				}
				// Index 7 gives "face/png/f_static_007.png"; an unknown code leaves index at -1,
				// which formats as "-001".
				DecimalFormat df = new DecimalFormat("000");
				String png = "face/png/" + "f_static_" 
						+ df.format(index) + ".png";
				Bitmap bitmap = null; 
				InputStream is = null;
				try {
					is = context.getAssets().open(png);
					bitmap = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (bitmap != null) {
					ImageSpan span = new ImageSpan(context, bitmap);
					ss.setSpan(span, i, i + emoji_string.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			}
		}
		return ss;
	}	
	
	private static Bitmap getNameBitmap(Context context,String name) {
		LogUtil.LogE("getNameBitmap", "getNameBitmap");
		String string = "";
		string = string + name;
		Paint mPaint = new Paint();
		mPaint.setColor(context.getResources().getColor(R.color.green_text));
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(35);
		Rect bounds = new Rect();
		mPaint.getTextBounds(string, 0, string.length(), bounds);
		int w = (int) mPaint.measureText(string);

		Bitmap icon = Bitmap.createBitmap(w, bounds.height(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(icon);
		canvas.drawText(string, bounds.left, bounds.height() - bounds.bottom,
				mPaint);

		return icon;
	}
	
	public static Bitmap getNewBitMap(Context context,String text) {
        // Wrap width is the screen width minus 20 px; wider text is wrapped by the StaticLayout
        // below.
        int Screenwidth = MeasureUtil.getScreenWidth(context) - 20;
        TextPaint p = new TextPaint();
        p.setAntiAlias(true);//抗锯齿
        p.setTextSize(32);
        p.setColor(context.getResources().getColor(R.color.green_text));

        Rect rect = new Rect();
        p.getTextBounds(text, 0, text.length(),rect);
        int width = (int) p.measureText(text);
        int str_W;
        int str_H;
        LogUtil.LogE("rect.height()--->", rect.height() + "");
		// Height is first guessed from the glyph bounds: with a bounds height of 24, a line that
		// fits gets 60 px and a wrapped one 84 px.
		if (width > Screenwidth) {
			str_W = Screenwidth;
			str_H = (int) (rect.height() * 3.5);
		} else {
			str_W = width;
			str_H = (int) (rect.height() * 2.5);
		}
        StaticLayout sl = new StaticLayout(text, p, str_W, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // The guess is raised to the layout's real height plus 20, so that after the 20 px
        // downward shift every line still falls inside the bitmap.
        str_H = Math.max(str_H, sl.getHeight() + 20);
        Bitmap newBitmap = Bitmap.createBitmap(str_W, str_H, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(newBitmap, 0, 0, null);
        canvas.translate(3, 20);
        sl.draw(canvas);  
           
        return newBitmap;
      } 
}
