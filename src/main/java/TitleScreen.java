/*
 * Sets up the title and HUD resources and keeps per-mission counters, while static helpers move
 * the shared GameState between a running mission and the title screen. The constructor registers
 * the instance in GameState before the loader and battlefield calls, then reads images, a text
 * table and ten digit images, with load failures caught so construction always finishes. Ending a
 * mission only sets a fade flag and its start frame. Resetting a game swaps the canvas commands,
 * checks the final score against the high-score table, and clears the stage, mode and held keys.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TitleScreen {

	String [] texts = new String[100];
	Image[] numberImages = new Image[10];
 
	int[] counters = { 0, 0, 0, 0, 0, 0 };
	int selection = 0;

	int[] levelStats = new int[6];

	boolean paused = false;

	int i, textIndex;
	int loadStep = 0;

	Image missionImage;
	Image indicatorImage0;
	Image indicatorImage1;
	Image indicatorImage0b;
	Image indicatorImage1b;
	Image indicatorImage2;
	Image indicatorImage3;
	Image livesImage;
	Image starImage;
	
	int offset = 0;
	int litPips;
	int delay;

	int targetKills = 0;
	boolean rocketsArmed = false;

	// HUD drawing state: meter pips over targets, score digits, health bars and lives.
	int indicatorIndex;
	int digitCount, digitIndex, digitPos;
	int healthBars, barIndex;
	int row;
	boolean leadingDigitFound = false;
	int[] scoreDigits = new int[6];
	int[] shownDigits = new int[6];

	public TitleScreen() {

		// Set before the loader and battlefield calls, so the instance is already reachable
		// through GameState while they run.
		GameState.titleScreen = this;
		GameState.loader.loadResources();
		GameState.playField.reset();

		try {
			
			// One try covers all nine images, so if one fails to load, every image after it in
			// this block stays null.
			missionImage = Image.createImage( "/title/mission.png" );
			indicatorImage0 = Image.createImage( "/title/indbar0.png" );
			indicatorImage0b = Image.createImage( "/title/indbar0b.png" );
			indicatorImage1 = Image.createImage( "/title/indbar1.png" );
			indicatorImage1b = Image.createImage( "/title/indbar1b.png" );
			indicatorImage2 = Image.createImage( "/title/indbar2.png" );
			indicatorImage3 = Image.createImage( "/title/indbar3.png" );
			livesImage = Image.createImage( "/title/lives.png" );
			starImage = Image.createImage( "/title/star.png" );
			
		} catch ( Exception e ) {
		}
		
		GameState.loadProgress = 0;

		loadStep = 0;
		
		try {
			DataInputStream din = new DataInputStream( getClass().getResourceAsStream( "/sets/text.ame" ) );

			// only every second slot is filled
			for ( int index = 0; index < 100; ++index, ++index ) {
				texts[index] = din.readUTF();
			}
			din.close();

		} catch ( Exception e ) {
		}
		
		for ( i = 0; i < 10; ++i ) {
			
			try {
				// Builds the paths /title/0.png to /title/9.png; each has its own try, so one
				// missing digit leaves only that slot null.
				numberImages[i] = Image.createImage( new StringBuffer().append( "/title/" ).append( i ).append( ".png" ).toString() );

			} catch ( IOException e ) {
			}
		}
	}
	
	/**
	 * Starts the fade-out that ends the mission, from the next mission frame on.
	 */
	public static void endMission() {

		GameState.fadingOut = true;
		// The fade is timed from the frame after the current one, e.g. mission frame 200 gives a
		// start of 201.
		GameState.fadeOutStart = GameState.missionFrame + 1;

	} // endMission

	public static void resetGame() {
	
		// The in-game commands are taken off and only the start command is put back.
		GameState.canvas.removeCommand( GameState.canvas.exitButton );
		GameState.canvas.removeCommand( GameState.canvas.pauseButton );
		GameState.canvas.removeCommand( GameState.canvas.resumeButton );
		
		GameState.canvas.addCommand( GameState.canvas.startButton ); 
		
		
		NavigationManager table = GameState.menuController.entry;
		
		// Each kill is worth 150 points, e.g. 7 kills give 1050.
		int score = GameState.kills * 150;
		boolean qualified;
	
		table.index = 0;
	
		while ( true ) { // find the first rank the score reaches

			// All five ranks were passed without the score reaching one, so no name entry starts.
			if ( table.index >= 5 ) {
				
				qualified = false;
				break;
			}
		
			// The test is >=, so a score equal to a stored one takes that rank.
			if ( score >= table.scores[ table.index ] ) {
				
				table.pendingScore = score;
				
				table.pendingRank = table.index;
				
				qualified = true;
				
				break;
				
			} // Update Highscore
	
			table.index++;
		}
	
		if ( qualified ) {
			
			// A qualifying score sends the menu controller to state 6, with the name starting as
			// A-- and the cursor on its first character.
			GameState.menuController.state = 6; 
			
			GameState.menuController.nameBuffer = new StringBuffer( 3 );
			GameState.menuController.nameBuffer.delete( 0, 2 );
			GameState.menuController.nameBuffer.append( "A--" );
			GameState.menuController.charPos = 0; 
			GameState.menuController.charIndex = 0;
		}
	
		GameState.currentStage = 0;
		GameState.loading = false;
		GameState.screenMode = 0;

		// Clears every held direction and fire flag, so none is still set when the title screen
		// starts.
		GameState.keyRightHeld = false;
		GameState.keyLeftHeld = false;
		GameState.keyUpHeld = false;
		GameState.keyDownHeld = false;
		GameState.keyFireHeld = false;

		// The title image is loaded only while it is null, so later resets reuse it.
		if ( GameState.menuController.titleImage == null ) {
			
			try {
				GameState.menuController.titleImage = Image.createImage( "/title/title.png" );

			} catch ( IOException e ) {				
			}
		}

	} // reset

	/**
	 * Each kill of a mission's target type adds to one shared targetKills, so kills of different
	 * types count together and the first threshold reached destroys the targets.
	 */
	public final void countTargetKill( int typeId ) { // counts kills of a type towards the mission's target
	
		// Types 31 and 29 count on any stage; e.g. a third type 31 kill brings the count to 3,
		// sets targetsDestroyed and restarts the count at 0.
		if ( typeId == 31 ) {
			
			targetKills++;
			
			if ( targetKills == 3 ) {
				
				GameState.targetsDestroyed = true;
				targetKills = 0;
			}
			
		}
	
		if ( typeId == 29 ) {
			
			targetKills++;
			
			if ( targetKills == 4 ) {
				
				GameState.targetsDestroyed = true;
				targetKills = 0;
			}			
			
		}
	
		// From here on each type counts only on its own stage, 3 to 7, each with its own
		// threshold.
		if ( typeId == 25 && GameState.currentStage == 3 ) {
			
			targetKills++;
			
			if ( targetKills == 6 ) {
				
				GameState.targetsDestroyed = true;
				targetKills = 0;
			}			
			
		}
	
		if ( typeId == 27 && GameState.currentStage == 4 ) {
			
			targetKills++;
			
			if ( targetKills == 5 ) {
				
				GameState.targetsDestroyed = true;
				targetKills = 0;
			}			
			
		}
	
		if ( typeId == 28 && GameState.currentStage == 5 ) {
			
			targetKills++;
			
			if ( targetKills == 4 ) {
				
				GameState.targetsDestroyed = true;
				targetKills = 0;
			}			
			
		}
	
		if ( typeId == 35 && GameState.currentStage == 6 ) {
			
			targetKills++;
			
			if ( targetKills == 6 ) {
				
				GameState.targetsDestroyed = true;
				targetKills = 0;
			}			
			
		}
	
		if ( typeId == 36 && GameState.currentStage == 7 ) {
			
			targetKills++;
	
			if ( targetKills == 7 ) {
				
				GameState.targetsDestroyed = true;
				targetKills = 0;
			}			
			
		}
		
	
	} // countTargetKill

	public static void killPlayer() {
		
		// The player at [0][0] dies.
		GameState.playField.actors[0][0].alive = 0;		
		
	} // killPlayer

} // TitleScreen
