/*
 * Decodes a 19-byte card reference by handing the first 18 bytes to the nested FullCardNumber and
 * reading the last byte as the generation. Several record classes embed this block at fixed
 * offsets and keep the resulting object.
 */
package transpo.system.uev.object;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import transpo.system.util.Fonctions;

/**
 * A card (19 bytes): type, issuing member state and number (18 bytes), then its generation.
 */
public class FullCardNumberAndGeneration {

    private final FullCardNumber cardNumber;
    private final int generation;

    public FullCardNumberAndGeneration(byte[] toParse) {
        cardNumber = new FullCardNumber(Arrays.copyOfRange(toParse, 0, 18));
        generation = Fonctions.bytesToInt(toParse, 18, 1);
    }

    public FullCardNumber getCardNumber() { return cardNumber; }
    public int getGeneration() { return generation; }

    @Override
    public String toString() {
        // Only the trimmed number is shown; card type, member state and generation are left out.
        return cardNumber.getCardNumber();
    }

    /**
     * Card type (1 byte), issuing member state (1 byte) and the 16-character card number.
     */
    public static class FullCardNumber {

        private final int cardType;
        private final int memberState;
        private final String cardNumber;

        public FullCardNumber(byte[] toParse) {
            cardType = Fonctions.bytesToInt(toParse, 0, 1);
            memberState = Fonctions.bytesToInt(toParse, 1, 1);
            // Bytes 2 to 17, one byte per character; trim drops the padding spaces, so 14
            // characters followed by two spaces yield a 14-character number.
            cardNumber = new String(toParse, 2, 16, StandardCharsets.ISO_8859_1).trim();
        }

        public int getCardType() { return cardType; }
        public int getMemberState() { return memberState; }
        public String getCardNumber() { return cardNumber; }
    }
}
