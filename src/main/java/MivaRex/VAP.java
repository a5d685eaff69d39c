package MivaRex;

public class VAP {
    /**
     * One price level of the tape: its accumulated volume and whether bid or ask aggressors traded
     * there.
     */
    double price = 0;
    int volume = 0;
    boolean hasBidTrade = false, hasAskTrade = false;
}
