/*
 * Shows the application's change history in a fixed-size window built around a read-only HTML
 * view. The constructor sizes, places and titles the dialog, then lays out a single component
 * obtained from getPanel. getPanel wraps the pane built by getTextArea in a scroll pane, so the
 * long history scrolls inside the 800 by 600 window. All of the text is one HTML string fixed in
 * code, so changing what users read means editing that string. The constructor never shows the
 * dialog, so the caller must make it visible, and the default JDialog close action only hides it.
 */
package transpo.system.ui.views;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Popup affichant le changelog
 */
public class DialogChange extends JDialog {

	/**
	 * Constructeur
	 */
	public DialogChange() {
		// The no-argument JDialog constructor gives the dialog no owner window of the caller's
		// choosing; Swing supplies a shared hidden frame as the owner, and that frame is what
		// getParent returns on the next lines.
		super();
		// Size has to be set before positioning, because setLocationRelativeTo centres using the
		// window's current size; with the order reversed the 800 by 600 dialog would be placed as
		// if it had no size and would sit off centre.
		this.setSize(800, 600);
		// The parent here is the hidden shared frame, which is not showing, and in that case
		// setLocationRelativeTo places the window at the centre of the screen.
		this.setLocationRelativeTo(getParent());
		// The title text is looked up through LanguageTranslator with the key new.changelog rather
		// than written here, so it follows the translator's language while the body text below
		// stays in one fixed language.
		this.setTitle(LanguageTranslator.getString("new.changelog"));

		// The content pane holds a single cell, which makes GridBagLayout a simple way to surround
		// the scroll pane with a margin and let it grow with the window.
		this.setLayout(new GridBagLayout());
		// The fill constant BOTH stretches the scroll pane in both directions as the dialog is
		// resized, NORTHWEST pins it to the top-left corner when it does not fill the cell, and
		// the Insets leave a 5-pixel gap on each side between the scroll pane and the dialog edge.
		this.add(getPanel(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
				new Insets(5, 5, 5, 5)));
	}

	/**
	 * Renvoie le panel avec la zone texte à l'intérieur
	 * 
	 * @return {@link JComponent}
	 */
	private JComponent getPanel() {
		// A fresh scroll pane is built on each call; the constructor calls this method only once,
		// so the dialog holds exactly one scroll pane and one text pane.
		JScrollPane scroll = new JScrollPane();
		// The editor pane becomes the viewport view, so its preferred height, which grows with the
		// length of the HTML, decides how far the user can scroll. The window itself keeps its
		// fixed size.
		scroll.setViewportView(getTextArea());
		// It is returned as a plain JComponent because the constructor only needs something to add
		// to the layout.
		return scroll;
	}

	/**
	 * Renvoie la zone de texte contenant le changelog
	 * 
	 * @return {@link JEditorPane}
	 */
	private JComponent getTextArea() {
		// JEditorPane is used instead of a plain text area because it can render the HTML below,
		// with its headings, lists and rules.
		JEditorPane textArea = new JEditorPane();

		// The content type must be set before setText: setText parses through whatever editor kit
		// is installed, so without this line the markup would appear as raw tags.
		textArea.setContentType("text/html");
		// A white background is set explicitly so the pane does not take the look-and-feel default
		// colour behind the text.
		textArea.setBackground(Color.white);
		// Making the pane read-only stops users from typing into the change history; they can
		// still select and copy text from it.
		textArea.setEditable(false);
		// Each release is one ul block, newest first: a bold underlined heading in a larger Arial
		// font, then one li per change, each with its own Arial font tag. Blocks are separated by
		// br and hr, and only the last block omits that separator before the closing html tag. To
		// add a release, insert a new block right after the centred title div and end it with the
		// same separator. Keep quotes escaped as backslash-quote inside the Java literal, as in
		// the existing entries.
		textArea.setText("<html>"
				+ "<div align=\"center\"><font face=\"Arial\" size=+1>"
				+ "Liste des modifications principales (disponibles selon les versions du logiciel)"
				+ "</font></div><br/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.5.0</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout : ajout des montants et des classes d'infractions en plus de la gravité.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : possibilité d'éditer le rapport d'infraction pour la société complète.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : contrôle des conduites sans carte en dehors de celles inscrites dans le fichier V1B.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : calcul des frais selon la position du conducteur (version beta).</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.4.0</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout : module de gestion de planning.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : liaison des survitesses à un conducteur lorsqu'il y a une conduite sans carte.</font></li>"
				+ "<li><font face=\"Arial\">Correction : le recalcul d'infraction pour un conducteur masquait les autres infractions.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.3.0</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout : intégration des positions issues des fichiers carte conducteur de génération 2 (elles seront affichées sur l'interface TIMS dans le futur).</font></li>"
				+ "<li><font face=\"Arial\">Ajout : possibilité d'attribuer automatiquement un frais selon une catégorie de conducteur.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : ajout du rapport \"récapitulatif des infractions\".</font></li>"
				+ "<li><font face=\"Arial\">Ajout : ajout du champ \"dernier téléchargement\" dans l'export des véhicules et des conducteurs.</font></li>"
				+ "<li><font face=\"Arial\">Correction : raffraichissement du tableau de bord lors de la lecture d'un fichier carte.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.1.3</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout : Module d'export des documents associés aux fiches conducteurs/véhicules et obligations/interventions.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.1.2</u></b></font>"
				+ "<li><font face=\"Arial\">Correction : La lecture des tachygraphes de génération 2 n'intègre pas les sessions.</font></li>"
				+ "<li><font face=\"Arial\">Correction : La 2ème lecture d'un tachygraphe de 2ème génération ne fonctionne pas.</font></li>"
				+ "<li><font face=\"Arial\">Correction : La lecture d'une carte conducteur de 2ème génération n'enregistre pas les lieux.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.1.0</u></b></font>"
				+ "<li><font face=\"Arial\">Correction : Rechargement de la liste des véhicules et conducteurs après lecture d’un fichier sans les archives.</font></li>"
				+ "<li><font face=\"Arial\">Correction : la version TIMS Stockage ne génère plus de conflit.</font></li>"
				+ "<li><font face=\"Arial\">Correction : l’aperçu du contenu d’une date n’affichait pas les bonnes dates.</font></li>"
				+ "<li><font face=\"Arial\">Correction : reprise de l’intégration des activités d’un tachygraphe issues des fichiers V1B pour éviter les doublons.</font></li>"
				+ "<li><font face=\"Arial\">Correction : affichage des insertions/retraits de carte sur le graphe d’activité du véhicule même lorsqu’il dépasse la semaine d’affichage.</font></li>"
				+ "<li><font face=\"Arial\">Correction : le rapport personnalisé de service plantait lorsqu'un type de contrat était absent.</font></li>"
				+ "<li><font face=\"Arial\">Modification : changement du système de renouvèlement de la carte dans TIMS. Il est obligatoire, lors d’un renouvèlement, de lire l’ancienne carte à la date de l’expiration (ou une date ultérieure) pour éviter de perdre des activités.</font></li>"
				+ "<li><font face=\"Arial\">Modification : l’intégration des données tachygraphes récupère automatiquement les données plus anciennes et ne demande plus à l’utilisateur.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : message clarifié en cas de problème de date sur les fichiers cartes /véhicules.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : une barre de progression s'affiche pour la génération des rapports personnalisés.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : ajout de l’historique des montants de frais avec date d’entrée en vigueur.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : le rapport de modification est condensé sur une seule page.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : possibilité de créer un profil conducteur pour qu’ils lisent leur carte directement dans TIMS.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : acquisition des données des cartes de génération 2 selon le protocole de génération 2.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : intégration des données issues des tachygraphe de génération 2.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : export des listes véhicules et conducteurs à partir de l’écran principal.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.0.5</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout : possibilité de renseigner manuellement une date d'expiration pour une obligation salarié.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : le champ de recherche reconnait aussi les matricules.</font></li>"
				+ "<li><font face=\"Arial\">Correction : récupération des sources de données lors d'une modification.</font></li>"
				+ "<li><font face=\"Arial\">Correction : un bug sur la librairie de génération des rapports causait des soucis lors de l'impression en mode paysage.</font></li>"
				+ "<li><font face=\"Arial\">Correction : la fonction de modification de journée comportait un bug qui désordonnait les activités et pouvait fausser le cumul des heures.</font></li>"
				+ "<li><font face=\"Arial\">Correction : les infractions hebdomadaires n'apparaissaient pas dans certains cas.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>4.0.0</u></b></font>"
				+ "<li><font face=\"Arial\">Modification : la sécurité de la connexion à la base de données a été améliorée.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : le kilométrage par service est calculé selon une moyenne kilométrique ce qui permet de gagner en fiabilité.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : la largeur des colonnes est adaptée selon le nombre de colonnes sur un rapport excel.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : test de validation sur une version ios.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.12.0</u></b></font>"
				+ "<li><font face=\"Arial\">Correction : Gestion des doublons dans les documents associés.</font></li>"
				+ "<li><font face=\"Arial\">Modification : changement du module de lecture de carte, compatibilité avec java 64 bits.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : Message clair en cas de problème de date sur les fichiers cartes /véhicules.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : ajout de l’historique des montants de frais avec date d’entrée en vigueur.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : le rapport de modification est condensé sur une seule page.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : possibilité de créer un profil conducteur pour qu’ils lisent leur carte directement dans TIMS.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : acquisition des données des cartes de génération 2 selon le protocole de génération 2.</font></li>"
				+ "<li><font face=\"Arial\">Amélioration : intégration des données issues des tachygraphe de génération 2.</font></li>"
				+ "<li><font face=\"Arial\">Ajout : test de validation sur un apple.</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.11.2</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout de la suppression des obligations salariés et des interventions véhicule</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.11.0</u></b></font>"
				+ "<li><font face=\"Arial\">Récupération des informations de version du chronotachygraphe (elles seront rajoutées dans la fiche véhicule ultérieurement)</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.10.0</u></b></font>"
				+ "<li><font face=\"Arial\">Impression journalière via la graphe d'activité</font></li>"
				+ "<li><font face=\"Arial\">Les interventions planifiées apparaissent dans les états de validité</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.9.4</u></b></font>"
				+ "<li><font face=\"Arial\">Correction - Résolution du problème de compatibilité avec java 8u91</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.9.0</u></b></font>"
				+ "<li><font face=\"Arial\">Récupération des données manquantes sur les fichiers véhicules</font></li>"
				+ "<li><font face=\"Arial\">Ajout d'un module d'intégration rapide des frais depuis le graphe d'exploitation</font></li>"
				+ "<li><font face=\"Arial\">Module de calcul des pénibilité</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.7.0</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout d'une alerte lors de l'utilisation d'un véhicule non connu dans la base</font></li>"
				+ "<li><font face=\"Arial\">Ajout d'un module de messagerie à destination des utilisateurs TIMS</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.7.0</u></b></font>"
				+ "<li><font face=\"Arial\">Possiblité d'ajouter les absences depuis le tableau global d'agence (version RH)</font></li>"
				+ "<li><font face=\"Arial\">Ajout sélection rapide des véhicules utilisés</font></li>"
				+ "<li><font face=\"Arial\">Ajout des critères de pénibilité (en développement)</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.6.7</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout du rapport de synthèse global d'activité (BETA)</font></li>"
				+ "<li><font face=\"Arial\">Ajout de la fonctionnalité \"pièces jointes\" pour les fiches conducteurs et obligations salariés</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.6.0</u></b></font>"
				+ "<li><font face=\"Arial\">Ajout indicateur d'analyse de consommation</font></li>"
				+ "<li><font face=\"Arial\">Ajout d'un champ de recherche de conducteurs et véhicules</font></li>"
				+ "<li><font face=\"Arial\">Ajout de la possibilité de renseigner l'auteur d'une conduite sans carte dans la partie véhicule</font></li>"
				+ "<li><font face=\"Arial\">Ajout des infractions issues des véhicules sur le rapport des conducteurs</font></li>"
				+ "<li><font face=\"Arial\">Rapport de km véhicule pour la TIPP</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.5.1</u></b></font>"
				+ "<li><font face=\"Arial\">Gestion des consommations de carburant & alertes de surconsommation</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.5.0</u></b></font>"
				+ "<li><font face=\"Arial\">Gestion des obligations salariés conducteur</font></li>"
				+ "<li><font face=\"Arial\">Gestion des accidents</font></li>"
				+ "<li><font face=\"Arial\">Recalcul automatique des infractions lors de la lecture de données</font></li>"
				+ "<li><font face=\"Arial\">Import de tournées et statistiques</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.4.0</u></b></font>"
				+ "<li><font face=\"Arial\">Gestion des interventions avec possibilité de suivi des éthylotests</font></li>"
				+ "<li><font face=\"Arial\">Alertes mails automatiques pour le suivi des téléchargements et des infractions</font></li>"
				+ "<li><font face=\"Arial\">Import de données depuis l'informatique embarquée</font></li>"
				+ "<li><font face=\"Arial\">Rapport de suivi des véhicules de location</font></li>"
				+ "<li><font face=\"Arial\">Traitement des infractions véhicules</font></li>"
				+ "<li><font face=\"Arial\">Tableau de suivi du renouvellement des cartes sur le tableau de bord</font></li>"
				+ "<li><font face=\"Arial\">Rapport de renouvellement des cartes compatible avec la fonctionnalité d’import de chronoservices</font></li>"
				+ "</ul><br/><hr/>"
				+ "<ul style=\"list-style-type: circle\">"
				+ "<font face=\"Arial\" size=+1><b><u>3.3.0</u></b></font>"
				+ "<li><font face=\"Arial\">Affichage des sessions UEV</font></li>"
				+ "<li><font face=\"Arial\">Ajout du seuil réduit pour l'infraction de travail journalier</font></li>"
				+ "<li><font face=\"Arial\">Ajout module de validation des frais</font></li>"
				+ "</ul>" + "</html>");
		// After setText the caret sits at the end of the inserted document, and the scroll pane
		// would follow it down to the oldest entries. Moving the caret to position 0 makes the
		// dialog open scrolled to the title and the newest release.
		textArea.setCaretPosition(0);

		// The pane is handed back fully configured; getPanel only places it in the scroll pane's
		// viewport and changes nothing else.
		return textArea;
	}
}
