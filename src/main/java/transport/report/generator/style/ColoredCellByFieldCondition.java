package transport.report.generator.style;

import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression;

import java.util.Map;

import transpo.system.Transport;

/**
 * Permet de colorier selon la valeur d'un champ indique en parametre et de l'id attendu.
 * 
 *
 */
public class ColoredCellByFieldCondition extends ConditionStyleExpression {

    /**
     * L'ID attendu
     */
    int id = 0;
    /**
     * Le champ sur lequel on compare.
     */
    String field = null;

    /**
     * Contructeur
     * @param field Champ
     * @param id Id attendu
     */
    public ColoredCellByFieldCondition(String field,int id) {
        this.field = field;
        this.id = id;
    }

	/**
	 * Retour la valeur de l'expression.
	 * 
	 * @see ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression#evaluate(java.util.Map, java.util.Map, java.util.Map)
	 */
	public Object evaluate(Map fields, Map variables, Map parameters) {
        Boolean toReturn = Boolean.FALSE;
        // A missing or null field counts as -1, so an id of -1 matches rows lacking the value. A
        // non-null value must be an Integer, or the cast throws ClassCastException.
        int fieldValue = (fields.get(this.field) == null)?-1:((Integer)fields.get(this.field)).intValue();

        // Compares primitive ints, so equal values match even when the Integer objects differ.
        if (fieldValue == this.id) toReturn = Boolean.TRUE;

        if (Transport.debug >= 1) System.err.println("ColoredCellByFieldCondition : id = "+ this.id + " =? "+ fieldValue + " (" + this.field + ") return " + toReturn);

		return toReturn;
	}

    /**
     * Retour le type de la valeur de retour.
     * 
     * @see ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression#getClassName()
     */
    public String getClassName() {
        // Must name Boolean, the type evaluate always returns, since the report engine reads the
        // condition result as this type.
        return Boolean.class.getName();
    }    
}
