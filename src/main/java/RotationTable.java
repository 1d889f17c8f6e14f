import java.io.InputStream;

/**
 * Converts between points and one of 128 directions using a 256-byte table of x/y pairs; results
 * are kept in shared statics, so calls must not overlap.
 */
final class RotationTable {

	// x/y component pairs for 128 directions
	static byte[] rotTable = new byte[256];

	private static int dx;
	private static int absDx;

	private static int dy;
	private static int absDy;
	
	private static int fraction;
	private static int octant;

	static int[] offset = new int[2];

	/**
	 * Registers itself in GameState; a missing or short resource leaves rotTable partly or wholly
	 * zero, and the read failure is swallowed.
	 */
	public RotationTable() {

		GameState.rotationTable = this;
		
		try {
			InputStream in;
			
			(in = getClass().getResourceAsStream( "/sets/rot.set" ) ).read( rotTable, 0, 2 );
			// The second read starts at 0 again and overwrites the two bytes read first, so those
			// two bytes are skipped.
			in.read( rotTable, 0, 256 );
			in.close();
			
		} catch ( Exception e ) {
		}
	}

	/**
	 * Scales the table entry for a direction by magnitude/16 into offset; for example an entry of
	 * 16 with magnitude 5 gives 5.
	 */
	public static void computeOffset( int magnitude, int index ) {

		// Together these two lines wrap the index into 0 to 0x7F: an index below 0x80 goes up by
		// 0x80 and comes back down again, and only indices from 0x80 to 0xFF are shifted down.
		if ( index < 0x80 )		index += 0x80;	
		if ( index >= 0x80 )	index -= 0x80;
				
		offset[0] = ( rotTable[ index << 1 ] * magnitude ) / 0x10;
		offset[1] = ( rotTable[ ( index << 1 ) + 1 ] * magnitude ) / 0x10;
	}

	/**
	 * Returns 0 to 0x7F: octant times 16 plus a fraction of up to 15, with axis and diagonal cases
	 * fixed by hand; equal points give 0x3F.
	 */
	public static int directionIndex( int x1, int y1, int x2, int y2 ) { // compute direction index from two points

		dx = x2 - x1;
		dy = y2 - y1;

		absDx = dx;
		absDy = dy;

		if ( absDx < 0 )		absDx = -absDx;
		if ( absDy < 0 )		absDy = -absDy;

		
		if ( dx < 0 ) { // LEFT

			if ( dy < 0 ) { // UP
				
				if ( absDy > absDx ) {
					// Ratio in 1/1024 steps scaled to 0..15; with absDx 1 and absDy 2 this gives
					// 512*15/1024 = 7.
					fraction = ( absDx << 0xA ) / absDy * 0xF / 1024;
					octant = 0;
					
				} else if ( absDy < absDx ) {  
					fraction = 0xF - ( absDx == 0 ? 0 : ( absDy << 0xA ) / absDx * 0xF / 1024 );
					octant = 1;
					
				} else { // diagonal
					fraction = 0xF;
					octant = 0;
				}
				
			} else if ( dy > 0 ) { // DOWN 			
				
				if ( absDy > absDx ) {
					fraction = 0xF - ( absDx << 0xA ) / absDy * 0xF / 1024;
					octant = 3;
				} else if ( absDy < absDx ) {
					fraction =  ( absDy << 0xA ) / absDx * 0xF / 1024;
					octant = 2;					
				} else { // diagonal
					fraction = 0x2F;
					octant = 0;
				} 
				
			} else { // straight left
				octant = 0;
				fraction = 0x1F;
			}
			
		} else if ( dx > 0 ) { // RIGHT

			if ( dy < 0 ) { // UP			
				
				if ( absDy > absDx ) {
					fraction = 0xF - ( absDx << 0xA ) / absDy * 0xF / 1024;
					octant = 7;
				} else if ( absDy < absDx ) {
					fraction = ( absDy << 0xA ) / absDx * 0xF / 1024;
					octant = 6;					
				} else { // diagonal
					fraction = 0x6F;
					octant = 0;
				} 

			} else if ( dy > 0 ) { // DOWN
				
				if ( absDy > absDx ) {
					fraction = ( absDx << 0xA ) / absDy * 0xF / 1024;
					octant = 4;
				} else if ( absDy < absDx ) {
					fraction = 0x0F - ( absDy << 0xA ) / absDx * 0xF / 1024;
					octant = 5;
				} else { // diagonal
					fraction = 0x4F;
					octant = 0;					
				}
				
			} else { // straight right
				octant = 0;
				fraction = 0x5F;
			}

		} else if ( dy < 0 ) { // straight up
			octant = 0;
			fraction = 0x00;
			
		} else { // straight down
			octant = 0;
			fraction = 0x3F;
		}
		
		octant = octant << 4;
		octant += fraction;
	
		if ( octant < 0 )            octant += 0x80;
		if ( octant >= 0x80 ) 		 octant -= 0x80;	
		
		return octant;
		
	}
	
}
