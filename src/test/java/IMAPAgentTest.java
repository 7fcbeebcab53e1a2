import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.mail.Message;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class IMAPAgentTest {
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAPS.dynamicPort());

	private GreenMailUser user;
	private IMAPAgent agent = new IMAPAgent("127.0.0.1", "me@localhost", "secret");

	static GreenMailUser account(GreenMailExtension greenMail) {
		System.setProperty("mail.imaps.port", String.valueOf(greenMail.getImaps().getPort()));
		System.setProperty("mail.imaps.ssl.trust", "*");
		return greenMail.setUser("me@localhost", "me@localhost", "secret");
	}

	static void deliver(GreenMailUser user, String from, String subject, String type, String body) {
		user.deliver(GreenMailUtil.newMimeMessage("From: " + from + "\r\nTo: me@localhost\r\nSubject: " + subject
				+ "\r\nContent-Type: " + type + "\r\n\r\n" + body));
	}

	@BeforeEach
	void setUp() {
		user = account(greenMail);
	}

	@Test
	void givesRecentMessages() throws Exception {
		for (int i = 1; i <= 3; i++) deliver(user, "a@example.com", "Mail " + i, "text/plain", "Body " + i);
		agent.open();
		Message[] recent = agent.getRecentMessages(2);
		assertEquals("Mail 2", recent[0].getSubject());
		assertEquals("Mail 3", recent[1].getSubject());
		agent.close();
	}

	@Test
	void seenMessageIsNoLongerUnread() throws Exception {
		deliver(user, "a@example.com", "Unread", "text/plain", "Body");
		agent.open();
		Message[] unread = agent.getUnReadMessages();
		assertEquals(1, unread.length);
		agent.setSeenFlag(unread[0]);
		assertEquals(0, agent.getUnReadMessages().length);
		agent.close();
	}
}
