import java.io.DataInputStream;

/**
 * Builds the global data once: the direction table, the type table, and the number of missions.
 */
final class GameData {

	/**
	 * Reads /sets/types.set into playField.types: a count, then for each type its index, kind,
	 * layer, hit points, attached, flags, sheet, mission bits, its animations and its parts.
	 */
	public GameData() {

		// Builds the direction table; the instance itself is not kept.
		new RotationTable();

		GameState.missionCount = 8;

		try {
			DataInputStream din = new DataInputStream( getClass().getResourceAsStream( "/sets/types.set" ) );

			for ( int count = din.readUnsignedByte(); count > 0; --count ) {

				ActorType type = new ActorType();
				// Types are stored at the index given in the file; indices the file leaves out
				// stay null.
				GameState.playField.types[ din.readUnsignedByte() ] = type;

				type.kind = din.readByte();
				type.layer = din.readByte();
				type.hitPoints = din.readByte();
				type.attached = din.readByte();
				type.flags = din.readByte();
				type.sheet = din.readByte();
				// Big-endian, as DataInputStream reads every value.
				type.lowBits = din.readInt();
				type.highBits = din.readInt();

				int animations = din.readUnsignedByte();
				type.frameKinds = new byte[animations];
				type.frameStart = new byte[animations];
				type.frameEnd = new byte[animations];
				type.frameDelay = new byte[animations];
				type.frameBase = new byte[animations];
				type.frameScale = new byte[animations];

				for ( int i = 0; i < animations; ++i ) {
					type.frameKinds[i] = din.readByte();
					type.frameStart[i] = din.readByte();
					type.frameEnd[i] = din.readByte();
					type.frameDelay[i] = din.readByte();
					type.frameBase[i] = din.readByte();
					type.frameScale[i] = din.readByte();
				}

				int parts = din.readUnsignedByte();

				// Every slot gets a part; those past the file's count keep event 0, which matches
				// none of the listed events.
				for ( int i = 0; i < GameState.partCount; ++i ) {

					ActorPart part = type.parts[i] = new ActorPart();

					if ( i < parts ) {
						part.typeId = din.readByte();
						part.headingOffset = din.readByte();
						part.speed = din.readByte();
						part.flags = din.readByte();
						part.groupId = din.readByte();
						part.event = din.readByte();
						// The delay is a signed two-byte value, so each part takes ten bytes in
						// the file.
						part.delay = din.readShort();
						part.anchor[0] = din.readByte();
						part.anchor[1] = din.readByte();
					}
				}
			}
			din.close();

		} catch ( Exception e ) {
		}
	}

} // GameData
