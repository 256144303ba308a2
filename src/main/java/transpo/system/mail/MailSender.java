/*
 * Sends plain-text emails, optionally with file attachments, CC/BCC recipients and read-receipt
 * headers, over one SMTP transport that is connected when the object is built. Each constructor
 * writes mail settings into the JVM-wide system properties, creates a session whose debug output
 * goes to a log file under the save path, and connects the transport. The default constructor
 * first overrides its static settings from a properties file named by the SMTP system property.
 * The full sendMessage builds the message, hands off to attach when files are given, and sends on
 * the already-connected transport, so a constructor must succeed before any send.
 */
package transpo.system.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import transpo.system.TimsLogger;

public class MailSender {

	/**
	 * These are the defaults the file can replace; being static, replaced values stay in force for
	 * every later instance.
	 */
	private static String 
	SMTP_SERVER = "smtp.orange.fr",
	USERNAME = "mailer_user", 
	PASSWORD = "CHANGE_ME", 
	PORT = "587",
	FROM = "Mail automatiques TIMS <noreply@mailer.example>",
	TRANSPORT_TYPE = "smtp";
	private static boolean AUTH = true, TLS=false;

	
	private final Transport transport;
	private final Session session;
	
	public MailSender() throws MessagingException, FileNotFoundException {
		
		// charge la conf SMTP depuis le fichier indiqué par la propriété système SMTP
		if (System.getProperty("SMTP")!=null)
			try {
				TimsLogger.debug("#MailSender# smpt file => "+System.getProperty("SMTP"));
				FileInputStream fis = new FileInputStream(System.getProperty("SMTP"));
				Properties props2 = new Properties();
				props2.load(fis);
				fis.close();
				SMTP_SERVER = props2.getProperty("mail.smtp.host", SMTP_SERVER);
				// Flags in the file count as true only when exactly "1", so "true" reads as false.
				// The current value is turned back into "1" or "0" as the default, so a missing
				// key keeps it.
				AUTH = props2.getProperty("mail.smtp.auth", AUTH?"1":"0").equals("1");
				TLS = props2.getProperty("mail.smtp.starttls.enable", TLS?"1":"0").equals("1");
				// Unlike the other keys, a missing mail.ssl resets the type to smtp rather than
				// keeping the previous value.
				TRANSPORT_TYPE = (props2.getProperty("mail.ssl", "0").equals("1") ? "smtps" : "smtp" );
				PORT = props2.getProperty("mail.smtp.port", PORT);
				USERNAME = props2.getProperty("username", USERNAME);
				PASSWORD = props2.getProperty("password", PASSWORD);
				FROM = props2.getProperty("from", FROM);
			} catch (Exception e) {
				// A failure partway through keeps the values already read and carries on with the
				// rest unchanged, using the previous settings.
				TimsLogger.warn("#MailSender# erreur => "+e.getMessage());
				e.printStackTrace();
			}
		
		// This is the shared system property object, so these puts stay visible to other code and
		// to later sessions.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", SMTP_SERVER);
		props.put("mail.smtp.port", PORT);
		props.put("mail.smtp.auth", String.valueOf(AUTH));
		props.put("mail.smtp.starttls.enable", String.valueOf(TLS)); //TLS
		
        session = Session.getInstance(props);
        session.setDebug(true);
        // FileOutputStream opens without append, so each new instance truncates the same log file.
        session.setDebugOut(new PrintStream(new FileOutputStream(new File(transpo.system.Transport.savePath+"\\MailSender - log.txt"))));
        session.getDebugOut().print("new MailSender session opened on "+new Date()+"\n");
		transport = session.getTransport(TRANSPORT_TYPE);			
		// The only connect: every send reuses this transport.
		transport.connect(SMTP_SERVER, USERNAME, PASSWORD);


	}

	
	/**
	 * envoi constructeur avec des param autre que la conf globale smtp
	 * @throws MessagingException 
	 * @throws FileNotFoundException 
	 */
	public MailSender(String smtp, String user, String password, boolean auth) throws MessagingException, FileNotFoundException {
		// Port and STARTTLS are not set here, so values left in the system properties by an
		// earlier instance still apply; the transport is always plain smtp.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", smtp);
		props.put("mail.smtp.auth", String.valueOf(auth));
        session = Session.getInstance(props, null);
        session.setDebug(true);
        session.setDebugOut(new PrintStream(new FileOutputStream(new File(transpo.system.Transport.savePath+"\\MailSender - log.txt"))));
        session.getDebugOut().print("new MailSender session opened on "+new Date()+"\n");
		transport = session.getTransport("smtp");				
		transport.connect(smtp, user, password);
	}




	/**
	 * envoi simple sans CC ni CCI
	 * @throws MessagingException 
	 */
	public void sendMessage(ArrayList<String> to, String subject, String text, ArrayList<File> joins, boolean returnRecept) throws MessagingException {
		// The full overload skips null cc and bcc lists.
		sendMessage(to, null, null, subject, text, joins, returnRecept);
	}

	
	public void sendMessage(ArrayList<String> to, ArrayList<String> cc, ArrayList<String> bcc, String subject, String text, ArrayList<File> joins, boolean returnRecept) throws MessagingException {
		
		// The to list must not be null because its size is read here; a null joins list is
		// allowed.
		TimsLogger.info("#MailSender.sendMessage# send '"+subject+"' to "+to.size()+" recipients with "+(joins==null?"0":joins.size())+" files");
		Message msg = new MimeMessage(session);
		
		// paramètres base
		msg.setFrom(InternetAddress.parse(FROM, false)[0]);
		msg.setSentDate(new Date());
		msg.setHeader("Content-Type", "text/plain;charset=\"iso-8859-1\"");
		msg.setHeader("Content-Transfert-Encoding", "8bit");
		
		// destinataires
		for (String recipient : to)
			msg.addRecipient(Message.RecipientType.TO,	InternetAddress.parse(recipient, false)[0]);
		// Parsing is non-strict and only the first address of each string is used, so "a@x, b@y"
		// adds only a@x.
		if (cc!=null)
			for (String recipient : cc) {
				TimsLogger.debug("#MailSender.sendMessage# add CC "+recipient);
				msg.addRecipient(Message.RecipientType.CC,	InternetAddress.parse(recipient, false)[0]);
			}
		if (bcc!=null)
			for (String recipient : bcc) {
				TimsLogger.debug("#MailSender.sendMessage# add BCC "+recipient);
				msg.addRecipient(Message.RecipientType.BCC,	InternetAddress.parse(recipient, false)[0]);
			}
		
		// objet
		msg.setSubject(subject);

		// contenu
		if (joins==null || joins.size()==0)
			msg.setText(text);
		else attach(joins, msg, text);
		
		// accuser de reception
		if (returnRecept) {
			// Both receipt headers point back to the sender address.
			msg.setHeader("Disposition-Notification-To", FROM);
			msg.setHeader("Return-Receipt-To", FROM);
		}
		// Updates derived headers from the content set above before sending.
		msg.saveChanges();

		// envoi
		session.setDebug(false);
		// Debug output is off only while sending; the finally block turns it back on even when
		// sending throws.
		try {
			transport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			session.setDebug(true);
		}
	}
	
	
	
	
	/**
	 * The body text becomes the first part, followed by one part per file, each named by the file
	 * name without its path.
	 */
	private void attach(ArrayList<File> joins, Message msg, String message) throws MessagingException {
		Multipart mp = new MimeMultipart();
		// ajoute le contenu du mail
		BodyPart mbp = new MimeBodyPart();
		mbp.setText(message);
		mp.addBodyPart(mbp);
		// ajout des pieces jointes
		for (File f : joins) {
			TimsLogger.debug("#MailSender.attach# join "+f.getAbsolutePath());
			mbp = new MimeBodyPart();
			DataSource dataSource = new FileDataSource(f);
			mbp.setDataHandler( new DataHandler(dataSource) );
			mbp.setFileName(f.getName());
			mp.addBodyPart( mbp );
		}
		msg.setContent(mp);
	}

}
