/*
 * Reconciles one driver's activities for one day, taken from an analysed source, with the day
 * already stored in the database, all inside the constructor. isConflit loads the stored day,
 * counts identical leading activities in memeActivite, clears the card-only flags and looks for
 * overlapping active activities of different types. A day identical on both sides is left
 * untouched; on a conflict both versions are written to conflict tables and a conflict row is
 * recorded; otherwise stockerSansConflit merges the two lists, recomputes end times and totals,
 * and rewrites the day. Callers read activityAdded() afterwards. Writes go straight to the
 * database when the SGBDR property is "oracle", and through tab-separated or SQL lines when it is
 * "mysql".
 */
package transpo.system.util;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JOptionPane;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * algorithme de detection et d'insertion des conflits.
 * 
 */
public class GestionChevauchement {
    
    /**
     * Stored day loaded by recupererActiviteJour during isConflit and read by every later step.
     */
    private Jour jourBase = null;
    private Vector<ActiviteConducteur> activiteJourAnalyse = null;
      
    private String dateJour = null;
    /**
     * Distance of the analysed day, combined with the stored distance in calculKm.
     */
    private int distance = 0;      
    
    private Conducteur detailConducteur = null;
    
    //compte du nombre d'activiteJourAnalyse identiques en base et en analyse   
    private int memeActivite= 0;
    
    //conflit
    private boolean conflit = false;
    
    //source analyse
    private String sourceAnalyse = null;
    
    private boolean activityAdded = false;
    
    /**
     * Both start true and are cleared in isConflit when a source name is null or contains "jpg";
     * calculKm reads them.
     */
    private boolean onlyCardOnBase = true;
    private boolean onlyCardOnAnalyse = true;
    
    /**
     * Constructeur
     * @param activ tableau contenant les activités du jour à ajouter
     * @param detailCond conducteur concerné
     * @param jour date de la journée concernée
     * @param km  distance de l'activité à ajouter.
     * @param fJour flux d'écriture des journées
     * @param sourceAnalyse nom de la source analysée
     */
    public GestionChevauchement(Vector<ActiviteConducteur> activ, Conducteur detailCond, String jour, int km, FileWriter fJour, String sourceAnalyse){
        // Paired with endOperation on both exit paths of the constructor.
        Transport.ps.startOperation();
        this.dateJour = jour;
        this.distance = km;
        this.detailConducteur = detailCond;
        this.activiteJourAnalyse = activ;
        this.sourceAnalyse = sourceAnalyse;
        
        // Must run first: it loads jourBase and fills memeActivite and the card-only flags used
        // below.
        conflit = isConflit();
        TimsLogger.debug("#GestionChevauchement.constr# traitement OK, conflit = " + conflit);
        
        //la journee importee est en tout point identique à celle de la base
        if(memeActivite == activiteJourAnalyse.size() && memeActivite == jourBase.getActivity().size()){
            TimsLogger.verbose("Aucun changement d'activité detecté. on quitte sans rien faire.");
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "chevauchement");
            return;
        }
        else{
            if(conflit){
                // The warning dialog is shown only when apiMode is 0; the conflict is stored
                // either way.
                if(Transport.apiMode == 0){
                    JOptionPane.showMessageDialog(null, LanguageTranslator.getString("conflict.detected",dateJour) , LanguageTranslator.getString("conflict.exist"), JOptionPane.WARNING_MESSAGE);
                }
                stockerConflit();                
            }
            else{
                try{
                    // Set once the day is written, so it stays false when the storage fails with an
                    // IOException.
                    stockerSansConflit(fJour);
                    activityAdded = true;
                }
                catch(IOException e){
                    TimsLogger.warn("Exception stockerSansConflit() dans GestionChevauchement");
                }
            }
        }
        Transport.ps.endOperation(PerformanceScanner.PROCESS, "chevauchement");
    }     
    
    /**
     * Fonction pour determiner si une activité identifiée par sa clé doit déclencher un conflit en cas de superposition        
     * @param cle identifiant de l'activité que l'on teste
     * @return vrai si déclencheur, faux sinon.
     */
    private boolean isActiv(int cle){
        // Types 7 and 4 never cause a conflict; they are also the two lowest levels in
        // getNiveauActivite.
        if (cle==7 || cle==4) return false;        
        return true;
    }
    
    public boolean activityAdded() {        
        return activityAdded;        
    }
    
    /**
     * Fonction pour determiner s'il y a conflit
     * @return vrai si conflit, faux sinon
     */
    private boolean isConflit(){
        if(recupererActiviteJour()){
            //indicateur permettant de savoir si une activité en base correspond à une activité en analyse
            boolean canBeSame = true;
            
            //activité élémentaire du jour pris en base et en analyse
            ActiviteConducteur tmpBase;
            ActiviteConducteur tmpAna;
            
            // For each stored activity the analysed list is scanned from the start until a match,
            // a break or a conflict.
            for(int i=0; i< jourBase.getActivity().size(); i++){     
                tmpBase = jourBase.getActivity().get(i);                
                if(jourBase.getSourceName() == null || jourBase.getSourceName().toLowerCase().contains(".jpg")) onlyCardOnBase = false;
                
                for(int j=0; j< activiteJourAnalyse.size(); j++){
                    tmpAna = activiteJourAnalyse.get(j);
                    if(tmpAna.getNomSource() == null || tmpAna.getNomSource().toLowerCase().contains("jpg")) onlyCardOnAnalyse = false;
                    
                    // An activity matches when its type, start and end are all equal. Matches are
                    // counted only while every base activity so far matched the analysed one at
                    // its position, so memeActivite counts the identical activities at the start
                    // of the day.
                    if(tmpAna.getCleType() == tmpBase.getCleType() && tmpAna.getHeureDebut() == tmpBase.getHeureDebut() && tmpAna.getHeureFin() == tmpBase.getHeureFin()){
                        if(canBeSame){
                            memeActivite++;
                        }
                        break;
                    }
                    else{
                        // A mismatch at or after the stored activity's own position stops any
                        // further counting in memeActivite.
                        if(j >= i) canBeSame = false;

                        // The scan stops at the first analysed activity starting at or after this
                        // stored one's end, so analysed activities after it are not compared with
                        // it.
                        if(tmpBase.getHeureFin() <= tmpAna.getHeureDebut()){
                            break;
                        }
                        else if(tmpBase.getHeureDebut() < tmpAna.getHeureFin() && isActiv(tmpAna.getCleType()) && tmpBase.getCleType() != tmpAna.getCleType() && isActiv(tmpBase.getCleType())){

                            TimsLogger.debug("######Conflit#########");
                            if (Transport.debug >= 1) {
                                tmpBase.affiche();
                            }
                            tmpAna.affiche();
                            TimsLogger.debug("######Conflit#########");
                            // Returning at the first conflict leaves memeActivite and the
                            // card-only flags counting only the pairs examined so far.
                            return true;
                        }
                    }
                }

            }
            return false;            
        }
        // No stored activities means no conflict, and memeActivite stays 0.
        return false;
    }    
       
    /**
     * Fonction pour récupérer les activités du jours
     * @return vrai si on a récupéré des activités, faux sinon.
     */
    private boolean recupererActiviteJour(){
        // Takes the first day from the list getJourNew returns for this driver and date.
        jourBase = Transport.bdd.getJourNew(detailConducteur.getCleConducteur(), dateJour, null, 1, false).get(0);
        TimsLogger.debug("#GestionChevauchement.recupererActiviteJour# tableau d'activite = " + (jourBase == null ? "null" : jourBase.getActivity().size()));
        if ( jourBase == null || jourBase.getActivity().size() == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Fonction pour stocker les activités en cas de conflit
     */
    private void stockerConflit(){      
        try{              
            // Both activity lists are written before the conflict row; an IOException from either
            // returns without calling addConflit.
            stockerActiviteBase();
            stockerActiviteAnalyse();
        }
        catch (IOException ex) {
            TimsLogger.warn("Exception dans le stockage des conflits");
            return;
        }
        // The conflict row keeps both the analysed distance and the stored day's km.
        int kmBase = jourBase.getKm(); 
       
        if(memeActivite >= 2){
            TimsLogger.debug("on a un conflit avec plus de 2 activité identiques au début de la journée");
        }     
        Transport.bdd.addConflit(dateJour, detailConducteur.getCleConducteur(), distance, kmBase, ConnexionSettings.getInstance().getUserCle());
    }
    
    private void stockerActiviteBase() throws IOException{
        // Picks an unused name with a random suffix from 0 to 999 in savePath, drawing again while
        // that file exists.
        int random = (int) (Math.random() * 1000.0);
        String confFn = Transport.savePath + "conflit_base" + random + ".txt";
        while(new File(confFn).exists()){
            random = (int) (Math.random() * 1000.0);
            confFn = Transport.savePath + "conflit_base" + random + ".txt";
        } 
        try (FileWriter fConf = new FileWriter(confFn)) {
        
            for(ActiviteConducteur tmp: jourBase.getActivity()){
                // Under oracle each activity is inserted directly after its modification field is
                // reset to 0; under mysql one tab-separated line is written per activity and the
                // file is bulk-loaded below.
                if(System.getProperty("SGBDR", "mysql").equals("oracle")){
                    tmp.setModification(0);
                    tmp.insert("t_activite_conflit_base");
                    tmp.closeStatement();
                }
                else if(System.getProperty("SGBDR", "mysql").equals("mysql")){
                    String sql = detailConducteur.getCleConducteur() + "\t" + tmp.getCleType() + "\t" + tmp.getHeureDebut() + "\t" + tmp.getHeureFin() + "\t" + tmp.getDuree() + "\t" + tmp.getEtatCarte() + "\t" + tmp.getTypeSource() + "\t" + tmp.getNomSource() + "\t" + dateJour + "\t" + tmp.getEtatConduite() + "\t" + tmp.getLecteur();
                    fConf.write(sql);
                    fConf.write("\n");
                
                }
            }
        }
        if(System.getProperty("SGBDR","mysql").equals("mysql")){
            Transport.bdd.loadDriverActivityConflictB(confFn);
        }
        // The temporary file is removed afterwards, including under oracle where nothing was
        // written to it.
        new File(confFn).delete();
    }
    
    private void stockerActiviteAnalyse() throws IOException {
        // Same naming scheme as stockerActiviteBase, with a conflit_analyse prefix.
        int random = (int) (Math.random() * 1000.0);
        String confFn = Transport.savePath + "conflit_analyse" + random + ".txt";
        while(new File(confFn).exists()){
            random = (int) (Math.random() * 1000.0);
            confFn = Transport.savePath + "conflit_analyse" + random + ".txt";
        }
        try (FileWriter fConf = new FileWriter(confFn)) {
            ActiviteConducteur tmp;
            for(int x = 0; x < activiteJourAnalyse.size(); x++){
                tmp = activiteJourAnalyse.get(x);     
                // Unlike the stored list, the modification field is not reset before the oracle
                // insert.
                if(System.getProperty("SGBDR","mysql").equals("oracle")){
                    tmp.insert("t_activite_conflit_analyse");
                    tmp.closeStatement();
                }
                else if(System.getProperty("SGBDR","mysql").equals("mysql")){
                    String sql = detailConducteur.getCleConducteur() + "\t" + tmp.getCleType() + "\t" + tmp.getHeureDebut() + "\t" + tmp.getHeureFin() + "\t" + tmp.getDuree() + "\t" + tmp.getEtatCarte() + "\t" + tmp.getTypeSource() + "\t" + tmp.getNomSource() + "\t" + dateJour + "\t" + tmp.getEtatConduite() + "\t" + tmp.getLecteur();
                    fConf.write(sql);
                    fConf.write("\n");
                }
            }
        }
        if(System.getProperty("SGBDR","mysql").equals("mysql")){
            Transport.bdd.loadDriverActivityConflictA(confFn);
        }
        new File(confFn).delete();
    }
    
    
    /**
     * Fonction permettant le stockage en base des activités.
     */
    private void stockerSansConflit(FileWriter fluxEcritureJ) throws IOException{
        TimsLogger.debug("#GestionChevauchement.stockerSansConflit# debut stockage");
        boolean baseFinished = false;
        boolean analyseFinished = false;
        
        // i indexes the stored list, j the analysed list; hn sums night time and finAct holds each
        // activity's recomputed end.
        int i=0, j=0, finAct= 0, hn = 0;
        int sourceCurrent=0;
        ActiviteConducteur current = null;
        
        ActiviteConducteur tmp, activBase, activAnalyse;
        // Slots 0 to 5 hold types 1, 2, 3, 4, 5 and 7; slot 6 collects any other type.
        int[] cumul = new int[7];    //activités cumulées        
        
        Vector<ActiviteConducteur> activiteFusion = new Vector<ActiviteConducteur>();
        
        //récupération du jours
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(ConversionTime.stringToDate(dateJour,"yyyy-MM-dd"));
        
        TimsLogger.debug("GestionChevauchement Base : ");
        for(ActiviteConducteur activ : jourBase.getActivity()){
            if (Transport.debug >= 1) {
                activ.affiche();
            }
        }
        TimsLogger.debug("Analyse : ");
        for(int x = 0; x < activiteJourAnalyse.size(); x++){
            ActiviteConducteur activ = activiteJourAnalyse.get(x);     
            
            if (Transport.debug >= 1) {
                activ.affiche();
            }
        }
        
        
        // Reached for a day with nothing stored: getJourNew gives an empty day for it, never null.
        if(jourBase.getActivity().size() == 0){ 
            baseFinished = true;
            analyseFinished = true;            
            activiteFusion = activiteJourAnalyse;
        }
        
        //Construction de la liste des activités
        //On parcourt les 2 listes en même temps
        while(!baseFinished || !analyseFinished){           
            
            // Indexes never go past the last element; a finished list keeps its last activity
            // here, so these reads stay within both lists.
            activBase = jourBase.getActivity().get(i);    //app en base
            activAnalyse = activiteJourAnalyse.get(j);   //app en analyse
            
            TimsLogger.debug("B ");
            activBase.affiche();
            TimsLogger.debug("A ");
            activAnalyse.affiche();
            
            TimsLogger.debug("C ");
            if(current!=null) current.affiche();            
            
            // The stored activity is handled when it starts first or the analysed list is
            // finished.
            if((!baseFinished && (activBase.getHeureDebut()< activAnalyse.getHeureDebut())) || analyseFinished){  
                
                // Skipped when the last kept activity is active and either ends after this one
                // ends or came from the analysed list.
                if((current != null && ((isActiv(current.getCleType())&& current.getHeureFin()> activBase.getHeureFin()) || (isActiv(current.getCleType()) && sourceCurrent == 2)))){
                    if(i == jourBase.getActivity().size()-1){
                        baseFinished=true;
                    }
                    else{
                        i++;
                    }     
                    TimsLogger.debug("nothing i++(B)");
                }
                else{
                    activiteFusion.add(activBase);
                    current = activBase;
                    sourceCurrent = 1;
                    TimsLogger.debug("add (1 B) ");
                    activBase.affiche();

                    if(i == jourBase.getActivity().size()-1){
                        baseFinished=true;
                    }
                    else{
                        i++;
                    }          
                }
            }
            else if((!analyseFinished && (activAnalyse.getHeureDebut()< activBase.getHeureDebut())) || baseFinished){ 
                
                // Mirror case: the analysed activity is skipped when the last kept one is active
                // and either ends after this one starts or came from the stored list.
                if((current != null && ((isActiv(current.getCleType())&& current.getHeureFin()> activAnalyse.getHeureDebut()) || (isActiv(current.getCleType()) && sourceCurrent == 1)))){
                    if(j == activiteJourAnalyse.size()-1){
                        analyseFinished=true;
                    }
                    else{
                        j++;
                    }     
                    TimsLogger.debug("nothing j++(A)");
                }
                else{
                    activiteFusion.add(activAnalyse);
                    current = activAnalyse;
                    sourceCurrent = 2;
                    TimsLogger.debug("add (2 A) ");
                    activAnalyse.affiche();

                    if(j == activiteJourAnalyse.size()-1){
                        analyseFinished=true;
                    }
                    else{
                        j++;
                    }          
                }
            }
            else {
               
                // Equal start times: the analysed activity wins on a higher level, or on the same
                // level when it ends later; e.g. stored type 2 (level 5) against analysed type 1
                // (level 6) keeps the analysed one.
                int baseLevel = getNiveauActivite(activBase.getCleType());           
                int analyseLevel = getNiveauActivite(activAnalyse.getCleType());
            
                if(analyseLevel > baseLevel || (analyseLevel == baseLevel && activAnalyse.getHeureFin() > activBase.getHeureFin())){
                    
                    activiteFusion.add(activAnalyse);
                    current = activAnalyse;
                    sourceCurrent = 2;
                    TimsLogger.debug("add (3 A) ");
                    activAnalyse.affiche();
                }
                else {
                    activiteFusion.add(activBase);
                    current = activBase;
                    sourceCurrent = 1;
                    TimsLogger.debug("add (4 B) ");
                    activBase.affiche();
                }

               

                // Both indexes advance, so the activity not kept at this start time is dropped.
                if(i == jourBase.getActivity().size()-1){
                    baseFinished=true;
                }
                else{
                    i++;
                }

                if(j == activiteJourAnalyse.size()-1){
                    analyseFinished=true;
                }
                else{
                    j++;
                }
            }

        }

        // Computed before delJour, while jourBase still holds the stored km.
        int km = calculKm(dateJour, distance);
        // The comment is read before the day is deleted so it can be stored again afterwards.
        String comm = Transport.bdd.getCommentJour(detailConducteur.getCleConducteur(), dateJour);        
        TimsLogger.debug("#GestionChevauchement# commentaire = " + comm);
        Transport.bdd.delJour(detailConducteur.getCleConducteur(), dateJour);
        
        //si au moins une activité manuelle...
        boolean manualInput = false;
        
        ActiviteConducteur activ_suiv;
                
        for(int x = 0; x < activiteFusion.size(); x++){
            tmp = activiteFusion.get(x);
            if(tmp.isManualInput()) manualInput = true;
            // Each activity ends where the next one starts and the last ends at 1440; starts 0,
            // 300 and 360 give ends 300, 360 and 1440.
            finAct = 1440;
            //on corrige les activités fin/ début
            if(x < activiteFusion.size()-1){
                activ_suiv = activiteFusion.get(x+1);
                finAct = activ_suiv.getHeureDebut();
            }            
            tmp.setHeureFin(finAct);
            
            if (tmp.getDuree() != 0) {
        
                // Durations of 0 are skipped; night time is added only for types 1, 2, 3 and 5.
                switch(tmp.getCleType()){
                    case 1:
                        cumul[0] += tmp.getDuree();
                        hn += Fonctions.getTempsNuit(tmp);
                        break;
                    case 2:
                        cumul[1] += tmp.getDuree();
                        hn += Fonctions.getTempsNuit(tmp);
                        break;
                    case 3:
                        cumul[2] += tmp.getDuree();
                        hn += Fonctions.getTempsNuit(tmp);
                        break;
                    case 4:
                        cumul[3] += tmp.getDuree();
                        break;
                    case 5:
                        cumul[4] += tmp.getDuree();
                        hn += Fonctions.getTempsNuit(tmp);
                        break;
                    case 7:
                        cumul[5] += tmp.getDuree();
                        break;
                     default:
                        cumul[6] += tmp.getDuree();
                        TimsLogger.warn("activités inconnue " + tmp.getCleType());
                        break;  
                }              
            }            
        }
        
        // Daily total counts types 1, 2, 3 and 5, leaving out 4, 7 and unknown types.
        int cumulJ = cumul[0] + cumul[1] + cumul[2] + cumul[4];
        // Both strings are parsed as integers when the Jour is built, so they must hold digits.
        String hd = Fonctions.getHeureDebut(activiteFusion);
        String hf = Fonctions.getHeureFin(activiteFusion);
        
        // Source names are joined with ";", the stored one first; a null stored name is replaced
        // by the analysed one.
        String source = jourBase.getSourceName();
        if(sourceAnalyse != null){
            if(source == null) source = sourceAnalyse;
            else source += ";"+sourceAnalyse;
        }

        TimsLogger.debug("Km : " + distance + " " + km);

        Jour tmpJour = new Jour(0, detailConducteur.getCleConducteur(), dateJour, cumul[0], cumul[1], cumul[2], cumul[3], cumul[4], cumul[5], cumul[6], cumulJ, Integer.parseInt(hd), Integer.parseInt(hf), hn, km, 0, false, activiteFusion, comm, ConnexionSettings.getInstance().getUserCle(), source, manualInput);
        // Under oracle the day is inserted now; under mysql its SQL line is appended to the
        // caller's writer instead.
        if(System.getProperty("SGBDR","mysql").equals("oracle")){
            tmpJour.insert();
        }
        
        if(System.getProperty("SGBDR","mysql").equals("mysql")){            
            fluxEcritureJ.write(tmpJour.getSQLInsert());
            fluxEcritureJ.write("\n");
        }
        
        if(!comm.equals(""))
            Transport.bdd.addComment(detailConducteur.getCleConducteur(), dateJour, comm);
        // With the horoquartz property at "1", a day on or before the driver's last export date is
        // flagged through updateExportHoroquartz.
        if (System.getProperty("horoquartz", "0").equals("1")) {
            Date lastExport = BddTransport.getInstance().getLastExport(detailConducteur.getCleConducteur());
            Date jour = ConversionTime.stringToDate(dateJour, "yyyy-MM-dd");
            if (lastExport != null && (
                    jour.before(lastExport) || jour.equals(lastExport)
                )) {
                BddTransport.getInstance().updateExportHoroquartz(detailConducteur.getCleConducteur(), dateJour);
            } 
        }
    }    
    
    /**
     * When both sides came only from cards, the analysed km replaces the stored km (80 stays 80);
     * otherwise they add up, e.g. stored 120 plus analysed 80 gives 200.
     */
    private int calculKm(String jour, int km){
        int oldKm = 0;
        
        if(onlyCardOnBase && onlyCardOnAnalyse){ //les deux sont uniquement carte --> on garde seulement les km de l'analyse
            TimsLogger.debug("lecture carte par dessus un jour déjà intégré en partie le " + jour);
            oldKm = km;    
        }
        else {
            oldKm = jourBase.getKm();
            oldKm += km;
        }        
        return oldKm;
    }
    
    
    /**
     * Fonction utilisée pour évaluer la priorité des activités.
     * @param cle code d'activité
     * @return son niveau de priorité
     */
    int getNiveauActivite(int cle){
        if(cle == 7){
            return 0; 
        }
        else if(cle== 4){
            return 1; 
        }
        else if(cle == 6){
            return 2; 
        }
        else if(cle== 5){
            return 3; 
        }
        else if(cle == 3){
            return 4; 
        }
        else if(cle== 2){
            return 5; 
        }
        else if(cle == 1){
            return 6; 
        }
        return -1;
    }
}
