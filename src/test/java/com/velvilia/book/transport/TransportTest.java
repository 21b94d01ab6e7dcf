/*
 * Runs the app's transport requests, through AppTest.send, against a JDK HttpServer on a free
 * loopback port and checks both what reached the server and how the reply was parsed. start()
 * points the user and chapter server URLs at that server before each test, and its single handler
 * records the method, URI and decoded body of each request into fields the tests read once send
 * has returned. The status and answer fields decide what the handler replies, and stop() shuts the
 * server down after each test.
 */
package com.velvilia.book.transport;

import static com.velvilia.book.AppTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.velvilia.book.Configuration;
import com.velvilia.book.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** The transport against a small server on loopback: form POST, GET, failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransportTest {
	private HttpServer server;
	private String lastMethod, lastUri, lastBody;
	private int status = 200;
	private String answer;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the root URL is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			lastMethod = ex.getRequestMethod();
			lastUri = ex.getRequestURI().toString();
			// The whole body is URL-decoded at once, so the form's escapes disappear and the
			// assertions can compare plain text.
			lastBody = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			// answer has no default, so each test sets it before its first send; status stays 200
			// unless a test changes it.
			ex.sendResponseHeaders(status, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Both roots point at this one server, so login (user side) and the chapter list (chapter
		// side) reach the same handler.
		Configuration.setUserServerURL(root);
		Configuration.setChapterServerURL(root);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postSendsFormParamsAndParsesTheAnswer() {
		answer = "{\"success\":1,\"msg\":\"登录成功\",\"userkey\":\"k%2B1\"}";
		UserLoginRequest req = new UserLoginRequest();
		req.username = "读者 一";
		req.password = "secret&1";
		UserLoginResponse resp = (UserLoginResponse) send(req);
		assertEquals("POST", lastMethod);
		assertEquals("/user/user_login", lastUri);
		// Because lastBody was decoded as a whole, the space and the '&' inside the values show up
		// raw next to the separators.
		assertEquals("username=读者 一&password=secret&1", lastBody);
		assertTrue(resp.isSuccess());
		// The answer's userkey "k%2B1" is expected to be stored as "k+1", so the client must
		// percent-decode that field.
		assertEquals("k+1", UserManager.USER.getUserKey());
	}

	@Test
	public void getPutsTheIdsInThePath() {
		answer = "{\"success\":1,\"msg\":\"\",\"chapterlist\":[]}";
		GetChapterListRequest req = new GetChapterListRequest();
		req.bookid = "7";
		send(req);
		assertEquals("GET", lastMethod);
		// The bookid 7 goes into the path as dir7.html rather than into a query string.
		assertEquals("/chapter/dir7.html", lastUri);
	}

	@Test
	public void serverErrorAndNoServerEndInErrorCode4() {
		answer = "{\"success\":1,\"msg\":\"\"}";
		status = 500;
		UserLoginRequest req = new UserLoginRequest();
		// A 500 status, even with a body that says success 1, and a refused connection after
		// server.stop are both expected to give ResponseErrorCommUnknown.
		assertEquals(ResponseBase.ResponseErrorCommUnknown, send(req).mErrorCode);
		server.stop(0);
		assertEquals(ResponseBase.ResponseErrorCommUnknown, send(new UserLoginRequest()).mErrorCode);
	}

	@Test
	public void envelopeGivesCodes101And102AndWrongData() {
		answer = "{\"success\":0,\"msg\":\"请重新登录\",\"code\":101}";
		// Code 101 in a failed envelope is expected to mark the key as no longer valid, and code
		// 102 to ask for user info to be edited.
		assertTrue(send(new SetAttentionRequest()).isKeyUnValid());
		answer = "{\"success\":0,\"msg\":\"请先设置昵称\",\"code\":102}";
		ResponseBase resp = send(new SetAttentionRequest());
		assertTrue(resp.isEditUserInfo());
		assertEquals("请先设置昵称", resp.getErrorDesc());
		answer = "{\"success\":1}";
		// An envelope holding only success 1 is expected to give ResponseErrorWrongData.
		assertEquals(ResponseBase.ResponseErrorWrongData, send(new SetAttentionRequest()).mErrorCode);
		answer = "{\"success\":0,\"msg\":\"已关注\"}";
		resp = send(new SetAttentionRequest());
		// A failure without a code is expected to leave mErrorCode at 0 while the server's msg is
		// still returned by getErrorDesc.
		assertEquals(0, resp.mErrorCode);
		assertEquals("已关注", resp.getErrorDesc());
	}
}
