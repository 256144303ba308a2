package transpo.system.util.reader;

import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Societe;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.jsmartcard.DriverCardSaving;
import transpo.system.uev.UEVProperty;
import transpo.system.uev.VuProcessingG1;
import transpo.system.uev.VuProcessingG2;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.CopyFileServeur;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.messaging.StringMessage;

/**
 * A utility to read driver card and vehicle unit files.
 * Will launch file read one by one into a queue.
 * 
 */
public class FileReadManager implements FileReadListener {
	private static FileReadManager singleton = null;
	/**
	 * Static, so it is shared across instances; it starts true before the worker thread first
	 * checks the queue.
	 */
	private static volatile boolean reading = true;
	
	/** List avec tous les écouteurs */
	private EventListenerList listeners = new EventListenerList();
	private JNotificationFrame statusFrame = JNotificationFrame.getFrame( JNotificationFrame.Corner.BOTTOM_RIGHT );
	
    /**
     * Lazy and unsynchronized: two threads calling at once could each build an instance and each
     * start a worker thread.
     */
    public static FileReadManager getInstance() {
    	if( singleton == null ) {
			TimsLogger.debug("#FileReadManager.getInstance# create reader");
    		singleton = new FileReadManager();
    	}
    	return singleton;
    }

	private LinkedBlockingQueue<CompanyFile> queue = null;
	private ArrayList<FileReadResult> reports = null;
	/**
	 * Single worker thread, so queued files are read strictly one at a time, in queue order.
	 */
	private final Thread thread = new Thread( "uploader" ) {
		public void run() {
			launchReader();
		}
	};


	/**
	 * Waits on the queue for files to read until the thread is interrupted.
	 * Uses the driverCardSaving to keep same read process everywhere.
	 */
	private void launchReader() {
		try {
			Thread thread = Thread.currentThread();
			while ( !thread.isInterrupted() ) {
				
				// Set before take() blocks: false when the queue is empty, so isReading() reports
				// idle while the thread waits.
				reading = queue.size() != 0;
				// Blocks until a file arrives; an interrupt while waiting throws and ends the loop
				// via the outer catch.
				CompanyFile file = queue.take();
				reading = true;
				
				// launch read file
				FileReadResult report = null;
				try {
					TimsLogger.debug("#FileManager.launchReader# Start reading " + file.getFile().getAbsolutePath() );
					// Switches the database to the file's own company before reading, so results
					// are stored under the company that queued the file.
					Transport.bdd.changeDB( file.getCompany().getNomSociete(), false );
					String fileName = file.getFile().getName().toUpperCase();
					// Names are compared in upper case, so "card.c1b" and "CARD.C1B" both count;
					// any other extension is first passed to convertTo1B.
					if( !fileName.endsWith("C1B") && !fileName.endsWith("V1B") ) {
						File converted = Fonctions.convertTo1B( file.getFile() );
						// On a null return the original file is kept and falls through to the
						// unknown-type result.
						if( converted != null ) {
							file.setFile( converted );
							fileName = file.getFile().getName().toUpperCase();
						}
					}

					if( fileName.endsWith("C1B") ) {
						DriverCardSaving dcs = new DriverCardSaving( file.getFile() );
						report = dcs.run();
					} else if( fileName.endsWith("V1B") ) {
						// Generation 2 units use the G2 processor; every other generation value
						// uses G1.
						if( UEVProperty.getVuGeneration( file.getFile().getAbsolutePath() ) == 2 )
							report = new VuProcessingG2( file.getFile() ).run();
						else 
							report = new VuProcessingG1( file.getFile() ).run();
					} else {
						// Status 0 marks the unknown type as an error so readed() shows it in an
						// error dialog.
						report = new FileReadResult(
								fileName, 
								0, 
								null, 
								new StringMessage(LanguageTranslator.getString("generics.unknownFileType")), 
								LanguageTranslator.getString("generics.unknownFileType"));
					}

					fireFileReadComplete( report );
					// A file read without error goes to the server when the URL setting is set.
					if( report.getStatus() != 0 && System.getProperty("URL") != null )
						new CopyFileServeur( file.getFile(), null, new URL( System.getProperty("URL") ) ).start();
				} catch ( Exception ex ) {
					MessageSystemManager.error(
							null, 
							file.getFile().getName() +" "+ ex.getMessage(), 
							LanguageTranslator.getString( "file.read.error" ) );
					TimsLogger.error("#DriverCardRM.launchReader# Error on read "+ file.getFile().getAbsolutePath() );
					ex.printStackTrace();
				}

			}
		} catch ( Exception e ) {
			e.printStackTrace();
			// Anything reaching here ends the worker thread; later queued files stay unread.
			throw new RuntimeException( e );
		}
	}

	private FileReadManager() {
		queue = new LinkedBlockingQueue<CompanyFile>();
		reports = new ArrayList<FileReadResult>();
		// The manager listens to itself so readed() always handles results, ahead of listeners
		// added later.
		addListener( FileReadListener.class, this );
		// Started last, once the queue exists, since launchReader reads from it straight away.
		thread.start();
	}

	public void queueCompanyFiles( Collection<CompanyFile> filesToRead ) {
		queue.addAll( filesToRead );
	}

	public void queueFiles( Collection<File> filesToRead ) {
		ArrayList<FileReadManager.CompanyFile> toAdd = new ArrayList<FileReadManager.CompanyFile>();
		// A null collection queues nothing; each file is tagged with the company current at queue
		// time, not at read time.
		if( filesToRead != null ) {
			for( File file : filesToRead ) {
				toAdd.add( new CompanyFile( file, BddTransport.getInstance().getCompany() ) );
			}
			queueCompanyFiles( toAdd );
		}
	}

	public void queueFile( CompanyFile fileToRead ) {
		queue.add( fileToRead );
	}

	public void selectFile() {
		File[] filesToRead = getFile();
		if( filesToRead != null ) {
			queueFiles( Arrays.asList( filesToRead ) );
		}
	}

	public void interrupt() {
		thread.interrupt();
	}

	public boolean isReading() {
		return reading;
	}

	/**
	 * Use to get file to read. Open file chooser and remenber his current directory.
	 */
	private File[] getFile() {
		try {

			Preferences prefs = Preferences.userRoot( ).node( "TIMS" );
			
			// Opens in the last directory saved under TIMS/DIRECTORY/UEV, or the user's home
			// directory the first time.
			JFileChooser choix = new JFileChooser( prefs.node( "DIRECTORY" ).get( "UEV" , System.getProperty( "user.home" ) ) );
			choix.setFileSelectionMode( JFileChooser.FILES_ONLY );
			choix.setMultiSelectionEnabled( true );
			choix.setDialogTitle( LanguageTranslator.getString( "message.selectFile" ) );
			choix.setApproveButtonText( LanguageTranslator.getString( "button.valid" ) );
			int valid = choix.showOpenDialog( MainFrameTransport.getInstance() );

			if ( valid == JFileChooser.APPROVE_OPTION ) {
				prefs.node( "DIRECTORY" ).put( "UEV" , choix.getCurrentDirectory( ).getAbsolutePath( ) );
				return choix.getSelectedFiles();
			} else {
				// null means cancelled or failed; selectFile then queues nothing.
				return null;
			}
		} catch ( Exception ex ) {
			TimsLogger.warn( "transpo.system.uev.LectureFichierCap.getFile(  )  : " + ex );
			ex.printStackTrace( );
			return null;
		}
	}

	private ImageIcon getStatusIcon( int status ) {
		// Status codes follow FileReadResult: 0 error, 1 success, 3 warning; any other value gets
		// the magnifier icon.
		switch( status ) {
		// error
		case 0 : return new ImageIcon( getClass().getClassLoader().getResource( Transport.res.getResourceString("icone_sup") ) );
		// warning or success
		case 3 : 
		case 1 : return new ImageIcon( getClass().getClassLoader().getResource( Transport.res.getResourceString("icone_valid") ) );
		default : return new ImageIcon( getClass().getClassLoader().getResource( Transport.res.getResourceString("icone_loupe") ) );
		}
	}

	/**
	 * Basic class to store file to read into the queue.
	 * We use this class to be sure to have the right company to have 
	 * to open the right database when the card will be read.
	 *
	 */
	public class CompanyFile {
		public File toRead = null;
		public Societe company = null;

		/**
		 * @param toRead
		 * @param company
		 */
		public CompanyFile(File toRead, Societe company) {
			super();
			this.toRead = toRead;
			this.company = company;
		}

		/**
		 * @param convertedToRead
		 */
		public void setFile(File convertedToRead) {
			this.toRead = convertedToRead;
		}

		/**
		 * @return the file to read
		 */
		public File getFile() {
			return this.toRead;
		}

		/**
		 * @return the company of the file
		 */
		public Societe getCompany() {
			return this.company;
		}
	}//CompanyFile

	/**
	 * Add a new file to read for the given company, or the current one when null.
	 * Will add this file to the queue to get a file read
	 * @param file to read
	 */
	public void addFile( File file, Societe company ) {
		// A null company falls back to the database's current company.
		queueFile( new CompanyFile( file, company == null ? Transport.bdd.getCompany() : company ) );
	}

	/**
	 * Add a specific Listener.
	 *
	 * @param listenerC
	 * Classe à écouter
	 * @param listener
	 * Ecouteur
	 */
	public <T extends EventListener> void addListener(Class<T> listenerC, T listener)
	{
		listeners.add(listenerC, listener);
	}

	/**
	 * Remove a specific Listener.
	 *
	 * @param listenerC
	 * Classe à écouter
	 * @param listener
	 * Ecouteur
	 */
	public <T extends EventListener> void removeListener(Class<T> listenerC, T listener)
	{
		listeners.remove(listenerC, listener);
	}

	public void fireFileReadComplete( FileReadResult result ) {
		for ( FileReadListener listener : listeners.getListeners(FileReadListener.class) )
			listener.readed( result );
	}

	@Override
	public void reading( CompanyFile reading ) {
	}

	/**
	 * @see transpo.system.util.reader.FileReadListener#readed(transpo.system.util.reader.FileReadResult)
	 */
	@Override
	public void readed( FileReadResult report ) {
		TimsLogger.debug("#FRM.readed# " + (report == null ? null : report.getFile()) + " end" );

		if ( report != null ) {
			if ( report.getStatus() == 0 ) {
				TimsLogger.error( "#FileReadManager.run# la lecture a remonté une erreur... ("+ report.getFile() +")" );
				MessageSystemManager.error( MainFrameTransport.getInstance()
						, report.getResult()
						, report.getResume() );
			} else if ( report.getStatus() == 3 ) {
				TimsLogger.warn( "#FileReadManager.run# la lecture a remonté un avertissement... ("+ report.getFile() +")" );
				MessageSystemManager.warning( MainFrameTransport.getInstance()
						, report.getInfo()
						, report.getResume() );
			}
			// Errors already got a dialog above, so only success and warning results reach the
			// notification frame.
			if( report.getStatus() != 0 ) {
				// Uses getResult(), which the unknown-type result leaves null, but that result has
				// status 0 and never reaches this line.
				statusFrame.addMessage( report.getResume()
						, new JLabel(report.getResult().toString())
						, getStatusIcon( report.getStatus() )
						);
				statusFrame.showNotification( 6 );
			}

			// Every non-null report is kept; nothing here clears the list, so it grows for the
			// life of the singleton.
			reports.add( report );
		}
	}
}//FileReadManager
