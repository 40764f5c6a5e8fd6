package com.talbevel.inshare.stubserver;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's own server, which can't be had: the in-memory users, albums, photos,
 * friends, notices and reports behind every Constants.host URL, answering with the JSON that the
 * app's response classes read (code 1 and datas, or code 0 and error.errormsg). Events push
 * 1010 (album news), 1011 (notice) and 1012 (a friend's album changed) through the PushServer.
 */
class Api {

	private static final int PAGE = 20;
	private static final String CODE_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

	static class User {
		int id;
		String phone, nickname, password, avatar = "", address = "";
		int gender, openshake = 1, openvoice = 1;
		/** friend's userid -> alias ("" when none) */
		final Map<Integer, String> friends = new LinkedHashMap<Integer, String>();
		/** newest first */
		final List<Notice> notices = new ArrayList<Notice>();
		/** albumsid -> changes of a friend's album not yet seen */
		final Map<Integer, Integer> friendUpdates = new HashMap<Integer, Integer>();
	}

	static class Member {
		/** unread album messages: updates, and for the owner join requests */
		int userid, updates, unreadRequests;
		long joined;
		User inviter;
		boolean invitePending;
		String sameImage = "";
	}

	static class Album {
		int id, owner, status, locationStatus, shootStatus, inviteCodeStatus = 1;
		String title, location = "", shootBegin = "", shootEnd = "", inviteCode;
		float lat, lng;
		long created, changed;
		final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
		final List<Photo> photos = new ArrayList<Photo>();
		/** album messages, newest first */
		final List<AlbumMsg> msgs = new ArrayList<AlbumMsg>();
	}

	static class AlbumMsg {
		boolean request;
		Map<String, Object> json;
	}

	static class Photo {
		int id, userid;
		String image, description, shootTime;
		float lat, lng;
		long uploaded;
		byte[] data;
	}

	static class Notice {
		int id;
		String json, text, time;
		boolean read;
	}

	private final PushServer push;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<Integer, String> shares = new HashMap<Integer, String>();
	private final List<String> reports = new ArrayList<String>();
	private int seq;
	/** the latest app release: version, importance, download URL ("" for this server's), update info */
	private String[] release = { "1.20", "0", "", "" };

	Api(PushServer push) {
		this.push = push;
	}

	synchronized void release(String... release) {
		this.release = release;
	}

	synchronized String verCode(String account) {
		return codes.get(account);
	}

	/** A stored file (/files/NAME) or share page (/share/ID), or null. */
	synchronized byte[] file(String path) {
		if (path.startsWith("/files/")) {
			return files.get(path.substring(7));
		}
		if (path.startsWith("/share/")) {
			String page = shares.get(Integer.valueOf(path.substring(7)));
			return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	/** The reply object for one request, or null for an unknown path. */
	synchronized Object answer(StubServer.Req req) {
		switch (req.path) {
		case "/app/init":
			// image_remind and remind_count are always empty and 0 here.
			return map("code", 1, "data", map("version", release[0], "important", Integer.valueOf(release[1]),
					"updateURL", release[2].isEmpty() ? req.base + "/download/InShare.apk" : release[2], "update_info", release[3],
					"image_remind", "", "remind_count", 0));
		case "/user/ver_code":
			return verCode(req);
		case "/user/register":
			return register(req);
		}
		User me = users.get(req.userid);
		if (me == null) {
			return isKnown(req.path) ? fail("请先登录") : null;
		}
		switch (req.path) {
		case "/user/info":
			return userInfo(req);
		case "/user/contact":
			return userContact(req, me);
		case "/user/search":
			return search(req, me);
		case "/user/update":
			return updateUser(req, me);
		case "/user/report":
			return report(req, me);
		case "/album/list":
			return albumList(req, me);
		case "/album/info":
			return albumInfo(req, me);
		case "/album/photos":
			return albumPhotos(req, me);
		case "/album/create":
			return createAlbum(req, me);
		case "/album/upload":
			return upload(req, me);
		case "/album/join_with_code":
			return joinWithCode(req, me);
		case "/album/apply_join":
			return applyJoin(req, me);
		case "/album/settings":
			return settings(req, me);
		case "/album/new_invite_code":
			return newInviteCode(req, me);
		case "/album/quit":
			return quit(req, me);
		case "/album/same_image":
			return sameImage(req, me);
		case "/album/wx_share":
			return wxShare(req);
		case "/album/invite":
			return invite(req, me);
		case "/album/members":
			return members(req, me);
		case "/album/msgs":
			return albumMsgs(req, me);
		case "/album/msgs_read":
			return readAlbumMsgs(req, me);
		case "/album/photo_info":
			return photoInfo(req, me);
		case "/friend/albums":
			return friendsAlbums(req, me);
		case "/friend/list":
			return friendList(me);
		case "/friend/add":
			return addFriend(req, me);
		case "/friend/del":
			return delFriend(req, me);
		case "/friend/alias":
			return alias(req, me);
		case "/friend/check_phones":
			return checkPhones(req);
		case "/msg/list":
			return msgList(req, me);
		case "/msg/del":
			return delNotice(req, me);
		case "/msg/notices":
			return noticeList(me);
		case "/msg/unread":
			return ok(map("unread_notice", unread(me)));
		}
		return null;
	}

	private static boolean isKnown(String path) {
		return path.startsWith("/user/") || path.startsWith("/album/") || path.startsWith("/friend/")
				|| path.startsWith("/msg/");
	}

	// ---------------------------------------------------------------- users

	private Object verCode(StubServer.Req req) {
		String account = req.str("account");
		if (!account.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(account, code);
		// The code is only printed to standard output, not sent as a text message, so a test takes
		// it from the log or from verCode(account).
		System.out.println("[sms] to " + account + ": 您的影享验证码是 " + code);
		return ok(null);
	}

	/** Registers the phone number, or signs its user in again, once the issued code matches. */
	private Object register(StubServer.Req req) {
		String account = req.str("account");
		String code = codes.get(account);
		if (code == null || !code.equals(req.str("ver_code"))) {
			return fail("验证码错误");
		}
		if (req.str("nickname").isEmpty()) {
			return fail("昵称不能为空");
		}
		if (req.str("password").isEmpty() || !req.str("password").equals(req.str("repassword"))) {
			return fail("两次输入的密码不一致");
		}
		codes.remove(account);
		User u = byPhone(account);
		if (u == null) {
			u = new User();
			u.id = ++seq;
			u.phone = account;
			users.put(u.id, u);
		}
		u.nickname = req.str("nickname");
		u.password = req.str("password");
		if (req.files.containsKey("origin_image")) {
			u.avatar = store(req, req.files.get("origin_image"));
		}
		String host = URI.create(req.base).getHost();
		// sign is always empty here, and socket_config sends the app to this process's PushServer,
		// on the host it used to reach this server.
		return ok(map("userinfo", map("userid", u.id, "nickname", u.nickname, "gender", u.gender,
				"avatar", u.avatar, "new_msg", unread(u), "new_friend_msg", sum(u.friendUpdates.values()),
				"new_album_msg", albumNews(u), "sign", "", "address", u.address, "openshake", u.openshake,
				"openvoice", u.openvoice), "socket_config", map("host", host, "port", push.getPort())));
	}

	private Object userInfo(StubServer.Req req) {
		User u = users.get(req.num("userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok(map("nickname", u.nickname, "avatar", u.avatar, "gender", u.gender, "address", u.address));
	}

	/** The user's profile, the asker's alias for them and their albums the asker may see. */
	private Object userContact(StubServer.Req req, User me) {
		User u = users.get(req.num("userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Album a : albums.values()) {
			if (a.members.containsKey(u.id) && (a.status == 1 || a.members.containsKey(me.id))) {
				list.add(albumItem(a, me, u.id));
			}
		}
		return ok(map("nickname", u.nickname, "avatar", u.avatar, "gender", u.gender, "address", u.address,
				"alias", me.friends.getOrDefault(u.id, ""), "albums", list));
	}

	/** Users whose phone number is the keyword or whose nickname contains it. */
	private Object search(StubServer.Req req, User me) {
		String keyword = req.str("keyword").trim();
		if (keyword.isEmpty()) {
			return fail("请输入手机号或昵称");
		}
		List<Object> out = new ArrayList<Object>();
		for (User u : users.values()) {
			if (u != me && (u.phone.equals(keyword) || u.nickname.contains(keyword))) {
				out.add(person(me, u));
			}
		}
		return ok(out);
	}

	/** Changes only the fields sent. */
	private Object updateUser(StubServer.Req req, User me) {
		if (req.params.containsKey("nickname") && !req.str("nickname").trim().isEmpty()) {
			me.nickname = req.str("nickname").trim();
		}
		if (req.params.containsKey("gender")) {
			me.gender = req.num("gender");
		}
		if (req.params.containsKey("address")) {
			me.address = req.str("address");
		}
		if (req.params.containsKey("openshake")) {
			me.openshake = req.num("openshake");
		}
		if (req.params.containsKey("openvoice")) {
			me.openvoice = req.num("openvoice");
		}
		if (req.files.containsKey("origin_image")) {
			me.avatar = store(req, req.files.get("origin_image"));
		}
		return ok(map("nickname", me.nickname, "avatar", me.avatar, "gender", me.gender, "address", me.address));
	}

	private Object report(StubServer.Req req, User me) {
		User u = users.get(req.num("userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		String report = now() + " " + me.id + " reports " + u.id + ": " + req.str("content");
		reports.add(report);
		// Reports are only printed and added to an in-memory list.
		System.out.println("[report] " + report);
		return ok(null);
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- albums

	private Object albumList(StubServer.Req req, User me) {
		int userid = req.params.containsKey("userid") ? req.num("userid") : me.id;
		List<Album> list = new ArrayList<Album>();
		for (Album a : albums.values()) {
			if (a.members.containsKey(userid) && (userid == me.id || a.status == 1)) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparingLong((Album a) -> a.changed).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Album a : page(list, req.num("page"))) {
			out.add(albumItem(a, me, userid));
		}
		return ok(out);
	}

	/** One album of the user's list as the asker sees it (status 1: the asker's invitation not yet seen). */
	private Map<String, Object> albumItem(Album a, User me, int userid) {
		Member m = a.members.get(me.id);
		return map("albumsid", a.id, "status", m != null && m.invitePending ? 1 : 0,
				"invite_nickname", m != null && m.inviter != null ? m.inviter.nickname : "",
				"title", a.title, "cover", cover(a), "userid", a.owner, "image_count", a.photos.size(),
				"location", a.location, "join_time", day(a.members.get(userid).joined),
				"update_count", m == null ? 0 : m.updates, "request_count", m == null ? 0 : m.unreadRequests);
	}

	/** Also marks the asker's invitation and friend updates of the album seen. */
	private Object albumInfo(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = visible(a, me);
		if (error != null) {
			return error;
		}
		Member m = a.members.get(me.id);
		List<Object> members = new ArrayList<Object>();
		for (Member each : a.members.values()) {
			User u = users.get(each.userid);
			members.add(map("userid", u.id, "avatar", u.avatar, "nickname", u.nickname));
		}
		Map<String, Object> datas = map("albumsid", a.id, "userid", a.owner, "title", a.title,
				"status", a.status, "cover", cover(a), "image_count", a.photos.size(),
				"created_time", time(a.created), "location", a.location, "location_status", a.locationStatus,
				"lat", a.lat, "lng", a.lng, "shoot_status", a.shootStatus, "shoot_begin", a.shootBegin,
				"shoot_end", a.shootEnd, "invite_code", m == null ? "" : a.inviteCode,
				"invite_code_up", m == null ? "" : a.inviteCode.toUpperCase(),
				"invite_code_status", a.inviteCodeStatus, "in_album", m == null ? 0 : 1,
				"request_count", m == null ? 0 : m.unreadRequests,
				"update_count", m == null ? 0 : m.updates, "users", members,
				"same_image_json", m == null ? "" : m.sameImage);
		if (m != null) {
			m.invitePending = false;
		}
		me.friendUpdates.remove(a.id);
		return ok(datas);
	}

	private Object albumPhotos(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = visible(a, me);
		if (error != null) {
			return error;
		}
		String sort = req.str("sort");
		List<Photo> photos = new ArrayList<Photo>(a.photos);
		photos.sort(Comparator.comparingLong((Photo p) -> p.uploaded).thenComparingInt(p -> p.id).reversed());
		if ("shoot_time".equals(sort)) {
			photos.sort(Comparator.comparing((Photo p) -> p.shootTime).reversed());
		}
		if (!"userid".equals(sort)) {
			List<Object> out = new ArrayList<Object>();
			for (Photo p : page(photos, req.num("page"))) {
				out.add(photo(p));
			}
			return ok(out);
		}
		Map<Integer, List<Object>> byUser = new LinkedHashMap<Integer, List<Object>>();
		Map<Integer, Long> latest = new HashMap<Integer, Long>();
		for (Photo p : photos) {
			byUser.computeIfAbsent(p.userid, k -> new ArrayList<Object>()).add(photo(p));
			latest.putIfAbsent(p.userid, p.uploaded);
		}
		List<Object> out = new ArrayList<Object>();
		for (Integer userid : page(new ArrayList<Integer>(byUser.keySet()), req.num("page"))) {
			User u = users.get(userid);
			out.add(map("user", map("userid", u.id, "avatar", u.avatar, "nickname", u.nickname,
					"date", day(latest.get(userid))), "photos", byUser.get(userid)));
		}
		return ok(out);
	}

	private Map<String, Object> photo(Photo p) {
		// collections is always 0, since this server keeps no collections.
		return map("imageid", p.id, "image", p.image, "nickname", users.get(p.userid).nickname,
				"date", day(p.uploaded), "userid", p.userid, "description", p.description,
				"shoot_time", p.shootTime, "lat", p.lat, "lng", p.lng, "collections", 0);
	}

	private Object createAlbum(StubServer.Req req, User me) {
		if (req.str("title").trim().isEmpty()) {
			return fail("影集名称不能为空");
		}
		Album a = new Album();
		a.id = ++seq;
		a.owner = me.id;
		a.title = req.str("title").trim();
		a.location = req.str("location");
		a.locationStatus = a.location.isEmpty() ? 0 : 1;
		a.status = req.num("status");
		a.lat = req.flt("lat");
		a.lng = req.flt("lng");
		a.shootBegin = a.shootEnd = req.str("shoot_time");
		a.shootStatus = a.shootBegin.isEmpty() ? 0 : 1;
		a.inviteCode = newCode();
		a.created = a.changed = System.currentTimeMillis();
		join(a, me, null);
		albums.put(a.id, a);
		albumChanged(a, me, me.nickname + "创建了影集《" + a.title + "》");
		return ok(map("albumsid", a.id, "title", a.title, "invite_code", a.inviteCode));
	}

	/** One photo; the batch's last one (status 1) sends the album news. */
	private Object upload(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = member(a, me);
		if (error != null) {
			return error;
		}
		byte[] data = req.files.get("image");
		if (data == null) {
			return fail("没有上传图片");
		}
		Photo p = new Photo();
		p.id = ++seq;
		p.userid = me.id;
		p.data = data;
		p.image = store(req, data);
		p.description = req.str("description");
		p.shootTime = req.str("shoot_time");
		p.lat = req.flt("lat");
		p.lng = req.flt("lng");
		p.uploaded = a.changed = System.currentTimeMillis();
		for (Photo other : a.photos) {
			if (Arrays.equals(other.data, data)) {
				// images: the device file name of the upload, which SelectPhotosActivity picks (ImageJson)
				a.members.get(me.id).sameImage = StubServer.GSON.toJson(map("imageid", other.id,
						"image", other.image, "new_imageid", p.id, "new_image", p.image,
						"images", Arrays.asList(req.fileNames.get("image"))));
			}
		}
		a.photos.add(p);
		if (req.num("status") == 1) {
			String text = me.nickname + "在影集《" + a.title + "》上传了" + Math.max(1, req.num("image_count")) + "张照片";
			albumNews(a, me, text, p.image, p.id);
			albumChanged(a, me, text);
		}
		return ok(map("imageid", p.id, "image", p.image));
	}

	private Object joinWithCode(StubServer.Req req, User me) {
		String code = req.str("invite_code").trim();
		for (Album a : albums.values()) {
			if (a.inviteCodeStatus == 1 && a.inviteCode.equalsIgnoreCase(code)) {
				if (a.members.containsKey(me.id)) {
					return fail("你已经在这个影集里了");
				}
				join(a, me, null);
				String text = me.nickname + "加入了影集《" + a.title + "》";
				albumNews(a, me, text, "", 0);
				albumChanged(a, me, text);
				return ok(null);
			}
		}
		return fail("邀请码错误");
	}

	private Object applyJoin(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = visible(a, me);
		if (error != null) {
			return error;
		}
		if (a.members.containsKey(me.id)) {
			return fail("你已经在这个影集里了");
		}
		String text = me.nickname + "申请加入影集《" + a.title + "》";
		a.msgs.add(0, albumMsg(true, a, me, text, "", 0));
		a.members.get(a.owner).unreadRequests++;
		push.push(a.owner, 1010, text);
		return ok(null);
	}

	private Object settings(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = owner(a, me);
		if (error != null) {
			return error;
		}
		if (!req.str("title").trim().isEmpty()) {
			a.title = req.str("title").trim();
		}
		if (req.params.containsKey("location")) {
			a.location = req.str("location");
		}
		if (req.params.containsKey("status")) {
			a.status = req.num("status");
		}
		if (req.params.containsKey("location_status")) {
			a.locationStatus = req.num("location_status");
		}
		if (req.params.containsKey("lat")) {
			a.lat = req.flt("lat");
			a.lng = req.flt("lng");
		}
		if (req.params.containsKey("invite_code_status")) {
			a.inviteCodeStatus = req.num("invite_code_status");
		}
		if (req.params.containsKey("shoot_status")) {
			a.shootStatus = req.num("shoot_status");
		}
		if (req.params.containsKey("shoot_begin")) {
			a.shootBegin = req.str("shoot_begin");
			a.shootEnd = req.str("shoot_end");
		}
		return ok(null);
	}

	private Object newInviteCode(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = owner(a, me);
		if (error != null) {
			return error;
		}
		a.inviteCode = newCode();
		return ok(a.inviteCode);
	}

	/** del 1 also removes one's photos; the owner's quit deletes the album. */
	private Object quit(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = member(a, me);
		if (error != null) {
			return error;
		}
		if (a.owner == me.id) {
			albums.remove(a.id);
			albumNews(a, me, "影集《" + a.title + "》已被创建者删除", "", 0);
			return ok(null);
		}
		a.members.remove(me.id);
		if (req.num("del") == 1) {
			a.photos.removeIf(p -> p.userid == me.id);
		}
		a.changed = System.currentTimeMillis();
		albumNews(a, me, me.nickname + "退出了影集《" + a.title + "》", "", 0);
		return ok(null);
	}

	private Object sameImage(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = member(a, me);
		if (error != null) {
			return error;
		}
		a.members.get(me.id).sameImage = "";
		return ok(null);
	}

	private Object wxShare(StubServer.Req req) {
		int id = ++seq;
		String image = req.files.containsKey("image_file") ? store(req, req.files.get("image_file")) : "";
		// The share page is bare HTML holding the escaped title and the full-size picture, served
		// from this process at /share/ID.
		shares.put(id, "<html><head><meta charset=\"utf-8\"><title>" + escape(req.str("title")) + "</title></head><body><h3>"
				+ escape(req.str("title")) + "</h3>" + (image.isEmpty() ? "" : "<img src=\"" + image.replace("_thumb", "_origin") + "\">")
				+ "</body></html>");
		return ok(map("share_url", req.base + "/share/" + id));
	}

	/** Adds the users (userids, comma-separated) to the album as invited members. */
	private Object invite(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = member(a, me);
		if (error != null) {
			return error;
		}
		for (String id : req.str("userids").split(",")) {
			User u = users.get(Integer.valueOf(id.trim().isEmpty() ? "0" : id.trim()));
			if (u == null) {
				return fail("用户不存在");
			}
			if (!a.members.containsKey(u.id)) {
				join(a, u, me);
				notice(u, me, nick(me) + " 邀请你加入影集《" + a.title + "》", a.title, a,
						me.nickname + "邀请你加入影集《" + a.title + "》");
			}
		}
		return ok(null);
	}

	private void join(Album a, User u, User inviter) {
		Member m = new Member();
		m.userid = u.id;
		m.joined = a.changed = System.currentTimeMillis();
		m.inviter = inviter;
		m.invitePending = inviter != null;
		a.members.put(u.id, m);
	}

	private Object members(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = visible(a, me);
		if (error != null) {
			return error;
		}
		List<Object> out = new ArrayList<Object>();
		for (Integer userid : a.members.keySet()) {
			out.add(person(me, users.get(userid)));
		}
		return ok(out);
	}

	/** Updates for every member, join requests for the owner. */
	private Object albumMsgs(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = member(a, me);
		if (error != null) {
			return error;
		}
		List<Object> out = new ArrayList<Object>();
		for (AlbumMsg msg : a.msgs) {
			if (!msg.request || a.owner == me.id) {
				out.add(msg.json);
			}
		}
		return ok(out);
	}

	private Object readAlbumMsgs(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = member(a, me);
		if (error != null) {
			return error;
		}
		a.members.get(me.id).updates = 0;
		a.members.get(me.id).unreadRequests = 0;
		return ok(null);
	}

	private Object photoInfo(StubServer.Req req, User me) {
		Album a = albums.get(req.num("albumsid"));
		Object error = visible(a, me);
		if (error != null) {
			return error;
		}
		for (Photo p : a.photos) {
			if (p.id == req.num("imageid")) {
				User u = users.get(p.userid);
				return ok(map("image", p.image.replace("_thumb", "_origin"), "nickname", u.nickname,
						"avatar", u.avatar, "description", p.description, "created_time", time(p.uploaded)));
			}
		}
		return fail("照片不存在");
	}

	// ---------------------------------------------------------------- friends

	private Object friendsAlbums(StubServer.Req req, User me) {
		List<Album> list = new ArrayList<Album>();
		Map<Integer, Integer> friendOf = new HashMap<Integer, Integer>();
		for (Album a : albums.values()) {
			if (a.status != 1 || a.members.containsKey(me.id)) {
				continue;
			}
			for (Integer fid : me.friends.keySet()) {
				if (a.members.containsKey(fid)) {
					list.add(a);
					friendOf.put(a.id, fid);
					break;
				}
			}
		}
		list.sort(Comparator.comparingLong((Album a) -> a.changed).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Album a : page(list, req.num("page"))) {
			User f = users.get(friendOf.get(a.id));
			out.add(map("albumsid", a.id, "title", a.title, "cover", cover(a), "image_count", a.photos.size(),
					"location", a.location, "userid", f.id, "nickname", f.nickname, "avatar", f.avatar,
					"update_count", me.friendUpdates.getOrDefault(a.id, 0)));
		}
		return ok(out);
	}

	private Object friendList(User me) {
		List<Object> out = new ArrayList<Object>();
		for (Integer fid : me.friends.keySet()) {
			out.add(person(me, users.get(fid)));
		}
		return ok(out);
	}

	/** A user in the friend list's shape, with the asker's alias for them. */
	private Map<String, Object> person(User me, User u) {
		String alias = me.friends.getOrDefault(u.id, "");
		return map("userid", u.id, "nickname", u.nickname, "alias", alias, "gender", u.gender,
				"avatar", u.avatar, "pinyin", initial(alias.isEmpty() ? u.nickname : alias));
	}

	/** Friendship is made at once, both ways, with a notice to each. */
	private Object addFriend(StubServer.Req req, User me) {
		User u = users.get(req.num("to_userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u == me) {
			return fail("不能添加自己为好友");
		}
		if (me.friends.containsKey(u.id)) {
			return fail("你们已经是好友了");
		}
		me.friends.put(u.id, "");
		u.friends.put(me.id, "");
		notice(u, me, nick(me) + " 和你成为了好友", "你们可以相互查看对方加入的影集", null,
				me.nickname + "和你成为了好友，可以相互查看对方加入的影集");
		notice(me, u, nick(u) + " 和你成为了好友", "你们可以相互查看对方加入的影集", null,
				u.nickname + "和你成为了好友，可以相互查看对方加入的影集");
		return ok(null);
	}

	private Object delFriend(StubServer.Req req, User me) {
		User u = users.get(req.num("to_userid"));
		if (u == null || !me.friends.containsKey(u.id)) {
			return fail("对方不是你的好友");
		}
		me.friends.remove(u.id);
		u.friends.remove(me.id);
		return ok(null);
	}

	/** to_userid and alias. */
	private Object alias(StubServer.Req req, User me) {
		if (!me.friends.containsKey(req.num("to_userid"))) {
			return fail("对方不是你的好友");
		}
		me.friends.put(req.num("to_userid"), req.str("alias").trim());
		return ok(null);
	}

	/** acounts: comma-separated phone numbers; answers those that belong to users. */
	private Object checkPhones(StubServer.Req req) {
		Map<String, Integer> out = new LinkedHashMap<String, Integer>();
		for (String phone : req.str("acounts").split(",")) {
			User u = byPhone(phone.trim());
			if (u != null) {
				out.put(phone.trim(), u.id);
			}
		}
		return ok(out);
	}

	// ---------------------------------------------------------------- notices

	private Object msgList(StubServer.Req req, User me) {
		List<String> datas = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		for (Notice n : page(me.notices, req.num("page"))) {
			datas.add(n.json);
			ids.add(n.id);
		}
		return map("code", 1, "datas", datas, "datas_id", ids);
	}

	/** The notices as plain text; listing marks them read. */
	private Object noticeList(User me) {
		List<Object> out = new ArrayList<Object>();
		for (Notice n : me.notices) {
			out.add(map("content", n.text, "created_time", n.time));
			n.read = true;
		}
		return ok(out);
	}

	private Object delNotice(StubServer.Req req, User me) {
		if (!me.notices.removeIf(n -> n.id == req.num("noticeid"))) {
			return fail("通知不存在");
		}
		return ok(null);
	}

	private void notice(User to, User from, String title, String content, Album a, String pushText) {
		Notice n = new Notice();
		n.id = ++seq;
		n.text = pushText;
		n.time = now();
		n.json = StubServer.GSON.toJson(map("title", title, "content", content, "created_time", n.time,
				"avatar", from.avatar, "image", a == null ? "" : cover(a), "userid", from.id,
				"albumsid", a == null ? 0 : a.id, "imageid", a == null || a.photos.isEmpty() ? 0 : a.photos.get(a.photos.size() - 1).id));
		to.notices.add(0, n);
		push.push(to.id, 1011, pushText);
	}

	/** An album message: one more unread update and a 1010 for each other member. */
	private void albumNews(Album a, User actor, String text, String image, int imageid) {
		a.msgs.add(0, albumMsg(false, a, actor, text, image, imageid));
		for (Member m : a.members.values()) {
			if (m.userid != actor.id) {
				m.updates++;
				push.push(m.userid, 1010, text);
			}
		}
	}

	private AlbumMsg albumMsg(boolean request, Album a, User actor, String text, String image, int imageid) {
		AlbumMsg msg = new AlbumMsg();
		msg.request = request;
		msg.json = map("title", text, "content", "", "created_time", now(), "avatar", actor.avatar,
				"image", image, "userid", actor.id, "albumsid", a.id, "imageid", imageid);
		return msg;
	}

	/** 1012 to the actor's friends outside an open album, who see it among their friends' albums. */
	private void albumChanged(Album a, User actor, String text) {
		if (a.status != 1) {
			return;
		}
		for (Integer fid : actor.friends.keySet()) {
			if (!a.members.containsKey(fid)) {
				users.get(fid).friendUpdates.merge(a.id, 1, Integer::sum);
				push.push(fid, 1012, text);
			}
		}
	}

	private int unread(User u) {
		int n = 0;
		for (Notice notice : u.notices) {
			n += notice.read ? 0 : 1;
		}
		return n;
	}

	private int albumNews(User u) {
		int n = 0;
		for (Album a : albums.values()) {
			Member m = a.members.get(u.id);
			if (m != null) {
				n += m.updates + m.unreadRequests;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- helpers

	private Object visible(Album a, User me) {
		if (a == null) {
			return fail("影集不存在");
		}
		return a.status == 1 || a.members.containsKey(me.id) ? null : fail("该影集未公开");
	}

	private Object member(Album a, User me) {
		if (a == null) {
			return fail("影集不存在");
		}
		return a.members.containsKey(me.id) ? null : fail("你不在这个影集里");
	}

	private Object owner(Album a, User me) {
		if (a == null) {
			return fail("影集不存在");
		}
		return a.owner == me.id ? null : fail("只有影集的创建者可以操作");
	}

	private String newCode() {
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
			}
			boolean used = false;
			for (Album a : albums.values()) {
				used |= sb.toString().equals(a.inviteCode);
			}
			if (!used) {
				return sb.toString();
			}
		}
	}

	/** Keeps the file as NAME_origin.jpg and a scaled NAME_thumb.jpg; answers the thumb's URL. */
	private String store(StubServer.Req req, byte[] data) {
		String name = "f" + (++seq);
		files.put(name + "_origin.jpg", data);
		files.put(name + "_thumb.jpg", thumb(data));
		return req.base + "/files/" + name + "_thumb.jpg";
	}

	private static byte[] thumb(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img == null) {
				return data;
			}
			int w = Math.min(200, img.getWidth());
			int h = Math.max(1, img.getHeight() * w / img.getWidth());
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.drawImage(img, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return data;
		}
	}

	private static String cover(Album a) {
		return a.photos.isEmpty() ? "" : a.photos.get(a.photos.size() - 1).image;
	}

	private static String nick(User u) {
		return "|nickname|" + u.nickname + "|/nickname|";
	}

	/** Upper-case first letter of the name's pinyin, "#" when none. */
	private static String initial(String name) {
		if (name.isEmpty()) {
			return "#";
		}
		char c = name.charAt(0);
		String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
		if (py != null && py.length > 0) {
			c = py[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static int sum(Iterable<Integer> values) {
		int n = 0;
		for (int v : values) {
			n += v;
		}
		return n;
	}

	private static <T> List<T> page(List<T> list, int page) {
		int from = Math.max(0, page) * PAGE;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	private static String now() {
		return time(System.currentTimeMillis());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Object ok(Object datas) {
		return datas == null ? map("code", 1) : map("code", 1, "datas", datas);
	}

	private static Object fail(String errormsg) {
		return map("code", 0, "error", map("errormsg", errormsg));
	}
}
