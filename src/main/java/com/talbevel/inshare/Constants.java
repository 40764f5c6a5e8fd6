/*
 * Holds the process-wide static state that every screen reads: the logged-in user, the push server
 * config, screen metrics with a density-scaled corner radius, the app's file folders, device info
 * and the full set of API URLs. init(Context) fills in the metrics and paths and creates the image
 * cache folder. Until init runs, the paths are null and DENSITY is 1. Every URL field in host is
 * derived from one base by setServer. The static block of host calls setServer with the
 * inshare.host system property, so all endpoints share one server.
 */
package com.talbevel.inshare;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;

import java.io.File;

public class Constants {

	/** 当前登录用户，注册或启动时从数据库载入 */
	public static UserInfo userinfo;
	/** 推送服务器地址 */
	public static SocketConfig socket_config;

	/**
	 * Screen density factor. It stays 1 until init copies the real value, which keeps the default
	 * ROUND_RADIUS of 10 consistent with it.
	 */
	public static float DENSITY = 1;
	public static int WIDTH_PIXELS;
	public static int HEIGHT_PIXELS;
	/**
	 * Avatar corner radius in pixels: 10 density-independent units, truncated to int by init. A
	 * density of 2.0 gives 20, 1.5 gives 15 and 0.75 gives 7.
	 */
	public static int ROUND_RADIUS = 10;

	/**
	 * Root of the app's private folder. It ends in a slash so that file names can be appended
	 * directly, and the image cache sits beneath it.
	 */
	public static String MX_FILE_PATH_HOME;
	public static String MX_FILE_PATH_IMAGECACHE;

	/** 屏幕参数和文件目录 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		DENSITY = dm.density;
		WIDTH_PIXELS = dm.widthPixels;
		HEIGHT_PIXELS = dm.heightPixels;
		ROUND_RADIUS = (int) (10 * DENSITY);
		MX_FILE_PATH_HOME = context.getFilesDir() + "/inshare/";
		MX_FILE_PATH_IMAGECACHE = MX_FILE_PATH_HOME + "imagecache/";
		// mkdirs also creates the inshare parent, so both folders exist afterwards. Later writes
		// into the image cache, such as thumbnails, rely on this.
		new File(MX_FILE_PATH_IMAGECACHE).mkdirs();
	}

	/** 请求头QAuthor：登录用户的userid，未登录为空 */
	public static String QAuthor() {
		// Example: a user whose userid is 42 yields "42".
		return userinfo == null ? "" : String.valueOf(userinfo.getUserid());
	}

	public static class UserAgent {
		/**
		 * The coordinates stay 0.0 until something assigns them. osversion and device are read
		 * from Build once, when their classes load.
		 */
		public static double latitude;
		public static double longitude;
		public static String osversion = Build.VERSION.RELEASE;
	}

	public static class BasicInfo {
		public static String device = Build.MODEL;
	}

	/** 服务器接口地址，都由同一个服务器地址拼成 (系统属性 inshare.host) */
	public static class host {
		public static String server;
		public static String init_url;
		public static String ver_code_url;
		public static String register_url;
		public static String personal_info_url;
		public static String album_list_url;
		public static String album_info_url;
		public static String album_photos_list_url;
		public static String create_album_url;
		public static String upload_url;
		public static String join_album_with_code_url;
		public static String apply_join_album_url;
		public static String album_settings_url;
		public static String get_new_invite_code_url;
		public static String quit_album_url;
		public static String update_same_image_url;
		public static String wx_share_url;
		public static String invite_add_album_url;
		public static String friends_album_list_url;
		public static String friend_list_url;
		public static String add_friend_url;
		public static String del_friend_url;
		public static String friend_alias_url;
		public static String check_thirdpart_user_url;
		public static String user_contact_url;
		public static String report_user_url;
		public static String msg_list_url;
		public static String del_notice_url;
		public static String unread_notice_msg_url;
		public static String album_members_url;
		public static String album_msg_list_url;
		public static String read_album_msg_url;
		public static String photo_info_url;
		public static String notice_list_url;
		public static String search_user_url;
		public static String update_user_info_url;

		static {
			setServer(System.getProperty("inshare.host", "http://host.example"));
		}

		public static void setServer(String url) {
			server = url;
			init_url = url + "/app/init";
			ver_code_url = url + "/user/ver_code";
			register_url = url + "/user/register";
			personal_info_url = url + "/user/info";
			album_list_url = url + "/album/list";
			album_info_url = url + "/album/info";
			album_photos_list_url = url + "/album/photos";
			create_album_url = url + "/album/create";
			upload_url = url + "/album/upload";
			join_album_with_code_url = url + "/album/join_with_code";
			apply_join_album_url = url + "/album/apply_join";
			album_settings_url = url + "/album/settings";
			get_new_invite_code_url = url + "/album/new_invite_code";
			quit_album_url = url + "/album/quit";
			update_same_image_url = url + "/album/same_image";
			wx_share_url = url + "/album/wx_share";
			invite_add_album_url = url + "/album/invite";
			friends_album_list_url = url + "/friend/albums";
			friend_list_url = url + "/friend/list";
			add_friend_url = url + "/friend/add";
			del_friend_url = url + "/friend/del";
			friend_alias_url = url + "/friend/alias";
			check_thirdpart_user_url = url + "/friend/check_phones";
			user_contact_url = url + "/user/contact";
			report_user_url = url + "/user/report";
			msg_list_url = url + "/msg/list";
			del_notice_url = url + "/msg/del";
			unread_notice_msg_url = url + "/msg/unread";
			album_members_url = url + "/album/members";
			album_msg_list_url = url + "/album/msgs";
			read_album_msg_url = url + "/album/msgs_read";
			photo_info_url = url + "/album/photo_info";
			notice_list_url = url + "/msg/notices";
			search_user_url = url + "/user/search";
			update_user_info_url = url + "/user/update";
		}
	}
}
