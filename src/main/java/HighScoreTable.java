final class HighScoreTable {

    int[] ticks = new int[5];
    int[] startDelay = new int[5];
    int[] duration = new int[5];
    int[] lineY = new int[5];
    int[] textColors = new int[5];
    int[] backColors = new int[5];
    int[] effect = new int[5];
    StringBuffer[] messages = new StringBuffer[5];
    int slot;
    int textX = 0;
    int blinkPhase = 0;

    int slideSpeed = GameState.screenWidth / 10;

    /**
     * Five idle message slots: tick 0, no start delay, no backing strip, and an empty message.
     */
    public HighScoreTable() {
        
        slot = 0;
        
        while (slot < 5) {
            
            ticks[slot] = 0;
            
            startDelay[slot] = -1;
            
            messages[slot] = new StringBuffer(0);
            // The same fixed text colour is given to every slot.
            textColors[slot] = 1069547520;
            backColors[slot] = -1;
            ++slot;
        }
    }
} // HighScoreTable
