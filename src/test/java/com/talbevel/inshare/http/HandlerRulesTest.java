/*
 * Each test sets a reply body on a fresh ReplyServer, runs one handler and reads the Message it
 * posts through await. The checks cover what these handlers build from the datas field. They pair
 * message JSON strings with ids and write page 0 of an album list to DatasCache. They also choose
 * a flat or grouped photo list by a constructor flag and turn a phone-to-id object into a map.
 */
package com.talbevel.inshare.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.MsgJson;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.http.httphandler.AlbumListHandler;
import com.talbevel.inshare.http.httphandler.AlbumPhotosListHandler;
import com.talbevel.inshare.http.httphandler.CheckThirdpartUserHandler;
import com.talbevel.inshare.http.httphandler.MsgListHandler;
import com.talbevel.inshare.http.request.AlbumListRequest;
import com.talbevel.inshare.http.request.AlbumPhotosListRequest;
import com.talbevel.inshare.http.request.CheckThirdpartUserRequest;
import com.talbevel.inshare.http.request.MsgListRequest;
import com.talbevel.inshare.http.response.AlbumPhotosListResponseData;
import com.talbevel.inshare.util.DatasCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The rules of the handlers that do more than pass the reply on. */
@RunWith(RobolectricTestRunner.class)
public class HandlerRulesTest {

	private ReplyServer server;

	@Before
	public void setUp() throws Exception {
		server = new ReplyServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void msgListPairsDatasWithTheirIds() throws Exception {
		// datas holds JSON strings, each parsed into a MsgJson, and datas_id gives their ids by
		// position: the second entry, title b, gets 9.
		server.body = "{\"code\":1,\"datas\":[\"{\\\"title\\\":\\\"a\\\"}\",\"{\\\"title\\\":\\\"b\\\"}\"],\"datas_id\":[5,9]}";
		new MsgListHandler(server.handler).excute(new MsgListRequest());
		List<MsgJson> list = (List<MsgJson>) server.await().obj;
		assertEquals("b", list.get(1).getTitle());
		assertEquals(9, list.get(1).getMsgId());
		assertEquals(5, list.get(0).getMsgId());
	}

	@Test
	public void albumListCachesPageZeroWhereHomeReadsIt() throws Exception {
		// Constants is initialised with the application before the cache is written and read.
		Constants.init(RuntimeEnvironment.getApplication());
		String page0 = "{\"code\":1,\"datas\":[{\"albumsid\":3,\"title\":\"春游\"}]}";
		server.body = page0;
		AlbumListRequest request = new AlbumListRequest();
		// The handler takes 42 and a page number; the cache key read below is album_list_url
		// followed by that 42.
		new AlbumListHandler(server.handler, 42, 0).excute(request);
		assertEquals(101, server.await().what);
		server.body = "{\"code\":1,\"datas\":[]}";
		// Page 1 replies with an empty list, and the cache must still hold page 0's body
		// afterwards, so a later page does not overwrite it.
		new AlbumListHandler(server.handler, 42, 1).excute(request);
		assertEquals(101, server.await().what);
		assertEquals(page0, DatasCache.getUrlCache(Constants.host.album_list_url + "42"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void albumPhotosComeFlatOrByUploader() throws Exception {
		server.body = "{\"code\":1,\"datas\":[{\"image\":\"http://x/1.jpg\"}]}";
		// With false, the handler posts a flat list of Photos under what 11.
		new AlbumPhotosListHandler(server.handler, false).excute(new AlbumPhotosListRequest());
		Message msg = server.await();
		assertEquals(11, msg.what);
		assertEquals("http://x/1.jpg", ((List<Photos>) msg.obj).get(0).getImage());

		server.body = "{\"code\":1,\"datas\":[{\"user\":{\"nickname\":\"小明\"},\"photos\":[{\"image\":\"http://x/2.jpg\"}]}]}";
		// With true, the handler reads datas as groups, each a user with that user's photos, and
		// posts them under what 10.
		new AlbumPhotosListHandler(server.handler, true).excute(new AlbumPhotosListRequest());
		msg = server.await();
		assertEquals(10, msg.what);
		AlbumPhotosListResponseData group = ((List<AlbumPhotosListResponseData>) msg.obj).get(0);
		assertEquals("小明", group.getUser().getNickname());
		assertEquals("http://x/2.jpg", group.getPhotos().get(0).getImage());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void checkThirdpartUserMapsPhoneToUserid() throws Exception {
		server.body = "{\"code\":1,\"datas\":{\"13800000000\":12,\"13900000000\":7}}";
		new CheckThirdpartUserHandler(server.handler).excute(new CheckThirdpartUserRequest());
		Message msg = server.await();
		assertEquals(11, msg.what);
		Map<String, String> map = (Map<String, String>) msg.obj;
		// The keys keep the reply's order, and the numeric ids come back as strings.
		assertEquals("[13800000000, 13900000000]", map.keySet().toString());
		assertEquals("12", map.get("13800000000"));
		// A phone that is missing from the reply maps to null.
		assertNull(map.get("1"));
	}
}
