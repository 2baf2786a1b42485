package com.zaltevel.cloudtree.user.msg;

import com.zaltevel.cloudtree.bean.BaseBean;

import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class MessageBean extends BaseBean{
	public String id;//id
	public String nickname;//昵称
	public String avatars;//头像
	public String signature;//签名
	public String lv;//等级
	public String sex;//性别
	public List<Msg> msgs;
	public int new_orders;
	@Table(name = "User_Msg")
	public static class Msg{
		@Id(column="_id")
		public int _id;
		public String msg_id;
		public int type;
		public String ucode;
		public String nickname;
		public String real_nam;
		public int src_type;
		public String src_ucode;
		public int obj_type;
		public int obj_id;
		public String avatars;
		public String content;
		public long add_time;
		public int read_status = 0;// 标志是否已读
        public int topic_id;//主题id
        
		public int getTopic_id() {
			return topic_id;
		}
		public void setTopic_id(int topic_id) {
			this.topic_id = topic_id;
		}
		public String certificate;//认证
		public String getCertificate() {
			return certificate;
		}
		public void setCertificate(String certificate) {
			this.certificate = certificate;
		}
		public int get_id() {
			return _id;
		}
		public String getSrc_ucode() {
			return src_ucode;
		}
		public void setSrc_ucode(String src_ucode) {
			this.src_ucode = src_ucode;
		}
		public void set_id(int _id) {
			this._id = _id;
		}

		public String getMsg_id() {
			return msg_id;
		}
		public void setMsg_id(String msg_id) {
			this.msg_id = msg_id;
		}
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}

		public String getUcode() {
			return ucode;
		}

		public void setUcode(String ucode) {
			this.ucode = ucode;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getReal_nam() {
			return real_nam;
		}
		public void setReal_nam(String real_nam) {
			this.real_nam = real_nam;
		}
		
		public int getSrc_type() {
			return src_type;
		}
		public void setSrc_type(int src_type) {
			this.src_type = src_type;
		}
		public int getObj_type() {
			return obj_type;
		}
		public void setObj_type(int obj_type) {
			this.obj_type = obj_type;
		}

		public String getAvatars() {
			return avatars;
		}


		public void setAvatars(String avatars) {
			this.avatars = avatars;
		}

		public long getAdd_time() {
			return add_time;
		}

		public void setAdd_time(long add_time) {
			this.add_time = add_time;
		}
		
		public int getObj_id() {
			return obj_id;
		}

		public void setObj_id(int obj_id) {
			this.obj_id = obj_id;
		}

		public int getRead_status() {
			return read_status;
		}

		public void setRead_status(int read_status) {
			this.read_status = read_status;
		}

	}
}
