final class HighScoreTable {

    int[] scores = new int[5];
    int[] ranks = new int[5];
    int[] dates = new int[5];
    int[] levels = new int[5];
    int[] thresholds = new int[5];
    int[] positions = new int[5];
    int[] flags = new int[5];
    StringBuffer[] names = new StringBuffer[5];
    int row;
    int col = 0;
    int cursor = 0;

    int cellSize = GameState.screenWidth / 10;

    /**
     * Five empty rows: score 0, no rank, no position, and an empty name.
     */
    public HighScoreTable() {
        
        row = 0;
        
        while (row < 5) {
            
            scores[row] = 0;
            
            ranks[row] = -1;
            
            names[row] = new StringBuffer(0);
            // The same fixed threshold is given to every row.
            thresholds[row] = 1069547520;
            positions[row] = -1;
            ++row;
        }
    }
} // HighScoreTable
