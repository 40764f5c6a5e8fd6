/*
 * Wraps the Sina Weibo, Tencent Weibo and WeChat SDKs for subclasses: authorizing, paging through
 * friends, posting text with an optional image, and sharing a webpage to WeChat. Each operation
 * starts an SDK call and routes its answer to an overridable hook (OnAuthComplete,
 * OnFriendListComplete, DoGetFriendsFailure or SendResult), so subclasses react without touching
 * the SDKs. The Sina token is kept by AccessTokenKeeper and reread before each Sina call. The
 * Tencent credentials are stored as persistent values through the SDK's Util, under keys that the
 * Tencent calls read back.
 */
package com.talbevel.inshare.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.LogUtil;
import com.talbevel.inshare.util.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.ByteArrayOutputStream;

/**
 * Base for the screens that bind Sina Weibo / Tencent Weibo, read the friends there, post to them
 * and share to WeChat. Every SDK answer comes back through the On... / Do... / SendResult methods
 * that subclasses override.
 */
public class SnsBaseActivity extends BaseActivity {

	public enum SnsType {
		SINAWEIBO, QQWEIBO, QQ
	}

	/** 邀请好友的微博内容，后面接 " @好友" */
	public static String sInviteText = "我在用影享和好友一起分享影集，快来加入吧！";
	/** 分享影集到微信时标题后面的话 */
	public static String sSharePicText = "快来看看我们的照片吧！";

	private static final String SINA_APP_KEY = "inshare-sina-app-key";
	private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SINA_SCOPE = "friendships_groups_read";
	private static final long TQQ_APP_ID = 801000001L;
	private static final String TQQ_APP_SECRET = "inshare-tqq-app-secret";
	private static final String WX_APP_ID = "inshare-wx-app-id";

	/** 每页好友数 */
	private static final int FRIENDS_PAGE_SIZE = 50;
	/** 微信分享缩略图的宽 */
	private static final int WX_THUMB_SIZE = 120;

	/** 新浪微博的 token；授权成功后更新，子类也会从 AccessTokenKeeper 重新读取 */
	protected Oauth2AccessToken accessToken;

	/**
	 * 新浪微博授权：成功后保存 token，回调 OnAuthComplete(SINAWEIBO)
	 */
	protected void WeiboAuthor() {
		new WeiboAuth(this, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE).anthorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// The token goes both into the field and into AccessTokenKeeper, so later calls
				// that reread the keeper see it.
				accessToken = Oauth2AccessToken.parseAccessToken(values);
				AccessTokenKeeper.writeAccessToken(SnsBaseActivity.this, accessToken);
				OnAuthComplete(SnsType.SINAWEIBO);
			}
		});
	}

	/**
	 * 腾讯微博授权：成功后把帐户存进 SDK 的 Util，回调 OnAuthComplete(QQWEIBO)
	 */
	protected void TQQAuth() {
		AuthHelper.register(this, TQQ_APP_ID, TQQ_APP_SECRET, new OnAuthListener() {
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// These keys form the stored Tencent account: ACCESS_TOKEN feeds AccountModel in
				// GetTQQFriends and SendToQQWeibo, while EXPIRES_IN and AUTHORIZETIME (seconds
				// since the epoch) feed isTQQTokenValid.
				Util.saveSharePersistent(SnsBaseActivity.this, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(SnsBaseActivity.this, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(SnsBaseActivity.this, "OPEN_ID", token.openID);
				Util.saveSharePersistent(SnsBaseActivity.this, "NAME", name);
				Util.saveSharePersistent(SnsBaseActivity.this, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000));
				AuthHelper.unregister(SnsBaseActivity.this);
				OnAuthComplete(SnsType.QQWEIBO);
			}
		});
		// Called after register so the listener is already in place when the result arrives.
		AuthHelper.auth(this, "");
	}

	/**
	 * The Tencent token is valid while AUTHORIZETIME + EXPIRES_IN (seconds) is still ahead.
	 */
	protected boolean isTQQTokenValid() {
		String token = Util.getSharePersistent(this, "ACCESS_TOKEN");
		String expiresIn = Util.getSharePersistent(this, "EXPIRES_IN");
		String authorizeTime = Util.getSharePersistent(this, "AUTHORIZETIME");
		if (StringUtils.isEmpty(token) || StringUtils.isEmpty(expiresIn) || StringUtils.isEmpty(authorizeTime)) {
			return false;
		}
		// Example: authorized at 1000 s with EXPIRES_IN 3600, the token is valid until 4600 s. A
		// non-numeric stored value makes Long.parseLong throw NumberFormatException.
		return System.currentTimeMillis() / 1000 < Long.parseLong(authorizeTime) + Long.parseLong(expiresIn);
	}

	/**
	 * 新浪微博好友（关注）列表的第 page 页（从 0 起），JSON 交给 OnFriendListComplete(json, 0)
	 */
	protected void GetWeiboFriends(String uid, int page) {
		accessToken = AccessTokenKeeper.readAccessToken(this);
		// page starts at 0: page 2 asks for 50 items from offset 100. A non-numeric uid makes
		// Long.parseLong throw.
		new FriendshipsAPI(accessToken).friends(Long.parseLong(uid), FRIENDS_PAGE_SIZE, page * FRIENDS_PAGE_SIZE, true,
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						OnFriendListComplete(response, 0);
					}

					@Override
					public void onWeiboException(WeiboException e) {
						DoGetFriendsFailure(e.getMessage(), e.toString());
					}
				});
	}

	/**
	 * 腾讯微博收听列表的第 page 页（从 0 起），JSON 交给 OnFriendListComplete(json, 1)
	 */
	protected void GetTQQFriends(int page) {
		// The account is built from the stored token alone, which is read fresh on each call.
		AccountModel account = new AccountModel(Util.getSharePersistent(this, "ACCESS_TOKEN"));
		// Same paging as the Sina call: page 1 starts at item 50.
		new FriendAPI(account).friendIDolList(this, FRIENDS_PAGE_SIZE, page * FRIENDS_PAGE_SIZE, new HttpCallback() {
			@Override
			public void onResult(Object object) {
				ModelResult result = (ModelResult) object;
				if (result.isSuccess()) {
					// The result object is cast to String, and the JSON goes to subclasses tagged
					// with type 1.
					OnFriendListComplete((String) result.getObj(), 1);
				} else {
					DoGetFriendsFailure(result.getError_message(), "");
				}
			}
		});
	}

	/**
	 * 发一条新浪微博；结果交给 SendResult
	 */
	protected void SendToWeiBo(String text, String lat, String lon) {
		// A null path skips the image lookup entirely.
		SendToWeiBo(text, lat, lon, null);
	}

	/**
	 * 发一条新浪微博，imagePath 的图片随文字一起发（没有或读不到就只发文字）；结果交给 SendResult
	 */
	protected void SendToWeiBo(final String text, String lat, String lon, String imagePath) {
		accessToken = AccessTokenKeeper.readAccessToken(this);
		RequestListener listener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				SendResult(text, true, response);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				SendResult(text, false, e.getMessage());
			}
		};
		// A null path skips BitmapUtil, and a path that yields no bitmap also falls back to a
		// text-only update.
		Bitmap bmp = imagePath == null ? null : BitmapUtil.instance().getImage(imagePath);
		if (bmp != null) {
			new StatusesAPI(accessToken).upload(text, bmp, lat, lon, listener);
		} else {
			new StatusesAPI(accessToken).update(text, lat, lon, listener);
		}
	}

	/**
	 * 发一条腾讯微博；结果交给 SendResult
	 */
	protected void SendToQQWeibo(String text, String lat, String lon) {
		SendToQQWeibo(text, lat, lon, null);
	}

	/**
	 * 发一条腾讯微博，imagePath 的图片随文字一起发（没有或读不到就只发文字）；结果交给 SendResult
	 */
	protected void SendToQQWeibo(final String text, String lat, String lon, String imagePath) {
		AccountModel account = new AccountModel(Util.getSharePersistent(this, "ACCESS_TOKEN"));
		HttpCallback callback = new HttpCallback() {
			@Override
			public void onResult(Object object) {
				ModelResult result = (ModelResult) object;
				if (result.isSuccess()) {
					SendResult(text, true, (String) result.getObj());
				} else {
					SendResult(text, false, result.getError_message());
				}
			}
		};
		Bitmap bmp = imagePath == null ? null : BitmapUtil.instance().getImage(imagePath);
		if (bmp != null) {
			// Longitude is passed before latitude here, the reverse of this method's own parameter
			// order.
			new WeiboAPI(account).addPic(this, text, lon, lat, bmp, callback);
		} else {
			new WeiboAPI(account).addWeibo(this, text, lon, lat, callback);
		}
	}

	/**
	 * 把网页分享给微信好友（isTimeline 为 false）或朋友圈，imagePath 的图片做缩略图（读不到就不带）
	 */
	protected void SendToWeiXinWebpage(boolean isTimeline, String url, String title, String imagePath) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;
		Bitmap bmp = BitmapUtil.instance().getImage(imagePath);
		if (bmp != null) {
			// Width is fixed at 120 and height keeps the aspect ratio through integer math: a
			// 1200×900 image becomes 120×90.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE * bmp.getHeight() / bmp.getWidth(),
					true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compressed as JPEG at quality 80, so the SDK gets a small byte array as the
			// thumbnail.
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond time makes each transaction string distinct between sends.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// Success here only means sendReq handed the request to WeChat; the detail is empty, and
		// no later reply is routed to SendResult.
		SendResult(title, api.sendReq(req), "");
	}

	/** 授权成功 */
	protected void OnAuthComplete(SnsType snsType) {
	}

	/** 好友列表的一页：type 0 为新浪微博，1 为腾讯微博 */
	protected void OnFriendListComplete(String json, int type) {
	}

	/**
	 * By default a failure is only logged; a subclass can override this to show it.
	 */
	protected void DoGetFriendsFailure(String message, String detail) {
		LogUtil.w("get friends failed: " + message + " " + detail);
	}

	/** 发微博 / 分享的结果 */
	protected void SendResult(String text, boolean success, String detail) {
	}
}
