/*
 * Shows a dialog with a record toggle and a delete button. The first tap starts an AMR recording
 * into a new file under MyApplication.SD_DIR_VOICE; the second tap stops it, closes the dialog and
 * reports the path. Delete removes the given old file and reports "". Closing the dialog while
 * recording stops the recorder and deletes the partial file, so the callback only receives a
 * finished recording or "".
 */
package com.zaltevel.cloudtree.utils.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Validate;

import java.io.File;

/**
 * 录音对话框:开始/停止录音,或删除已有录音;结果路径(删除时为 "")交给 RecordCallBack。
 */
public class RecordHelper {

	public interface RecordCallBack {
		void callback(String path);
	}

	/**
	 * Non-null exactly while a recording is in progress, which is the state both the toggle and
	 * the dismiss listener test.
	 */
	private MediaRecorder recorder;
	/**
	 * Path of the latest recording started.
	 */
	private String recordPath;

	public void showRecordDialog(final Activity activity, final String oldPath, final RecordCallBack callBack) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final Button btnRecord = new Button(activity);
		btnRecord.setText("开始录音");
		layout.addView(btnRecord);
		final Button btnDelete = new Button(activity);
		btnDelete.setText("删除录音");
		// Delete is offered only when an earlier recording exists.
		btnDelete.setVisibility(TextUtils.isEmpty(oldPath) ? View.GONE : View.VISIBLE);
		layout.addView(btnDelete);

		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("语音").setView(layout)
				.setNegativeButton("取消", null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// 未停止就关闭:放弃这段录音
				if (recorder != null) {
					stopRecorder();
					new File(recordPath).delete();
				}
			}
		});
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					if (startRecorder()) {
						btnRecord.setText("停止录音");
						// Delete stays hidden while recording, so the old file cannot be removed
						// mid-recording.
						btnDelete.setVisibility(View.GONE);
					} else {
						Validate.Toast(activity, "无法录音");
					}
				} else {
					// Stopping before dismiss matters: stopRecorder clears recorder, so the
					// dismiss listener sees null and keeps the new file instead of deleting it.
					boolean recorded = stopRecorder();
					dialog.dismiss();
					if (recorded) {
						callBack.callback(recordPath);
					} else {
						Validate.Toast(activity, "无法录音");
					}
				}
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty path tells the caller that the recording is gone.
				new File(oldPath).delete();
				dialog.dismiss();
				callBack.callback("");
			}
		});
		dialog.show();
	}

	private boolean startRecorder() {
		File dir = new File(MyApplication.SD_DIR_VOICE);
		dir.mkdirs();
		// Named after the current time in milliseconds with an .amr suffix, so each start writes a
		// new file.
		recordPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			// Source, format and encoder are set in this order, before setOutputFile, prepare and
			// start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			LogUtil.LogE("RecordHelper", e.toString());
			// Releases the half-configured recorder and removes any file it made, leaving recorder
			// null so the next tap can try again.
			recorder.release();
			recorder = null;
			new File(recordPath).delete();
			return false;
		}
	}

	private boolean stopRecorder() {
		boolean recorded = true;
		try {
			// stop throws when no valid audio was captured, for example after a very short
			// recording. The file is then removed and false is returned.
			recorder.stop();
		} catch (Exception e) {
			LogUtil.LogE("RecordHelper", e.toString());
			new File(recordPath).delete();
			recorded = false;
		}
		// Released whether or not stop succeeded, then cleared so the toggle returns to the idle
		// state.
		recorder.release();
		recorder = null;
		return recorded;
	}
}
