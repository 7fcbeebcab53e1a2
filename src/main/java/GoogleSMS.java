import com.google.gdata.client.calendar.CalendarService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.calendar.CalendarEventEntry;
import com.google.gdata.data.extensions.Reminder;
import com.google.gdata.data.extensions.When;
import com.google.gdata.data.extensions.Where;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;

import org.apache.log4j.Logger;

/**
 *
 * Send google sms from gmail event
 *
 */
public class GoogleSMS {
	private Logger log = Logger.getLogger(GoogleSMS.class);
	
	private String gLoginAddr; // Google login ID
	private String gLoginPass; // Google login Password




	public static void main(String[] args) {
			new GoogleSMS().run(args);
	}

	private void run(String[] args) {

		System.out.println("##################################################################");
		System.out.println("##       Google SMS Sender from Gmail Ver 1.1(2010-10-05)       ##");
		System.out.println("##                                                              ##");
		System.out.println("##                                              made by jdoe42  ##");
		System.out.println("##                                       http://author.example  ##");
		System.out.println("##################################################################");
		System.out.println();

		
		if (args.length > 0) {
			System.out.println("Using password file..");
			Scanner scanner;
			try {
				scanner = new Scanner(new File(args[0]));
				gLoginAddr = scanner.next();
				gLoginPass = scanner.next();
				scanner.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.exit(1);
			}
			

		} else {
			System.out.print("Input email address:");
			gLoginAddr = System.console().readLine();
			System.out.print("Input password:");
			gLoginPass = new String(System.console().readPassword());
			System.out.println();
			
		}

		System.out.println("Start.");
		
		
		for(;true;) { // repeat
			IMAPAgent mailagent = new IMAPAgent(System.getProperty("imap.host", "imap.gmail.com"), gLoginAddr, gLoginPass);
			
			try {
				// Open mail agent and try to get unreaded emails
				mailagent.open();
				for(;true;) {
					Message[] msg = mailagent.getUnReadMessages();
					if (msg.length>0) log.info("There are "+msg.length+" unreaded messages..");

					for (Message m : msg) {
						Address[] addresses = m.getFrom();
				        	boolean isSMS=false;
					        for (Address address : addresses) {
					            if (address.toString().toLowerCase().contains("vtext.com")) {
					                isSMS = true;
					                break;
					            }
					        }

					        

						
						Calendar sentDate = Calendar.getInstance();
						if (m.getSentDate() != null) sentDate.setTime(m.getSentDate());
						Calendar currentDate = Calendar.getInstance();
						
						
						String content="";

						// extract contents
						if (m.isMimeType("text/plain")) {
					        content = (String)m.getContent();
					    } else if (m.isMimeType("multipart/alternative")) {
					        Multipart mp = (Multipart)m.getContent();
					        int nParts = mp.getCount();
					        for (int i=0 ; i<nParts;i++) {
					            if (mp.getBodyPart(i).isMimeType("text/plain")) {
					                content += (String)mp.getBodyPart(i).getContent()+"\r\n";
					            } 
					        }
					    } else if (m.isMimeType("multipart/*")) {
					        Multipart mp = (Multipart)m.getContent();
					        if(mp.getBodyPart(0).isMimeType("text/plain")) {
					            content = (String)mp.getBodyPart(0).getContent();
					        } 
					    } 
					    
						String eventTitle = isSMS?content : m.getSubject();
						String eventMsg = isSMS?"":content;
						
						

						
						if (postEvent(currentDate, eventTitle , eventMsg, false))
							mailagent.setSeenFlag(m);
					}
					Thread.sleep(10000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("error", e);
			}
			finally {
				try {
					mailagent.close();
				} catch (MessagingException e) {
					e.printStackTrace();
					log.error("error", e);
				}
			}

		}

	}

	private boolean postEvent(Calendar date, String eventTitle, String eventMsg, boolean allDayFlag){
        String title =eventTitle;
	        String place = "";
	        String memo = eventMsg;
	        String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

	        // move the event to 15 seconds past the next full minute
	        date.add(Calendar.SECOND, 15);
	        date.add(Calendar.SECOND, 60-date.get(Calendar.SECOND)+15);
	        
	        
	        
	        String Start_time = sdf.format(date.getTime());
	        // insert a colon into the time zone offset (+0900 -> +09:00)
	        Start_time = Start_time.substring(0,Start_time.length()-2)+":"+Start_time.substring(Start_time.length()-2);

	        
	        
			String End_time = Start_time;

			// builds event collection
			CalendarEventEntry myEntry = new CalendarEventEntry();
			myEntry.setTitle(new PlainTextConstruct(title));
			myEntry.setContent(new PlainTextConstruct(memo));

			// build event start/end times
			DateTime startTime = DateTime.parseDateTime(Start_time);
			DateTime endTime = DateTime.parseDateTime(End_time);
			if (allDayFlag) {
				startTime.setDateOnly(true);
				endTime.setDateOnly(true);
			} else {
				When eventTimes = new When();
				eventTimes.setStartTime(startTime);
				eventTimes.setEndTime(endTime);
				myEntry.addTime(eventTimes);
			}

			// build event location
			Where evLocation = new Where();
			evLocation.setValueString(place);
			myEntry.addLocation(evLocation);

			int reminderMinutes = 0;
			Reminder.Method methodType = Reminder.Method.SMS;
			

			Reminder reminder = new Reminder();
			reminder.setMinutes(reminderMinutes);
			reminder.setMethod(methodType);
			myEntry.getReminder().add(reminder);




			// Create and distribute an event from proprietary Google Calendar API.
			try {
				URL postUrl = new URL(System.getProperty("calendar.feed", "https://www.google.com/calendar/feeds/default/private/full"));

				CalendarService myService = new CalendarService("Google Calendar Application", postUrl.getProtocol(), postUrl.getAuthority());

				myService.setUserCredentials(gLoginAddr, gLoginPass);

				myService.insert(postUrl,myEntry);
				log.info("Posted...   "+eventTitle);
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (AuthenticationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ServiceException e) {
				e.printStackTrace();
			}
			return false;
	}
}
