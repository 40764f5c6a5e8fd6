/*
 * Runs DelNoticeHandler against a ReplyServer whose body is swapped between sends, to show how a
 * reply becomes a Message. Code 1 becomes what 102, and code 0 becomes what 1 carrying the
 * server's errormsg. Unparseable text and a refused connection both become what -1 with a fixed
 * text.
 */
package com.talbevel.inshare.http;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.help.HttpHelper;
import com.talbevel.inshare.http.httphandler.DelNoticeHandler;
import com.talbevel.inshare.http.request.DelNoticeRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply paths every handler shares, through HttpHelper against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HandlerReplyTest {

	private ReplyServer server;

	@Before
	public void setUp() throws Exception {
		server = new ReplyServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Message send() throws Exception {
		DelNoticeRequest request = new DelNoticeRequest();
		request.setNoticeid(7);
		// await then idles the main looper until the reply message reaches server.handler.
		new DelNoticeHandler(server.handler).excute(request);
		return server.await();
	}

	@Test
	public void replyCodesBecomeMessages() throws Exception {
		server.body = "{\"code\":1}";
		assertEquals(102, send().what);
		// The request's noticeid is sent as the query string.
		assertEquals("noticeid=7", server.lastQuery);

		server.body = "{\"code\":0,\"error\":{\"errormsg\":\"通知不存在\"}}";
		Message msg = send();
		assertEquals(1, msg.what);
		assertEquals("通知不存在", msg.obj);

		server.body = "<html>";
		msg = send();
		assertEquals(-1, msg.what);
		assertEquals("数据解析错误", msg.obj);
	}

	@Test
	public void synchronousGetReturnsTheBody() throws Exception {
		server.body = "{\"code\":1}";
		// httpGet returns the raw body as received, without turning the code into a message.
		assertEquals("{\"code\":1}", HttpHelper.getInstance().httpGet(Constants.host.del_notice_url + "?noticeid=7"));
		assertEquals("noticeid=7", server.lastQuery);
	}

	@Test
	public void networkFailureIsMinusOne() throws Exception {
		// Stopping the server first makes the connection fail.
		server.stop();
		Message msg = send();
		assertEquals(-1, msg.what);
		assertEquals("网络连接失败", msg.obj);
	}
}
