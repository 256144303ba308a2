/*
 * Uploads one file to a server URL as a multipart/form-data request on its own thread and reports
 * the outcome through volatile fields that other threads poll. The constructor fixes the file, the
 * name sent for it and the total byte count. run() writes the opening boundary, the part header
 * from getHead, the file bytes and the closing boundary, then reads the whole reply.
 * uploadFileStream adds to uploadedLength as it copies, which is what processed() reports. After
 * the reply, run() sets done, and sets success only when the last line starts with "ok"; on
 * success it may delete the local file.
 */
package transpo.system.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Thread effectuant la copie des fichiers sur le serveur.
 */
public class CopyFileServeur extends Thread {

    
    /**
     * May be null: then no body is written and run() only opens the connection and reads the
     * reply.
     */
    private File file;
    
    //nom definitif du fichier
    private String finalName;
    
    //URL du script PHP cote serveur
    private URL uploadURL;
    
    //longueur totale de la transaction
    private long totalFilesLength;    
    
    //longueur uploadee
    private volatile long uploadedLength;
    
    //statut
    private volatile boolean success = false;
    private volatile boolean done = false;
   

    public CopyFileServeur(File file, String finalName, URL uploadURL) {        
        this.file = file;
        // An explicit finalName is kept even when it differs from the file's own name; null falls
        // back to file.getName().
        this.finalName = (finalName == null && file != null) ? file.getName() : finalName;
        this.uploadURL = uploadURL;
        // Size is taken once here, so progress is measured against the length the file had at
        // construction.
        totalFilesLength = 0;
        if (file != null) {
            totalFilesLength += this.file.length();
        }
    }

    /**
     * generateur aleatoire de chaine alphanumerique a 11 caracteres
     *
     * @return le random.
     */
    private StringBuffer getRandomString() {
        // Eleven characters drawn from alphaNum; run() uses the result as the multipart boundary.
        StringBuffer sbRan = new StringBuffer(11);
        StringBuffer alphaNum = new StringBuffer();
        alphaNum.append("1234567890abcdefghijklmnopqrstuvwxyz");
        for (int i = 0; i < 11; i++) {
            int num = (int) (Math.random() * (alphaNum.length() - 1));
            sbRan.append(alphaNum.charAt(num));
        }
        return sbRan;
    }
    
    public int processed() {   
        // Percentage of bytes sent so far, for example 512 of 2048 bytes gives 25. When file is
        // null or empty there is nothing to send: 100.
        return totalFilesLength == 0 ? 100 : (int)((uploadedLength * 100) / totalFilesLength);   
    }   
    
    /**
     * Copies the file in 1024-byte chunks until read returns -1, writing only the numBytes
     * actually read from each chunk.
     */
    private void uploadFileStream(File f, DataOutputStream dOut) throws FileNotFoundException, IOException {
        int numBytes = 0;
        byte[] byteBuff = null;
        FileInputStream fis = null;
        try {
            byteBuff = new byte[1024];
            fis = new FileInputStream(f);

            while (-1 != (numBytes = fis.read(byteBuff))) {
                dOut.write(byteBuff, 0, numBytes);
                // Updated on this thread only; volatile, so processed() sees it from another thread.
                uploadedLength += numBytes;
            }
        } finally {
            // A failure while closing is logged and not rethrown, so it does not replace an
            // exception from the copy loop.
            try {
                fis.close();
            } catch (Exception e) {
                TimsLogger.warn(e.getMessage());
                e.printStackTrace();
            }
            byteBuff = null;
        }

    }
    
    /**
     * URLEncoder turns the name into form encoding, so "a b.txt" is sent as "a+b.txt" and
     * non-ASCII bytes as %XX escapes; the blank line at the end closes the part headers.
     */
    private String getHead() throws UnsupportedEncodingException {
        TimsLogger.debug("#Cfs.getHeader" + Fonctions.hexify(finalName.getBytes()) + " => " + finalName);
        return "Content-Type: application/octet-stream; charset=utf-8\"\r\n"
                + "Content-Disposition: form-data; name=\"File\"; filename=\""
                + URLEncoder.encode(finalName, "UTF-8") + "\r\n\r\n";
    }
    
    public void run() {
        // The timer start and the copying counter increment are undone after the try/catch, so
        // both are balanced whether or not an exception is thrown.
        long start = Transport.ps.startAbsoluteTime();
        MainFrameTransport.copying.incrementAndGet();
        //On ouvre le flux pour communiquer avec le script PHP        
        try {
            StringBuffer random = getRandomString();
            URLConnection c = uploadURL.openConnection();
            // A read timeout of 0 waits for the server reply without limit.
            c.setReadTimeout(0);
            if (file != null){
                // With output enabled an HTTP connection sends the body as a POST.
                c.setDoOutput(true);
                c.setDoInput (true);
                c.setUseCaches(false);
                c.setRequestProperty("Connection", "Keep-Alive");
                // The boundary declared here must be the same string written around the part in
                // the body.
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + random);
                DataOutputStream toServer = new DataOutputStream(c.getOutputStream());
                toServer.writeBytes("--" + random + "\r\n");
                
                toServer.writeBytes(getHead());
                uploadFileStream(file, toServer);
                // The closing delimiter is the boundary followed by "--", ending the multipart
                // body.
                toServer.writeBytes("\r\n--" + random + "--\r\n\r\n"); 
                toServer.flush();
                toServer.close();
            }
            // Lines are read until end of stream; only the last one decides the result.
            BufferedReader fromServer = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String line, lastLine = "";
            while ((line = fromServer.readLine()) != null) {
               lastLine = line;
               TimsLogger.debug(line + "\n");
            }

            // Fin de la lecture de la reponse            
            done = true;
            // An empty reply leaves lastLine as "" and is treated as a failure.
            if (lastLine.startsWith("ok")) {
                success = true;
                TimsLogger.debug("#Cfs.run()# Le script PHP \u00e0 l'adresse " + uploadURL + " s'est execut\u00e9 avec succ\u00e8s");
                // Deletion is on by default when the "URL" property is set;
                // file.deleteAfterTransfer overrides it, deleting only when it is "1".
                boolean delete = System.getProperty("URL") != null;
                if (System.getProperty("file.deleteAfterTransfer") != null)
                    delete = System.getProperty("file.deleteAfterTransfer").equals("1");

                if (file != null && delete) {
                	// At debug level above 1 the local file is always kept.
                	if(Transport.debug > 1) {
                		TimsLogger.debug("#Cfs.run()# On doit supprimer le fichier " + file.getAbsolutePath()
                				+ " mais version debug>1, on le laisse"
                		);
                	}
                	else {
                		TimsLogger.debug("#Cfs.run()# delete " + file.getAbsolutePath());
                		if (!file.delete()) {
                			TimsLogger.warn("#Cfs.run()# delete returns false " + file.getAbsolutePath());
                		}
                	}
                }
            } else {
                TimsLogger.warn("#Cfs.run()# Le script PHP \u00e0 l'adresse " + uploadURL + " a \u00e9chou\u00e9");
                // The dialog is posted to the Swing event thread because run() executes on this
                // worker thread.
                SwingUtilities.invokeLater(new Runnable() {                    
                    public void run() {
                        JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("transfer.serverUnreachable"), LanguageTranslator.getString("message.numberedError", "311"), JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        } catch (Exception e) {            
            // An exception sets done without success and shows no dialog.
            e.printStackTrace();
            done = true;
        }        
        Transport.ps.endAbsoluteTime(PerformanceScanner.PROCESS, "download done", start);
        MainFrameTransport.copying.decrementAndGet();
        TimsLogger.verbose("CPS.run()", "Fin du transfert.");
    }
    
    public boolean isDone() {
        return done;
    }
    
    public boolean isSuccess() {
        return success;
    }
}
