import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

public class GoogleSMSTest {
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAPS.dynamicPort());

	@Test
	void unreadMailsBecomeSmsEvents(@TempDir Path dir) throws Exception {
		GreenMailUser user = IMAPAgentTest.account(greenMail);
		IMAPAgentTest.deliver(user, "a@example.com", "Plain", "text/plain", "Plain text");
		IMAPAgentTest.deliver(user, "b@example.com", "Alternative", "multipart/alternative; boundary=b",
				"--b\r\nContent-Type: text/html\r\n\r\n<p>Html</p>\r\n--b\r\nContent-Type: text/plain\r\n\r\nAlternative text\r\n--b--\r\n");
		IMAPAgentTest.deliver(user, "5551234@vtext.com", "Ignored", "text/plain", "Sms text");
		HttpServer calendar = GoogleStandIn.start(0);
		int port = calendar.getAddress().getPort();
		calendar.stop(0); // down at the first poll: its mails are posted at the next
		System.setProperty("imap.host", "127.0.0.1");
		System.setProperty("calendar.feed", "http://127.0.0.1:" + port + "/calendar/feeds/default/private/full");
		Path account = Files.writeString(dir.resolve("account.txt"), "me@localhost secret\n");
		Thread program = new Thread(() -> GoogleSMS.main(new String[] { account.toString() }));
		program.setDaemon(true);
		program.start();
		Thread.sleep(3000);
		GoogleStandIn.start(port);

		IMAPAgent agent = new IMAPAgent("127.0.0.1", "me@localhost", "secret");
		agent.open();
		for (int i = 0; i < 200 && (GoogleStandIn.entries.size() < 3 || agent.getUnReadMessages().length > 0); i++) Thread.sleep(100);
		assertEquals(0, agent.getUnReadMessages().length);
		agent.close();
		String[][] expected = { { "Plain", "Plain text" }, { "Alternative", "Alternative text" }, { "Sms text", "" } };
		assertEquals(3, GoogleStandIn.entries.size());
		for (int i = 0; i < 3; i++) {
			String[] fields = GoogleStandIn.fields(GoogleStandIn.entries.get(i));
			assertEquals(expected[i][0], fields[0].trim());
			assertEquals(expected[i][1], fields[1].trim());
			assertEquals("sms", fields[3]);
			assertEquals("0", fields[4]);
		}
	}
}
