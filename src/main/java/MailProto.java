import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

public interface MailProto {
	public void open(String host, String id, String pw)  throws MessagingException;
	public void close() throws MessagingException;
	public Message getMessages(int position) throws MessagingException;
	public Message[] getMessages() throws MessagingException;
	public Message[] getRecentMessages(int number) throws MessagingException;
	public int getMessageCount() throws MessagingException;
	public String getUID(Message msg) throws MessagingException;
	public Folder getFolder() throws MessagingException;
	public Store getStore()throws MessagingException;
}
