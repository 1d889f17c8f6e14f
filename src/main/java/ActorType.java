/**
 * One entry of the type table that GameData reads: how an actor of this type moves, looks, is
 * hit, and which parts it fires.
 */
final class ActorType {

	/**
	 * Which board edges kill the actor; see Actor.move.
	 */
	byte kind;
	/**
	 * The Battlefield layer its actors live in.
	 */
	byte layer;
	/**
	 * Starting hit points.
	 */
	byte hitPoints;
	byte attached;
	byte flags;
	byte sheet;

	/**
	 * Bit n set: the type is used in mission n; missions above 7 test highBits.
	 */
	int lowBits;
	int highBits;

	// One entry an animation.
	byte[] frameKinds;
	/**
	 * Indexed by animation like frameKinds; all six arrays share one length.
	 */
	byte[] frameStart;
	byte[] frameEnd;
	byte[] frameDelay;
	byte[] frameBase;
	byte[] frameScale;

	/**
	 * GameData fills every slot, and those past the file's part count stay empty.
	 */
	ActorPart[] parts = new ActorPart[GameState.partCount];

} // ActorType
