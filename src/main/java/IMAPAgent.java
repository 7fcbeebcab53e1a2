import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.search.FlagTerm;

/**
 *
 * IMAP (SSL) access to the INBOX of a mail account
 *
 */
public class IMAPAgent implements MailProto {
	private String host;
	private String id;
	private String pw;
	private Store store;
	private Folder folder;

	public IMAPAgent(String host, String id, String pw) {
		this.host = host;
		this.id = id;
		this.pw = pw;
	}

	public void open() throws MessagingException {
		open(host, id, pw);
	}

	public void open(String host, String id, String pw) throws MessagingException {
		System.getProperties().putIfAbsent("mail.imaps.peek", "true"); // reading leaves a mail unread
		Session session = Session.getInstance(System.getProperties());
		store = session.getStore("imaps");
		store.connect(host, id, pw);
		folder = store.getFolder("INBOX");
		folder.open(Folder.READ_WRITE);
	}

	public void close() throws MessagingException {
		if (folder != null && folder.isOpen()) folder.close(false);
		if (store != null) store.close();
	}

	public Message getMessages(int position) throws MessagingException {
		return folder.getMessage(position);
	}

	public Message[] getMessages() throws MessagingException {
		return folder.getMessages();
	}

	public Message[] getRecentMessages(int number) throws MessagingException {
		int count = folder.getMessageCount();
		return folder.getMessages(Math.max(1, count - number + 1), count);
	}

	public int getMessageCount() throws MessagingException {
		return folder.getMessageCount();
	}

	public String getUID(Message msg) throws MessagingException {
		return String.valueOf(((UIDFolder)folder).getUID(msg));
	}

	public Folder getFolder() throws MessagingException {
		return folder;
	}

	public Store getStore() throws MessagingException {
		return store;
	}

	public Message[] getUnReadMessages() throws MessagingException {
		return folder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
	}

	public void setSeenFlag(Message msg) throws MessagingException {
		msg.setFlag(Flags.Flag.SEEN, true);
	}
}
