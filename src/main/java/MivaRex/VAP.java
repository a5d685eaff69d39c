package MivaRex;

public class VAP {
    /**
     * One price level of the tape: its accumulated volume, whether its aggressor is the bid side,
     * and whether its sound alert has played.
     */
    double price = 0;
    int volume = 0;
    boolean hasBidTrade = false, alertPlayed = false;
}
