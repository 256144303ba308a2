package transpo.system.uev.exception;

/**
 * A vehicle-unit file whose records do not follow the expected structure.
 */
public class VuFileStructureException extends Exception {

    /**
     * It is a checked exception; VuProcessingG1 turns it into an error result.
     */
    public VuFileStructureException(String message) {
        super(message);
    }
}
