/*
 * Routes information, error and warning messages according to a static level shared by the whole
 * process, which starts at CLIENT_LEVEL and is changed through setMessageLevel. At client level
 * each message is shown on screen through a SynchronizedMessage, placed over the main frame when
 * no parent is given. At API level it is logged instead, and errors and warnings are also mailed
 * to the administrator when Transport.debug is 0. The three- and string-argument overloads wrap
 * plain text in StringMessage and pass a default JOptionPane type into the five-argument version
 * of each method.
 */
package transpo.system.util.messaging;

import fr.bradevio.data.BddTransport;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.mail.MailSender;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.sync.SynchronizedMessage;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;

/**
 * Shows messages on screen, or at API level logs them and mails
 * errors and warnings to the administrator.
 */
public class MessageSystemManager {
	
	public static final int CLIENT_LEVEL = 1;
	public static final int API_LEVEL = 2;
	
	/**
	 * Any value other than API_LEVEL takes the on-screen branch, because every switch below tests
	 * only for API_LEVEL.
	 */
	private static int messageLevel = CLIENT_LEVEL;

	public static void setMessageLevel(int messageLevel) {
		MessageSystemManager.messageLevel = messageLevel;
	}
	
	public static void information(Component parent, Message message, String title) {
		information( parent, message, title, JOptionPane.INFORMATION_MESSAGE, null );
	}
	public static void information(Component parent, String message, String title) {
		information( parent, new StringMessage(message), title, JOptionPane.INFORMATION_MESSAGE, null );
	}

	/**
	 * At API level only the readable message is logged, and title, type and icon are ignored.
	 */
	public static void information(
			Component parent, 
			Message message, 
			String title, 
			int type, 
			Icon icon ) {
		
		switch( messageLevel ) { 
			case API_LEVEL : {
				TimsLogger.info("#MsM.information# "+ message.getReadableString() );
			} break;
			default : {
				// A null parent falls back to the main frame, so callers without a window can
				// still show a dialog.
				if( parent == null )
					parent = MainFrameTransport.getInstance();
				// A type of -1 selects the default type for this kind of message.
				if( type == -1 )
					type = JOptionPane.INFORMATION_MESSAGE;
				TimsLogger.debug("#MsM.information# on envoie une information sur l'écran ("+ message.getReadableString() +")");
				// The dialog is started by calling run() directly, so it runs on the calling
				// thread.
				new SynchronizedMessage( parent, message, title, type, icon ).run();
			} break;
		}
	}
	
	public static void error(Component parent, Message message, String title) {
		error( parent, message, title, JOptionPane.ERROR_MESSAGE, null );
	}
	public static void error(Component parent, String message, String title) {
		error( parent, new StringMessage(message), title, JOptionPane.ERROR_MESSAGE, null );
	}
	
	public static void error(Component parent, Message message, String title, int type, Icon icon) {
		switch( messageLevel ) { 
			case API_LEVEL : {
				TimsLogger.error( message.getReadableString() );
				// Mail is sent only when Transport.debug is 0; otherwise the error is just logged.
				if( Transport.debug == 0 ) {
					try {
						ArrayList<String> to = new ArrayList<String>();
						// The recipient comes from the admin.mail system property, with a built-in
						// address as the default.
						String adminMail = System.getProperty("admin.mail", "admin@mail.example");
						to.add( adminMail );
						BddTransport.getInstance().getCompany().getMail();
						MailSender ms = new MailSender();
						// The subject is a fixed prefix followed by the company name, and the body
						// is the title, a space, then the readable message.
						ms.sendMessage( to, "Erreur TIMS SERVEUR : "+ BddTransport.getInstance().getCompany().getNomSociete(), title +" "+ message.getReadableString(), null, false );
					} catch( Exception ex ) {
						TimsLogger.warn("#MsM.error# Impossible d'envoyer le mail <"+ message.getReadableString() +">");
					}
				}
			} break;
			default : {
				if( parent == null )
					parent = MainFrameTransport.getInstance();
				if( type == -1 )
					type = JOptionPane.ERROR_MESSAGE;
				TimsLogger.debug("#MsM.error# on envoie une erreur sur l'écran ("+ message.getReadableString() +")");
				new SynchronizedMessage( parent, message, title, type, icon ).run();
			} break;
		}
	}

	public static void warning(Component parent, Message message, String title) {
		warning( parent, message, title, JOptionPane.WARNING_MESSAGE, null );
	}
	public static void warning(Component parent, String message, String title) {
		warning( parent, new StringMessage(message), title, JOptionPane.WARNING_MESSAGE, null );
	}
	
	public static void warning(Component parent, Message message, String title, int type, Icon icon) {
		switch( messageLevel ) { 
			case API_LEVEL : {
				// The log line notes when mail is skipped because debug is non-zero.
				TimsLogger.warn("#MsM.warning# "+ message.getReadableString() + (Transport.debug == 0 ? "" : " debug is ON, don't send mail") );
				if( Transport.debug == 0 ) {
					try {
						ArrayList<String> to = new ArrayList<String>();
						String adminMail = System.getProperty("admin.mail", "admin@mail.example");
						to.add( adminMail );
						BddTransport.getInstance().getCompany().getMail();
						MailSender ms = new MailSender();
						ms.sendMessage( to, "Avertissement TIMS SERVEUR : "+ BddTransport.getInstance().getCompany().getNomSociete(), title +" "+ message.getReadableString(), null, false );
					} catch( Exception ex ) {
						TimsLogger.warn("#MsM.warning# Impossible d'envoyer le mail <"+ message.getReadableString() +">");
					}
					
				}
			} break;
			default : {
				if( parent == null ) {
					parent = MainFrameTransport.getInstance();
				}
				if( type == -1 )
					type = JOptionPane.WARNING_MESSAGE;
				TimsLogger.debug("#MsM.warning# on envoie un avertissement sur l'écran ("+ title +" : "+ message.getReadableString() +")");
				// Built and run in the same way as the information and error dialogs.
				SynchronizedMessage sm = new SynchronizedMessage( parent, message, title, type, icon );
				sm.run();
			} break;
		}
	}

	/**
	 * The option is read only after run() returns, so it reflects the user's choice in the dialog.
	 */
	public static int showConfirm( Component parent, Object message, String title ) {
		SynchronizedOptionDialog sod = new SynchronizedOptionDialog( message, title );
		sod.run();
		return sod.getOption();
	}
	
	public static int showOption( Component parent, Object message, String title ) {
		return 0;
	}

}// MessageSystemManager
