/*
 * Runs the app's HTTP handlers and its push client against a StubServer started in-process, with
 * Constants.host pointed at the server's HTTP port. Every handler posts its reply as a Message to
 * a main-looper Handler, which copies the Message into received; await idles the looper and
 * removes the oldest reply. register fetches a code, reads the issued code back from the server
 * through verCode, registers, and stores the new user's userinfo and socket_config in Constants.
 * Later handlers and the push login act as whichever user was stored last, so the order of
 * register calls decides who acts. tearDown stops the server and clears Constants.userinfo, so
 * each test starts signed out.
 */
package com.talbevel.inshare.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.http.httphandler.*;
import com.talbevel.inshare.http.request.*;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.talbevel.inshare.http.response.RegisterResponseData;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's handlers and push client against the stub server, started in-process on free ports. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

	private StubServer server;
	private final List<Message> received = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		Constants.init(RuntimeEnvironment.getApplication());
		// Both ports are 0 so the server picks free ones; the test reads them back through
		// getHttpPort and getPushPort.
		server = StubServer.start("127.0.0.1", 0, 0);
		Constants.host.setServer("http://127.0.0.1:" + server.getHttpPort());
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles a Message once handleMessage returns,
				// which would clear the fields the test reads later.
				Message copy = new Message();
				copy.copyFrom(msg);
				received.add(copy);
			}
		};
	}

	@After
	public void tearDown() {
		server.stop();
		Constants.userinfo = null;
	}

	/** Idles the main looper until a reply arrived (at most 10 s). */
	private Message await() throws InterruptedException {
		for (int i = 0; i < 1000 && received.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// If no reply came in time, the list is still empty and remove throws, which fails the
		// test.
		return received.remove(0);
	}

	private RegisterRequest registerRequest(String phone, String code) {
		RegisterRequest request = new RegisterRequest();
		request.setAccount(phone);
		request.setVer_code(code);
		// For "13800000001", substring(7) gives "0001", so the nickname is "用户0001", as asserted
		// in registersOnlyWithTheIssuedCode.
		request.setNickname("用户" + phone.substring(7));
		request.setPassword("pw");
		request.setRepassword("pw");
		return request;
	}

	/** Asks for a code, registers with it and signs in as the new user. */
	private RegisterResponseData register(String phone) throws Exception {
		VerCodeRequest request = new VerCodeRequest();
		request.setAccount(phone);
		new VerCodeHandler(handler).excute(request);
		// The code request's reply has to be taken off the queue here, or the next await would
		// return it in place of the register reply.
		assertEquals(2, await().what);
		new RegisterHandler(handler).excute(registerRequest(phone, server.verCode(phone)));
		RegisterResponseData data = (RegisterResponseData) await().obj;
		// Stored in Constants because the following handlers and the push login read the signed-in
		// user and the socket settings from there.
		Constants.userinfo = data.getUserinfo();
		Constants.socket_config = data.getSocket_config();
		return data;
	}

	private CreateAlbumResponseData createAlbum(String title) throws Exception {
		CreateAlbumRequest request = new CreateAlbumRequest();
		request.setTitle(title);
		request.setStatus(1);
		new CreateAlbumHandler(handler).excute(request);
		return (CreateAlbumResponseData) await().obj;
	}

	@SuppressWarnings("unchecked")
	private List<AlbumListResponseData> albumList() throws Exception {
		AlbumListRequest request = new AlbumListRequest();
		request.setPage(0);
		request.setUserid(Constants.userinfo.getUserid());
		// The request and the handler both get the signed-in user's id and page 0.
		new AlbumListHandler(handler, Constants.userinfo.getUserid(), 0).excute(request);
		Message msg = await();
		assertEquals(101, msg.what);
		return (List<AlbumListResponseData>) msg.obj;
	}

	@Test
	public void registersOnlyWithTheIssuedCode() throws Exception {
		VerCodeRequest request = new VerCodeRequest();
		request.setAccount("13800000001");
		new VerCodeHandler(handler).excute(request);
		assertEquals(2, await().what);
		// "000" is not the issued code, so the server refuses the registration and the reply
		// carries the error text.
		new RegisterHandler(handler).excute(registerRequest("13800000001", "000"));
		Message msg = await();
		assertEquals(1, msg.what);
		assertEquals("验证码错误", msg.obj);

		// The issued code is read back from the server, so the test needs no SMS.
		new RegisterHandler(handler).excute(registerRequest("13800000001", server.verCode("13800000001")));
		RegisterResponseData data = (RegisterResponseData) await().obj;
		assertEquals("用户0001", data.getUserinfo().getNickname());
		// The returned socket config points at the stub's push port, so the push client connects
		// to the same in-process server.
		assertEquals(server.getPushPort(), data.getSocket_config().getPort());
	}

	@Test
	public void createdAlbumIsListed() throws Exception {
		register("13800000001");
		int albumsid = createAlbum("春游").getAlbumsid();
		List<AlbumListResponseData> albums = albumList();
		assertEquals(1, albums.size());
		assertEquals(albumsid, albums.get(0).getAlbumsid());
		assertEquals("春游", albums.get(0).getTitle());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void uploadedPhotoIsListedAndServed() throws Exception {
		register("13800000001");
		int albumsid = createAlbum("春游").getAlbumsid();
		File image = File.createTempFile("photo", ".jpg");
		// The bytes are not a real image, so the check below compares the stored file byte for
		// byte and does not depend on any decoding.
		byte[] bytes = "not really a jpeg".getBytes("UTF-8");
		Files.write(image.toPath(), bytes);
		UploadRequest upload = new UploadRequest();
		upload.setAlbumsid(albumsid);
		upload.setDescription("湖边");
		upload.setImage(image);
		upload.setStatus(1);
		new UploadHandler(handler, 0).excute(upload);
		assertEquals(0, await().what);

		AlbumPhotosListRequest request = new AlbumPhotosListRequest();
		request.setAlbumsid(albumsid);
		request.setPage(0);
		request.setSort("upload_time");
		new AlbumPhotosListHandler(handler, false).excute(request);
		List<Photos> photos = (List<Photos>) await().obj;
		assertEquals(1, photos.size());
		// Swapping _thumb for _origin in the listed URL gives the uploaded file, which the stub
		// serves back unchanged.
		String url = photos.get(0).getImage().replace("_thumb", "_origin");
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(Arrays.equals(bytes, in.readAllBytes()));
		}
	}

	@Test
	public void secondUserJoinsWithTheInviteCode() throws Exception {
		register("13800000001");
		CreateAlbumResponseData album = createAlbum("春游");
		// This second register replaces Constants.userinfo, so the join below runs as the second
		// user, who does not own the album.
		register("13800000002");
		JoinAlbumWithCodeRequest request = new JoinAlbumWithCodeRequest();
		// A wrong code only brings back the error text and joins nothing.
		request.setInvite_code("wrong");
		new JoinAlbumWithCodeHandler(handler).excute(request);
		assertEquals("邀请码错误", await().obj);
		request.setInvite_code(album.getInvite_code());
		new JoinAlbumWithCodeHandler(handler).excute(request);
		assertEquals(102, await().what);
		// The second user's album list now starts with the album joined through the code.
		assertEquals(album.getAlbumsid(), albumList().get(0).getAlbumsid());
	}

	@Test
	public void friendshipNoticeIsPushedToTheListener() throws Exception {
		RegisterResponseData first = register("13800000001");
		// After the second register, Constants holds the second user's settings, so the push login
		// below signs in that user.
		RegisterResponseData second = register("13800000002");
		LinkedBlockingQueue<InPacket> packets = new LinkedBlockingQueue<InPacket>();
		IPacketListener listener = new IPacketListener() {
			public boolean accept(InPacket in) {
				return true;
			}

			public void packetArrived(InPacket in) {
				packets.add(in);
			}
		};
		ProtocalHandler.getInstance().installProcessor(listener);
		ProtocalHandler.getInstance().sendLoginRequest();
		int secondId = second.getUserinfo().getUserid();
		// Waits up to about 5 s until the server shows the second user online, so the notice is
		// not pushed before the login is done.
		for (int i = 0; i < 500 && !server.getPush().online(secondId); i++) {
			Thread.sleep(10);
		}

		// Switching back to the first user makes the friend request come from the first user and
		// go to the second.
		Constants.userinfo = first.getUserinfo();
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(secondId);
		new AddFriendHandler(handler).excute(request);
		assertEquals(111, await().what);
		// Waits at most 10 s; if nothing arrives, packet is null and the service-type check
		// throws.
		InPacket packet = packets.poll(10, TimeUnit.SECONDS);
		// ProtocalHandler is a shared singleton, so the listener is removed before the asserts and
		// does not collect packets in later tests.
		ProtocalHandler.getInstance().UninstallProcessor(listener);
		assertEquals(1011, packet.GetServiceType());
		assertTrue(((PushMsgInPacket) packet).pushMsgInBean.getContent().contains("可以相互查看对方加入的影集"));
	}
}
